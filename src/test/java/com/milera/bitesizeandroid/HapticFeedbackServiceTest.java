/*
 * Checks HapticFeedbackService against the activity's content view. One test maps intensity values
 * to the haptic constant that the player view receives. The other puts a counting view in place of
 * the player view and checks how many pulses each call to giveFeedback gives. That count covers
 * the immediate pulse and any delayed repeats, which can arrive on another thread.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HapticFeedbackServiceTest {

    private BitesizeActivity _activity;
    private HapticFeedbackService _service;

    @Before
    public void setUp() {
        _activity = Robolectric.setupActivity(BitesizeActivity.class);
        _service = new HapticFeedbackService(_activity);
    }

    private ViewGroup content() {
        return _activity.findViewById(android.R.id.content);
    }

    @Test
    public void intensityMapsToHapticConstantOnThePlayerView() {
        View playerView = content().getChildAt(0);
        // Each pair is intensity then constant: 0 gives 1, 1 gives 3, 2 gives 6, and the unlisted
        // value 7 falls back to 4.
        int[][] intensityToConstant = {{0, 1}, {1, 3}, {2, 6}, {7, 4}};
        for (int[] pair : intensityToConstant) {
            _service.giveFeedback(0, pair[0], 0, 0f);
            assertEquals(pair[1], shadowOf(playerView).lastHapticFeedbackPerformed());
        }
    }

    /** Counts the pulses that reach the player view, from whichever thread they come. */
    private static class PulseCounter extends FrameLayout {
        /**
         * The counter is atomic because the delayed repeats may arrive on a thread other than the
         * test's.
         */
        final AtomicInteger pulses = new AtomicInteger();

        PulseCounter(Context context) {
            super(context);
        }

        @Override
        public boolean performHapticFeedback(int feedbackConstant) {
            pulses.incrementAndGet();
            return true;
        }
    }

    @Test
    public void repeatsGiveOnePulseNowAndRepeatsMoreThenStop() throws Exception {
        PulseCounter counter = new PulseCounter(_activity);
        content().removeAllViews();
        // The service sends its pulses to the content's child view, so the counter must take the
        // player view's place there.
        content().addView(counter);

        _service.giveFeedback(0, 1, 0, 0.5f);
        // With repeats 0 and a 0.5 s interval there is one pulse. With 3 repeats and a zero
        // interval there is also one pulse, for 2 in all.
        _service.giveFeedback(0, 1, 3, 0f);
        assertEquals(2, counter.pulses.get());

        _service.giveFeedback(0, 1, 2, 0.02f);
        // The first pulse of a repeating call is sent before it returns, which takes the count
        // from 2 to 3.
        assertEquals(3, counter.pulses.get());
        long deadline = System.currentTimeMillis() + 5000;
        // This waits up to 5 s for the two delayed repeats, which take the count to 5.
        while (counter.pulses.get() < 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // The extra 200 ms shows the repeats stop at the requested count rather than going on.
        assertEquals(5, counter.pulses.get());
    }
}

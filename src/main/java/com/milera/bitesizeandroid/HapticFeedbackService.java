/*
 * Plays a haptic pulse on the activity's root content view, either once or as a timed series.
 * giveFeedback picks the pulse style from intensity and fires one pulse at once. For a series, it
 * starts a Timer whose FeedbackTask calls fireFeedbackDelayed on the timer thread until the
 * requested count is reached. _style, _counter, _endCounter and _timer are shared between the
 * caller and that thread, and the two synchronized methods guard their updates.
 */
package com.milera.bitesizeandroid;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class HapticFeedbackService {
    private static final String LOG_TAG = "HapticFeedbackService";
    private Activity _activity;

    private Timer _timer;
    private int _style = HapticFeedbackConstants.CLOCK_TICK;
    private int _counter = 0;
    private int _endCounter = 0;

    public HapticFeedbackService(Activity activity) {
        _activity = activity;
    }

    /**
     * The style argument is not read; only intensity picks the constant, and any value outside 0
     * to 2 falls back to a clock tick.
     */
    public synchronized void giveFeedback(int style, int intensity, int repeats, float delay) {
        // map intensity to a View haptic feedback constant
        switch (intensity) {
            case 0:
                _style = HapticFeedbackConstants.VIRTUAL_KEY;
                break;
            case 1:
                _style = HapticFeedbackConstants.KEYBOARD_TAP;
                break;
            case 2:
                _style = HapticFeedbackConstants.CONTEXT_CLICK;
                break;
            default:
                _style = HapticFeedbackConstants.CLOCK_TICK;
                break;
        }

        // Example: repeats 3 and delay 0.25 fire one pulse now, then at 250, 500 and 750 ms; the
        // third timer pulse cancels the timer, so four pulses play in all.
        if(repeats == 0 || Math.abs(delay) < 0.0001) {
            fireFeedback();
        } else {
            // A new series replaces any series that is still running.
            if(_timer != null) {
                _timer.cancel();
                _timer = null;
            }

            fireFeedback();

            _counter = 0;
            _endCounter = repeats;
            _timer = new Timer();

            FeedbackTask task = new FeedbackTask(this);
            _timer.scheduleAtFixedRate(task, (long) (delay * 1000), (long) (delay * 1000));
        }
    }

    public synchronized void fireFeedbackDelayed() {
        _counter++;
        fireFeedback();

        if(_counter >= _endCounter) {
            _timer.cancel();
            _timer = null;
        }
    }

    public void fireFeedback() {
        ViewGroup content = _activity.findViewById(android.R.id.content);
        ViewGroup mainContainer = (ViewGroup) content.getChildAt(0);
        mainContainer.performHapticFeedback(_style);
    }

    private class FeedbackTask extends TimerTask {
        private HapticFeedbackService _service;

        public FeedbackTask(HapticFeedbackService service) {
            _service = service;
        }
        public void run() {
            _service.fireFeedbackDelayed();
        }
    }
}

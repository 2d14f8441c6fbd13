/*
 * Checks what BitesizeActivity records when it is started or resumed with an intent, as seen
 * through a LocalNotificationService. The service is bound to one activity, yet it reports
 * launches of activities built later. So the record is kept apart from any one activity, and each
 * test starts by clearing it.
 */
package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BitesizeActivityTest {

    private LocalNotificationService _service;

    @Before
    public void setUp() {
        _service = new LocalNotificationService(Robolectric.setupActivity(BitesizeActivity.class));
        // The record outlives the activities, so without this a launch in one test would show up
        // in the next.
        _service.resetNotificationInfo();
    }

    /**
     * The activity reads its metadata from the "NotificationMetadata" extra.
     */
    private static Intent notificationIntent(String metadata) {
        return new Intent(RuntimeEnvironment.getApplication(), BitesizeActivity.class)
                .putExtra("NotificationMetadata", metadata);
    }

    @Test
    public void launchFromNotificationRecordsSourceZeroAndMetadata() {
        // A cold start with that extra counts as source 0, with the extra's text kept as metadata.
        Robolectric.buildActivity(BitesizeActivity.class, notificationIntent("reward=5")).setup();

        assertTrue(_service.hasReceivedNotification());
        assertEquals(0, _service.getReceivedNotificationSource());
        assertEquals("reward=5", _service.getReceivedNotificationMetadata());
    }

    @Test
    public void plainLauncherStartRecordsNothing() {
        Robolectric.buildActivity(BitesizeActivity.class).setup();

        assertFalse(_service.hasReceivedNotification());
        // With nothing received, the source reads -1 rather than 0 or 1.
        assertEquals(-1, _service.getReceivedNotificationSource());
    }

    @Test
    public void resumeFromNotificationRecordsSourceOneAndReplacesTheIntent() {
        ActivityController<BitesizeActivity> controller = Robolectric.buildActivity(BitesizeActivity.class).setup();
        Intent intent = notificationIntent("daily");

        // newIntent reaches an activity that is already running, which counts as source 1.
        controller.newIntent(intent);

        assertEquals(1, _service.getReceivedNotificationSource());
        assertEquals("daily", _service.getReceivedNotificationMetadata());
        // The activity must take on the new intent as its own, or getIntent would still return the
        // launcher intent.
        assertSame(intent, controller.get().getIntent());
        _service.resetNotificationInfo();
        assertFalse(_service.hasReceivedNotification());
    }
}

package com.milera.bitesizeandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {

    /**
     * The web fallback page for the package id that the tests pass in.
     */
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=com.example.game";

    private BitesizeActivity _activity;
    private PlatformService _service;

    @Before
    public void setUp() {
        _activity = Robolectric.setupActivity(BitesizeActivity.class);
        _service = new PlatformService(_activity);
    }

    @Test
    public void storeAndReviewPagesOpenTheMarketInItsOwnTask() {
        _service.openStorePage("com.example.game");
        _service.openReviewPage("com.example.game");

        // The two started intents come out in call order, store page first and then review, and
        // both must be the same.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(_activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.example.game", intent.getDataString());
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            // Masking with the three flags lets the intent carry other flags too.
            assertEquals(flags, intent.getFlags() & flags);
        }
    }

    @Test
    public void withoutAMarketAppTheWebPageOpens() {
        // With activity checks on, starting an intent that nothing resolves fails. Only the
        // browser is registered for the web URL, so the market intent fails and the service falls
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(_activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser);

        _service.openStorePage("com.example.game");

        assertEquals(WEB_PAGE, shadowOf(_activity).getNextStartedActivity().getDataString());
    }
}

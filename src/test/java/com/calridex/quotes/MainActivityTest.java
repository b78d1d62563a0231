/*
 * Tests the category screen against the quotes server, the rating prompt that back opens, and what
 * start logs for crash reporting and the interstitial ad. It also checks the version name. Launch
 * counts and the show-rate flag persist in preferences across the activities that a test starts.
 * Dialog buttons are pressed through ShadowAlertDialog, and the main looper is then idled so that
 * work the buttons post runs.
 */
package com.calridex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calridex.quotes.models.Category;
import com.calridex.quotes.util.PreferenceUtil;
import com.calridex.quotes.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same application context that PreferenceUtil reads and writes.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Runs a full create-start-resume cycle; each call counts as a launch.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsTheServersCategoriesAndOpensTheTappedOne() throws Exception {
        QuotesServerRule.start();
        // Only create has run, so the loading image can be seen before any answer arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View loading = controller.get().findViewById(R.id.imgLoading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        MainActivity activity = controller.start().resume().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.lstCategories);

        QuotesServerRule.waitFor(() -> list.getAdapter() != null);
        // The server has three categories; the one at index 1 is "Love".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Love", ((Category) list.getAdapter().getItem(1)).getName());

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteListActivity.class.getName(), intent.getComponent().getClassName());

        QuoteListActivity quotes = Robolectric.buildActivity(QuoteListActivity.class, intent).setup().get();
        // The new screen's title comes from the tapped category's name.
        assertEquals("Love", quotes.getSupportActionBar().getTitle());
    }

    private static void click(int button) {
        // Idling afterwards runs what the button posted, such as finish or starting the store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksForARatingFromTheFourthLaunchUntilNeverAskAgain() {
        MainActivity first = start();
        // On the first launch, back closes without asking.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        start();
        start();
        MainActivity fourth = start();
        start();
        // After five starts, the stored count reads 4.
        assertEquals(4, PreferenceUtil.getLaunchCount(context));

        fourth.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store page and closes the activity.
        assertEquals("market://details?id=com.calridex.picturequotes", shadowOf(fourth).getNextStartedActivity().getDataString());
        assertTrue(fourth.isFinishing());

        MainActivity later = start();
        later.onBackPressed();
        // Here a dialog is open, so the activity waits for an answer. The neutral button closes it
        // but keeps asking.
        assertFalse(later.isFinishing());
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(later.isFinishing());
        assertTrue(PreferenceUtil.getShowRate(context));

        MainActivity never = start();
        never.onBackPressed();
        // The negative button turns the prompt off for good, so later back presses just close.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceUtil.getShowRate(context));
        MainActivity after = start();
        after.onBackPressed();
        assertTrue(after.isFinishing());
    }

    @Test
    public void backWithoutANetworkJustCloses() {
        PreferenceUtil.setLaunchCount(4, context);
        // The launch count would call for the prompt, but with no active network back closes at
        // once.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startBeginsCrashReportingLoadsTheInterstitialAndShowsItOnTheNextResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup logs exactly one interstitial load, and the show comes only with the next resume.
        assertEquals("started Crashlytics for com.calridex.quotes", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        String adId = context.getString(R.string.ad_id_inter);
        assertEquals("loaded " + adId, ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        controller.pause().resume();
        assertEquals("shown " + adId, ShadowLog.getLogsForTag("InterstitialAd").get(1).msg);
    }

    @Test
    public void versionNameIsTheManifests() {
        // The expected version name is the one the manifest gives.
        assertEquals("1.0", Util.getVersionName(MainActivity.class, context));
    }
}

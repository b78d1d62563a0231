/*
 * Robolectric tests drive the app through its screens and check what the settings store and what
 * they change. The first test ticks the two settings boxes, then reopens a quotes category each
 * time to see whether its transition and its first grid row are animated. openQuotes and that test
 * share firstRow, which the helper sets before each check. The second test follows the daily
 * alarm: where MainActivity schedules it, what one firing does with the notification turned off,
 * and what a boot broadcast posts with it turned on.
 */
package com.calridex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.calridex.quotes.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationTest {

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int before it is widened to long.
     */
    private static final long DAY = 24 * 3600 * 1000;

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsShowAndStoreTheTogglesAndAnimationsOffStopsThem() throws Exception {
        // Stored before the activity is built, so the daily box starts unchecked, as the assertion
        // below expects.
        PreferenceUtil.setIsShowDailyNotification(false, context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The menu click only records the intent it started; building SettingsActivity from that
        // intent is what opens the screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CheckedTextView animations = (CheckedTextView) settings.findViewById(R.id.chkEnableAnimations);
        CheckedTextView daily = (CheckedTextView) settings.findViewById(R.id.chkEnableDailyNotification);
        // Animations are expected to be on with no stored choice, so this relies on the
        // preferences being fresh for this test.
        assertTrue(animations.isChecked());
        assertFalse(daily.isChecked());

        daily.performClick();
        assertTrue(PreferenceUtil.isShowDailyNotification(context));
        // openQuotes also sets firstRow, so the next line checks the row made for this opening.
        assertEquals(R.anim.push_left_in, shadowOf(openQuotes()).getPendingTransitionEnterAnimationResourceId());
        assertNotNull(firstRow.getAnimation());

        animations.performClick();
        assertFalse(PreferenceUtil.getEnableAnimations(context));
        // -1 means no enter animation was set for the transition.
        assertEquals(-1, shadowOf(openQuotes()).getPendingTransitionEnterAnimationResourceId());
        assertNull(firstRow.getAnimation());
    }

    /**
     * Null until openQuotes runs; it then holds the row from its latest call.
     */
    private View firstRow;

    /** Opens a category and makes the first row of its grid anew, as the grid does. */
    private QuoteListActivity openQuotes() throws Exception {
        QuoteListActivity quotes = QuoteListActivityTest.openInspiration().get();
        GridView grid = (GridView) quotes.findViewById(R.id.lstQuotes);
        // The quotes arrive on other threads, so the adapter stays empty until the looper has been
        // run. A null convertView makes getView inflate a new row, so it reflects the current
        // animation setting.
        QuotesServerRule.waitFor(() -> grid.getAdapter().getCount() > 0);
        firstRow = grid.getAdapter().getView(0, null, grid);
        return quotes;
    }

    @Test
    public void dailyAlarmAndBootPostTheNotificationWhenOnAndScheduleTheNextDay() throws Exception {
        // Alarms must not fire by themselves here; the test sends them by hand below.
        ShadowAlarmManager.setAutoSchedule(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long trigger = alarm.getTriggerAtMs();
        Calendar ten = Calendar.getInstance();
        ten.setTimeInMillis(trigger);
        // The alarm falls at 10:00 local time and less than a day from now, either way.
        assertEquals(10, ten.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, ten.get(Calendar.MINUTE));
        assertTrue(Math.abs(trigger - System.currentTimeMillis()) < DAY);

        // It goes off once its time has passed (the stored time is put back a day for that), with
        // the notification turned off: none is posted, the next day is scheduled.
        PreferenceUtil.saveDailyScheduleTime(new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(new Date(trigger - DAY)), context);
        PreferenceUtil.setIsShowDailyNotification(false, context);
        // Sending the alarm's PendingIntent stands in for the alarm going off; idling the main
        // looper then runs its receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        // The stored time keeps only hours and minutes, so seconds are lost. The next alarm should
        // be trigger + 86,400,000 ms, within one minute.
        assertTrue(Math.abs(next - trigger - DAY) < 60 * 1000);

        // After a boot with it on, it is posted and opens the launcher.
        PreferenceUtil.setIsShowDailyNotification(true, context);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification posted after the boot broadcast is the first one, because the alarm
        // above posted none.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

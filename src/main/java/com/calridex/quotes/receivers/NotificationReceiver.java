/*
 * Runs on the daily alarm action and on device boot: it posts the reminder notification if the
 * user allows it, then asks Util to arm an alarm for tomorrow at 10:00 unless a saved time is
 * still ahead, keeping the one-shot alarm chain going.
 */
package com.calridex.quotes.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calridex.quotes.util.PreferenceUtil;
import com.calridex.quotes.util.Util;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (action.equals(Util.INTENT_DAILY_NOTIFICATION) || action.equals(Intent.ACTION_BOOT_COMPLETED))) {
                Log.i("NotificationReceiver", " INTENT_DAILY_NOTIFICATION ===================");
                Calendar calendar = Calendar.getInstance();
                // Sets today's hour to 10:00 and adds 24 hours, so a broadcast at 22:15 yields
                // tomorrow at 10:00; seconds are left as they were.
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR, 24);
                if (PreferenceUtil.isShowDailyNotification(context)) {
                    Util.triggerNotification("Have a look at the latest picture quotes.", context);
                }
                Util.scheduleDailyIfNeeded(calendar, context);
                Log.i("NotificationReceiver", "------------- " + PreferenceUtil.getDailyScheduleTime(context));
            }
        }
    }
}

package com.galnonia.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galnonia.Commons;
import com.galnonia.R;
import com.galnonia.ui.activity.PrayerActivity;

import java.util.Calendar;

/**
 * Sets one daily alarm for each alert that is on (morning, noon, evening: index i of the alert
 * arrays); a fired alarm posts the prayer notification and sets the next one. After a reboot the
 * alarms are set again.
 */
public class AlertsSchedulerReceiver extends BroadcastReceiver {

    /**
     * The extra holds the alert index. An intent without it, such as the boot broadcast, only
     * reschedules in onReceive.
     */
    private static final String EXTRA_ALERT = "alert";

    public static void scheduleAlerts(Context context) {
        Resources resources = context.getResources();
        String[] statusPrefs = resources.getStringArray(R.array.alert_pref_statuses);
        String[] timePrefs = resources.getStringArray(R.array.alert_pref_values);
        String[] defaultTimes = resources.getStringArray(R.array.alert_default_times);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean alertsOn = prefs.getBoolean(Commons.PREF_ALERTS_STATUS, Commons.PREF_ALERTS_STATUS_DEFAULT_VALUE);
        for (int i = 0; i < statusPrefs.length; i++) {
            // Request code i gives each alert its own PendingIntent, so setting or cancelling
            // alert i leaves the others alone. FLAG_UPDATE_CURRENT keeps the extra in step with
            // that index.
            PendingIntent alarm = PendingIntent.getBroadcast(context, i,
                    new Intent(context, AlertsSchedulerReceiver.class).putExtra(EXTRA_ALERT, i),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Only the evening alert (i >= 2) is on by default, as in Settings
            if (alertsOn && prefs.getBoolean(statusPrefs[i], i >= 2)) {
                // The alarm fires once. The daily repeat comes only from onReceive calling
                // scheduleAlerts again after each firing.
                alarmManager.set(AlarmManager.RTC_WAKEUP, getNextAlertTime(prefs.getString(timePrefs[i], defaultTimes[i])), alarm);
            } else {
                // The PendingIntent is matched by request code and intent, so an alarm set earlier
                // for a switched-off alert is removed.
                alarmManager.cancel(alarm);
            }
        }
    }

    /**
     * The next moment at the stored time of day "H:M": today if it is still ahead, else tomorrow.
     */
    private static long getNextAlertTime(String time) {
        // Expects "H:M" with integer parts and no padding needed, e.g. "20:5" is 20:05. A string
        // without ':' or with a non-number part throws.
        String[] tokens = time.split(":");
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, Integer.valueOf(tokens[0]));
        next.set(Calendar.MINUTE, Integer.valueOf(tokens[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seconds are dropped but now keeps them. At 19:00:30 a "19:0" alert is already past, so
        // it goes to 19:00 tomorrow.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Boot broadcasts carry no alert extra, so they post nothing and only reschedule.
        if (intent.hasExtra(EXTRA_ALERT)) {
            int alert = intent.getIntExtra(EXTRA_ALERT, 0);
            // Request code alert keeps one content intent per alert.
            PendingIntent openPrayer = PendingIntent.getActivity(context, alert,
                    new Intent(context, PrayerActivity.class), PendingIntent.FLAG_IMMUTABLE);
            // The notification id is the alert index, so a new firing replaces the previous
            // notification of the same alert only.
            NotificationManagerCompat.from(context).notify(alert,
                    new NotificationCompat.Builder(context, Commons.CHANNEL_PRAYER_NOTIFICATIONS)
                            .setSmallIcon(R.drawable.ic_bell_active)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getResources().getStringArray(R.array.alert_names)[alert])
                            .setContentIntent(openPrayer)
                            .setAutoCancel(true)
                            .build());
        }
        // After an alert, and after the device boots
        scheduleAlerts(context);
    }
}

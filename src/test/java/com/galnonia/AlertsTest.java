/*
 * Checks the daily prayer alerts under Robolectric: the evening-only alarm present at start, the
 * choice between today and tomorrow for a trigger time, and what a fired alarm and a boot
 * broadcast do. The tests read scheduled alarms through TestHost.alarms(), compared as a map from
 * alert index to trigger time, and edit the same preference keys that AlertsSchedulerReceiver
 * reads.
 */
package com.galnonia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.galnonia.ui.activity.PrayerActivity;
import com.galnonia.utils.AlertsSchedulerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.galnonia.TestHost.alarms;
import static com.galnonia.TestHost.app;
import static com.galnonia.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** The next moment at the time of day of the given one: its hour and minute today, else tomorrow. */
    private static long next(Calendar time) {
        // Rebuilds the receiver's rule on its own so expected values are computed, not hard-coded:
        // the given hour and minute on today's date with seconds and millis zeroed, moved one day
        // ahead unless strictly in the future.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    @Test
    public void startSetsOnlyTheEveningAlarmAtItsDefaultTime() {
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 0);
        // The body sets nothing up, so the map must already hold index 2 alone, at the next 19:00,
        // the evening default.
        assertEquals(Collections.singletonMap(2, next(evening)), alarms());
    }

    @Test
    public void alarmIsSetTodayWhileItsTimeIsAheadElseTomorrow() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 2);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -2);
        // Times are stored unpadded as H:M, e.g. 7:5, the form the receiver splits on the colon;
        // morning two minutes ahead stays today, noon two minutes back rolls to tomorrow.
        prefs().edit().putBoolean("alert_morning_status", true).putBoolean("alert_noon_status", true)
                .putString("alert_morning_time", ahead.get(Calendar.HOUR_OF_DAY) + ":" + ahead.get(Calendar.MINUTE))
                .putString("alert_noon_time", past.get(Calendar.HOUR_OF_DAY) + ":" + past.get(Calendar.MINUTE)).commit();
        AlertsSchedulerReceiver.scheduleAlerts(app());

        long morning = alarms().get(0);
        long noon = alarms().get(1);
        assertEquals(next(ahead), morning);
        assertEquals(next(past), noon);
        // Morning must fire within 3 minutes; noon must be over 23 hours away, since two minutes
        // ago plus one day is about 23 h 58 min ahead.
        assertTrue(morning - System.currentTimeMillis() < 3 * 60 * 1000);
        assertTrue(noon - System.currentTimeMillis() > 23 * 60 * 60 * 1000);
    }

    @Test
    public void firedAlarmPostsThePrayerNotificationAndBootSetsTheAlarmsAgain() {
        long evening = alarms().get(2);
        // Evening is the only scheduled alarm here, so its saved intent carries alert index 2.
        Intent alarm = shadowOf(shadowOf(app().getSystemService(AlarmManager.class))
                .getScheduledAlarms().get(0).operation).getSavedIntent();
        // With the extra present, onReceive uses index 2 both as the notification id and to pick
        // alert_names[2].
        new AlertsSchedulerReceiver().onReceive(app(), alarm);

        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(Commons.CHANNEL_PRAYER_NOTIFICATIONS, notification.getChannelId());
        assertEquals("Evening", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PrayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver reschedules after posting; 19:00 is still the next occurrence, so the
        // evening time is unchanged.
        assertEquals(Collections.singletonMap(2, evening), alarms());

        prefs().edit().putBoolean("alert_morning_status", true).commit();
        // A boot intent has no alert extra, so nothing new is posted; it only reschedules, now
        // with morning on as well.
        new AlertsSchedulerReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Arrays.asList(0, 2), Arrays.asList(alarms().keySet().toArray()));
    }
}

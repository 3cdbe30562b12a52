package com.galnonia;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/** What the tests need of Robolectric, the app's host here. */
public class TestHost {

    /** Pins the Easter period on, so the tests don't depend on today's date. */
    public static class EasterApplication extends GalnoniaApplication {
        @Override
        public boolean isEasterPeriod() {
            return true;
        }
    }

    /** Pins the Easter period off. */
    public static class OrdinaryApplication extends GalnoniaApplication {
        @Override
        public boolean isEasterPeriod() {
            return false;
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_pref_name), Context.MODE_PRIVATE);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Tells the host about the prayer sound, which it can't play. */
    public static void tellAudio() {
        // Robolectric's MediaPlayer fails on a source it has no info for, so the prayer sound is
        // registered here: 500 ms long, ready at once. The URI must match the one the app plays
        // exactly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse("android.resource://com.galnonia/" + R.raw.galnonia)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The alarms set: alert index to trigger time. */
    public static Map<Integer, Long> alarms() {
        Map<Integer, Long> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // An alarm whose intent has no "alert" extra is listed under -1. Two alarms with the
            // same index keep only the later one, and the TreeMap keeps the indexes in order.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("alert", -1), alarm.getTriggerAtMs());
        }
        return alarms;
    }

    public static void idle() {
        // Runs what is queued on the main looper, such as results posted back from background
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

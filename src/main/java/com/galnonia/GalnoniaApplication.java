/*
 * Sets up process-wide state once at start: it loads two fonts into static fields, creates the
 * notification channel and schedules alerts. It also reports whether the current time lies in an
 * Easter period, which the prayer screen uses to pick its text and background. It lazily keeps a
 * single Analytics tracker for the whole app.
 */
package com.galnonia;

import android.app.Application;
import android.graphics.Typeface;

import com.galnonia.utils.AlertsSchedulerReceiver;
import com.galnonia.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class GalnoniaApplication extends Application {

    public static Typeface FONT_REGULAR;
    public static Typeface FONT_BOLD;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize fonts
        initializeFonts();

        enableStrictMode();

        // Create notification channel
        Utils.setupNotificationChannel(this);

        // Schedule alerts
        AlertsSchedulerReceiver.scheduleAlerts(getApplicationContext());
    }

    private void initializeFonts() {
        FONT_REGULAR = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        FONT_BOLD = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    public boolean isEasterPeriod() {
        Calendar currCalendar = Calendar.getInstance();

        boolean isEasterPeriod = false;
        // easter_start[i] and easter_end[i] form one inclusive range. The loop runs over the
        // length of easter_end, so easter_start needs at least as many entries.
        for (int i = 0; i < getResources().getIntArray(R.array.easter_end).length; i++) {
            // Entries are seconds and are scaled to milliseconds in long arithmetic. For example,
            // 1700000000 becomes 1700000000000 without int overflow.
            if (currCalendar.getTimeInMillis() >= getResources().getIntArray(R.array.easter_start)[i] * 1000L
                    && currCalendar.getTimeInMillis() <= getResources().getIntArray(R.array.easter_end)[i] * 1000L) {
                isEasterPeriod = true;
                break;
            }
        }
        return isEasterPeriod;
    }

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // Creation is lazy and synchronized, so concurrent callers all get the one tracker built
        // from the ga_tracker XML config.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.ga_tracker);
        }
        return mTracker;
    }

    private void enableStrictMode() {}
}

package com.galnonia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.galnonia.Commons;
import com.galnonia.GalnoniaApplication;
import com.galnonia.R;

import java.util.Locale;

public class Utils {

    /**
     * Sets the regular font on every TextView in the given view and its children.
     */
    public static void overrideFonts(View view) {
        // Recurses through every level of nesting. Buttons and edit fields are TextViews, so they
        // change too. Other views are left as they are.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                overrideFonts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            applyRegularFont((TextView) view);
        }
    }

    public static void applyRegularFont(TextView view) {
        view.setTypeface(GalnoniaApplication.FONT_REGULAR);
    }

    public static void applyBoldFont(TextView view) {
        view.setTypeface(GalnoniaApplication.FONT_BOLD);
    }

    /**
     * The language code picked in Settings: entry PREF_LANG of R.array.lang_codes.
     */
    public static String getPreferredLanguage(Context context) {
        // The stored index must lie within lang_codes, or the lookup throws.
        return context.getResources().getStringArray(R.array.lang_codes)[getPreferences(context)
                .getInt(Commons.PREF_LANG, Commons.PREF_LANG_DEFAULT_VALUE)];
    }

    /**
     * Returns a context whose resources are resolved in the given language.
     */
    public static Context wrap(Context context, String language) {
        // Copies the configuration, so the caller's context keeps its own. Only the locale
        // differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    /**
     * NotificationChannel needs API 26. Creating it again with the same id keeps one channel and
     * only updates its name.
     */
    public static void setupNotificationChannel(Context context) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                Commons.CHANNEL_PRAYER_NOTIFICATIONS, context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static boolean areSystemNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True where the notification permission may not be asked: below API 33, or where it is
     * already granted and notifications are turned off in the system settings.
     */
    public static boolean shouldShowNotificationPopUp(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                Commons.NOTIFICATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Counts this start of the app. True while system notifications are blocked and the alerts
     * are on, on the first start and every fifth one after.
     */
    public static boolean shouldShowNotificationPopUpOnStart(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The count starts at 1 and is never reset here. commit() writes it at once, so the count
        // holds even if the app exits right after.
        int launchNumber = preferences.getInt(Commons.PREFS_DATA_SAVE_PUSH_POP_UP_LAUNCH_NUMBER, 0) + 1;
        preferences.edit().putInt(Commons.PREFS_DATA_SAVE_PUSH_POP_UP_LAUNCH_NUMBER, launchNumber).commit();
        // The start is counted before these checks, so starts with notifications enabled also
        // advance the count: the pop-up shows at 1, 5, 10, 15.
        return !areSystemNotificationEnabled(context)
                && preferences.getBoolean(Commons.PREF_ALERTS_STATUS, Commons.PREF_ALERTS_STATUS_DEFAULT_VALUE)
                && (launchNumber == 1 || launchNumber % 5 == 0);
    }

    /**
     * Wires the pop-up: its button turns notifications on (the permission where it may be asked,
     * else the app's notification settings); the button, the close button and the dim background
     * hide it.
     */
    public static void handlePushPopUp(View popUp, Activity activity) {
        popUp.setOnClickListener(v -> popUp.setVisibility(View.GONE));
        popUp.findViewById(R.id.push_info_pop_up_close).setOnClickListener(v -> popUp.setVisibility(View.GONE));
        popUp.findViewById(R.id.push_info_pop_up_button).setOnClickListener(v -> {
            // Hidden before leaving, so it is not still showing on return.
            popUp.setVisibility(View.GONE);
            // If the permission cannot be asked (below API 33, or already granted), only the
            // system settings can unblock notifications.
            if (shouldShowNotificationPopUp(activity)) {
                // The package extra opens this app's own notification page.
                activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
            } else {
                requestNotificationPermission(activity);
            }
        });
    }

    public static void showPushPopUp(View popUp) {
        popUp.setVisibility(View.VISIBLE);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Same file name as scheduleAlerts uses, so both read the same alert settings.
        return context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
    }
}

/*
 * Shared constants: SharedPreferences keys with their defaults, the prayer notification channel
 * id, two YouTube identifiers and the notification permission request code. The PREF_LANG value is
 * an index into the languages string array, where the default 0 picks the first entry.
 */
package com.galnonia;

public class Commons {

    public static final String PREFS_DATA_SAVE = "prefs_data_save";
    /**
     * Built by concatenation, giving prefs_data_save.push_pop_up_launch_number.
     */
    public static final String PREFS_DATA_SAVE_PUSH_POP_UP_LAUNCH_NUMBER = PREFS_DATA_SAVE + ".push_pop_up_launch_number";

    public static final String PREF_ALERTS_STATUS = "alerts_status";
    public static final boolean PREF_ALERTS_STATUS_DEFAULT_VALUE = true;
    public static final String PREF_RINGTONES = "ringtones";
    public static final boolean PREF_RINGTONES_DEFAULT_VALUE = false;
    public static final String PREF_LANG = "lang";
    public static final int PREF_LANG_DEFAULT_VALUE = 0;

    public static final String CHANNEL_PRAYER_NOTIFICATIONS = "prayer_channel_notifications";

    public static final String YOUTUBE_GALNONIA = "galnonia";
    public static final String YOUTUBE_REGINA = "regina";

    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 12810;
}

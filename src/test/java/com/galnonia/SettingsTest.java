/*
 * Drives SettingsActivity under Robolectric with the ordinary application: the alert switches and
 * what they save, schedule and log, the permission request or pop-up when alerts are turned on,
 * the time and language pickers including across recreation, the ringtone switch as the prayer
 * bell reads it, the share, social, mail and credits buttons, up and back navigation, and
 * DatePickerFragment. Results are read from the preferences, the alarms map, the Robolectric log,
 * started intents and the latest dialog, with TestHost.idle() called after clicks that open or
 * confirm a dialog.
 */
package com.galnonia;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.ui.activity.HomeActivity;
import com.galnonia.ui.activity.PrayerActivity;
import com.galnonia.ui.activity.SettingsActivity;
import com.galnonia.ui.fragment.DatePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static com.galnonia.TestHost.alarms;
import static com.galnonia.TestHost.app;
import static com.galnonia.TestHost.idle;
import static com.galnonia.TestHost.nextStarted;
import static com.galnonia.TestHost.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.OrdinaryApplication.class)
public class SettingsTest {

    private static SettingsActivity start() {
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static CompoundButton switchOf(SettingsActivity settings, int id) {
        // The generic findViewById lets each switch id be read as a CompoundButton.
        return settings.findViewById(id);
    }

    private static void assertStarted(String action, String data) {
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void alertSwitchesShowTheirStateSaveLogAndReschedule() {
        SettingsActivity settings = start();
        // Defaults: all alerts on, and of the three only evening, matching the i >= 2 default in
        // scheduleAlerts.
        assertTrue(switchOf(settings, R.id.switch_alerts).isChecked());
        assertFalse(switchOf(settings, R.id.switch_alert_morning).isChecked());
        assertFalse(switchOf(settings, R.id.switch_alert_noon).isChecked());
        assertTrue(switchOf(settings, R.id.switch_alert_evening).isChecked());

        switchOf(settings, R.id.switch_alert_morning).setChecked(true);
        // Checking a switch saves its status at once and reschedules, so morning (index 0) joins
        // evening (index 2).
        assertTrue(prefs().getBoolean("alert_morning_status", false));
        assertEquals(Arrays.asList(0, 2), Arrays.asList(alarms().keySet().toArray()));
        // The change is also logged under the GoogleAnalytics tag with the alert name and its new
        // state.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("el=Morning, status: on"));

        // The master switch turned off saves false and cancels every alarm, leaving the map empty.
        switchOf(settings, R.id.switch_alerts).setChecked(false);
        assertFalse(prefs().getBoolean(Commons.PREF_ALERTS_STATUS, true));
        assertEquals(Collections.emptyMap(), alarms());
    }

    @Test
    public void alertsSwitchWithNotificationsBlockedShowsThePopUpOrAsksThePermissionNeverBoth() {
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SettingsActivity settings = start();
        // With system notifications blocked, the master switch opens unchecked although alerts are
        // on by default.
        assertFalse(switchOf(settings, R.id.switch_alerts).isChecked());
        switchOf(settings, R.id.switch_alerts).setChecked(true);
        // The permission is not granted, so turning alerts on requests POST_NOTIFICATIONS and
        // leaves the pop-up hidden: one or the other, never both.
        assertEquals(Commons.NOTIFICATION_PERMISSION_REQUEST_CODE, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, settings.findViewById(R.id.push_info_pop_up_background).getVisibility());

        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A fresh screen starts with no recorded permission request; now granted, turning alerts
        // on shows the pop-up and asks for nothing.
        settings = start();
        switchOf(settings, R.id.switch_alerts).setChecked(true);
        assertNull(shadowOf(settings).getLastRequestedPermission());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.push_info_pop_up_background).getVisibility());
    }

    @Test
    public void timeRowOpensThePickerAtTheStoredTimeAndSavesTheNewOne() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Tapping the evening row opens a TimePickerDialog at the stored time, 19:00 by default.
        settings.findViewById(R.id.alert_evening).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(19, shadowOf(dialog).getHourOfDay());
        assertEquals(0, shadowOf(dialog).getMinute());

        dialog.updateTime(20, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The time is saved unpadded as H:M, so 20:05 becomes 20:5, which getNextAlertTime splits
        // back into 20 and 5.
        assertEquals("20:5", prefs().getString("alert_evening_time", null));
        Calendar alarm = Calendar.getInstance();
        // The new time reaches the evening alarm, index 2, at once.
        alarm.setTimeInMillis(alarms().get(2));
        assertEquals(20, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, alarm.get(Calendar.MINUTE));

        settings.findViewById(R.id.alert_evening).performClick();
        idle();
        // Reopening the picker reads the saved time back.
        assertEquals(20, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());

        // The open picker outlives a recreation and still edits the evening alert.
        controller.recreate();
        idle();
        dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(21, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hour 21, minute 0 is stored as 21:0 under the evening key.
        assertEquals("21:0", prefs().getString("alert_evening_time", null));
    }

    @Test
    public void pickedLanguageIsSavedAndShownOnEveryScreen() {
        SettingsActivity settings = start();
        TextView language = settings.findViewById(R.id.language_value);
        // Language index 0 is shown as English.
        assertEquals("English", language.getText().toString());
        language.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker's value is stored as the index into lang_codes that getPreferredLanguage
        // reads.
        assertEquals(1, prefs().getInt(Commons.PREF_LANG, 0));

        // Saving a language starts SettingsActivity again; building that intent shows the screen
        // in the new language, with the Italian title and name.
        Intent again = nextStarted();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertEquals("Impostazioni", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Italiano", ((TextView) settings.findViewById(R.id.language_value)).getText().toString());

        TestHost.tellAudio();
        // A prayer screen opened afterwards uses the same stored language for its title and first
        // verse.
        PrayerActivity prayer = Robolectric.setupActivity(PrayerActivity.class);
        assertEquals("La Galnonia", ((Toolbar) prayer.findViewById(R.id.toolbar)).getTitle());
        assertTrue(PrayerTest.verse(PrayerTest.verses(prayer, 0), 0).startsWith("Nella luce del mattino"));

        // The open picker outlives a recreation and still reads and saves the language.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.language_value).performClick();
        idle();
        controller.recreate();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The recreated dialog still shows index 1, the stored language.
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.picker)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming 0 stores English again.
        assertEquals(0, prefs().getInt(Commons.PREF_LANG, 1));
    }

    @Test
    public void ringtonesSwitchSetsThePreferenceThePrayerBellReads() {
        SettingsActivity settings = start();
        assertFalse(switchOf(settings, R.id.switch_ringtones).isChecked());
        // The switch writes PREF_RINGTONES directly, so a prayer screen opened next shows its bell
        // already checked.
        switchOf(settings, R.id.switch_ringtones).setChecked(true);
        assertTrue(prefs().getBoolean(Commons.PREF_RINGTONES, false));

        TestHost.tellAudio();
        PrayerActivity prayer = Robolectric.setupActivity(PrayerActivity.class);
        assertTrue(((Toolbar) prayer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sound).isChecked());
    }

    @Test
    public void linksStartTheirIntentsAndCreditsShowTheText() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.btn_recommend).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is the invitation message, a newline, then the store link for this
        // package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.invitation_message)
                + "\nhttps://play.google.com/store/apps/details?id=com.galnonia"));

        settings.findViewById(R.id.btn_twitter).performClick();
        // Both social buttons open their URL strings with a VIEW intent.
        assertStarted(Intent.ACTION_VIEW, settings.getString(R.string.twitter));
        settings.findViewById(R.id.btn_facebook).performClick();
        assertStarted(Intent.ACTION_VIEW, settings.getString(R.string.facebook));

        settings.findViewById(R.id.btn_email).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // SENDTO with a bare mailto: targets mail apps; the address goes in EXTRA_EMAIL and the
        // body carries the app version.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{settings.getString(R.string.contact_us)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 0.9.4"));

        settings.findViewById(R.id.btn_credits).performClick();
        idle();
        // The credits dialog places its text view as the first child of the AppCompat custom
        // panel.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals(settings.getString(R.string.text_credits_galnonia), ((TextView) custom.getChildAt(0)).getText().toString());
    }

    @Test
    public void upAndBackReturnHome() {
        SettingsActivity settings = start();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Up starts home with exactly these two flags and finishes the settings screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
        assertTrue(settings.isFinishing());

        settings = start();
        // Back does the same as up: it starts home and finishes.
        settings.onBackPressed();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void datePickerOpensOnTodayAndHandsOnThePickedDate() {
        int[] picked = new int[3];
        DatePickerFragment picker = new DatePickerFragment();
        // Packs year, month and day into one int: 2027, 2, 28 gives 2027 × 10000 + 2 × 100 + 28 =
        // 20270228.
        picker.setListener((year, month, day) -> picked[0] = year * 10000 + month * 100 + day);
        picker.showNow(start().getSupportFragmentManager(), "date");

        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar today = Calendar.getInstance();
        // The dialog opens on today's year, month and day.
        assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
        // The month argument is the picker's zero-based index, and the expected value shows it
        // reaches the listener unchanged.
        dialog.updateDate(2027, 2, 28);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(20270228, picked[0]);
    }
}

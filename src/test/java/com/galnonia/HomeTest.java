/*
 * Drives HomeActivity under Robolectric: what a start sets up, when the notification pop-up
 * appears and what its buttons do, where each tap leads, the Easter variant of home, prayer and
 * credits, and whether the Easter bounds resource agrees with the application's period check.
 * Notifications are blocked through the shadow NotificationManager, and started intents are taken
 * one at a time from TestHost.nextStarted().
 */
package com.galnonia;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.ui.activity.HomeActivity;
import com.galnonia.ui.activity.PrayerActivity;
import com.galnonia.ui.activity.SettingsActivity;
import com.galnonia.ui.activity.VideoActivity;
import com.galnonia.ui.fragment.MessageDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

import static com.galnonia.TestHost.app;
import static com.galnonia.TestHost.nextStarted;
import static com.galnonia.TestHost.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static HomeActivity start() {
        // Each call builds and resumes a new activity, so every call counts as one more start for
        // the pop-up launch counter.
        return Robolectric.setupActivity(HomeActivity.class);
    }

    private static boolean popUpShown(HomeActivity home) {
        // The dim background is the pop-up's root view, so its visibility stands for the whole
        // pop-up.
        return home.findViewById(R.id.push_info_pop_up_background).getVisibility() == View.VISIBLE;
    }

    private static void blockNotifications() {
        // Makes areNotificationsEnabled report false, the first condition for showing the pop-up.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    @Test
    public void startLoadsFontsCreatesTheChannelAndShowsHome() {
        HomeActivity home = start();

        assertNotNull(GalnoniaApplication.FONT_REGULAR);
        assertNotNull(GalnoniaApplication.FONT_BOLD);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(Commons.CHANNEL_PRAYER_NOTIFICATIONS));
        // The background follows the application's Easter check, so the expected drawable is
        // chosen by the same check instead of by the current date.
        assertEquals(((GalnoniaApplication) home.getApplication()).isEasterPeriod() ? R.drawable.home_regina_bg : R.drawable.home_galnonia_bg,
                shadowOf(home.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        assertTrue(home.findViewById(R.id.logo_main).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.push_info_pop_up_background).getVisibility());
    }

    @Test
    public void popUpShowsOnTheFirstAndEveryFifthStartWhileNotificationsAreBlocked() {
        blockNotifications();
        boolean[] shown = new boolean[10];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = popUpShown(start());
        }
        // Starts 1 to 10 are counted: 1 is the first start and 5 and 10 are multiples of five, so
        // only indexes 0, 4 and 9 are true.
        assertArrayEquals(new boolean[]{true, false, false, false, true, false, false, false, false, true}, shown);

        // With the counter reset the next start is launch 1, which would show the pop-up; alerts
        // turned off alone keep it hidden.
        prefs().edit().putInt(Commons.PREFS_DATA_SAVE_PUSH_POP_UP_LAUNCH_NUMBER, 0)
                .putBoolean(Commons.PREF_ALERTS_STATUS, false).commit();
        assertFalse(popUpShown(start()));
    }

    @Test
    public void popUpButtonAsksThePermissionOrOpensTheSettingsAndCloseHides() {
        blockNotifications();
        HomeActivity home = start();
        View popUp = home.findViewById(R.id.push_info_pop_up_background);
        assertTrue(popUpShown(home));

        // The permission is not yet granted, so the button asks for POST_NOTIFICATIONS instead of
        // opening settings, and hides the pop-up either way.
        popUp.findViewById(R.id.push_info_pop_up_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Commons.NOTIFICATION_PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(View.GONE, popUp.getVisibility());

        // Once granted the permission cannot be asked again, so the same button opens the
        // notification settings for this package.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        popUp.setVisibility(View.VISIBLE);
        popUp.findViewById(R.id.push_info_pop_up_button).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.galnonia", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        popUp.setVisibility(View.VISIBLE);
        // The close button and a tap on the dim background both hide the pop-up.
        popUp.findViewById(R.id.push_info_pop_up_close).performClick();
        assertEquals(View.GONE, popUp.getVisibility());
        popUp.setVisibility(View.VISIBLE);
        popUp.performClick();
        assertEquals(View.GONE, popUp.getVisibility());
    }

    @Test
    public void tapsOpenPrayerSettingsVideosAndTheWebsite() {
        HomeActivity home = start();
        // Tap targets and the screens they must start are paired by index.
        int[] taps = {R.id.logo_main, R.id.corner_settings, R.id.corner_pope};
        Class<?>[] screens = {PrayerActivity.class, SettingsActivity.class, VideoActivity.class};
        for (int i = 0; i < taps.length; i++) {
            home.findViewById(taps[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // The magnificat logo opens the website string with a VIEW intent instead of starting an
        // activity of the app.
        home.findViewById(R.id.logo_magnificat).performClick();
        Intent website = nextStarted();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(home.getString(R.string.website), website.getDataString());
    }

    @Test
    @Config(application = TestHost.EasterApplication.class)
    public void easterPeriodSwitchesHomePrayerAndCredits() {
        HomeActivity home = start();
        // EasterApplication makes the period check true, so home switches to the Regina background
        // and logo.
        assertEquals(R.drawable.home_regina_bg, shadowOf(home.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.logo_regina_caeli,
                shadowOf(((ImageView) home.findViewById(R.id.logo_main)).getDrawable()).getCreatedFromResId());

        TestHost.tellAudio();
        PrayerActivity prayer = Robolectric.setupActivity(PrayerActivity.class);
        // The view pager tags each tab fragment as android:switcher:<container id>:<position>, so
        // tab 0 is found without reaching into the adapter.
        RecyclerView verses = prayer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0")
                .getView().findViewById(R.id.recyclerView);
        assertTrue(((TextView) verses.getChildAt(0).findViewById(android.R.id.text1)).getText().toString()
                .startsWith("Rejoice"));

        // In the Easter period the credits dialog shows the Regina credits text.
        DialogFragment credits = new MessageDialogFragment();
        credits.showNow(home.getSupportFragmentManager(), "credits");
        ViewGroup custom = credits.getDialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals(home.getString(R.string.text_credits_regina), ((TextView) custom.getChildAt(0)).getText().toString());
    }

    @Test
    public void easterBoundsRunFromEasterSundayToPentecostForTheComingYears() {
        Resources resources = app().getResources();
        int[] starts = resources.getIntArray(R.array.easter_start);
        int[] ends = resources.getIntArray(R.array.easter_end);
        assertEquals(starts.length, ends.length);
        long now = System.currentTimeMillis();
        boolean inside = false;
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < starts.length; i++) {
            // Bounds are stored as int seconds; the long multiplier keeps the millisecond value
            // from overflowing int.
            day.setTimeInMillis(starts[i] * 1000L);
            assertEquals(Calendar.SUNDAY, day.get(Calendar.DAY_OF_WEEK));
            assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
            // Each period runs from Easter Sunday 00:00 UTC to the last second of the fiftieth
            // day: 49 × 86400 + 86399 = 4,319,999 seconds.
            assertEquals(49 * 86400L + 86399, ends[i] - (long) starts[i]);
            inside |= now >= starts[i] * 1000L && now <= ends[i] * 1000L;
        }
        // The last entry must still lie ahead, so the table covers the current year onward.
        assertTrue(ends[ends.length - 1] * 1000L > now);
        // The application's period check must agree with a plain scan of the same table.
        assertEquals(inside, ((GalnoniaApplication) app()).isEasterPeriod());
    }
}

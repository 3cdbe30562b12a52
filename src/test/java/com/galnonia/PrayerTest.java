/*
 * Checks PrayerActivity under Robolectric with the ordinary, non-Easter application: the tab
 * titles, that each tab lists the verses of its raw JSON resource in alternating bubbles with a
 * panel under the last verse that opens the website, and the bell that toggles the sound, stores
 * the choice and survives pause and resume. The static helpers find a tab's list and read one
 * verse from it, and SettingsTest reuses them.
 */
package com.galnonia;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.ui.activity.PrayerActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galnonia.TestHost.nextStarted;
import static com.galnonia.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.OrdinaryApplication.class)
public class PrayerTest {

    /** The verses a tab's list shows, read from the prayer activity's tab fragment. */
    static RecyclerView verses(PrayerActivity prayer, int tab) {
        // The tab's fragment view must already be created, which setupActivity ensures before
        // these helpers are called.
        return prayer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab)
                .getView().findViewById(R.id.recyclerView);
    }

    static String verse(RecyclerView verses, int position) {
        // getChildAt indexes the rows currently laid out, so position equals the verse index only
        // while the list is unscrolled, as in these tests.
        return ((TextView) verses.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    private static JSONArray raw(int resource) throws Exception {
        // The raw resource is a single JSON array of strings, decoded as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream in = TestHost.app().getResources().openRawResource(resource)) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void tabsShowTheVersesInAlternatingBubblesWithThePanelUnderTheLast() throws Exception {
        TestHost.tellAudio();
        PrayerActivity prayer = Robolectric.setupActivity(PrayerActivity.class);
        assertEquals(prayer.getString(R.string.activity_prayer), ((Toolbar) prayer.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = prayer.findViewById(R.id.tabs);
        assertEquals("English", tabs.getTabAt(0).getText().toString());
        assertEquals("Latin", tabs.getTabAt(1).getText().toString());

        JSONArray texts = raw(R.raw.pray_galnonia);
        RecyclerView list = verses(prayer, 0);
        // One row per verse of the English resource.
        assertEquals(texts.length(), list.getAdapter().getItemCount());
        for (int i = 0; i < texts.length(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.text1);
            assertEquals(texts.getString(i), text.getText().toString());
            // Even rows (0, 2, …) get the blue bubble aligned left, odd rows the cream bubble
            // aligned right.
            assertEquals(i % 2 == 0 ? R.drawable.blue_cloud : R.drawable.creme_cloud,
                    shadowOf(text.getBackground()).getCreatedFromResId());
            int[] rules = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRules();
            assertEquals(RelativeLayout.TRUE, rules[i % 2 == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT]);
            // For n verses only row n − 1 shows the bottom panel.
            assertEquals(i == texts.length() - 1, row.findViewById(R.id.bottomPanel).getVisibility() == View.VISIBLE);
        }
        // The second tab reads its first verse from the Latin resource.
        assertEquals(raw(R.raw.pray_galnonia_lat).getString(0), verse(verses(prayer, 1), 0));

        // The panel under the last verse opens the website string.
        list.getChildAt(texts.length() - 1).findViewById(R.id.bottomPanel).performClick();
        Intent website = nextStarted();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(prayer.getString(R.string.website), website.getDataString());
    }

    @Test
    public void bellTogglesTheSoundWhichStopsOnPauseAndResumesWhereItStopped() {
        TestHost.tellAudio();
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the activity creates is collected; the last one is the current player,
        // since pause releases a player and resume makes a new one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<PrayerActivity> controller = Robolectric.buildActivity(PrayerActivity.class).setup();
        PrayerActivity prayer = controller.get();
        MenuItem bell = ((Toolbar) prayer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sound);
        assertFalse(bell.isChecked());
        assertEquals(R.drawable.ic_bell_inactive, shadowOf(bell.getIcon()).getCreatedFromResId());
        // Sound starts off, so the bell is unchecked with the inactive icon and nothing plays.
        assertFalse(players.get(players.size() - 1).isPlaying());

        // Toggling on stores PREF_RINGTONES as true, swaps to the active icon and starts the
        // current player.
        shadowOf(prayer).clickMenuItem(R.id.action_sound);
        assertTrue(bell.isChecked());
        assertTrue(prefs().getBoolean(Commons.PREF_RINGTONES, false));
        assertEquals(R.drawable.ic_bell_active, shadowOf(bell.getIcon()).getCreatedFromResId());
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());

        // Advancing the main looper's clock by 200 ms moves the shadow player's position past 0,
        // so the resume position can be compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int stoppedAt = player.getCurrentPosition();
        assertTrue(stoppedAt > 0);
        controller.pause();
        // Pausing releases the player (state END) and gives up audio focus, with the activity as
        // the focus listener.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(prayer, shadowOf(prayer.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());

        controller.resume();
        MediaPlayer resumed = players.get(players.size() - 1);
        // Idling lets the new player reach the playing state before its position is compared with
        // where the old one stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resumed.isPlaying());
        assertEquals(stoppedAt, resumed.getCurrentPosition());

        shadowOf(prayer).clickMenuItem(R.id.action_sound);
        // Toggling off clears the preference and stops the current player.
        assertFalse(prefs().getBoolean(Commons.PREF_RINGTONES, true));
        assertFalse(players.get(players.size() - 1).isPlaying());
    }
}

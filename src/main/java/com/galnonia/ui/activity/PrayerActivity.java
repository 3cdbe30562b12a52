/*
 * Prayer screen with two swipeable tabs, each a list of prayer text loaded from a raw JSON
 * resource, plus an optional background chant. The application's Easter check picks both the
 * Regina or Galnonia text and the pager background. Playback follows audio focus and the ringtones
 * preference: onResume requests focus and starts, onPause stops and abandons focus, and the sound
 * menu item flips the preference and restarts. stopPlayback releases the player but keeps its
 * position, so startPlayback builds a new one and seeks back there.
 */
package com.galnonia.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnonia.GalnoniaApplication;
import com.galnonia.Commons;
import com.galnonia.R;
import com.galnonia.ui.fragment.PrayerRecyclerAdapter;
import com.galnonia.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;

public class PrayerActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Last saved position in milliseconds, or -1 when nothing has been saved. stopPlayback and a
     * transient focus loss write it, and startPlayback seeks to it.
     */
    private int mPlaybackPosition = -1;
    /**
     * Null until startPlayback creates it and null again after stopPlayback releases it, so every
     * use checks for null or goes through startPlayback.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set in onCreateOptionsMenu. onOptionsItemSelected reads it, which works because an item can
     * only be selected after the menu exists.
     */
    private MenuItem mSoundMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set fonts for all TextViews in Toolbar (Title)
        Utils.overrideFonts(toolbar);

        // Create the adapter that will return a fragment for each of the primary sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(mViewPager);
        // Set fonts for all TextViews in TabLayout (Title)
        Utils.overrideFonts(tabs);

        getSupportActionBar().setTitle(R.string.activity_prayer);

        // Same Easter check the fragments use, so the background matches the prayer text shown.
        if (((GalnoniaApplication) getApplication()).isEasterPeriod()) {
            mViewPager.setBackgroundResource(R.drawable.pray_regina_bg);
        } else {
            mViewPager.setBackgroundResource(R.drawable.pray_galnonia_bg);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prayer, menu);
        // Assumes the sound toggle is the first item of menu_prayer. Its checked state comes from
        // the ringtones preference, which is false when never set.
        mSoundMenuItem = menu.getItem(0);
        mSoundMenuItem.setChecked(getSharedPreferences(getString(R.string.app_pref_name),
                Context.MODE_PRIVATE).getBoolean(Commons.PREF_RINGTONES, Commons.PREF_RINGTONES_DEFAULT_VALUE));

        mSoundMenuItem.setIcon(!mSoundMenuItem.isChecked() ?
                R.drawable.ic_bell_inactive : R.drawable.ic_bell_active);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);

        // Handle sound action
        if (id == R.id.action_sound) {
            // Flips the checked state and the icon, stores the value, then restarts audio.
            // stopPlayback saves the position and releases the player, and startPlayback plays
            // again only if the new value is true. Switching off therefore silences the chant, and
            // switching on resumes where it stopped.
            mSoundMenuItem.setChecked(!mSoundMenuItem.isChecked());
            mSoundMenuItem.setIcon(!mSoundMenuItem.isChecked() ? R.drawable.ic_bell_inactive : R.drawable.ic_bell_active);
            // The new value must be in the preferences before startPlayback reads it back below.
            prefs.edit().putBoolean(Commons.PREF_RINGTONES, mSoundMenuItem.isChecked()).commit();
            stopPlayback();
            startPlayback();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Playback starts here only when focus is granted at once; a refused request starts
        // nothing.
        int focusRequest = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startPlayback();
        }

        FirebaseAnalytics.getInstance(this).logEvent("Prayer", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
        // onResume asks for focus again, so a focus change while the screen is away starts nothing.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A gain after ducking also returns to full volume, because startPlayback always
            // resets the volume to 1.0.
            case AudioManager.AUDIOFOCUS_GAIN:
                startPlayback();
                break;
            // A permanent loss releases the player through stopPlayback and keeps only the saved
            // position.
            case AudioManager.AUDIOFOCUS_LOSS:
                stopPlayback();
                break;
            // A transient loss only pauses, keeping the player and saving its position for the
            // next GAIN.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mPlaybackPosition = mMediaPlayer.getCurrentPosition();
                    mMediaPlayer.pause();
                }
                break;
            // Ducking lowers the volume to 10 percent instead of pausing; the next startPlayback
            // sets it back to full.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    private void startPlayback() {
        // The player is created even when the sound preference is off, so the volume call below
        // always has a player to act on.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.galnonia);
        }
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        // Plays only when the ringtones preference is on and the player is idle. Calling again
        // while it plays changes nothing but the volume.
        if (prefs.getBoolean(Commons.PREF_RINGTONES, Commons.PREF_RINGTONES_DEFAULT_VALUE) && !mMediaPlayer.isPlaying()) {
            // Example: if playback stopped at 42000 ms, the new player seeks to 42000 and
            // continues from there rather than from the start.
            if (mPlaybackPosition != -1) {
                mMediaPlayer.seekTo(mPlaybackPosition);
            }
            mMediaPlayer.start();
        }
        mMediaPlayer.setVolume(1.0f, 1.0f);
    }

    private void stopPlayback() {
        if (mMediaPlayer != null) {
            // The position is saved only while playing; a paused player keeps the value saved when
            // it was paused.
            if (mMediaPlayer.isPlaying()) {
                mPlaybackPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.stop();
            }
            // Releasing and nulling means the next startPlayback builds a fresh player from the
            // raw resource.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    /**
     * Fragment showing the prayer text of one tab in a list.
     */
    public static class PrayerFragment extends Fragment {
        /**
         * The fragment argument holding the tab index.
         */
        private static final String ARG_TAB = "tab";

        /**
         * The empty public constructor lets the framework recreate the fragment. The tab then
         * comes back from the arguments Bundle set in newInstance.
         */
        public PrayerFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given tab
         */
        public static PrayerFragment newInstance(int tab) {
            PrayerFragment fragment = new PrayerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TAB, tab);
            fragment.setArguments(args);
            return fragment;
        }

        PrayerRecyclerAdapter mRecyclerAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_prayer, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
            recyclerView.setHasFixedSize(true);

            JSONArray jsonArray = null;
            // Tab 0 shows the text in the app language, any other tab the Latin text; the Easter
            // check picks Regina over Galnonia for both.
            if (getArguments().getInt(ARG_TAB, 0) == 0) {
                jsonArray = getPrayerJson(
                        ((GalnoniaApplication) getActivity().getApplication()).isEasterPeriod() ?
                                R.raw.pray_regina : R.raw.pray_galnonia);
            } else {
                jsonArray = getPrayerJson(
                        ((GalnoniaApplication) getActivity().getApplication()).isEasterPeriod() ?
                                R.raw.pray_regina_lat : R.raw.pray_galnonia_lat);
            }
            // With a null array no adapter is set, so the tab shows an empty list.
            if (jsonArray != null) {
                mRecyclerAdapter = new PrayerRecyclerAdapter(getActivity().getApplicationContext(),
                    jsonArray);
                recyclerView.setAdapter(mRecyclerAdapter);
            }

            return rootView;
        }

        /**
         * Copies the raw resource into memory one byte at a time, then parses the whole text as a
         * single top-level JSON array. The bytes become a String using the platform default
         * charset.
         */
        private JSONArray getPrayerJson(int resource) {
            InputStream inputStream = getResources().openRawResource(resource);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int i;
            try {
                i = inputStream.read();
                while (i != -1) {
                    byteArrayOutputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
                return new JSONArray(byteArrayOutputStream.toString());
            } catch (Exception e) {
                // Any read or JSON error is logged and yields null, and the stream stays open if
                // the failure happens before close.
                Log.e("PrayerActivity", "Cannot read the prayer text", e);
                return null;
            }
        }
    }

    /**
     * Inner rather than static so getPageTitle can reach the activity's preferences and resources.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position is the tab index the fragment reads back: 0 for the app language,
            // 1 for Latin.
            return PrayerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Two tabs, matching the two cases in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // The saved language index picks an entry of the languages array; with no
                    // saved value, the default 0 gives its first entry.
                    SharedPreferences prefs = getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);
                    return getResources().getStringArray(R.array.languages)[
                            prefs.getInt(Commons.PREF_LANG, Commons.PREF_LANG_DEFAULT_VALUE)];
                case 1:
                    return getString(R.string.text_latin);
            }
            return null;
        }
    }
}

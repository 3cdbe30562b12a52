/*
 * Drives VideoActivity under Robolectric against the local server from YoutubeStub, which the
 * class starts on a free port before any test. YoutubeHelper is pointed at that server through a
 * system property. Each test swaps the AsyncTask executor for a list, so network calls run only
 * when runCalls drains it. This lets a test check the screen both before and after a page arrives.
 * The tests cover paging through the channel's videos, a pause during a fetch, having no network,
 * the Easter period's other list and a failed call.
 */
package com.galnonia;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.ui.activity.VideoActivity;
import com.galnonia.ui.fragment.VideoRecyclerAdapter;
import com.galnonia.utils.YoutubeHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.youtube.YoutubeStub;

import static com.galnonia.TestHost.app;
import static com.galnonia.TestHost.idle;
import static com.galnonia.TestHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video list against the YouTube stand-in in stubs/youtube. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.OrdinaryApplication.class)
public class VideoTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = YoutubeStub.start(0);
        // Set before any activity is built, so the app's YouTube root URL points at the loopback
        // server; the port is read back because start(0) picks a free one.
        System.setProperty(YoutubeHelper.PROPERTY_ROOT_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so that later test classes don't send calls to a stopped server.
        System.clearProperty(YoutubeHelper.PROPERTY_ROOT_URL);
    }

    /** The video calls that the screen's AsyncTasks queue, run when the test says. */
    private final List<Runnable> calls = new ArrayList<>();

    @Before
    public void queueCalls() {
        // Runs before every test: each AsyncTask the screen starts is only added to calls here,
        // not executed.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
    }

    private void runCalls() {
        // Calls run in the order they were queued, and any call added while draining also runs;
        // idling the main looper afterwards lets results posted to the UI thread reach the
        // adapter.
        while (!calls.isEmpty()) {
            calls.remove(0).run();
        }
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes RecyclerView lay out a holder for the position; without it, a row
        // that is off screen has no holder to find.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheChannelsVideosNewestFirstAndPagesUpToTheTotal() {
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        assertEquals(video.getString(R.string.text_the_galnonia_video), ((Toolbar) video.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = video.findViewById(R.id.recyclerView);
        VideoRecyclerAdapter adapter = (VideoRecyclerAdapter) list.getAdapter();
        // The first page holds 20 of the channel's 25 matching videos, so one more page remains.
        runCalls();
        assertEquals(20, adapter.getItemCount());
        // Row 0 is the newest video, because the server sorts results by publishing time, latest
        // first.
        assertEquals("The Galnonia, noon prayer 25", ((TextView) row(list, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("08.03.2024", ((TextView) row(list, 0).findViewById(android.R.id.text2)).getText().toString());

        row(list, 0).findViewById(R.id.imgPlay).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play button opens the YouTube app's URI scheme with the video id, not a web link.
        assertEquals("vnd.youtube://gal00000025", play.getDataString());

        // The last row of a page that isn't the final one shows a spinner, and the next page's
        // call is queued by then; runCalls fetches the remaining 5 videos.
        assertEquals(View.VISIBLE, row(list, 19).findViewById(R.id.progressBar).getVisibility());
        runCalls();
        assertEquals(25, adapter.getItemCount());
        assertEquals("The Galnonia, noon prayer 1", adapter.getVideos().get(24).getSnippet().getTitle());
        assertEquals(View.GONE, row(list, 24).findViewById(R.id.progressBar).getVisibility());
        // No third call is queued, because paging stops once the count reaches the total the
        // server reported.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void pageFetchedWhileTheScreenIsPausedStillShows() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        // Pausing and resuming before the queued call runs checks that the result still reaches
        // the resumed screen.
        controller.pause().resume();
        runCalls();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void offlineShowsTheMessageAndLoadsNothing() {
        // A null active network is how the screen sees being offline here.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        idle();
        // The message is shown in a Material Snackbar, found through the library's text view id.
        TextView message = video.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(video.getString(R.string.info_no_internet), message.getText().toString());
        assertTrue(calls.isEmpty());
    }

    @Test
    @Config(application = TestHost.EasterApplication.class)
    public void easterPeriodListsTheReginaVideos() {
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        assertEquals(video.getString(R.string.text_regina_caeli_video), ((Toolbar) video.findViewById(R.id.toolbar)).getTitle());
        VideoRecyclerAdapter adapter = (VideoRecyclerAdapter) ((RecyclerView) video.findViewById(R.id.recyclerView)).getAdapter();
        runCalls();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Singing the Regina Caeli", adapter.getVideos().get(0).getSnippet().getTitle());
    }

    @Test
    public void failedCallGivesNull() {
        // With an empty first argument the call fails, and getVideos gives null instead of
        // throwing.
        assertNull(YoutubeHelper.getVideos("", app().getString(R.string.youtube_channel), "galnonia"));
    }
}

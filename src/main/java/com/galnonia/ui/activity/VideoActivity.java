/*
 * Shows a screen whose background and title depend on GalnoniaApplication.isEasterPeriod, and
 * hosts VideoFragment, which lists YouTube search results page by page. The fragment starts one
 * YoutubeAsyncTask with no page token once its view exists. Its scroll listener starts the next
 * one with the stored mPageToken when the first visible position nears the end of the list.
 * onPostExecute appends results to the adapter's list on the main thread, records the total count
 * and clears isLoading, the flag that stops the scroll listener from starting a fetch while one is
 * pending.
 */
package com.galnonia.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.Commons;
import com.galnonia.GalnoniaApplication;
import com.galnonia.R;
import com.galnonia.ui.fragment.VideoRecyclerAdapter;
import com.galnonia.utils.SensorsUtil;
import com.galnonia.utils.Utils;
import com.galnonia.utils.YoutubeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Lists YouTube videos from the configured channel. Results are "regina" during the Easter period
 * and "galnonia" otherwise.
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utils.overrideFonts(toolbar);

		if (((GalnoniaApplication) getApplication()).isEasterPeriod()) {
			findViewById(R.id.container).setBackgroundResource(R.drawable.pray_regina_bg);
			getSupportActionBar().setTitle(R.string.text_regina_caeli_video);
		} else {
			findViewById(R.id.container).setBackgroundResource(R.drawable.pray_galnonia_bg);
			getSupportActionBar().setTitle(R.string.text_the_galnonia_video);
		}

		// On recreation the FragmentManager restores the existing VideoFragment, so a new one is
		// added only on first creation; replacing it again would discard the restored fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new VideoFragment(), "video")
					.commit();
		}
	}

	/**
	 * Logs "VideoHP" on every resume, not only on first display.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Log to Firebase Analytics
		FirebaseAnalytics.getInstance(this).logEvent("VideoHP", null);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public static class VideoFragment extends Fragment {

		/** The RecyclerView which displays videos. */
		private RecyclerView mRecyclerView;
		/**
		 * Holds the list that onPostExecute adds to through getVideos before calling
		 * notifyDataSetChanged. Its getItemCount drives the scroll test for further fetches.
		 */
		private VideoRecyclerAdapter mRecyclerAdapter;
		private View mProgressBar;

		/** The {@link AsyncTask} which retrieves videos. */
		private YoutubeAsyncTask mYoutubeAsyncTask;

		/** Token of the next page of results. */
		private String mPageToken;
		/**
		 * Starts true so scrolling requests nothing until the first fetch returns. If there is no
		 * network when the view is created, no fetch runs and it stays true.
		 */
		private boolean isLoading = true;

		/** The number of videos to preload prior to reaching the end of the list. */
		private static final int PRELOAD_COUNT = 10;
		private int mFirstVisiblePosition;

		/**
		 * Set once the no-internet snackbar is shown for a failed fetch and cleared by a
		 * successful one, so each outage shows at most one message.
		 */
		private boolean mErrorShown = false;
		/**
		 * Total reported by the last response. While it is 0, the count < total test fails, so
		 * scrolling requests nothing before a first result arrives.
		 */
		private int mVideosOnYoutube = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_video, container, false);
			mProgressBar = rootView.findViewById(R.id.progressBar);

			mRecyclerView = rootView.findViewById(R.id.recyclerView);
			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					mFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					// Worked example: with 30 videos loaded and first visible position 20, 30 <=
					// 20 + 10 holds and a fetch starts if the total exceeds 30; at position 19 the
					// test fails and nothing starts.
					if (!isLoading && (mRecyclerAdapter.getItemCount() <= (mFirstVisiblePosition + PRELOAD_COUNT)) && mRecyclerAdapter.getItemCount() < mVideosOnYoutube) {
						// Few videos left before the end, request the next page
						isLoading = true;
						mYoutubeAsyncTask = new YoutubeAsyncTask();
						// The token from the last response is passed as the single vararg.
						mYoutubeAsyncTask.execute(mPageToken);
					}
				}
			});
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
			mRecyclerView.setHasFixedSize(true);

			mRecyclerAdapter = new VideoRecyclerAdapter(getActivity().getApplicationContext(), new ArrayList<>());
			mRecyclerView.setAdapter(mRecyclerAdapter);

			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Without a network only the snackbar is shown; no fetch starts now, and scrolling
			// cannot start one later because isLoading is still true.
			if (!SensorsUtil.isNetworkConnected(getActivity().getApplicationContext())) {
				Snackbar.make(view, R.string.info_no_internet, Snackbar.LENGTH_LONG).show();
			} else {
				// Start fetching videos
				mYoutubeAsyncTask = new YoutubeAsyncTask();
				// Called with no arguments, so doInBackground receives an empty tokens array for
				// the first page.
				mYoutubeAsyncTask.execute();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Cancelled only when the screen goes, so a page fetched while it is paused or stopped
			// still reaches onPostExecute.
			if (mYoutubeAsyncTask != null) {
				// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask delivers
				// onCancelled instead of onPostExecute, so no result reaches the destroyed view.
				mYoutubeAsyncTask.cancel(true);
			}
		}

		/**
		 * An {@link AsyncTask} that handles retrieving and displaying new videos.
		 */
		private class YoutubeAsyncTask extends AsyncTask<String, Void, SearchListResponse> {

			@Override
			protected void onPreExecute() {
			}

			/**
			 * Runs on a background thread. The tokens array goes unchanged to
			 * YoutubeHelper.getVideos: empty for the first page, holding mPageToken afterwards.
			 * The query constant follows the same Easter test as the activity title.
			 */
			@Override
			protected SearchListResponse doInBackground(String... tokens) {
				// Get a list of videos that match for the other given parameters.
				return YoutubeHelper.getVideos(getString(R.string.youtube_api_key_debug), getString(R.string.youtube_channel),
						((GalnoniaApplication) getActivity().getApplication()).isEasterPeriod() ? Commons.YOUTUBE_REGINA : Commons.YOUTUBE_GALNONIA, tokens);
			}

			@Override
			protected void onPostExecute(SearchListResponse result) {
				// A null result counts as a failed fetch. isLoading is cleared in both branches,
				// so a later scroll can retry with the same token.
				if (result != null) {
					mErrorShown = false;
					mPageToken = result.getNextPageToken();
					mVideosOnYoutube = result.getPageInfo().getTotalResults();
					synchronized (mRecyclerAdapter) {
						mRecyclerAdapter.getVideos().addAll(result.getItems());
						mRecyclerAdapter.notifyDataSetChanged();
						mProgressBar.setVisibility(View.GONE);
						// Tells the adapter that every video is loaded once the count equals the
						// reported total, for example 50 of 50.
						if (mRecyclerAdapter.getItemCount() == mVideosOnYoutube) {
							mRecyclerAdapter.setGotAllVideos(true);
						}
					}
				} else {
					// The message appears only when the network is also down and none has been
					// shown since the last success; a failure while connected shows nothing.
					if (!mErrorShown && !SensorsUtil.isNetworkConnected(getActivity().getApplicationContext())) {
						Snackbar.make(getView(), R.string.info_no_internet, Snackbar.LENGTH_LONG).show();
						mErrorShown = true;
					}
				}
				isLoading = false;
			}
		}
	}
}

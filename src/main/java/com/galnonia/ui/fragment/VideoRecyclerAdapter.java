/*
 * Shows YouTube search results as cards with a 16:9 thumbnail, a title and a publish date, plus a
 * loading indicator on the last card while more results are expected. Image sizes are computed
 * once in the constructor from the screen width. Each bind first resets the recycled row, then
 * fills it from the result at that position and stores the video id as the play button's tag. One
 * shared click listener reads that tag, logs a Video event, and opens the video in the YouTube
 * app, falling back to a browser. The list is held by reference and returned by getVideos, and
 * setGotAllVideos tells the adapter that no more results will come.
 */
package com.galnonia.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.R;
import com.galnonia.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.api.services.youtube.model.SearchResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.VersionViewHolder> {

    private List<SearchResult> mVideos;
    /**
     * Roughly 16/9, so the thumbnail height is its width divided by RATIO.
     */
    private static final float RATIO = 1.77777f;
    private float mImgHeight;
    private float mImgWidth;
    /**
     * False while more results may still arrive. It decides whether the last row shows the
     * progress bar or extra bottom padding.
     */
    private boolean mGotAllVideos = false;

    public VideoRecyclerAdapter(Context context, List<SearchResult> videos){
        this.mVideos = videos;
        // Example: on a 1080 px wide screen with a 16 px margin, the width is 1048 and the height
        // is 1048 / 1.77777 ≈ 589.5, which the int casts truncate to 589.
        mImgWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.activity_horizontal_margin) * 2;
        mImgHeight = mImgWidth/RATIO;
    }

    /**
     * Takes effect only when the last row is bound again.
     */
    public void setGotAllVideos(boolean hasAllVideos){
        mGotAllVideos = hasAllVideos;
    }
    /**
     * Returns the held list itself. Items added to it show up once the adapter is notified.
     */
    public List<SearchResult> getVideos(){
        return mVideos;
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        VersionViewHolder vh = new VersionViewHolder(v);
        Utils.applyBoldFont(vh.text1);
        Utils.applyRegularFont(vh.text2);

        // Every thumbnail has the same size, so it is set once per holder rather than on each
        // bind.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)mImgWidth,(int)mImgHeight);
        vh.imgThumbnail.setLayoutParams(lp);

        // The gradient covers the lower half of the thumbnail, pinned to its bottom. The cast
        // happens before the division, so 589 / 2 gives 294.
        lp = new RelativeLayout.LayoutParams((int)mImgWidth, (int)mImgHeight/2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vh.gradient.setLayoutParams(lp);

        return vh;
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        try {
            // A result that lacks a field stops the binding partway, and the row is then left blank
            // rather than showing the recycled video.
            holder.text1.setText("");
            holder.text2.setText("");
            // Clearing the tag means a row whose binding stops early carries no leftover video id.
            holder.imgPlay.setTag(null);
            // Cancels any pending Glide load for this recycled view, so an older image cannot land
            // in the new row.
            Glide.clear(holder.imgThumbnail);
            holder.text1.setText(mVideos.get(position).getSnippet().getTitle());
            // Takes the first ten characters of the timestamp's text, expected as yyyy-MM-dd, and
            // splits them on dashes. They are shown as dd.MM.yyyy.
            String[] dateChunks = mVideos.get(position).getSnippet().getPublishedAt().toString().substring(0,10).split("-");
            // Any other number of parts leaves the date blank.
            if(dateChunks != null && dateChunks.length == 3)
                holder.text2.setText(dateChunks[2] + "." + dateChunks[1] + "." + dateChunks[0]);
            else
                holder.text2.setText("");

            ((View)holder.imgThumbnail.getParent()).setPadding(0, 0, 0,0);

            // Hidden first so that recycled rows do not keep the spinner.
            holder.progressBar.setVisibility(View.GONE);
            // On the last row, the spinner shows while more videos are expected. Once all have
            // arrived, bottom padding is added instead to close the list.
            if(position == getItemCount()-1) {
                if(!mGotAllVideos) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                else{
                    ((View)holder.imgThumbnail.getParent()).setPadding(0, 0, 0, holder.imgThumbnail.getContext().getResources().getDimensionPixelOffset(R.dimen.videos_top_margin));
                }
            }

            // The shared click listener reads this tag to know which video to open.
            holder.imgPlay.setTag(mVideos.get(position).getId().getVideoId());

            // Loaded last, so if any earlier step throws, the thumbnail stays cleared.
            Glide.with(holder.text1.getContext()).load(mVideos.get(position).getSnippet().getThumbnails().getMedium().getUrl()).fitCenter().crossFade().into(holder.imgThumbnail);
        }
        catch(Exception e){
        }
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    class VersionViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView text2;
        ImageView imgThumbnail;
        ImageView imgPlay;
        View gradient;
        View progressBar;

        public VersionViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);

            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            // All holders share one listener, which tells rows apart only by the tag set in
            // onBindViewHolder.
            imgPlay.setOnClickListener(mOnClickListener);
            gradient = itemView.findViewById(R.id.gradient);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Initialized when the adapter is constructed, so it exists before any holder is created.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                Bundle eventBundle = new Bundle();
                eventBundle.putString("value", (String)v.getTag());
                FirebaseAnalytics.getInstance(v.getContext()).logEvent("Video", eventBundle);

                // The vnd.youtube scheme targets the YouTube app. If no app handles it,
                // startActivity throws ActivityNotFoundException, which the catch below handles.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + v.getTag()));
                // NEW_TASK lets the start succeed even when the view's context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                // YouTube app missing: fall back to the browser
                Intent intent=new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://youtube.com/watch?v=" + v.getTag()));
                v.getContext().startActivity(intent);
            }
        }
    };
}

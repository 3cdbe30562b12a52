/*
 * Shows a JSON array of verse strings as alternating speech-bubble rows in a RecyclerView. Spacing
 * is read from dimension resources once in the constructor and applied again on every bind, so
 * recycled rows lose layout left over from an earlier position. Even positions align left with one
 * bubble background and odd positions align right with the other. Only the last row shows a bottom
 * panel, which opens the website.
 */
package com.galnonia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.R;
import com.galnonia.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public  class PrayerRecyclerAdapter extends RecyclerView.Adapter<PrayerRecyclerAdapter.VersionViewHolder> {

    /**
     * Read by index on each bind. Its length is the item count, so the adapter must be notified of
     * any change to it.
     */
    private JSONArray mVerses;
    private int mFirstTopMargin;
    private int mBottomMargin;
    private int mLastBottomMargin;
    private int mHorizontalPadding;
    private int mTopPadding;
    private int mBottomPadding;
    private int mHorizontalMargin;

    public PrayerRecyclerAdapter(Context context, JSONArray verses){
        this.mVerses = verses;
        mFirstTopMargin = context.getResources().getDimensionPixelOffset(R.dimen.bubbles_top_margin);
        mBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.bubble_bottom_margin);
        mLastBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.bubbles_top_margin);
        mHorizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.bubble_horizontal_padding);
        mTopPadding = context.getResources().getDimensionPixelOffset(R.dimen.bubble_top_padding);
        mBottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.bubble_bottom_padding);
        mHorizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bubble, parent, false);
        VersionViewHolder vh = new VersionViewHolder(v);
        // Fonts are applied once when a holder is created, because binding never changes the
        // typefaces.
        Utils.applyRegularFont(vh.text);
        Utils.overrideFonts(vh.bottomPanel);
        return vh;
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        // A new LayoutParams on each bind drops any left or right alignment rule kept from the
        // row's previous position.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Hidden first so that a recycled former last row does not keep its panel.
        holder.bottomPanel.setVisibility(View.GONE);
        // Positions 0, 2, 4 align left on blue_cloud, and positions 1, 3, 5 align right on
        // creme_cloud.
        if (position % 2 == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.text.setBackgroundResource(R.drawable.blue_cloud);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.text.setBackgroundResource(R.drawable.creme_cloud);
        }
        // The spacing is set as padding on the text's parent row. The first row gets top space
        // plus the bubble gap, the last row gets none and shows its panel, and the others get only
        // the gap. With a single verse, position 0 takes the first branch, so the panel stays
        // hidden.
        if(position == 0){
            ((View)holder.text.getParent()).setPadding(0,mFirstTopMargin, 0, mBottomMargin);
        }
        else if(position == mVerses.length() - 1){
            // Only the last verse shows the panel that links to the website.
            holder.bottomPanel.setVisibility(View.VISIBLE);
            ((View)holder.text.getParent()).setPadding(0,0, 0, 0);
        }
        else{
            ((View)holder.text.getParent()).setPadding(0,0, 0, mBottomMargin);
        }
        // Equal side margins on both alignments keep each bubble off the screen edges.
        lp.setMargins(mHorizontalMargin,0,mHorizontalMargin,0);
        holder.text.setLayoutParams(lp);
        holder.text.setPadding(mHorizontalPadding,mTopPadding,mHorizontalPadding,mBottomPadding);
        // The text is not cleared before this call. If get throws JSONException, the row keeps the
        // text from its previous binding.
        try {
            holder.text.setText((String)mVerses.get(position));
        }
        catch(JSONException jsone){
        }
    }

    @Override
    public int getItemCount() {
        return mVerses.length();
    }

    class VersionViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ViewGroup bottomPanel;
        /**
         * Finds the views once per holder and attaches the panel's click handler here, so binding
         * only needs to toggle the panel's visibility.
         */
        public VersionViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
            bottomPanel = itemView.findViewById(R.id.bottomPanel);
            // Opens the URL in the website string resource with ACTION_VIEW, using the clicked
            // view's context.
            bottomPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(view.getContext().getString(R.string.website)));
                    view.getContext().startActivity(intent);
                }
            });
        }
    }
}

/*
 * Builds the home screen. It inflates the layout, places the two logos by device class, and wires
 * four tap targets to activities or the website. onCreateView sizes and binds the views.
 * onViewCreated then runs on the finished view: it sets the host window's background and, when the
 * application object reports the Easter period, swaps the main logo image. The casts in the layout
 * code require both logos to sit directly in a RelativeLayout.
 */
package com.galnonia.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.galnonia.GalnoniaApplication;
import com.galnonia.R;
import com.galnonia.ui.activity.PrayerActivity;
import com.galnonia.ui.activity.SettingsActivity;
import com.galnonia.ui.activity.VideoActivity;
import com.galnonia.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Utils.overrideFonts(rootView);

        // On tablets both logo margins come from fixed dimension resources. Phones use margins
        // derived from the screen height instead.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // The margins are changed on the existing LayoutParams before the first layout pass,
            // so they take effect without calling setLayoutParams again.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.logo_main).getLayoutParams();
            lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.homepage_logo_top_margin), 0, 0);
            lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.logo_magnificat).getLayoutParams();
            lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.homepage_magnificatlogo_bottom_margin));
        }
        else {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int statusBarHeight = 0;
            // Looks up the platform's status bar height by resource name. If the id is not found,
            // getIdentifier returns 0, the height stays 0, and the full 16% is used.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Example: with a height of 1920 px and a 72 px status bar, 1920 * 0.16 = 307.2, minus
            // 72 gives 235.2, which the cast truncates to 235 px.
            int logoTopMargin = (int) (metrics.heightPixels * 0.16f - statusBarHeight);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.logo_main).getLayoutParams();
            lp.setMargins(0, logoTopMargin, 0, 0);
            // 2% of the screen height. For example, 1920 px gives 38.4, truncated to 38 px.
            int magnificatBottomMargin = (int) (metrics.heightPixels * 0.02f);
            lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.logo_magnificat).getLayoutParams();
            lp.setMargins(0, 0, 0, magnificatBottomMargin);
        }
        // Tapping the main logo opens the prayer screen. This also happens when the Easter logo
        // image is shown.
        rootView.findViewById(R.id.logo_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrayerActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // Opens the URL in the website string resource with ACTION_VIEW, so any app that handles
        // that URI can take it.
        rootView.findViewById(R.id.logo_magnificat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.website)));

                // The Website event is logged before the intent is sent, so it is recorded even if
                // no app opens the link.
                FirebaseAnalytics.getInstance(getActivity()).logEvent("Website", null);

                getActivity().startActivity(intent);
            }
        });
        // Tapping the settings corner opens SettingsActivity.
        rootView.findViewById(R.id.corner_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // Tapping the other corner opens VideoActivity.
        rootView.findViewById(R.id.corner_pope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the logo view already exists when its image is replaced. The
        // background is set on the activity's window, not on this fragment's view.
        if(((GalnoniaApplication) getActivity().getApplication()).isEasterPeriod()) {
            getActivity().getWindow().setBackgroundDrawableResource(R.drawable.home_regina_bg);
            ((ImageView)view.findViewById(R.id.logo_main)).setImageResource(R.drawable.logo_regina_caeli);
        }
        else{
            getActivity().getWindow().setBackgroundDrawableResource(R.drawable.home_galnonia_bg);
        }
    }
}

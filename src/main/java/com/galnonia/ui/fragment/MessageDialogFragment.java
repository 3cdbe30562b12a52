/*
 * Shows a credits dialog whose only content is a text view built in code. Its text depends on
 * whether the application reports the Easter period. A Credits analytics event is logged each time
 * the dialog starts.
 */
package com.galnonia.ui.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galnonia.GalnoniaApplication;
import com.galnonia.R;
import com.galnonia.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MessageDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView text = new TextView(getActivity());
        // The horizontal margin dimension is used as the padding on all four sides.
        text.setPadding(getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin));
        text.setTextSize(20);
        // getColor(int, Theme) only exists from API 23, so older versions use the single-argument
        // form.
        if(Build.VERSION.SDK_INT < 23)
            text.setTextColor(getResources().getColor(R.color.black));
        else
            text.setTextColor(getResources().getColor(R.color.black, null));

        Utils.overrideFonts(text);
        // The same Easter check that HomeFragment uses decides which credits string is shown.
        if(((GalnoniaApplication) getActivity().getApplication()).isEasterPeriod()) {
            text.setText(R.string.text_credits_regina);
        }
        else {
            text.setText(R.string.text_credits_galnonia);
        }

        builder.setView(text).setCancelable(true);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Utils.overrideFonts(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fires on every start, so a dialog that is rotated or brought back from the background
        // logs again.
        FirebaseAnalytics.getInstance(getActivity()).logEvent("Credits", null);
    }
}

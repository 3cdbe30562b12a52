/*
 * Lets the user pick a language as an index into resource arrays, and stores it as an int in the
 * app's shared preferences under a key the caller supplies. setPrefName must be called before the
 * dialog is shown. The key is kept in instance state, so a recreated dialog reads and writes the
 * same preference. Confirming a different value commits it, reports the language code to two
 * analytics services, and brings SettingsActivity forward.
 */
package com.galnonia.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galnonia.Commons;
import com.galnonia.GalnoniaApplication;
import com.galnonia.R;
import com.galnonia.ui.activity.SettingsActivity;
import com.galnonia.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LanguagePickerFragment extends DialogFragment {

    /**
     * Preference key under which the index is stored. It is null until setPrefName is called or
     * onCreateDialog restores it from saved state.
     */
    private String mPrefName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment gets back the preference key it was shown for.
        if (savedInstanceState != null)
            mPrefName = savedInstanceState.getString("prefName");

        // The same preferences object is captured by the OK handler, which both reads the old
        // value and writes the new one.
        final SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.fragment_language_picker, null);
        final NumberPicker picker = v.findViewById(R.id.picker);
        picker.setMinValue(0);
        // The range 0..n-1 follows lang_codes, while the labels come from languages, so the two
        // arrays must match in length and order. For example, five codes give the values 0 to 4.
        picker.setMaxValue(getResources().getStringArray(R.array.lang_codes).length-1);
        picker.setValue(pref.getInt(mPrefName, Commons.PREF_LANG_DEFAULT_VALUE));
        picker.setDisplayedValues(getResources().getStringArray(R.array.languages));

        Utils.overrideFonts(picker);

        builder.setTitle(getString(R.string.text_language)).setView(v).setCancelable(true)
            // Add action buttons
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only a changed selection is saved and reported. Confirming the current value
                    // just closes the dialog.
                    if(picker.getValue() != pref.getInt(mPrefName, Commons.PREF_LANG_DEFAULT_VALUE)){
                        // commit() writes synchronously, so the new index is stored before
                        // SettingsActivity is started below.
                        pref.edit().putInt(mPrefName,picker.getValue()).commit();

                        ((GalnoniaApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Settings")
                                .setAction("Language Select")
                                .setLabel("Value: " + getResources().getStringArray(R.array.lang_codes)[picker.getValue()])
                                .build());

                        // The code is looked up in lang_codes by the chosen index, the same way as
                        // for the tracker event above.
                        Bundle bundle = new Bundle();
                        bundle.putString("value", getResources().getStringArray(R.array.lang_codes)[picker.getValue()]);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("LanguageSelect", bundle);

                        // CLEAR_TOP finishes any activities above an existing SettingsActivity, so
                        // the settings screen comes back to the front after the change.
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(intent);
                    }
                }

            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel needs no work. The dialog closes and nothing is stored or logged.
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

        return builder.create();
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads the current value
     * with this key and the OK button writes under it.
     */
    public void setPrefName(String prefName){
        this.mPrefName = prefName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the key so that onCreateDialog can restore it when the fragment is recreated.
        outState.putString("prefName", mPrefName);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs a Language event every time the dialog starts, including after it is recreated or
        // returns from the background.
        FirebaseAnalytics.getInstance(getActivity()).logEvent("Language", null);
    }
}

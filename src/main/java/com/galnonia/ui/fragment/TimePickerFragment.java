/*
 * Shows a time picker for one alert type, chosen as an index into two parallel string arrays of
 * default times and preference keys. The starting time is the stored preference if there is one,
 * else the array default, else the current time. A confirmed time is saved as "hour:minute" and
 * then AlertsSchedulerReceiver.scheduleAlerts is called. The index survives recreation through
 * instance state.
 */
package com.galnonia.ui.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.galnonia.R;
import com.galnonia.utils.AlertsSchedulerReceiver;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Index into alert_default_times and alert_pref_values. It is 0 unless setAlertType is called
     * before the dialog is shown.
     */
    private int mAlertType = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment gets back the alert type it was shown for.
        if (savedInstanceState != null)
            mAlertType = savedInstanceState.getInt("alertType");

        String defTime = getActivity().getResources().getStringArray(R.array.alert_default_times)[mAlertType];
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // An empty default falls back to the current time. Minutes are not zero-padded, so 9:05
        // becomes "9:5".
        if(TextUtils.isEmpty(defTime))
            defTime = hour + ":" + minute;
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        // A saved time for this alert overrides both fallbacks.
        defTime = pref.getString(getResources().getStringArray(R.array.alert_pref_values)[mAlertType], defTime);

        // The time must have the form "H:M", because Integer.valueOf parses each half. For
        // example, "9:5" gives hour 9 and minute 5.
        String[] tokens = defTime.split(":");

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Do something with the time chosen by the user
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        // Stored in the same unpadded form that onCreateDialog parses: 19:30 becomes "19:30" and
        // 8:05 becomes "8:5".
        pref.edit().putString(getResources().getStringArray(R.array.alert_pref_values)[mAlertType], hourOfDay + ":" + minute).commit();
        // Called after commit(), which writes synchronously, so the new time is already stored
        // when the scheduler runs.
        AlertsSchedulerReceiver.scheduleAlerts(getActivity().getApplicationContext());
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog uses it to index both
     * arrays.
     */
    public void setAlertType(int alertType){
        mAlertType = alertType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index so onCreateDialog can restore it when the fragment is recreated.
        outState.putInt("alertType", mAlertType);
    }
}

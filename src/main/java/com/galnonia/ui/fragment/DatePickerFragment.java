/*
 * Shows a date picker dialog that opens on today's date and hands the chosen date to an optional
 * callback. The host must call setListener, or the user's choice is dropped.
 */
package com.galnonia.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Not saved in instance state, so a fragment the system recreates has no listener until
     * setListener is called again.
     */
    private Callbacks mListener;

    public interface Callbacks {

        void onDateSet(int year, int month, int day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is the range DatePickerDialog both
        // takes and reports back.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the date is discarded. The month reaches the callback still
        // zero-based.
        if(mListener != null){
            mListener.onDateSet(year, month, day);
        }
    }

    public void setListener(Callbacks listener){
        mListener = listener;
    }
}

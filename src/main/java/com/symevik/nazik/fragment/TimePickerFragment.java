package com.symevik.nazik.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.symevik.nazik.Interfaces.TimeSelectedListener;
import com.symevik.nazik.R;

import java.util.Calendar;

/**
 * Time picker fragment.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private TimeSelectedListener timeSelectedListener;

    /**
     * The framework needs this no-argument constructor to recreate the dialog, for example after
     * rotation. A dialog rebuilt this way has no listener set and reports to its activity.
     */
    public TimePickerFragment() {
    }

    /**
     * The listener is passed through the constructor instead of the arguments bundle, which is why
     * the lint check for fragment constructors is suppressed.
     */
    @SuppressLint("ValidFragment")
    public TimePickerFragment(TimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23. The dialog still shows 12- or 24-hour format according to the
        // device setting.
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timeSelectedListener == null) {
            timeSelectedListener = (TimeSelectedListener) getActivity();
        }
        timeSelectedListener.onTimeSelected(view, hourOfDay, minute);
    }
}

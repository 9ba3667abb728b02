package com.symevik.nazik.Interfaces;

import android.widget.TimePicker;

/**
 * Receives the hour and minute chosen on a TimePicker, along with the picker itself.
 */
public interface TimeSelectedListener {
    /**
     * @param timePicker time picker.
     * @param selectedHour the selected hour.
     * @param selectedMinute the selected minute.
     */
    void onTimeSelected(TimePicker timePicker, int selectedHour, int selectedMinute);
}

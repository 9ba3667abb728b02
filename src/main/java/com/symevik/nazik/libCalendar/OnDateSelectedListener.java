package com.symevik.nazik.libCalendar;

/**
 * Told when the user picks a day in a MaterialCalendarView.
 */
public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}

package com.symevik.nazik.libCalendar;

import java.util.Calendar;

/**
 * Calendar helpers of the month view.
 */
public class CalendarUtils {

    /**
     * Today in the device's time zone, with the time of day cleared to midnight.
     */
    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}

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
        // HOUR_OF_DAY rather than HOUR, so an afternoon time is not left at noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

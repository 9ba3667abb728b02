/*
 * Contract for turning an integer day-of-week value into a weekday label.
 */
package com.symevik.nazik.libCalendar.format;

public interface WeekDayFormatter {
    CharSequence format(int dayOfWeek);
}

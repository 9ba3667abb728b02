package com.symevik.nazik.libCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar: a year, a month (0 = January, as in java.util.Calendar) and a day of the
 * month.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(CalendarUtils.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getDay() {
        return day;
    }

    /**
     * Midnight at the start of this day, in the device's time zone.
     */
    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * A new Calendar set to midnight at the start of this day, in the device's time zone.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time of day, so the result is midnight and equal days give equal
        // dates.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Distinct for every valid day: month below 12 and day below 32 fit in the last four
        // digits, e.g. year 7, month 2, day 5 gives 70205.
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        // Prints the month 1-based, so March shows as 3.
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}

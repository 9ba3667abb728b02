package com.symevik.nazik.libCalendar.format;

import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.util.SessionManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Labels a week-day column with the short day name (for example "Mon") in the session locale.
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    /**
     * Read by MaterialCalendarView when it is built; callers replace it after changing
     * SessionManager.LOCALE.
     */
    public static WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

    /**
     * Changed by every format call, so one formatter is not for use from several threads at once.
     */
    private final Calendar calendar;
    private final Locale locale;

    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = calendar;
        // Fixed when the formatter is made; a later SessionManager.LOCALE needs a new formatter.
        this.locale = new Locale(SessionManager.LOCALE);
    }

    /**
     * dayOfWeek is one of Calendar.SUNDAY ... Calendar.SATURDAY.
     */
    @Override
    public CharSequence format(int dayOfWeek) {
        // Moves the date within its week; only the day name is read.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
    }
}

/*
 * Adapts a java.text.DateFormat to DayFormatter by formatting each CalendarDay's getDate() value.
 */
package com.symevik.nazik.libCalendar.format;

import android.support.annotation.NonNull;

import com.symevik.nazik.libCalendar.CalendarDay;
import com.symevik.nazik.util.SessionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatDayFormatter implements DayFormatter {

    public static DayFormatter DEFAULT;

    private final DateFormat dateFormat;

    public DateFormatDayFormatter() {
        // Pattern "d" gives the day of month without padding (5, not 05); SessionManager.LOCALE is
        // read once, when this constructor runs.
        dateFormat = new SimpleDateFormat("d", new Locale(SessionManager.LOCALE));
    }

    public DateFormatDayFormatter(@NonNull DateFormat format) {
        dateFormat = format;
    }

    @NonNull
    @Override
    public String format(@NonNull CalendarDay day) {
        return dateFormat.format(day.getDate());
    }
}

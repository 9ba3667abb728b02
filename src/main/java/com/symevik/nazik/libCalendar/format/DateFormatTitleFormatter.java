/*
 * Adapts a java.text.DateFormat to TitleFormatter by formatting the CalendarDay's getDate() value
 * as title text.
 */
package com.symevik.nazik.libCalendar.format;

import com.symevik.nazik.libCalendar.CalendarDay;
import com.symevik.nazik.util.SessionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateFormat dateFormat;

    public DateFormatTitleFormatter() {
        // "MMMM yyyy" gives the full month name in that locale, then a four-digit year;
        // SessionManager.LOCALE is read only when this constructor runs.
        dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale(SessionManager.LOCALE));
    }

    public DateFormatTitleFormatter(DateFormat format) {
        dateFormat = format;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return dateFormat.format(day.getDate());
    }
}

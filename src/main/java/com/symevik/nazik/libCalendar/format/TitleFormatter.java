/*
 * Contract for turning a CalendarDay into header text returned as any CharSequence.
 */
package com.symevik.nazik.libCalendar.format;

import com.symevik.nazik.libCalendar.CalendarDay;

public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}

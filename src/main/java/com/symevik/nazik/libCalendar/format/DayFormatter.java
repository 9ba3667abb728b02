/*
 * Contract for turning a CalendarDay into the non-null label shown for that day.
 */
package com.symevik.nazik.libCalendar.format;

import android.support.annotation.NonNull;

import com.symevik.nazik.libCalendar.CalendarDay;

public interface DayFormatter {

    @NonNull
    String format(@NonNull CalendarDay day);
}

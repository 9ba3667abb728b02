/*
 * Builds all child views in the constructor. It keeps three pieces of state, shownMonth,
 * selectedDate and minimumDate, and showMonth redraws from them. The header buttons move
 * shownMonth by one month, a tap on an enabled day sets selectedDate, and setMinimumDate may move
 * shownMonth forward. Each of these then calls showMonth, which retitles the header, enables or
 * disables the previous button and refills all 42 cells. Build order matters: children are added
 * as header, week-day row, then six day rows, and titleView and previousButton must exist before
 * the first showMonth.
 */
package com.symevik.nazik.libCalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.libCalendar.format.TitleFormatter;
import com.symevik.nazik.libCalendar.format.WeekDayFormatter;

import java.util.Calendar;

/**
 * A month calendar: the month title between previous and next buttons, a row of week-day names
 * (Sunday first) and the days of the month in six rows of seven. Tapping a day selects it; days
 * before the minimum date cannot be selected.
 * <p>
 * The title, week-day and day labels come from DEFAULT_TITLE_FORMATTER,
 * CalendarWeekDayFormatter.DEFAULT and DateFormatDayFormatter.DEFAULT as they are when the view is
 * built.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Static and replaceable, but the constructor copies it into a final field, so a replacement
     * affects only views built afterwards.
     */
    public static TitleFormatter DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();

    /**
     * Background of the selected day's cell; that cell's text is drawn white.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#FF4081");

    private final TitleFormatter titleFormatter;
    private final WeekDayFormatter weekDayFormatter;
    private final DayFormatter dayFormatter;

    private TextView titleView;
    private Button previousButton;
    /**
     * Indexed [week row][column], with column 0 as Sunday; showMonth maps cell n to [n / 7][n %
     * 7].
     */
    private TextView[][] dayViews = new TextView[6][7];

    /**
     * The first day of the month shown.
     */
    private Calendar shownMonth;
    /**
     * Set only by a day tap and kept across month changes, so the highlight reappears when its
     * month is shown again.
     */
    private CalendarDay selectedDate;
    /**
     * Null means no limit. Otherwise it disables earlier days and the previous button.
     */
    private CalendarDay minimumDate;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleFormatter = DEFAULT_TITLE_FORMATTER;
        weekDayFormatter = CalendarWeekDayFormatter.DEFAULT;
        // Falls back to a new formatter when the shared default is null.
        dayFormatter = DateFormatDayFormatter.DEFAULT != null ? DateFormatDayFormatter.DEFAULT : new DateFormatDayFormatter();

        setOrientation(VERTICAL);
        buildHeader(context);
        buildWeekDays(context);
        buildDays(context);

        // Today at midnight, then moved to the 1st. Month steps keep day 1, so adding months never
        // lands on a day that does not exist, such as February 30.
        shownMonth = CalendarUtils.getInstance();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /**
     * The selected day, or null while none is selected.
     */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Days before this one cannot be selected, and months before its month cannot be shown.
     */
    public void setMinimumDate(CalendarDay date) {
        minimumDate = date;
        // Only moves forward, and only when the shown month lies before the minimum's month. For
        // example, shown March 1 with minimum May 14 becomes May 1. The comparison works because
        // both calendars are the 1st at midnight.
        if (date != null && shownMonth.before(firstOfMonth(date))) {
            shownMonth = firstOfMonth(date);
        }
        showMonth();
    }

    private Calendar firstOfMonth(CalendarDay day) {
        // getCalendar returns a new Calendar, so setting its day leaves the CalendarDay unchanged.
        Calendar calendar = day.getCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    private void buildHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        previousButton = new Button(context);
        previousButton.setText("<");
        previousButton.setContentDescription("Previous");
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check is needed here: showMonth disables this button once the shown
                // month reaches the minimum's month, and a disabled button delivers no clicks.
                shownMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        Button nextButton = new Button(context);
        nextButton.setText(">");
        nextButton.setContentDescription("Next");
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button is never disabled, so months can be moved forward without limit.
                shownMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });

        header.addView(previousButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the title all the room the two buttons leave.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void buildWeekDays(Context context) {
        LinearLayout row = newRow(context);
        for (int column = 0; column < 7; column++) {
            TextView weekDay = newCell(context);
            // Calendar.SUNDAY + column gives SUNDAY to SATURDAY (1 to 7) for columns 0 to 6,
            // matching the Sunday-first grid that showMonth fills.
            weekDay.setText(weekDayFormatter.format(Calendar.SUNDAY + column));
            row.addView(weekDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void buildDays(Context context) {
        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow(context);
            for (int column = 0; column < 7; column++) {
                TextView dayView = newCell(context);
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank cells and days before the minimum date are disabled.
                        if (!v.isEnabled()) {
                            return;
                        }
                        // The tag is the CalendarDay that showMonth stored for the current month,
                        // so the same cell stands for different days in different months.
                        CalendarDay day = (CalendarDay) v.getTag();
                        // Redrawing the whole month moves the highlight and clears the previously
                        // selected cell.
                        selectedDate = day;
                        showMonth();
                    }
                });
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                dayViews[week][column] = dayView;
            }
        }
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // 8 dp converted to pixels by screen density; at density 2.0 that is 16 px above and
        // below.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    /**
     * Fills the title and the day cells for the shown month.
     */
    private void showMonth() {
        titleView.setText(titleFormatter.format(CalendarDay.from(shownMonth)));
        previousButton.setEnabled(minimumDate == null || shownMonth.after(firstOfMonth(minimumDate)));

        Calendar day = (Calendar) shownMonth.clone();
        // The number of leading blank cells: DAY_OF_WEEK of the 1st minus SUNDAY gives 0 for a
        // Sunday start up to 6 for a Saturday start.
        int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < 42; cell++) {
            TextView dayView = dayViews[cell / 7][cell % 7];
            // For a 31-day month starting on a Wednesday (offset 3), cells 0 to 2 are blank, cell
            // 3 is the 1st, cell 33 is the 31st and cells 34 to 41 are blank. Six rows always
            // suffice, since offset plus days is at most 6 + 31 = 37, below 42.
            int dayOfMonth = cell - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                dayView.setText("");
                // Clearing the tag and disabling the cell means a tap on a blank cell is ignored
                // and no day from an earlier month is read from it.
                dayView.setTag(null);
                dayView.setEnabled(false);
                dayView.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            CalendarDay calendarDay = CalendarDay.from(day);
            // Compares midnight Dates, so the minimum day itself stays enabled and only strictly
            // earlier days are disabled.
            boolean enabled = minimumDate == null || !calendarDay.getDate().before(minimumDate.getDate());
            // equals(null) is false, so no cell is highlighted while nothing is selected.
            boolean selected = calendarDay.equals(selectedDate);
            dayView.setText(dayFormatter.format(calendarDay));
            dayView.setTag(calendarDay);
            dayView.setEnabled(enabled);
            // The selected cell gets white text, other selectable days black, and days before the
            // minimum light grey.
            dayView.setTextColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            dayView.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }
}

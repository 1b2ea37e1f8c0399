/*
 * Builds a month grid of TextViews in code under an inflated layout. init sets the title, clears
 * the grid, and adds a row of weekday names in the locale's week order. It then adds one row per
 * week, with blank cells before day 1 and after the last day. A cell is selected when a marked day
 * has the same year and day of year. The cells use selector drawables and colors, so that state
 * changes their look. setDesc shows the description line, which init leaves as it is.
 */
package com.youku.framework.ui.widget.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One month as a calendar: a title, an optional description line, the weekday names and a row per
 * week. Marked days show selected, today in bold.
 */
public class MonthView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mDesc;
    private final LinearLayout mGrid;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_month, this);
        mTitle = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mGrid = (LinearLayout) findViewById(R.id.calendar_grid);
    }

    /**
     * Shows the month that holds today, under the given title or else the month's name. Days of
     * that month found in markedDays (may be null) are selected; other months' days are ignored.
     */
    public void init(String title, Calendar today, List<Calendar> markedDays) {
        Locale locale = Locale.getDefault();
        mTitle.setText(title != null ? title
                : new SimpleDateFormat(getContext().getString(R.string.month_name_format), locale).format(today.getTime()));
        // Clearing first lets init be called again for another month without stacking rows.
        mGrid.removeAllViews();

        // Works on a clone, so moving through weekdays and days never changes the caller's today.
        Calendar day = (Calendar) today.clone();
        SimpleDateFormat dayName = new SimpleDateFormat(getContext().getString(R.string.day_name_format), locale);
        LinearLayout row = addRow();
        for (int i = 0; i < 7; i++) {
            // Maps i to a DAY_OF_WEEK value from 1 to 7, starting at the first day of the week.
            // With Monday first (2), i = 6 gives (2 - 1 + 6) % 7 + 1 = 1, Sunday.
            day.set(Calendar.DAY_OF_WEEK, (day.getFirstDayOfWeek() - 1 + i) % 7 + 1);
            addCell(row, dayName.format(day.getTime()));
        }

        day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the blank cells before day 1. With Monday first (2) and the 1st on a Sunday (1),
        // (1 - 2 + 7) % 7 = 6.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps going past the last day until the row is full. For example, 6 blanks plus 31 days
        // is 37 cells, so the loop stops at 42: six rows of seven.
        for (int cell = 0; cell < offset + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) {
                row = addRow();
            }
            // Cells before the offset give a day of 0 or less, and cells after the month give more
            // than days; both stay blank.
            int dayOfMonth = cell - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                addCell(row, "");
                continue;
            }
            // Moves the clone to this day so contains can compare its year and day of year.
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            TextView text = addCell(row, String.valueOf(dayOfMonth));
            text.setSelected(contains(markedDays, day));
            // Only the day of month is compared, because the grid always shows today's month.
            if (dayOfMonth == today.get(Calendar.DAY_OF_MONTH)) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
        mDesc.setVisibility(VISIBLE);
    }

    /**
     * Matches on year and day of year, so the time of day does not matter; a null list matches
     * nothing.
     */
    private static boolean contains(List<Calendar> days, Calendar day) {
        if (days != null) {
            for (Calendar c : days) {
                if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                    return true;
                }
            }
        }
        return false;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        mGrid.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setBackgroundResource(R.drawable.calendar_bg_selector);
        cell.setTextColor(getResources().getColorStateList(R.color.calendar_text_selector));
        row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}

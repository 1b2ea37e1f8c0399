/*
 * Checks MonthView's calendar grid after init with a shown day and a list of signed-in days. It
 * reads cells by week row and weekday column, with row 0 holding the weekday names. The checks
 * cover the title text, the blank cells before the first day, which days are selected, the row
 * count and the desc line's visibility.
 */
package com.youku.framework.ui.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonthViewTest {

    private static TextView cell(MonthView view, int week, int day) {
        ViewGroup grid = (ViewGroup) view.findViewById(R.id.calendar_grid);
        // Each child of the calendar grid is a week row, and each of its children is one day cell.
        return (TextView) ((ViewGroup) grid.getChildAt(week)).getChildAt(day);
    }

    @Test
    public void marksTheSignedInDaysOfTheShownMonthUnderTheirWeekdays() {
        Locale.setDefault(Locale.US); // weeks start on Sunday
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with no attributes.
        MonthView view = new MonthView(activity, null);
        Calendar today = new GregorianCalendar(2015, Calendar.APRIL, 10);
        // Passes null as the first argument, the shown day, and three marked days, one of them in
        // March.
        view.init(null, today, Arrays.<Calendar>asList(new GregorianCalendar(2015, Calendar.APRIL, 1),
                new GregorianCalendar(2015, Calendar.APRIL, 9), new GregorianCalendar(2015, Calendar.MARCH, 2)));

        // The title gives the year and month of the shown day.
        assertEquals("2015年4月", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Sun", cell(view, 0, 0).getText().toString());
        // 1 April 2015 is a Wednesday: row 1 starts with three blank cells
        assertEquals("", cell(view, 1, 2).getText().toString());
        assertEquals("1", cell(view, 1, 3).getText().toString());
        // A selected cell marks a signed-in day.
        assertTrue(cell(view, 1, 3).isSelected());
        assertTrue(cell(view, 2, 4).isSelected()); // 9 April
        assertFalse(cell(view, 2, 5).isSelected()); // 10 April, today
        assertFalse(cell(view, 1, 4).isSelected()); // 2 April: the March mark does not count
        // One header row plus five week rows: 1 to 4, 5 to 11, 12 to 18, 19 to 25 and 26 to 30
        // April.
        assertEquals(6, ((ViewGroup) view.findViewById(R.id.calendar_grid)).getChildCount());

        // A null list clears the earlier marks.
        view.init(null, today, null);
        assertFalse(cell(view, 1, 3).isSelected());
        // The desc line stays hidden until setDesc gives it text.
        assertEquals(View.GONE, view.findViewById(R.id.desc).getVisibility());
        view.setDesc("连续签到3天");
        assertEquals(View.VISIBLE, view.findViewById(R.id.desc).getVisibility());
    }
}

/*
 * Builds a full-width popup from the check_in_dlg layout with a close control, a check-in button
 * and a month calendar. The constructor inflates the layout, finds the three views, starts the
 * calendar at the current date in the default locale and makes the close control dismiss the
 * window. show then pins the window to the top of the parent's window.
 */
package com.youku.pgc.qssk.window;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.youku.framework.ui.widget.calendar.MonthView;
import com.youku.pgc.R;

import java.util.Calendar;
import java.util.Locale;

public class CheckInWindow extends PopupWindow {
    private Context mContext;
    private View mMenuView;
    View mImgVwClose;
    View mBtnCheckIn;
    MonthView mMonthView;

    public CheckInWindow(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.check_in_dlg, null);
        mImgVwClose = mMenuView.findViewById(R.id.imgVwClose);
        mBtnCheckIn = mMenuView.findViewById(R.id.btnCheckIn);
        mMonthView = (MonthView)mMenuView.findViewById(R.id.monthView);
        mMonthView.init(null, Calendar.getInstance(Locale.getDefault()) , null);
        mImgVwClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInWindow.this.dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window spans the full screen width but is only as tall as the inflated content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
    }
    
    public void show(View parent){
        this.showAtLocation(parent, Gravity.TOP, 0, 0);
    }
}

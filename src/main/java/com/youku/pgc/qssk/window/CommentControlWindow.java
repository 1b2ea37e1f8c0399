/*
 * Shows a popup menu with report, copy and delete entries for a comment and posts the chosen
 * action as a CommentControlEvent on the default EventBus. show hides the entries that are not
 * offered and stores the anchor's screen box in mRect. onMeasureAndLayout then picks the side of
 * the anchor with more room, and an animation is chosen from that side and the anchor's horizontal
 * position. mRect, mIsOnTop and mArguments persist from the last show and are read by later calls.
 */
package com.youku.pgc.qssk.window;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.youku.pgc.R;
import com.youku.pgc.events.CommentControlEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class CommentControlWindow extends PopupWindow implements
        View.OnClickListener {

    private Context mContext;

    private int mPopArrowOffset = 10;
    /**
     * Written by setWidgetSpecs during onMeasureAndLayout and read by prepareAnimationStyle.
     */
    private boolean mIsOnTop;
    private int mPopupY;

    /**
     * Anchor box from the last show; showLeftOf reuses it unchanged, and before any show it is an
     * empty Rect.
     */
    private Rect mRect = new Rect();

    private View mContentView;

    private boolean mDismissOnClick;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mArrowOffsetY;
    private boolean mIsTrue;

    private View mTxtVwReport, mTxtVwCopy, mTxtVwDelete;
    private View mSegView1, mSegView2;
    
    private static final int MEASURE_AND_LAYOUT_DONE = 2;
    
    /**
     * Replaced on each show that gets past its null checks, so onClick always sends the arguments
     * of the latest such show.
     */
    private CommentControlEvent.Arguments mArguments; 

    public CommentControlWindow(Context context) {
        super(context);
        mContext = context;
        initView();
        getContentView();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        mArrowOffsetY = mPopArrowOffset; 
    }

    void initView() {
        setOutsideTouchable(true);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_control_window, null);
        setContentView(view);
        mContentView = getContentView();
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        mTxtVwReport = mContentView.findViewById(R.id.txtVwReport);
        mTxtVwCopy = mContentView.findViewById(R.id.txtVwCopy);
        mTxtVwDelete = mContentView.findViewById(R.id.txtVwDelete);
        mSegView1 = mContentView.findViewById(R.id.imgView1);
        mSegView2 = mContentView.findViewById(R.id.imgView2);

        mTxtVwReport.setOnClickListener(this);
        mTxtVwCopy.setOnClickListener(this);
        mTxtVwDelete.setOnClickListener(this);
    }

    /**
     * Measures the content at screen width and places it on the side of the anchor with more room.
     * With screen height 1920, anchor top 1200 and bottom 1300, 1200 beats 620, so onTop is true;
     * a measured height of 100 with offset 10 then gives windowY 1200 - 100 + 10 = 1110. Below the
     * anchor, windowY is the anchor bottom minus the offset.
     */
    private void onMeasureAndLayout(Rect anchorRect, final View contentView) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int h = contentView.getMeasuredHeight();
        int windowY;
        int offsetY = getArrowOffsetY();
        // lay out this window below the anchor view by default
            // if there is more room above, lay it above the anchor view
        boolean onTop = anchorRect.top > getScreenHeight() - anchorRect.bottom;
            windowY = onTop ? anchorRect.top - h + offsetY : anchorRect.bottom - offsetY;
            setWidgetSpecs(windowY, onTop);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before posting; a view with any other id only dismisses.
        dismiss();
        switch (v.getId()){
        case R.id.txtVwReport:
            EventBus.getDefault().post(new CommentControlEvent(CommentControlEvent.EAction.COMMENT_REPORT, mArguments));
            break;
        case R.id.txtVwCopy:
            EventBus.getDefault().post(new CommentControlEvent(CommentControlEvent.EAction.COMMENT_COPY, mArguments));
            break;
        case R.id.txtVwDelete:
            EventBus.getDefault().post(new CommentControlEvent(CommentControlEvent.EAction.COMMENT_DELETE, mArguments));
            break;
        }
    }

    /**
     * Every action starts hidden so the Boolean lookups below never return null; actions in items
     * are then switched on, and duplicates are harmless. A separator shows only between two
     * visible entries: items COPY and DELETE show mSegView1 and hide mSegView2.
     */
    private void showItems(List<CommentControlEvent.EAction> items){
        HashMap<CommentControlEvent.EAction, Boolean> itemVisibleMap = new HashMap<CommentControlEvent.EAction, Boolean>(CommentControlEvent.EAction.values().length);
        for(CommentControlEvent.EAction item : CommentControlEvent.EAction.values()){
            itemVisibleMap.put(item, false);
        }
        for(CommentControlEvent.EAction item : items){
            itemVisibleMap.put(item, true);
        }
        mTxtVwCopy.setVisibility(itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_COPY)?View.VISIBLE:View.GONE);
        mTxtVwReport.setVisibility(itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_REPORT)?View.VISIBLE:View.GONE);
        mTxtVwDelete.setVisibility(itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_DELETE)?View.VISIBLE:View.GONE);
        mSegView1.setVisibility((itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_COPY) && 
                (itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_REPORT) || itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_DELETE)))?View.VISIBLE:View.GONE);
        mSegView2.setVisibility((itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_REPORT) && 
                itemVisibleMap.get(CommentControlEvent.EAction.COMMENT_DELETE))?View.VISIBLE:View.GONE);
    }
    
    /**
     * Does nothing when items or args is null. The order matters: mRect must be set before
     * onMeasureAndLayout, which sets mIsOnTop before prepareAnimationStyle reads it.
     */
    public void show(View view, CommentControlEvent.Arguments args, List<CommentControlEvent.EAction> items) {
        if (null == items || null == args){
            return;
        }
        mArguments = args;
        this.showItems(items);
        // A down event outside the bounds from the window's getWidth() and getHeight(), or any
        // ACTION_OUTSIDE event, dismisses the popup and consumes the touch; other events go to the
        // content view.
        mContentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int x = (int) event.getX();
                final int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                    dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                } else {
                    return mContentView.onTouchEvent(event);
                }
                return true;
            }
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The box's top is moved 55 pixels below the view's top, so the side and animation choices
        // use this adjusted box.
        mRect.set(location[0], location[1] + 55, location[0] + view.getWidth(), location[1] + view.getHeight());
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        if (mIsTrue) {
            mDismissOnClick = true;
        }
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setBackgroundDrawable(null);
        onMeasureAndLayout(mRect, mContentView);
        prepareAnimationStyle();
        // An anchor at screen x 200, y 600 gives offsets of -100 and 605.
        showAtLocation(view, Gravity.TOP, -loc[0] / 2, loc[1] + 5);
    }
    
    /**
     * Places the popup beside the anchor without changing the items or mArguments from the last
     * show.
     */
    public void showLeftOf(View view){
        mContentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int x = (int) event.getX();
                final int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                    dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                } else {
                    return mContentView.onTouchEvent(event);
                }
                return true;
            }
        });
        if (mIsTrue) {
            mDismissOnClick = true;
        }
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setBackgroundDrawable(null);
        onMeasureAndLayout(mRect, mContentView);
        // Spec 0 means UNSPECIFIED, so the content is re-measured at its natural size instead of
        // the screen width used by onMeasureAndLayout.
        getContentView().measure(0, 0);
        // A drop-down starts under the anchor. Shifting left by the popup width puts it beside the
        // anchor, and shifting up by half of anchor plus popup height centres it. Anchor height 40
        // and popup height 100 give -70, which puts the popup's centre 20 pixels below the anchor
        // top.
        showAsDropDown(view, -getContentView().getMeasuredWidth(), -(view.getHeight()+getContentView().getMeasuredHeight())/2);
    }

    protected void setWidgetSpecs(int previewY, boolean onTop) {
        mPopupY = previewY;
        mIsOnTop = onTop;
    }

    /**
     * Picks the animation by whether the anchor's centre lies in the left quarter, middle half or
     * right quarter of the screen, and by mIsOnTop. With width 1080, a centre x of 540 lies
     * between 270 and 810 and gets the centre style.
     */
    private void prepareAnimationStyle() {
        int screenWidth = mScreenWidth;
        boolean onTop = mIsOnTop;
        int arrowPointX = mRect.centerX();
        if (arrowPointX <= screenWidth / 4) {
            setAnimationStyle(onTop ? R.style.popup_left : R.style.popdown_left);
        } else if (arrowPointX > screenWidth / 4 && arrowPointX < 3 * screenWidth / 4) {
            setAnimationStyle(onTop ? R.style.popup_center : R.style.popdown_center);
        } else {
            setAnimationStyle(onTop ? R.style.popup_right : R.style.popdown_right);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDismissOnClick() {
        return mDismissOnClick;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.mDismissOnClick = dismissOnClick;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public int getArrowOffsetY() {
        return mArrowOffsetY;
    }

    /**
     * Larger values make the popup overlap the anchor more on whichever side it is placed.
     */
    public void setArrowOffsetY(int mArrowOffsetY) {
        this.mArrowOffsetY = mArrowOffsetY;
    }
}

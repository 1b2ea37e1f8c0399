/*
 * Shows a popup menu with report, like and publish entries for a comment and hands the choice to a
 * registered ItemSelectOnListener as a SelectItem value. The plain show computes the anchor's
 * screen box into mRect and lets onMeasureAndLayout choose the side with more room. It then picks
 * an animation from that side and the anchor's horizontal position. The show that takes a location
 * array also fills that array and uses the popup_from_right animation. A listener must be set
 * through setItemSelectOnListener before clicks do anything.
 */
package com.youku.pgc.qssk.window;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.youku.pgc.R;

public class CommentPopupWindow extends PopupWindow implements
        View.OnClickListener{
    
    /**
     * Values passed to the listener, one per menu entry.
     */
    public enum SelectItem{
        COMMENT_REPORT,
        COMMENT_LIKE,
        COMMENT_PUBLISH
    }

    private Context mContext;

    private int mPopArrowOffset = 10;
    private boolean mIsOnTop;
    private int mPopupY;

    private Rect mRect = new Rect();

    private View mContentView;

    private boolean mDismissOnClick;
    /**
     * Null until setItemSelectOnListener is called.
     */
    private ItemSelectOnListener mItemselectListener;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mArrowOffsetY;
    private boolean mIsTrue;

    private Handler mHandle = new Handler();

    private View mTxtVwReport, mTxtVwLike, mTxtVwPublish;
    
    private static final int MEASURE_AND_LAYOUT_DONE = 2;

    public CommentPopupWindow(Context context) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_popup_window, null);
        setContentView(view);
        mContentView = getContentView();
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        mTxtVwReport = mContentView.findViewById(R.id.txtVwReport);
        mTxtVwLike = mContentView.findViewById(R.id.txtVwLike);
        mTxtVwPublish = mContentView.findViewById(R.id.txtVwPublish);
        
        mTxtVwReport.setOnClickListener(this);
        mTxtVwLike.setOnClickListener(this);
        mTxtVwPublish.setOnClickListener(this);
    }

    /**
     * Measures the content at screen width and places it on the side of the anchor with more room.
     * With screen height 1920, anchor top 300 and bottom 400, 300 does not exceed 1520, so onTop
     * is false and windowY is 400 - 10 = 390 with the default offset.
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
        // Without a listener the click is ignored and the popup stays shown; with one, the popup
        // is dismissed before the listener is told.
        if (null == mItemselectListener){
            return;
        }
        dismiss();
        switch (v.getId()){
        case R.id.txtVwReport:
            mItemselectListener.onItemSelect(SelectItem.COMMENT_REPORT);
            break;
        case R.id.txtVwLike:
            mItemselectListener.onItemSelect(SelectItem.COMMENT_LIKE);
            break;
        case R.id.txtVwPublish:
            mItemselectListener.onItemSelect(SelectItem.COMMENT_PUBLISH);
            break;
        }
    }
    
    public void setItemSelectOnListener(ItemSelectOnListener itemSelectOnListener){
        this.mItemselectListener = itemSelectOnListener;
    }
    
    /**
     * mRect must be set before onMeasureAndLayout, which sets mIsOnTop before
     * prepareAnimationStyle reads it. The popup uses right and top gravity, so the x offset is
     * measured from the right edge.
     */
    public void show(View view) {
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
        // The box's top sits 55 pixels below the view's top; the side and animation choices use
        // this adjusted box.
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
        // An anchor at x 300, y 800 gives offsets of -150 and 805.
        showAtLocation(view, Gravity.RIGHT|Gravity.TOP, -loc[0] / 2, loc[1] + 5);
    }
    
    /**
     * Uses mRect from the last show call, or an empty Rect before any, to set the side; the
     * drop-down offsets depend only on the anchor and the content size.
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
        getContentView().measure(0, 0);
        // Shifting left by the popup width and up by half of anchor plus popup height puts the
        // popup beside the anchor, centred on it: anchor height 40 and popup height 100 give a y
        // offset of -70.
        showAsDropDown(view, -getContentView().getMeasuredWidth(), -(view.getHeight()+getContentView().getMeasuredHeight())/2);
    }

    /**
     * vloc is filled in place with the anchor's screen position, so the caller's array receives
     * it, and it needs at least two elements. The animation is fixed to popup_from_right instead
     * of coming from prepareAnimationStyle; placement otherwise matches show(View).
     */
    public void show(View v, boolean isTop, int[] vloc) {
        final View contentView = getContentView();
        contentView.setOnTouchListener(new View.OnTouchListener() {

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
                    return contentView.onTouchEvent(event);
                }
                return true;
            }
        });
        int[] location = vloc;
        v.getLocationOnScreen(location);
        mRect.set(location[0], location[1] + 55, location[0] + v.getWidth(), location[1] + v.getHeight());
        if (mIsTrue) {
            mDismissOnClick = true;
        }
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setBackgroundDrawable(null);
        onMeasureAndLayout(mRect, contentView);
        setAnimationStyle(R.style.popup_from_right);
        showAtLocation(v, Gravity.RIGHT|Gravity.TOP, -location[0] / 2, location[1] + 5);
    }

    protected void setWidgetSpecs(int previewY, boolean onTop) {
        mPopupY = previewY;
        mIsOnTop = onTop;
    }

    /**
     * Picks the animation by whether the anchor's centre lies in the left quarter, middle half or
     * right quarter of the screen, and by mIsOnTop. With width 720 the bounds are 180 and 540, so
     * a centre x of 600 gets a right-hand style.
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

    public void setArrowOffsetY(int mArrowOffsetY) {
        this.mArrowOffsetY = mArrowOffsetY;
    }

    /**
     * Implemented by the caller to receive the tapped entry; onClick calls it after dismissing the
     * popup.
     */
    public static interface ItemSelectOnListener{
        public void onItemSelect(SelectItem item);
    }
}

package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 扩展上拉翻页及弹性效果的listview
 */
@SuppressWarnings("deprecation")
public class MessagePrivateListView extends ListView {
    /**
     * Kept from construction; not read anywhere in this class.
     */
    private Context mContext;
    private PullUnReadListener pullUnReadListener;// 上拉加载未读监听器
    private int firstPos;// 第一条可见的位置
    private float distanceY; // scroll距离
    private int upY;// 手指抬起时的y坐标
    private int downY;// 手指按下时的y坐标
    private boolean outBound = false;//是否已拖拽出界
    private int lastVisiblePos;
    private int preLoadNum;
    private boolean isTouchScrollProcess = false;
    private int firstOut;//当前滑动的起始坐标
    private int distance;//当前滑动距离

    /**
     * 滚动监听器
     */
    GestureDetector detector = new GestureDetector(
        new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distanceY as previous y minus current y, so a negative
                // value means the finger moved down, toward the list head. The scroll-state
                // listener reads it to decide whether to load.
                MessagePrivateListView.this.distanceY = distanceY;
                int firstPos = getFirstVisiblePosition();
                int lastPos = getLastVisiblePosition();
                int itemCount = getCount();
                View child = null;
                View lastChild = null;
                if (outBound && firstPos != 0 && lastPos != itemCount - 1) {//滑行时拖拽，出现异常
                }

                // Positions at or past the adapter count mean the layout is out of date. Returning
                // false makes dispatchTouchEvent clear outBound for this event.
                if (firstPos >= itemCount || lastPos >= itemCount) {
                    return false;
                } else {
                    child = getChildAt(firstPos);
                    lastChild = getChildAt(lastPos - 1);
                }
                // 滚到头部或列表有一屏且还未超出最后一项
                if (!outBound) {
                    // The start point is re-sampled only while not out of bound, so once a drag
                    // goes out of bound, distance is measured from where that began.
                    firstOut = (int) e2.getRawY();
                }
                if (child != null && (outBound || (firstPos == 0 && child.getTop() == 0 && distanceY < 0))) {
                    // Positive when the finger has moved up since firstOut, e.g. firstOut 800 and
                    // rawY 650 give 150.
                    distance = (int) (firstOut - e2.getRawY());
                } else if (lastChild == null && (outBound || (lastPos == itemCount - 1 && distanceY > 0))) {
                    distance = (int) (firstOut - e2.getRawY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

    public MessagePrivateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public MessagePrivateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MessagePrivateListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * 设置预加载记录数
     * @param preLoadNum 距离列表头部数
     */
    public void setPreLoadNum(int preLoadNum) {
        // Values below 1 become 0, which turns off pull loading because visiblePos is never below
        // 0.
        this.preLoadNum = preLoadNum < 1 ? 0 : preLoadNum;
    }

    /**
     * 初始化
     */
    private void init() {
        // A ListView holds a single scroll listener, so a later setOnScrollListener call replaces
        // this one and loading stops.
        setOnScrollListener(new OnScrollListener() {
            private int visiblePos;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visiblePos = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // setPullUnReadListener must be called before the user scrolls, because the
                    // listener is used here without a null check.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // 滑动加载
                        if (distanceY < 0 && (visiblePos < preLoadNum)) {
                            // This is the row returned by getLastVisiblePos, captured just before
                            // each load request.
                            lastVisiblePos = visiblePos;
                            // Set so that the IDLE state at the end of this same gesture does not
                            // request a second load.
                            isTouchScrollProcess = true;
                            pullUnReadListener.pullUnRead();
                        }
                        //滑动取消软键盘
                        pullUnReadListener.hideInputMethod();
                        break;
                    case SCROLL_STATE_IDLE:
                        // Covers gestures that did not qualify on touch: the last scroll went
                        // toward the head, or the finger was lifted lower than where it went down.
                        if (((distanceY < 0) || (upY - downY) > 0)
                            && visiblePos < preLoadNum && !isTouchScrollProcess) {
                            lastVisiblePos = visiblePos;
                            pullUnReadListener.pullUnRead();
                        }

                        isTouchScrollProcess = false;
                        break;
                    default:
                        break;
                }

            }
        });
    }

    public int getLastVisiblePos() {
        return lastVisiblePos;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int act = ev.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                // These are view-relative y values and are only compared with each other.
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upY = (int) ev.getY();
                break;
            default:
                break;
        }
        // When the whole list fits on screen, both this block and the last-row block run, so the
        // detector receives the event twice.
        if (getFirstVisiblePosition() == 0) {//第一行可见
            if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {//手指离开后处理效果 还原状态
                if (outBound) {
                    outBound = false;
                }
            }

            // Only onScroll ever returns true, so outBound is true exactly when this event was
            // recognised as a scroll.
            if (!detector.onTouchEvent(ev)) {//未识别到滑动时
                outBound = false;
            } else {
                outBound = true;
            }
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
            am.setDuration(100);
            am.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (outBound) {
                    }
                }
            });

            getLocalVisibleRect(rect);
        }

        if (getLastVisiblePosition() == getCount() - 1) {//最后一行可见
            if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_CANCEL) {//还原状态
                if (outBound) {
                    outBound = false;
                }
            }
            if (!detector.onTouchEvent(ev)) {//未识别到滑动时
                outBound = false;
            } else {
                outBound = true;
            }
            if (outBound) {
                Rect rect = new Rect();
                getLocalVisibleRect(rect);
                TranslateAnimation am = new TranslateAnimation(0, 0, rect.top, 0);
                am.setDuration(300);
                //向上拉
            }
        }
        // The list always handles the event itself, whatever outBound is.
        return super.dispatchTouchEvent(ev);
    }

    public void setPullUnReadListener(PullUnReadListener pullUnReadListener) {
        this.pullUnReadListener = pullUnReadListener;
    }

    /**
     * Both callbacks run on the UI thread from scroll-state changes. hideInputMethod runs at the
     * start of every finger scroll.
     */
    public interface PullUnReadListener {
        void pullUnRead();

        void hideInputMethod();
    }

}

/*
 * Comment filter bar with four sort options (latest, hottest, wonderful, default) and a
 * comment-count label. Each option has a button and a surrounding layout, and both route to
 * onClick. onClick records the chosen item, restyles the old and new buttons when the choice
 * changes, and reports the old and new items to the OnItemSelectChangeListener. setItemSelect
 * selects an option by simulating a click, so it takes the same path. mCurrentItem and
 * mCurrentButton start on the default option and are updated together.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class CommentFilterBarView extends BaseView implements View.OnClickListener {

    public static final int ITEM_LATEST = 0;

    public static final int ITEM_HOTTEST = 1;

    public static final int ITEM_WONDERFUL = 2;

    public static final int ITEM_DEFAULT = 3;

    /**
     * Selected sort option, kept in step with mCurrentButton, which setListener sets to the
     * default button.
     */
    private int mCurrentItem = ITEM_DEFAULT;

    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    private View mRootView;

    private TextView mTxtVwCommentCount;

    private Button mBtnLatest;
    private Button mBtnHottest;
    private Button mBtnWonderful;
    private Button mBtnDefault;

    private Button mCurrentButton;

    /**
     * Text colors for the selected and idle buttons, applied in onClick.
     */
    private final int SELECTED_TEXT_COLOR = getResources().getColor(R.color.white);

    private final int IDLE_TEXT_COLOR = getResources().getColor(R.color.color_666666);

    public CommentFilterBarView(Context context) {
        super(context);
    }

    public CommentFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentFilterBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.bar_comment_filter, this);
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtVwCommentCount = (TextView) mRootView.findViewById(R.id.txtVwCommentCount);
        mBtnLatest = (Button) mRootView.findViewById(R.id.btnLatest);
        mBtnHottest = (Button) mRootView.findViewById(R.id.btnHottest);
        mBtnWonderful = (Button) mRootView.findViewById(R.id.btnWonderful);
        mBtnDefault = (Button) mRootView.findViewById(R.id.btnDefault);
        setListener();
    }

    private void setListener() {
        mBtnLatest.setOnClickListener(this);
        mBtnHottest.setOnClickListener(this);
        mBtnWonderful.setOnClickListener(this);
        mBtnDefault.setOnClickListener(this);
        mRootView.findViewById(R.id.layoutLatest).setOnClickListener(this);
        mRootView.findViewById(R.id.layoutHottest).setOnClickListener(this);
        mRootView.findViewById(R.id.layoutWonderful).setOnClickListener(this);
        mRootView.findViewById(R.id.layoutDefault).setOnClickListener(this);
        // Matches the initial ITEM_DEFAULT of mCurrentItem, so the first change restyles the
        // default button as the old one.
        mCurrentButton = mBtnDefault;
    }

    public interface OnItemSelectChangeListener {
        void onItemSelectChanged(int oldItem, int currentItem);
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener itemSelectListener) {
        mOnItemSelectChangeListener = itemSelectListener;
    }

    @Override
    public void onClick(View v) {
        // Captures the previous state before the switch overwrites it, so the old button can be
        // unstyled and the old item reported.
        int oldItem = mCurrentItem;
        Button oldButton = mCurrentButton;

        switch (v.getId()) {
            case R.id.layoutDefault:
            case R.id.btnDefault:
                mCurrentButton = mBtnDefault;
                mCurrentItem = ITEM_DEFAULT;
                break;
            case R.id.layoutLatest:
            case R.id.btnLatest:
                mCurrentItem = ITEM_LATEST;
                mCurrentButton = mBtnLatest;
                break;
            case R.id.layoutHottest:
            case R.id.btnHottest:
                mCurrentItem = ITEM_HOTTEST;
                mCurrentButton = mBtnHottest;
                break;
            case R.id.layoutWonderful:
            case R.id.btnWonderful:
                mCurrentButton = mBtnWonderful;
                mCurrentItem = ITEM_WONDERFUL;
                break;
            default:
                return;
        }
        // Restyles only on a real change. For example, going from Default to Hottest sets the
        // default button to idle text on a transparent background and the hottest button to white
        // text on the red frame.
        if (mCurrentItem != oldItem) {
            oldButton.setTextColor(IDLE_TEXT_COLOR);
            oldButton.setBackgroundResource(R.color.transparent);
            mCurrentButton.setTextColor(SELECTED_TEXT_COLOR);
            mCurrentButton.setBackgroundResource(R.drawable.img_frame_red);
        }
        // The listener is notified even when the same option is clicked again, with equal
        // arguments such as (3, 3).
        if (mOnItemSelectChangeListener != null) {
            mOnItemSelectChangeListener.onItemSelectChanged(oldItem, mCurrentItem);
        }
    }

    /**
     * performClick routes through onClick, so a programmatic selection restyles and notifies the
     * listener just as a user click does; unknown item values do nothing.
     */
    public void setItemSelect(int item) {
        switch (item) {
            case ITEM_DEFAULT:
                mBtnDefault.performClick();
                break;
            case ITEM_HOTTEST:
                mBtnHottest.performClick();
                break;
            case ITEM_LATEST:
                mBtnLatest.performClick();
                break;
            case ITEM_WONDERFUL:
                mBtnWonderful.performClick();
                break;
            default:
                break;
        }
    }

    public void setCommentCount(int commentCount) {
        // Negative counts are ignored and leave the previous text; 12 is shown as "(12)".
        if (commentCount >= 0) {
            mTxtVwCommentCount.setText(String.format("(%d)", commentCount));
        }
    }
}

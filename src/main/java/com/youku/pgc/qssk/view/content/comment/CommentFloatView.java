/*
 * Floating comment control bar whose "more" icon opens an ActionSheet of comment options.
 * makeControllerView inflates the bar, keeps the inflater's context and wires the icon; the sheet
 * builder is created once and reused on each click. The float view hides itself while the sheet is
 * open and shows itself again when the sheet is dismissed.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.youku.framework.ui.widget.view.ActionSheet;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.qssk.view.BaseFloatView;

public class CommentFloatView extends BaseFloatView implements ActionSheet.ActionSheetListener {

    private static final String TAG = CommentFloatView.class.getSimpleName();
    /**
     * Context taken from the inflater in makeControllerView; initListener checks it for
     * FragmentActivity.
     */
    private Context mContext;

    private View mCommentControlBar;
    private ImageView mImgVwMore;

    
    public CommentFloatView(Context context) {
        this(context, null, 0);
    }

    public CommentFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View makeControllerView(LayoutInflater inflater) {
        mContext = inflater.getContext();
        mCommentControlBar = inflater.inflate(R.layout.bar_comment_control, null);
        initView();
        initListener();
        return mCommentControlBar;
    }

    private void initView() {
        mImgVwMore = (ImageView) mCommentControlBar.findViewById(R.id.imgVwMore);
    }
    
    private void initListener(){
        // The sheet needs a FragmentActivity's support FragmentManager; with any other context
        // only an error is logged, and the more icon gets no click listener.
        if (!(mContext instanceof FragmentActivity)) {
            Log.e(TAG, "parent activity is not a FragmentActivity");
        } else {
            final ActionSheet.Builder builder = ActionSheet.createBuilder(mContext,
                    ((FragmentActivity) mContext).getSupportFragmentManager())
                    .setOtherButtonTitles(getResources().getStringArray(R.array.comment_more_items))
                    .setCancelButtonTitle(R.string.comment_more_item_cancel).setCancelableOnTouchOutside(true)
                    .setListener(this);
            mImgVwMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is hidden before the sheet appears; onDismiss makes it visible
                    // again.
                    hide();
                    builder.show();
                }
            });
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // isCancel is ignored, so the bar is shown again whether or not the dismissal was a
        // cancel.
        show();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        
    }
}

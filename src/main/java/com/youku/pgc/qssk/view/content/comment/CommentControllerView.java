/*
 * Bottom action bar for a content page. inflater inflates the bar into this view, and initView
 * caches the back, comment, like, share, favorite and more areas and registers this view as their
 * click handler. onClick maps the clicked area's id to an ITEM_ constant and forwards it to the
 * OnItemSelectListener; the back area also finishes the hosting Activity. setLikeCount and
 * updateFavoriteBackground let the owner show like and favorite state, and setting a listener is
 * what makes the five action areas visible.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class CommentControllerView extends BaseView implements View.OnClickListener {

    /**
     * Item codes passed to OnItemSelectListener.onItemSelected, valued 0 to 5; the initial -1 in
     * onClick is never delivered because unknown ids return early.
     */
    public static final int ITEM_COMMENT = 0;

    public static final int ITEM_LIKE = 1;

    public static final int ITEM_SHARE = 2;

    public static final int ITEM_FAVORITE = 3;

    public static final int ITEM_MORE = 4;

    public static final int ITEM_BACK = 5;

    private OnItemSelectListener mOnItemSelectListener;

    private View mRootView;

    private View mImgVwMore;
    private ViewGroup mLayoutBack;
    private ViewGroup mLayoutPublishComment;
    private ViewGroup mLayoutLike;
    private ViewGroup mLayoutShare;
    private ViewGroup mLayoutFavorite;
    private ViewGroup mLayoutMore;
    private TextView mTxtVwLikeCount;

    private ImageView mImgLike;
    private ImageView mImgVwFavorite;

    public CommentControllerView(Context context) {
        super(context);
    }

    public CommentControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(Context context) {
        // Inflating with this view as root attaches the layout's children here, and inflate
        // returns that root, so mRootView is this view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.bar_comment_control, this);
    }

    @Override
    protected void initView() {
        super.initView();
        // Reads mRootView, so it relies on inflater having run before initView.
        mImgVwMore = mRootView.findViewById(R.id.imgVwMore);
        mLayoutBack = (ViewGroup) mRootView.findViewById(R.id.layoutBack);
        mLayoutPublishComment = (ViewGroup) mRootView.findViewById(R.id.layoutPublishComment);
        mLayoutLike = (ViewGroup) mRootView.findViewById(R.id.layoutLike);
        mLayoutShare = (ViewGroup) mRootView.findViewById(R.id.layoutShare);
        mLayoutFavorite = (ViewGroup) mRootView.findViewById(R.id.layoutFavorite);
        mLayoutMore = (ViewGroup) mRootView.findViewById(R.id.layoutMore);

        mTxtVwLikeCount = (TextView) mRootView.findViewById(R.id.txtVwLikeCount);
        mImgLike = (ImageView) mRootView.findViewById(R.id.imgVwLike);
        mImgVwFavorite = (ImageView) mRootView.findViewById(R.id.imgVwFavorite);
        setListener();
    }

    private void setListener() {
        mLayoutBack.setOnClickListener(this);
        mLayoutPublishComment.setOnClickListener(this);
        mLayoutLike.setOnClickListener(this);
        mLayoutShare.setOnClickListener(this);
        mLayoutFavorite.setOnClickListener(this);
        mLayoutMore.setOnClickListener(this);
    }

    /**
     * A like by the current user forces a shown count of at least 1. For example, (0, true) shows
     * "1" with the highlighted icon, (0, false) hides the count, and (5, false) shows "5" with the
     * plain icon. A negative count is hidden like zero.
     */
    public void setLikeCount(long likeCount, boolean isLikeByMe) {
        if (isLikeByMe) {
            if (likeCount <= 0) {
                likeCount = 1L;
            }
        }
        if (likeCount > 0) {
            mTxtVwLikeCount.setText(String.valueOf(likeCount));
            mTxtVwLikeCount.setVisibility(View.VISIBLE);
        } else {
            mTxtVwLikeCount.setVisibility(View.GONE);
        }
        if (isLikeByMe) {
            mImgLike.setBackgroundResource(R.drawable.tabbar_likehl);
        } else {
            mImgLike.setBackgroundResource(R.drawable.tabbar_like);
        }
    }

    public void updateFavoriteBackground(boolean isFavoriteByMe) {
        mImgVwFavorite.setBackgroundResource(isFavoriteByMe ? R.drawable.tabbar_favoritehl : R.drawable.tabbar_favorite);
    }

    /**
     * Receives one ITEM_ constant for each click on a recognised area.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int item);
    }

    /**
     * Besides storing the listener, this reveals the five action areas and leaves the back area's
     * visibility as the layout defines it; passing null still reveals them but stops
     * notifications.
     */
    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        mOnItemSelectListener = itemSelectListener;
        mLayoutPublishComment.setVisibility(View.VISIBLE);
        mLayoutLike.setVisibility(View.VISIBLE);
        mLayoutShare.setVisibility(View.VISIBLE);
        mLayoutFavorite.setVisibility(View.VISIBLE);
        mLayoutMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int item = -1;
        switch (v.getId()) {
            case R.id.layoutBack:
                item = ITEM_BACK;
                // Back closes the Activity when the context is one, and ITEM_BACK is still
                // reported to the listener afterwards.
                if (mmContext instanceof Activity) {
                    ((Activity) mmContext).finish();
                }
                break;
            case R.id.layoutPublishComment:
                item = ITEM_COMMENT;
                break;
            case R.id.layoutLike:
                item = ITEM_LIKE;
                break;
            case R.id.layoutShare:
                item = ITEM_SHARE;
                break;
            case R.id.layoutFavorite:
                item = ITEM_FAVORITE;
                break;
            case R.id.layoutMore:
                item = ITEM_MORE;
                break;
            default:
                // Clicks from views this switch does not know end here without notifying the
                // listener.
                return;
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(item);
        }
    }
}

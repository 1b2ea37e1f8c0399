/*
 * Renders the action bar under a comment, made of a like icon with its count and a comment count,
 * and turns taps on the like area and the comment area into calls on two optional callbacks.
 * Callers set the texts and the like state through the setters. inflater must run before initView,
 * because initView's findViewById lookups need the inflated children and it then registers this
 * view as the click handler of both areas.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class CommentItemBarView extends BaseView implements View.OnClickListener{

	private ImageView mImgVwLike;
	private TextView mTxtVwLikeCount;

	private View mLayoutVwLike;
	private View mLayoutVwPopupBar;

	private TextView mTxtVwCmtCount;

	private Context mContext;

	/**
	 * Receives taps on the comment area; while it is null those taps do nothing.
	 */
	private CommentItemPublishListener mPublishListener;
	
	/**
	 * Receives taps on the like area; while it is null those taps do nothing.
	 */
	private CommentItemLikeListener mLikeListener;

	public void setPublishListener(CommentItemPublishListener publishListener) {
		mPublishListener = publishListener;
	}
	
	public void setLikeListener(CommentItemLikeListener likeListener) {
		this.mLikeListener = likeListener;
	}

	public CommentItemBarView(Context context) {
		super(context);
	}

	public CommentItemBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentItemBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void inflater(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.content_comment_item_bar, this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		mTxtVwLikeCount = (TextView) findViewById(R.id.txtVwLikeCount);
		mImgVwLike = (ImageView) findViewById(R.id.imgVwLike);
		
		mLayoutVwLike = findViewById(R.id.layoutLike);

		mLayoutVwPopupBar = findViewById(R.id.layoutComment);
		mTxtVwCmtCount = (TextView) findViewById(R.id.txtVwCmtCount);
		
		setListener();
	}
	
	public void setLikeText(CharSequence likeTxt) {
		mTxtVwLikeCount.setText(likeTxt);
	}
	
	public void setCommentCountText(CharSequence likeTxt) {
		mTxtVwCmtCount.setText(likeTxt);
	}
	
	public void updateLikeImg(boolean isLike) {
		// Swaps the background drawable, not the image source, between the highlighted and the
		// plain like icon.
		mImgVwLike.setBackgroundResource(isLike ? R.drawable.tabbar_likehl : R.drawable.tabbar_like);
	}
	
	private void setListener() {
		mLayoutVwPopupBar.setOnClickListener(this);
		mLayoutVwLike.setOnClickListener(this);
	}

	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so only the two containers wired in setListener reach a
		// callback; any other id falls to default and is ignored.
		switch (v.getId()) {
		case R.id.layoutLike:
			if (mLikeListener != null) {
				mLikeListener.onLike();
			}
			break;

		case R.id.layoutComment:
			if (mPublishListener != null) {
				mPublishListener.onPublish();
			}
			break;

		default:
			break;
		}
	}

	public interface CommentItemPublishListener {
		void onPublish();
	}
	
	public interface CommentItemLikeListener {
		void onLike();
	}
}

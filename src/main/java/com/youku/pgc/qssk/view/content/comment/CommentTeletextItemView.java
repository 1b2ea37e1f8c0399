/*
 * Shows a comment's text in a collapsible text view together with its pictures. It shows no
 * pictures when there are no image URLs or no thumbnails, one thumbnail with an optional GIF badge
 * for a single picture, or a nine-picture grid for several. getCommentInfoView builds the content
 * once and keeps references to its parts, and each updateData call stores the comment and redraws
 * the text and pictures from it. Tapping the single picture opens a full-screen viewer, and the
 * text view's close control opens the reply screen for the stored comment.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.framework.utils.ImageUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.tpl.View9Photo;
import com.youku.pgc.qssk.view.CloseTextView;
import com.youku.pgc.qssk.view.comment.BaseCommentItemView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

/**
 * 图文评论项目View <br/>
 * 支持单图片和九宫格显示
 * 
 *
 */

public class CommentTeletextItemView extends BaseCommentItemView {

	private static final String TAG = CommentTeletextItemView.class
			.getSimpleName();

	private CommentDto mCommentDto;

	private Context mContext;

	private View mCommentInfoView;

	private CloseTextView mCloseTextView;

	private ImageView mImgPhoto;
	
	private View mGifTag;

	private ViewGroup mLayoutImage;

	private View9Photo mVw9Photo;
	
	public CommentTeletextItemView(Context context) {
		this(context, null, 0);
	}

	public CommentTeletextItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentTeletextItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View getCommentInfoView(Context context) {
		mContext = context;
		// Inflated without a parent, so the returned view is attached by whoever calls this.
		mCommentInfoView = LayoutInflater.from(mContext).inflate(
				R.layout.content_comment_teletext_item, null);

		mCloseTextView = (CloseTextView) mCommentInfoView.findViewById(R.id.closeTextView);

		mLayoutImage = (ViewGroup) mCommentInfoView
				.findViewById(R.id.layoutImage);

		mImgPhoto = (ImageView) mLayoutImage.findViewById(R.id.imgPhoto);
		mGifTag = mLayoutImage.findViewById(R.id.gifTag);
		mVw9Photo = (View9Photo) mLayoutImage.findViewById(R.id.ll9Photo);
		
		// The listener reads mCommentDto at tap time, so it refers to the comment bound most
		// recently.
		mCloseTextView.setOnCloseClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentReplyActivity.openActivity(mmContext, mCommentDto);
			}
		});
		
		return mCommentInfoView;
	}
	
 
	@Override
	public boolean isCanCopy() {
		return true;
	}
	
	@Override
	public CharSequence getCopyText() {
		// Empty string rather than null while no comment has been bound.
		return (mCommentDto == null) ? "" : mCommentDto.text;
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		if (obj instanceof CommentDto) {
			updateBaseUIByData((CommentDto) obj);
		} else if (obj instanceof CommentResps.CommentItem) {
			CommentResps.CommentItem item = (CommentResps.CommentItem) obj;
			updateBaseUIByData(item.commentDto);
		}
	}

	private void updateBaseUIByData(CommentDto dto) {
		mCommentDto = dto;

		mCloseTextView.updateData(new CloseTextView.TextViewData("", dto.text, false));
		// The thumbnail count decides the layout: null or 0 hides the image area, 1 shows the
		// single image, and 2 or more show the grid. For example, three thumbnails go to the grid.
		if (dto.image_urls != null) {
			if (dto.thumbnail_urls == null || dto.thumbnail_urls.isEmpty()) {
				mLayoutImage.setVisibility(View.GONE);
			} else {
				mLayoutImage.setVisibility(View.VISIBLE);
				if (dto.thumbnail_urls.size() > 1) {
					showGridViewPhoto();
				} else {
					showImageViewPhoto();
				}
			}
		} else {
			mLayoutImage.setVisibility(View.GONE);
		}
	}

	private void showImageViewPhoto() {
		mVw9Photo.setVisibility(View.GONE);
		mImgPhoto.setVisibility(View.VISIBLE);
		//检测时否显示GIF角标
		if (mCommentDto != null && mCommentDto.image_urls != null && mCommentDto.image_urls.size() != 0) {
			// The badge follows the first full-size URL, while the picture shown is the first
			// thumbnail.
			if (ImageUtils.isGifUrl(mCommentDto.image_urls.get(0))) {
				mGifTag.setVisibility(View.VISIBLE);
			} else {
				mGifTag.setVisibility(View.GONE);
			}
		} else {
			mGifTag.setVisibility(View.GONE);
		}
		ImageDisplayHelper.displayImage(mCommentDto.thumbnail_urls.get(0),
				mImgPhoto, ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
		
		mImgPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer opens at position 0 with both the full-size and the thumbnail lists;
				// the listener is set again on every bind.
				new ImageShowWindow(getContext()).showImages(
						mCommentDto.image_urls, mCommentDto.thumbnail_urls, 0);
			}
		});
	}
	
	private void showGridViewPhoto() {
		mVw9Photo.setVisibility(View.VISIBLE);
		mImgPhoto.setVisibility(View.GONE);
		mGifTag.setVisibility(View.GONE);
		mVw9Photo.setPhotoPath(mCommentDto.image_urls, mCommentDto.thumbnail_urls);
	}

}

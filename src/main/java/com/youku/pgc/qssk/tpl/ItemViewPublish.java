/*
 * Binds a community message to a publish-history row showing day and month labels, a time, a title
 * and text, a cover or thumbnail with an image count and a gif or multi-image badge, a video
 * thumbnail, a shared-content block and a stat view. findView looks up the optional children once
 * and makes the row the click listener of the share block. updateUIData fills the views on each
 * bind and records shareMsg. onClick passes shareMsg to ContentTextUtils.jumpDetail when the share
 * block is tapped.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewPublish extends ItemBaseView implements View.OnClickListener {

	LinearLayout mItemDataId;

	TextView mTtVwTitle, mTtVwText, ttVwDate1, ttVwDate2, ttVwTime, ttVwSrc,
			mTtVwShareText;
	ImageView mImageView, mImgVideo, mImageTrans;
	ViewGroup mShare;
	private View mViewIcon;
	private ItemPublishStatView mStatView;

	public ItemViewPublish(Context context) {
		super(context);
	}

	public ItemViewPublish(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemViewPublish(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		mItemDataId = (LinearLayout) findViewById(R.id.item_data_id);
		ttVwDate1 = (TextView) findViewById(R.id.ttVwPublishDate1);
		ttVwDate2 = (TextView) findViewById(R.id.ttVwPublishDate2);
		ttVwTime = (TextView) findViewById(R.id.ttVwTime);
		mTtVwTitle = (TextView) findViewById(R.id.ttVwTitle);
		mTtVwText = (TextView) findViewById(R.id.ttVwText);
		mImgVideo = (ImageView) findViewById(R.id.imgVideo);
		mImageView = (ImageView) findViewById(R.id.imgPhoto);
		mViewIcon = findViewById(R.id.viewIcon);
		ttVwSrc = (TextView) findViewById(R.id.ttVwSrc);
		mTtVwShareText = (TextView) findViewById(R.id.ttVwShareText);
		mImageTrans = (ImageView) findViewById(R.id.imageTrans);
		mShare = (ViewGroup) findViewById(R.id.incShare);
		if (mShare != null)
			mShare.setOnClickListener(this);

		mStatView = (ItemPublishStatView) findViewById(R.id.layoutPublishStat);
		if (mStatView != null)
			mStatView.setVisibility(View.VISIBLE);
	}

	/**
	 * When StringUtils.isEmpty reports the string empty, the view becomes INVISIBLE, so it still
	 * takes its layout space.
	 */
	protected void setTextVT(TextView textVwText, String s) {
		if (textVwText != null) {
			if (!StringUtils.isEmpty(s)) {
				textVwText.setVisibility(View.VISIBLE);
				ContentTextUtils.setTxtVwText(s, textVwText);
			} else {
				textVwText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void updateUIData(Object _data) {
		if (_data == null)
			return;

		if (_data instanceof CommunityResps.Message) {
			CommunityResps.Message data = (CommunityResps.Message) _data;
			boolean isSubject = data.isSubject();
			if (ttVwDate1 != null) {
				ttVwDate1.setText(data.date_day);
			}
			if (ttVwDate2 != null) {
				ttVwDate2.setText(data.date_mon);
			}

			if (ttVwTime != null) {
				ttVwTime.setText(TimeUtils.formatCreateTime(data.create_time * 1000L));
			}

			setTextVwText(mTtVwTitle, data.title);
			// Articles show only their title; the body is set to an empty string.
			if (data.type.equals(CommunityDefine.EContentType.TYPE_ARTICLE)) {// 如果是文章只显示标题
				setTextVwText(mTtVwText, "");
			} else {
				setTextVwText(mTtVwText, data.text);
			}

			// 如果存在标题和正文,则不处理

			mTtVwText.setMinHeight(0);
			// Minimum heights are reset to 0 on every bind so a recycled row keeps none from its
			// last message. Then a one-line text with no title, or a one-line title with no text,
			// gets ttVwDate1's height as its minimum, so it lines up with the date.
			mTtVwTitle.setMinHeight(0);
			if (!data.title.isEmpty() || !data.text.isEmpty()) {
				if (data.title.isEmpty() && mTtVwText.getLineCount() == 1) { // 如正文只有一行，则行高与日期一致
					mTtVwText.setMinHeight(ttVwDate1.getHeight());
				}
				if (data.text.isEmpty() && mTtVwTitle.getLineCount() == 1) { // 如标题只有一行，则行高与日期一致
					mTtVwTitle.setMinHeight(ttVwDate1.getHeight());
				}
			}
			if (mImageView != null) {
				// The cover is preferred over the first thumbnail. If there is neither, the view
				// is cleared.
				if (!TextUtils.isEmpty(data.cover)) {
					ImageDisplayHelper.displayImage(data.cover, mImageView,
							ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				} else if (data.thumbs.size() > 0) {
					ImageDisplayHelper.displayImage(data.thumbs.get(0),
							mImageView,
							ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				} else {
					mImageView.setImageDrawable(null);
				}

				if (ttVwSrc != null) {
					// The count follows the number of thumbnails; three thumbs show "共3张", and
					// none clears the label.
					if (data.thumbs.size() > 0) {
						ttVwSrc.setText("共" + data.thumbs.size() + "张");
					} else {
						ttVwSrc.setText("");
					}
				}

				if (mViewIcon != null) {
					// The gif badge wins: a gif first content URL shows it even with several
					// thumbs; otherwise more than one thumb shows the multi-image badge.
					if (data.content_urls != null
							&& !data.content_urls.isEmpty()
							&& data.content_urls.get(0) != null
							&& ImageUtils.isGifUrl(data.content_urls.get(0))) {
						mViewIcon.setBackgroundResource(R.drawable.icon_gif);
						mViewIcon.setVisibility(View.VISIBLE);
					} else if (data.thumbs.size() > 1) {
						mViewIcon
								.setBackgroundResource(R.drawable.icon_multi_img);
						mViewIcon.setVisibility(View.VISIBLE);
					} else {
						mViewIcon.setVisibility(View.GONE);
					}
				}
			}

			// The video view is cleared when there are no thumbs, so a recycled row shows no
			// earlier image.
			if (mImgVideo != null) {
				if (data.thumbs.size() > 0)
					ImageDisplayHelper.displayImage(data.thumbs.get(0),
							mImgVideo,
							ImageDisplayHelper.EImageType.TYPE_VIDEO_128_72);
				else
					mImgVideo.setImageDrawable(null);
			}

			// shareMsg, the incShare click's target, is set here; for other messages it and the
			// share block are cleared, so a reused row keeps nothing of an earlier bind.
			if ((data.is_transmit && data.src_msg != null) || isSubject) {
				this.shareMsg = data.src_msg;
				// For transmits and subjects, the body line shows brief, replacing the text set
				// above.
				setTextVwText(mTtVwText, data.brief);
				setTextVwText(mTtVwShareText, data.getShareTitle(false));
				if (data.getShareThumb() != null && mImageTrans != null) {
					ImageDisplayHelper.displayImage(data.getShareThumb(),
							mImageTrans,
							ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				} else if (mImageTrans != null) {
					mImageTrans.setImageDrawable(null);
				}
			} else {
				this.shareMsg = null;
				setTextVwText(mTtVwShareText, null);
				if (mImageTrans != null) {
					mImageTrans.setImageDrawable(null);
				}
			}

			if (mStatView != null) {
				mStatView.updateData(data);
			}

		}
	}

	/**
	 * Holds src_msg for transmitted messages and subjects and null otherwise, as set in
	 * updateUIData.
	 */
	CommunityResps.Message shareMsg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.incShare:
			ContentTextUtils.jumpDetail((Activity) mmContext, shareMsg);
			break;
		default:
			break;
		}
	}

}

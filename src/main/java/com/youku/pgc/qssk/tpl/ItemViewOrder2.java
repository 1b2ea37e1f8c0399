/*
 * Binds a community message to a feed row that can show a title, body text, a shared-content
 * block, a single image or a nine-image grid, a video thumbnail, time, comment and like counts,
 * and a follow control. findView caches the child views and wires click handlers once.
 * updateUIData runs on every bind: it stores the message in data and userBaseInfo and fills each
 * view the layout has. Taps on the like and comment groups reach onClick, which either sends a
 * like request through CloudApi or opens the detail screen. Like counts change locally before the
 * request returns and are rolled back on failure, and isDolike drops further taps while a like
 * request is pending.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.like.LikeReqs;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同时有标题和文字显示格式
 */
public class ItemViewOrder2 extends ItemViewCommon {

	/**
	 * 标题类型 正文类型
	 */
	TextView mTtVwTitle, mTtVwText, mTtVwComment, mTtVwLike, mTtVwShareLink, mTtVwShareText;
	ImageView mImageView;
	/**
	 * 文章标题 文章内容(无标题) 文章封面
	 */
	TextView mTtVwArticleTitle, mTtVwArticleText;
	ImageView imageArticle;
	/**
	 * 原文按钮
	 */
	ImageView mImageTrans;
	View mGifTag;
	/**
	 * 视频
	 */
	ImageView mImgVideo;
	TextView ttVwTime;

	ViewGroup incFollow;// 关注

	/**
	 * Set only when the bound message has exactly one thumbnail; the single-image click hands both
	 * lists to ImageShowWindow, opening at index 0.
	 */
	public List<String> mPhotos, mThumbs;

	View9Photo mLl9Photo;

	Button mBtnFollow;
	ImageView mImgVwLike, mImgVwComment, mImgMenu;
	ViewGroup vwGrpCmt, vwGrpLike;

	public ItemViewOrder2(Context context) {
		super(context);
	}

	public ItemViewOrder2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemViewOrder2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		// The base lookup runs first, because updateUIData later uses views this class does not
		// look up itself, such as mImgUserVerified and mImgVwUserAvatar.
		super.findView();

		mTtVwTitle = (TextView) findViewById(R.id.ttVwTitle);

		// 文章相关
		mTtVwArticleTitle = (TextView) findViewById(R.id.ttVwArticleTitle);
		mTtVwArticleText = (TextView) findViewById(R.id.ttVwArticleText);
		imageArticle = (ImageView) findViewById(R.id.imageArticle);

		// 分享相关
		mTtVwShareLink = (TextView) findViewById(R.id.ttVwShareLink);
		mTtVwText = (TextView) findViewById(R.id.ttVwText);
		mImageView = (ImageView) findViewById(R.id.imgPhoto);
		mGifTag = findViewById(R.id.gifTag);
		mLl9Photo = (View9Photo) findViewById(R.id.ll9Photo);
		mImgVideo = (ImageView) findViewById(R.id.imgVideo);

		ttVwTime = (TextView) findViewById(R.id.ttVwTime);
		mTtVwComment = (TextView) findViewById(R.id.ttVwCommentStatNumber);
		mTtVwLike = (TextView) findViewById(R.id.ttVwLikeStatNumber);

		mImageTrans = (ImageView) findViewById(R.id.imageTrans);

		mImgVwLike = (ImageView) findViewById(R.id.imgVwLike);
		mImgVwComment = (ImageView) findViewById(R.id.imgVwComment);

		mImgMenu = (ImageView) findViewById(R.id.imgVwMenu);
		mTtVwShareText = (TextView) findViewById(R.id.ttVwShareText);
		mBtnFollow = (Button) findViewById(R.id.btnFollow); // 关注按钮
		incFollow = (ViewGroup) findViewById(R.id.incFollow); // 关注按钮

		vwGrpCmt = (ViewGroup) findViewById(R.id.vmGrpCmt);
		vwGrpLike = (ViewGroup) findViewById(R.id.vmGrpLike);

		// Each lookup may return null when the row's layout lacks that child, so most optional
		// views are null-checked before use here and in updateUIData.
		if (mImageView != null)
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShowWindow win = new ImageShowWindow(getContext());
					win.showImages(mPhotos, mThumbs, 0);
				}
			});

		if (mBtnFollow != null)
			mBtnFollow.setOnClickListener(mListListener);
		else {
			Log.e("ItemViewOrder2", "mBtnFollow null");
		}
		if (mImgMenu != null)
			mImgMenu.setOnClickListener(mListListener);
		else
			Log.e("ItemViewOrder2", "mImgMenu null");

		// The like and comment groups report to this row's own onClick, while the follow button
		// and menu report to mListListener.
		if (vwGrpLike != null)
			vwGrpLike.setOnClickListener(this);
		if (vwGrpCmt != null)
			vwGrpCmt.setOnClickListener(this);

	}

	@Override
	protected void updateUIData(Object _data) {

		if (_data == null)
			return;
		// The listeners are attached again on each bind, so the buttons use whatever mListListener
		// holds now rather than its value when findView ran.
		if (mBtnFollow != null)
			mBtnFollow.setOnClickListener(mListListener);
		else {
			Log.e("ItemViewOrder2", "mBtnFollow null");
		}
		if (mImgMenu != null)
			mImgMenu.setOnClickListener(mListListener);
		else
			Log.e("ItemViewOrder2", "mImgMenu null");

		if (mListListener == null)
			Log.e("ItemViewOrder2", "updateUIData mListListener null");

		if (_data instanceof CommunityResps.Message) {

			data = (CommunityResps.Message) _data;
			boolean isSubject = data.isSubject();
			userBaseInfo = data.user;

			// The follow control is hidden if the message says it is subscribed, or if the uid is
			// a key in the ORDER_FOLLOW_TEMP cache object; the follow success callback writes uids
			// into that object.
			if (data.subscribe) { // 已经订阅过了
				if (incFollow != null)
					incFollow.setVisibility(View.GONE);
			} else { // 没有订阅过
				JSONObject obj = CacheMgr.get(ECacheList.ORDER_FOLLOW_TEMP,
						JSONObject.class);
				if (obj != null && obj.has(userBaseInfo.uid)) { // 刚刚订阅过了
					if (incFollow != null)
						incFollow.setVisibility(View.GONE);
				} else { // 没有订阅过
					if (incFollow != null) {
						incFollow.setVisibility(View.VISIBLE);
					}
					// The position tags are only refreshed when the follow control is shown.
					if (mBtnFollow != null)
						mBtnFollow.setTag(positon);
					if (mImgMenu != null)
						mImgMenu.setTag(positon);
				}
			}

			// 设置是否是认证用户
			mImgUserVerified
					.setVisibility(userBaseInfo.verified == null
							|| userBaseInfo.verified == 0 ? View.GONE
							: View.VISIBLE);

			if (mImgVwUserAvatar != null) {
				mImgVwUserAvatar.updateData(userBaseInfo);
			}

			if (mTtVwNickName != null) {
				mTtVwNickName.setText(userBaseInfo.getShowNick());
			}

			if (mTtVwShareLink != null) {
				// Only the first matching label is used: a transmitted message, then an article,
				// then a subject; otherwise the label is hidden.
				if (data.is_transmit) { // 分享视频
					mTtVwShareLink.setText(R.string.context_share_tips);
					mTtVwShareLink.setVisibility(View.VISIBLE);
				} else if (data.type == CommunityDefine.EContentType.TYPE_ARTICLE) { // 分享文章
					mTtVwShareLink.setText(R.string.context_article_tips);
					mTtVwShareLink.setVisibility(View.VISIBLE);
				} else if (isSubject) {
					// Subjects with a source subject and sub_type SUBJECT_CREATE get the create
					// text; every other subject gets the share text.
					if (data.src_subject != null) {
						if (CommunityDefine.EMessageSubject.SUBJECT_CREATE
								.equals(data.sub_type)) { // 创建专题后的水印文字
															// “参与了..XXX’’专题”
							mTtVwShareLink.setText(R.string.context_subject_create);
						} else {
							// 分享专题
							mTtVwShareLink.setText(R.string.context_subject_share);
						}
					} else {
						mTtVwShareLink.setText(R.string.context_subject_share);
					}
					mTtVwShareLink.setVisibility(View.VISIBLE);
				} else {
					mTtVwShareLink.setVisibility(View.GONE);
				}
			}
			// The plain title and text views are filled first; the article views below render HTML
			// instead.
			setTextVwText(mTtVwTitle, data.title);

			// 正文类型
			setTextVwText(mTtVwText, data.text);

			// 标题类型
			if (mTtVwArticleTitle != null) {
				// 标题头像(标题或者gif)
				setTextVwHtmlText(mTtVwArticleTitle, data.title);
				// 内容文字
				if (!TextUtils.isEmpty(data.title)) {
					// With a title, the article body is cleared so only the title shows; without
					// one, the body shows data.text.
					setTextVwHtmlText(mTtVwArticleText, null);
				} else {
					setTextVwHtmlText(mTtVwArticleText, data.text);
				}
			}

			// Applies to transmitted messages that carry a share message, and to every subject. It
			// overwrites the body set above: subjects keep the full text, transmits switch to
			// brief.
			if ((data.is_transmit && data.getShareMsg() != null) || isSubject) {
				shareMsg = data.getShareMsg();
				if (isSubject) { // 分享专题时为显示正文
					setTextVwText(mTtVwText, data.text);
				} else {
					setTextVwText(mTtVwText, data.brief);
				}
				setTextVwText(mTtVwShareText, data.getShareTitle(false));
				// When there is no share thumbnail, the fixed thumbsharelink drawable is shown
				// instead.
				if (data.getShareThumb() != null && mImageTrans != null) {
					ImageDisplayHelper.displayImage(data.getShareThumb(),
							mImageTrans,
							ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				} else if (mImageTrans != null) {
					mImageTrans.setImageResource(R.drawable.thumbsharelink);
				}
			}
			if (imageArticle != null) {
				// 文章封面
				ImageDisplayHelper.displayImage(data.cover, imageArticle,
						ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
			}
			if (mImageView != null) { // 单张图片，如果是gif图片加标签
				// With exactly one thumbnail, the single image view is used. If content_urls is
				// null, mGifTag is hidden.
				if (data.thumbs.size() == 1) {
					mImageView.setVisibility(View.VISIBLE);
					mGifTag.setVisibility(View.GONE);
					if (data.content_urls != null
							&& data.content_urls.get(0) != null) {
						String url = data.content_urls.get(0);
						if (ImageUtils.isGifUrl(url)) {
							mGifTag.setVisibility(View.VISIBLE);
						} else
							mGifTag.setVisibility(View.GONE);
					}
					mThumbs = data.thumbs;
					mPhotos = data.content_urls;
					ImageDisplayHelper.displayImage(data.thumbs.get(0),
							mImageView,
							ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
				} else {
					mImageView.setVisibility(View.GONE);
				}
			}

			// 九图显示布局
			if (mLl9Photo != null) {
				// The grid needs more than one content URL; with three URLs, for example, the grid
				// gets all three URLs and their thumbs.
				if (data.content_urls != null && data.content_urls.size() > 1) {
					mLl9Photo.setVisibility(View.VISIBLE);
					mLl9Photo.setPhotoPath(((CommunityResps.Message) _data).content_urls,
							((CommunityResps.Message) _data).thumbs);
				} else {
					mLl9Photo.setVisibility(View.GONE);
				}
			}

			// 视频显示布局
			if (mImgVideo != null && data.thumbs.size() > 0) {
				// The video view always shows the first thumbnail, whatever the message type.
				ImageDisplayHelper.displayImage(data.thumbs.get(0), mImgVideo,
						ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90);
			}

			if (ttVwTime != null) {
				// The long literal makes the product long, so a seconds value such as 1500000000
				// becomes 1500000000000 milliseconds without overflowing int.
				ttVwTime.setText(TimeUtils.formatCreateTime(data.create_time * 1000l));
			}

			if (mTtVwComment != null) {
				// A null count is written back into the message as 0 before formatting.
				if (data.stat.comment == null)
					data.stat.comment = 0;
				mTtVwComment.setText(ContentTextUtils.formatStatNumber(data.stat.comment));
			}

			// 获取是否被我喜欢过,并显示状态
			setLike(UserOperateData.isLiked(data.id));
		}
	}

	/**
	 * Keeps the like count consistent with isMeLike and writes any correction back into data.stat:
	 * if liked but the count is null or at most 0, it is forced to 1; for example, liked with
	 * count 0 shows 1. A null count becomes 0 only when mTtVwLike exists.
	 */
	void setLike(boolean isMeLike) {
		if (isMeLike
				&& (data.stat.like == null || data.stat.like.intValue() <= 0)) {
			data.stat.like = 1;
		}

		if (mTtVwLike != null) {
			if (data.stat.like == null)
				data.stat.like = 0;
			mTtVwLike.setText(ContentTextUtils.formatStatNumber(data.stat.like));
		}
		if (isMeLike) {
			mImgVwLike.setImageResource(R.drawable.icon_greathl);
		} else {
			mImgVwLike.setImageResource(R.drawable.icon_great);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// Needs login. The message and uid are captured, so the callback updates the message that
		// was followed even if the row has been rebound meanwhile. The follow control is hidden
		// only if the row still shows that message.
		case R.id.btnFollow:
			if (User.checkAndLoginIn()) { // 登录状态下才可以操作
				RelationReqs.RelationCreate req = new RelationReqs.RelationCreate();
				req.friend_uid_array.add(userBaseInfo.uid);
				final CommunityResps.Message followData = data;
				final String followUid = userBaseInfo.uid;
				CloudApi.sendReq(req, new BaseListener() {
					@Override
					public void onSuccess() {
						ToastUtils.show(mmContext, "关注成功");
						if (incFollow != null && data == followData)
							incFollow.setVisibility(View.GONE);
						
						followData.subscribe = true;
						
						
						JSONObject obj = CacheMgr.get(
								ECacheList.ORDER_FOLLOW_TEMP,
								JSONObject.class);
						// The uid is recorded only if the cache object already exists; without it,
						// nothing is stored.
						if (obj != null) {
							try {
								obj.put(followUid, 1);
								CacheMgr.put(ECacheList.ORDER_FOLLOW_TEMP, obj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailed(ErrorCode retCode) {
						// A failure with code -1205 goes through the success path, including the
						// toast and the cache update.
						if (retCode.code == -1205) {
							onSuccess();
						} else {
							ToastUtils.show(mmContext, "关注失败");
						}
					}
				});
			}
			break;

		case R.id.vmGrpLike:
			doLike();
			break;

		case R.id.vmGrpCmt:
			goDetail();
			break;
		default:
			break;
		}

	}

	/**
	 * Set in doLike and cleared only in the like request callbacks; while it is true, further like
	 * taps are ignored.
	 */
	private boolean isDolike = false;

	/**
	 * isOpenInput is set while makeIntentFromResp builds the intent and is cleared once an intent
	 * comes back.
	 */
	private void goDetail() {
		if (User.checkAndLoginIn()) {
			data.isOpenInput = true;
			Intent intent = ContentTextUtils.makeIntentFromResp(
					(Activity) mmContext, data, null);
			if (intent != null) {
				data.isOpenInput = false;
				if (intent != null) {
					((Activity) mmContext).startActivity(intent);
				}
			}
		}
	}

	private void doLike() {
		if (!User.checkAndLoginIn()) // 登录状态下才可以操作
			return;

		if (isDolike)
			return;
		isDolike = true;
		// Chooses create or cancel from the locally stored like record, not from the displayed
		// count.
		if (!UserOperateData.isLiked(data.id)) { // 没有喜欢过
			doLikeCreate();
		} else {
			doLikeCancle();
		}
	}

	/**
	 * Optimistic update: a count of 4 shows 5 at once; on failure it drops back to 4.
	 * UserOperateData is only changed when the server reports success.
	 */
	protected void doLikeCreate() {
		if (data.stat.like != null)
			data.stat.like++;
		else
			data.stat.like = 1;
		setLike(true);
		final CommunityResps.Message likeData = data;
		LikeReqs.LikeCreate req = new LikeReqs.LikeCreate();
		req.oid = data.id;
		req.type = CommunityDefine.ELikeType.LIKE_MESSAGE;
		CloudApi.sendReq(req, new BaseListener() {
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				// The captured message is corrected even if the row now shows another one; the
				// icon is only reset when the row still shows it.
				likeData.stat.like--;
				if (data == likeData)
					setLike(false);
				isDolike = false;
			}

			@Override
			public void onSuccess() {
				super.onSuccess();
				UserOperateData.setLike(likeData.id, true);
				isDolike = false;
			}
		});
	}

	/**
	 * Mirrors doLikeCreate: a count of 5 shows 4 at once and returns to 5 if the cancel request
	 * fails.
	 */
	protected void doLikeCancle() {
		data.stat.like--;
		setLike(false);
		final CommunityResps.Message likeData = data;
		LikeReqs.LikeCancle req = new LikeReqs.LikeCancle();
		req.oid = data.id;
		req.type = CommunityDefine.ELikeType.LIKE_MESSAGE;
		CloudApi.sendReq(req, new BaseListener() {
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				likeData.stat.like++;
				if (data == likeData)
					setLike(true);
				isDolike = false;
			}

			@Override
			public void onSuccess() {
				super.onSuccess();
				UserOperateData.setLike(likeData.id, false);
				isDolike = false;
			}
		});

	}
}

/*
 * Shows a single video card with its title, cover, duration, author, view and comment counts and
 * publish time, taken from a JSON element (or a FeItem's data) and that element's "mu_data"
 * object. updateData passes the JSON to updateBaseUIByData, which stores the parsed item so that
 * the click listener set in initView can open its detail page. Clicks made before any data arrives
 * do nothing.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityItemDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.view.ItemIconArrayView;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class DiscoverBigVideoView extends BaseView {

	private ViewGroup mBigVideoItem;

	private TextView mTxtVwTitle;

	private ImageView mImgVwCover;

	private TextView mTxtVwDuration;

	private TextView mTxtVwUserName;

	private TextView mTxtVwPublishTime;

	private ItemIconArrayView mIconArray;

	private TextView mTxtVwViewCount;

	private TextView mTxtVwCommentCount;

	private CommunityItemDto mItemDto;

	public DiscoverBigVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DiscoverBigVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverBigVideoView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		super.initView();
		// These views come from the discover_big_video_item layout that inflater adds to this
		// view.
		mBigVideoItem = (ViewGroup) findViewById(R.id.bigVideoItem);
		mTxtVwTitle = (TextView) findViewById(R.id.txtVwTitle);
		mImgVwCover = (ImageView) findViewById(R.id.imgVwCover);
		mTxtVwDuration = (TextView) findViewById(R.id.txtVwDuration);
		mTxtVwUserName = (TextView) findViewById(R.id.txtVwUserName);
		mTxtVwPublishTime = (TextView) findViewById(R.id.txtVwPublishTime);
		mTxtVwViewCount = (TextView) findViewById(R.id.txtVwViewCount);
		mTxtVwCommentCount = (TextView) findViewById(R.id.txtVwCommentCount);
		mIconArray = (ItemIconArrayView) findViewById(R.id.iconArray);

		mBigVideoItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mItemDto stays null until the first updateData call.
				if (mItemDto != null) {
					ContentTextUtils.jumpDetail((Activity) mmContext,
							mItemDto.toJsonObject());
				}

			}
		});

	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context)
				.inflate(R.layout.discover_big_video_item, this);
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONObject) {
			updateBaseUIByData((JSONObject) data);

		} else if (data instanceof CmsResps.FeItem) {
			CmsResps.FeItem feItem = (CmsResps.FeItem) data;
			updateBaseUIByData(feItem.data);
		}
	}

	private void updateBaseUIByData(JSONObject jsonData) {
		mItemDto = CommunityItemDto.getInstance(jsonData);

		// A missing "mu_data" key gives an empty object, so videoDto is built from no fields.
		JSONObject muData = JSONUtils.getJSONObject(jsonData, "mu_data",
				new JSONObject());
		String coverUrl = ElementHelper.getFirstCover(jsonData);

		CommunityVideoDto videoDto = CommunityVideoDto
				.getInstance(muData);

		// The icon row is hidden for every item shown by this view.
		mIconArray.setVisibility(View.GONE);

		// The element's own title takes precedence, and the video's title fills it in only when
		// the element's title is empty.
		if (TextUtils.isEmpty(mItemDto.title)) {
			mItemDto.title = videoDto.title;
		}

		if (TextUtils.isEmpty(mItemDto.title)) {
			mItemDto.title = videoDto.title;
		}
		mTxtVwTitle.setText(mItemDto.title);

		ImageDisplayHelper.displayImage(coverUrl, mImgVwCover,
				ImageDisplayHelper.EImageType.TYPE_BIG_VIDEO_COVER);

		// The duration is divided by 1000 and rounded up before formatting, so 61500 becomes 62.
		mTxtVwDuration.setText(PlayerUtils.formatTime((int) Math
				.ceil(videoDto.duration / 1000f)));

		mTxtVwUserName.setText(videoDto.user.nick);
		mTxtVwViewCount.setText(PlayerUtils.convertCount(videoDto.stat.view,
				getContext()));
		mTxtVwCommentCount.setText(PlayerUtils.convertCount(
				videoDto.stat.comment, getContext()));

		// create_time is multiplied by 1000 before formatting, so it is read as a count of
		// seconds.
		mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(videoDto.create_time * 1000L));
	}
}

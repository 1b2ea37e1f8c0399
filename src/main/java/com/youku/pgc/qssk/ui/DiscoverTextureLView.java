/*
 * Renders one discover list row for a CMS item: a cover image, title, description, author nickname
 * and two counters. The counters' icons and values depend on the item type: plays and comments for
 * a video, followers and messages for a user, and reads and comments for anything else. updateData
 * accepts either the item JSON or a CmsResps.FeItem wrapping it, parses it into mItemDto, and
 * fills an empty cover, title or description from the nested "mu_data" object. Tapping the play
 * area recolors the title and opens the detail screen for mItemDto.
 */
package com.youku.pgc.qssk.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityItemDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.view.ItemIconArrayView;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class DiscoverTextureLView extends BaseView {

	private Context mContext;
	private static final String TAG = DiscoverTextureLView.class.getSimpleName();
	private ItemIconArrayView mIconArray;
	private TextView mTxtVwUserName;
	private TextView mTxtVwIsArticle;
	private TextView mTvFindTabDura;
	private TextView mTvFindTabCmt;
	private TextView mTvFindTabPlay;
	private TextView mTvFindTabCont;
	private TextView mTvFindTabContName;
	private ImageView mImgVwRead;
	private ImageView mImgVwComment;
	private ImageView mImgVideoPic;
	private View mLayoutRead;
	private View mLayoutComment;
	private LinearLayout linearlayoutPlayVoice;
	/**
	 * Item from the most recent bind, shared with the click handler; it is null before the first
	 * bind, and its title and description may hold fallback values written during binding.
	 */
	CommunityItemDto mItemDto;
	private View mViewIcon;
	private View mlayoutTabDura;
	private Object mOldObj;

	public DiscoverTextureLView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.discover_list_item, this);
	}

	@Override
	protected void initView() {
		super.initView();
		
		mImgVideoPic = (ImageView) findViewById(R.id.imgVideoPic);
		mImgVwComment = (ImageView) findViewById(R.id.imgVwComment);
		mImgVwRead = (ImageView) findViewById(R.id.imgVwRead);
		mTvFindTabContName = (TextView) findViewById(R.id.tvFindTabContName);
		
		mTvFindTabCont = (TextView) findViewById(R.id.tvFindTabCont);
		mTvFindTabPlay = (TextView) findViewById(R.id.tvFindTabPlay);
		mTvFindTabDura = (TextView) findViewById(R.id.tvFindTabDura);
		mTvFindTabCmt = (TextView) findViewById(R.id.tvFindTabCmt);
		mlayoutTabDura = findViewById(R.id.layoutTabDura);
		
		mTxtVwUserName = (TextView) findViewById(R.id.txtVwUserName);
		mTxtVwIsArticle = (TextView) findViewById(R.id.txtVwIsArticle);
		mIconArray = (ItemIconArrayView) findViewById(R.id.iconArray);
		mViewIcon = findViewById(R.id.viewIcon);
		
		mLayoutRead = findViewById(R.id.layoutRead);
		mLayoutComment = findViewById(R.id.layoutComment);
		
		linearlayoutPlayVoice = (LinearLayout) findViewById(R.id.linearlayoutPlayVoice);
		linearlayoutPlayVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemDto == null) {
					return;
				}
				ContentTextUtils.setViewedTitleVwColor(mItemDto.muId, true, mTvFindTabContName);
				// jumpDetail takes an Activity, so with any other context the tap only recolors
				// the title.
				if (mContext instanceof Activity && mItemDto != null){
					ContentTextUtils.jumpDetail((Activity)mContext, mItemDto.toJsonObject());
				}
			}
		});
		
	}

	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
			
		// Any other object type is ignored, and the row keeps whatever it showed before.
		if (obj instanceof JSONObject){
			JSONObject data = (JSONObject) obj;
			updateUIByData(data);
		}else if (obj instanceof CmsResps.FeItem){
			CmsResps.FeItem feItem = (CmsResps.FeItem) obj;
			updateUIByData(feItem.data);
		}
	}
	
	private void updateUIByData(JSONObject data) {
		mItemDto = CommunityItemDto.getInstance(data);
		String headUrl = ElementHelper.getFirstCover(data);
		// Defaults to an empty object, so the DTO parsers below receive an object rather than null
		// when "mu_data" is absent.
		JSONObject userInfoObj = JSONUtils.getJSONObject(data, "mu_data", new JSONObject());
		// Both badges are reset on every bind; only the fallback branch for other types can show
		// mViewIcon again, and only for a GIF.
		mViewIcon.setVisibility(View.GONE);
		mIconArray.setVisibility(View.GONE);
		// Types are compared by enum ordinal, so the numeric type in the data must follow the
		// declaration order of ECmsItemType.
		mTxtVwIsArticle.setVisibility(CommunityDefine.ECmsItemType.ITEM_ARTICLE.ordinal() == mItemDto.type ? View.VISIBLE : View.GONE);
		
		String playCount;
		String cmtCount;
		if (mItemDto.type == CommunityDefine.ECmsItemType.ITEM_VIDEO.ordinal()){
			CommunityVideoDto baseMuDto = CommunityVideoDto.getInstance(userInfoObj);
			mlayoutTabDura.setVisibility(View.VISIBLE);
			mImgVwRead.setImageResource(R.drawable.video_play);
			mImgVwComment.setImageResource(R.drawable.video_comment);
			// The fallbacks write into mItemDto itself, so the object the click handler later
			// serializes carries the filled-in title and description.
			if(TextUtils.isEmpty(headUrl)){headUrl=baseMuDto.thumb;}
			if(TextUtils.isEmpty(mItemDto.title)){mItemDto.title=baseMuDto.title;}
			if(TextUtils.isEmpty(mItemDto.desc)){mItemDto.desc=baseMuDto.brief;}
			// Divides by 1000 and rounds up before formatting; for example, 61500 becomes 61.5 and
			// then 62.
			mTvFindTabDura.setText(PlayerUtils.formatTime((int) Math.ceil(baseMuDto.duration / 1000f)));
			playCount = PlayerUtils.convertCount(baseMuDto.stat.view, getContext());
			cmtCount = PlayerUtils.convertCount(baseMuDto.stat.comment, getContext());
			mTxtVwUserName.setVisibility(View.VISIBLE);
			mTxtVwUserName.setText(baseMuDto.user.nick);
		}else if(mItemDto.type == CommunityDefine.ECmsItemType.ITEM_USER.ordinal() || mItemDto.type == CommunityDefine.ECmsItemType.ITEM_VUSER.ordinal()){
			CommunityDefine.UserInfo userInfo = new CommunityDefine.UserInfo().parseJSON(userInfoObj);
			mlayoutTabDura.setVisibility(View.GONE);
			mImgVwRead.setImageResource(R.drawable.user_fans);
			mImgVwComment.setImageResource(R.drawable.user_msgs);
			
			if (TextUtils.isEmpty(headUrl)){headUrl=userInfo.avatar;}
			if (TextUtils.isEmpty(mItemDto.title)){mItemDto.title=userInfo.nick;}
			if (TextUtils.isEmpty(mItemDto.desc)){mItemDto.desc=userInfo.signature;}
			
			playCount = PlayerUtils.convertCount(userInfo.stat.follower.intValue(), getContext());
			// The message count is shown as a raw number instead of going through convertCount;
			// zero still gives "0", which hides the comment block below.
			cmtCount = String.valueOf(userInfo.stat.message);
			
			mTxtVwUserName.setVisibility(View.GONE);
		}else {
			mlayoutTabDura.setVisibility(View.GONE);
			mImgVwRead.setImageResource(R.drawable.msg_read);
			mImgVwComment.setImageResource(R.drawable.video_comment);
			BaseMuDto baseMuDto = BaseMuDto.getInstance(userInfoObj);
			playCount = PlayerUtils.convertCount(baseMuDto.stat.view, getContext());
			cmtCount = PlayerUtils.convertCount(baseMuDto.stat.comment, getContext());
			mTxtVwUserName.setVisibility(View.VISIBLE);
			mTxtVwUserName.setText(baseMuDto.user.nick);
			
			// The GIF badge depends only on the first content URL.
			if (baseMuDto.content_urls != null && !baseMuDto.content_urls.isEmpty() 
					&& ImageUtils.isGifUrl(baseMuDto.content_urls.get(0))){
				mViewIcon.setVisibility(View.VISIBLE);
			}else{
				mViewIcon.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(mItemDto.title)){mItemDto.title=baseMuDto.title;}
			if(TextUtils.isEmpty(mItemDto.desc)){mItemDto.desc=baseMuDto.brief;}
		}
		ImageDisplayHelper.displayImage(headUrl, mImgVideoPic, ImageDisplayHelper.EImageType.TYPE_DISCOVER_112_60);
		mTvFindTabContName.setText(mItemDto.title);
		// The same coloring call is made here with false; the click handler makes it with true for
		// the same muId.
		ContentTextUtils.setViewedTitleVwColor(mItemDto.muId, false, mTvFindTabContName);
		mTvFindTabCont.setText(mItemDto.desc);
		
		
		// A counter is hidden only when its formatted text is exactly "0".
		if("0".equals(playCount)){
			mLayoutRead.setVisibility(View.GONE);
		}else{
			mLayoutRead.setVisibility(View.VISIBLE);
			mTvFindTabPlay.setText(playCount);
		}
		if ("0".equals(cmtCount)) {
			mLayoutComment.setVisibility(View.GONE);
		}else{
			mLayoutComment.setVisibility(View.VISIBLE);
			mTvFindTabCmt.setText(cmtCount);
		}
		
		// A one-line title shows the description beneath it. A longer title may take two lines and
		// hides the description with INVISIBLE, which keeps the row height unchanged.
		if(ViewUtils.getTextViewLines(mTvFindTabContName)<=1){
			mTvFindTabCont.setVisibility(View.VISIBLE);
			mTvFindTabContName.setSingleLine(true);
		}else{
			mTvFindTabCont.setVisibility(View.INVISIBLE);
			mTvFindTabContName.setSingleLine(false);
			mTvFindTabContName.setMaxLines(2);
		}
	}
}

/*
 * Renders one discover list item: a title, up to three cover thumbnails from the "cover" array,
 * the author's nick, comment and view counts, and an icon that marks video items versus read
 * items. updateUIByData caches the item JSON and parses its "mu_data". A click on the whole view
 * then marks the title as viewed and opens the detail screen with the cached item.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现
 * 附带图片的item（横线型）
 */
public class DiscoverImageListView extends BaseView {

	/**
	 * Cast to Activity when a click opens the detail screen.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private View mRootView;

	private TextView mTxtMsgTitle;	//item 标题
	private ImageView mImgImage1;	//图片1
	private ImageView mImgImage2;	//图片2
	private ImageView mImgImage3;	//图片3
	private TextView mTxtMsgUser;	//来源作者
	private TextView mTxtMsgCmt;	//评论数
	private TextView mTxtMsgRead;	//阅读数
	private ImageView mImgVwRead;	//阅读标识
	private BaseMuDto mBaseMuData;		//mu_data数据
	/**
	 * The full item JSON, passed to the detail screen on click.
	 */
	private JSONObject mCacheData;		//数据缓存

	public DiscoverImageListView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.discover_image_list_item, this);
		initData();
	}

	private void initData() {
	}

	@Override
	public void initView() {
		mTxtMsgTitle = (TextView)findViewById(R.id.txtMsgTitle);
		mImgImage1 = (ImageView)findViewById(R.id.imgImage1);
		mImgImage2 = (ImageView)findViewById(R.id.imgImage2);
		mImgImage3 = (ImageView)findViewById(R.id.imgImage3);
		mTxtMsgUser = (TextView)findViewById(R.id.txtMsgUser);
		mTxtMsgCmt = (TextView)findViewById(R.id.txtMsgCmt);
		mTxtMsgRead = (TextView)findViewById(R.id.tvFindTabPlay);
		mImgVwRead = (ImageView)findViewById(R.id.imgVwRead);

		//初始化事件
		//跳转到详情页
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null before the first update, so clicks do nothing until data is shown.
				if(null != mBaseMuData){
					ContentTextUtils.setViewedTitleVwColor(mBaseMuData.id, true, mTxtMsgTitle);
					ContentTextUtils.jumpDetail((Activity) context, mCacheData);
				}
			}
		});
	}

	private void displayImg(JSONArray elements, int index, ImageView img) {
		// A missing index yields null and hides that slot. With two covers, mImgImage3 is GONE.
		String uri = JSONUtils.getArrayString(elements, index, null);
		if (uri == null) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			ImageDisplayHelper.displayImage(uri, img, ImageDisplayHelper.EImageType.TYPE_DISCOVER_108_88);
		}
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		// Other data types are ignored and leave the view unchanged.
		if(data instanceof JSONObject){
			updateUIByData((JSONObject)data);
		}else if(data instanceof CmsResps.FeItem){
			CmsResps.FeItem item = (CmsResps.FeItem) data;
			updateUIByData(item.data);
		}
	}

	public void updateUIByData(JSONObject data) {
		mCacheData = data;
		//标题
		mTxtMsgTitle.setText(JSONUtils.getString(mCacheData, "title", ""));

		// The parsed result is used directly for the nick and the comment and view counts below.
		mBaseMuData = CommunityVideoDto.getInstance(JSONUtils.getJSONObject(mCacheData, "mu_data", null));

		//用户名
		mTxtMsgUser.setText(mBaseMuData.user.getShowNick());
		//评论数
		mTxtMsgCmt.setText(String.valueOf(mBaseMuData.stat.comment));
		//点击数
		mTxtMsgRead.setText(String.valueOf(mBaseMuData.stat.view));
		//设置图片
		JSONArray elements = JSONUtils.getJSONArray(mCacheData, "cover", new JSONArray());
		displayImg(elements, 0, mImgImage1);
		displayImg(elements, 1, mImgImage2);
		displayImg(elements, 2, mImgImage3);

		//是否是视频
		if(ContentTextUtils.isVideoItem(data)){
			mImgVwRead.setImageResource(R.drawable.video_play);
		}else{
			mImgVwRead.setImageResource(R.drawable.msg_read);
		}
	}
}

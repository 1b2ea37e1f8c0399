/*
 * Renders one discover list row: title, author nickname, comment and view counts, up to three
 * cover thumbnails, and a video-or-read icon. inflater inflates the discover_image_list_item
 * layout, and initView looks up its views by name and installs a row click. updateData accepts a
 * JSONObject or a CmsResps.FeItem and fills the views through updateUIByData, which also caches
 * the data the click needs. Clicks do nothing until an update has set mBaseMuData.
 */
package com.youku.pgc.qssk.view.action;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.layout.engine.YKLayoutInflater;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverImageListView extends BaseView {

    private View mRootView;
    private Context context;
    private JSONObject mCacheData;
    private TextView mTxtMsgTitle;
    private TextView mTxtMsgUser;
    private TextView mTxtMsgCmt;
    private TextView mTxtMsgRead;
    private YKLayoutInflater mInflater;
    private ImageView mImgImage1;
    private ImageView mImgImage2;
    private ImageView mImgImage3;
    private BaseMuDto mBaseMuData;
    private ImageView mImgVwRead;
    
    public DiscoverImageListView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.youku.framework.base.BaseView#inflater(android.content.Context)
     */
    @Override
    public void inflater(Context context) {
        
        // Kept for the click handler, which casts it to Activity, so the view must be created with
        // an Activity context.
        this.context = context;
        this.mInflater = YKLayoutInflater.from(context);
        this.mRootView = mInflater.inflate("discover_image_list_item", this);
        
     // 初始化数据 
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
    	
    }
    
    /* (non-Javadoc)
     * @see com.youku.framework.base.BaseView#initView()
     */
    @Override
    public void initView() {
        this.mTxtMsgTitle = (TextView) findViewById("txtMsgTitle");
        this.mImgImage1 = (ImageView) findViewById("imgImage1");
        this.mImgImage2 = (ImageView) findViewById("imgImage2");
        this.mImgImage3 = (ImageView) findViewById("imgImage3");
        this.mTxtMsgUser = (TextView) findViewById("txtMsgUser");
        this.mTxtMsgCmt = (TextView) findViewById("txtMsgCmt");
        this.mTxtMsgRead = (TextView) findViewById("tvFindTabPlay");
        this.mImgVwRead = (ImageView)findViewById("imgVwRead");
        
        // The whole row is clickable. The click dims the title as viewed and then opens the detail
        // page for the cached JSON.
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Guards clicks that arrive before any data has been bound.
                if (mBaseMuData != null) {
                	// 先将读过的消息颜色变淡
                	ContentTextUtils.setViewedTitleVwColor(mBaseMuData.id, true, mTxtMsgTitle);
                    //跳转至详情页面
                    ContentTextUtils.jumpDetail((Activity) context, mCacheData);
                }
            
			}
		});
    }
    
    private void displayImg(JSONArray elements, int index, ImageView img) {
        // A missing index yields null and hides the slot. With two cover URLs, the third image is
        // set to GONE.
        String img1 = JSONUtils.getArrayString(elements, index, null);
        if (img1 == null) {
            img.setVisibility(View.GONE);
        } else {
            // Visibility is set both ways, so a slot hidden by an earlier update shows again when
            // a URL returns.
            img.setVisibility(View.VISIBLE);
            ImageDisplayHelper.displayImage(img1,img, ImageDisplayHelper.EImageType.TYPE_DISCOVER_108_88);
        }
    }

    
    /* (non-Javadoc)
     * @see com.youku.framework.base.BaseView#updateData(java.lang.Object)
     */
    @Override
    public void updateData(Object data) {
        super.updateData(data);
        
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            updateUIByData(obj);
        } else if (data instanceof CmsResps.FeItem) {
            CmsResps.FeItem feItem = (CmsResps.FeItem) data;
            JSONObject obj = feItem.data;
            updateUIByData(obj);
        }
        
    }
    
    /**
     * 根据数据更新UI
     */
    public void updateUIByData(JSONObject obj) {
        
        // Cached so the click can pass the full item to the detail page.
        this.mCacheData = obj;

        String title = JSONUtils.getString(mCacheData, "title", "");
        mTxtMsgTitle.setText(title);
        
        JSONObject muObj = JSONUtils.getJSONObject(mCacheData, "mu_data", null);
        // The lines below read user and stat from this DTO, so the item is expected to carry
        // mu_data.
        mBaseMuData = CommunityVideoDto.getInstance(muObj);
        
        mTxtMsgUser.setText(this.mBaseMuData.user.getShowNick());
        
        mTxtMsgCmt.setText(String.valueOf(this.mBaseMuData.stat.comment));
        mTxtMsgRead.setText(String.valueOf(this.mBaseMuData.stat.view));

        // A missing "cover" key gives an empty array, which hides all three images.
        JSONArray elements = JSONUtils.getJSONArray(mCacheData, "cover", new JSONArray());
        //显示图片
        displayImg(elements, 0, mImgImage1);
        displayImg(elements, 1, mImgImage2);
        displayImg(elements, 2, mImgImage3);
        
        // The icon follows ContentTextUtils.isVideoItem: a play icon for videos, and the read icon
        // otherwise.
        if(ContentTextUtils.isVideoItem(obj)){
            mImgVwRead.setImageResource(R.drawable.video_play);
        } else{
            mImgVwRead.setImageResource(R.drawable.msg_read);
        }
    }

}

/*
 * Binds one community message into a feed item view and lets the reader follow its author.
 * findView must run first: it looks up the child views, creates the grid adapter and wires the
 * click handlers. updateUIData then fills in the author, the text, a preview of any forwarded
 * source, a single image or a photo grid, a video thumbnail, the time and the stat counts, and
 * decides whether the follow button shows. A successful follow hides the button, marks the message
 * as subscribed and records the uid in the ORDER_FOLLOW_TEMP cache, which later calls to
 * updateUIData read to keep the button hidden.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemViewOrder extends ItemViewCommon {

    TextView mTtVwTitle,mTtVwShareLink,mTtVwText,mTtVwShareText,mTtVwComment,mTtVwLike;
    ImageView mImageView, mImgVideo,mImageTrans;
    GridView mGridVwPhoto;
    /**
     * Shared by the grid and by the single-image click handler; it exists only when the layout has
     * a grid.
     */
    Adapter mAdapter;
    /**
     * The message currently bound; onClick compares it with the message captured at click time, so
     * a late response does not change a view that now shows another message.
     */
    CommunityResps.Message data;
    Button mBtnFollow;
    TextView ttVwTime;

    public ItemViewOrder(Context context) {
        super(context);
    }

    public ItemViewOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewOrder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void findView() {
        super.findView();
        mTtVwTitle = (TextView) findViewById(R.id.ttVwTitle);
        mTtVwShareLink = (TextView) findViewById(R.id.ttVwShareLink);
        mTtVwText = (TextView) findViewById(R.id.ttVwText);
        mImageView = (ImageView) findViewById(R.id.imgPhoto);
        mGridVwPhoto = (GridView) findViewById(R.id.gridVwPhoto);
        mImgVideo = (ImageView) findViewById(R.id.imgVideo);
        ttVwTime = (TextView) findViewById(R.id.ttVwTime);
        mTtVwComment = (TextView) findViewById(R.id.ttVwCommentStatNumber);
        mTtVwLike = (TextView) findViewById(R.id.ttVwLikeStatNumber);
        mImageTrans = (ImageView) findViewById(R.id.imageTrans);
        mTtVwShareText = (TextView) findViewById(R.id.ttVwShareText);
        mBtnFollow = (Button) findViewById(R.id.btnFollow);

        // Both image click handlers are attached inside this branch, so the single image only
        // opens the viewer when a grid is present.
        if (mGridVwPhoto != null) {
            mAdapter = new Adapter();
            mGridVwPhoto.setAdapter(mAdapter);
            mGridVwPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    new ImageShowWindow(getContext()).
                            showImages(mAdapter.mImages, mAdapter.mThumbs, position);

                }
            });

            // The single image opens the viewer at index 0 using the adapter's lists, which
            // updateUIData fills even when the grid itself is hidden.
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageShowWindow(getContext()).
                            showImages(mAdapter.mImages, mAdapter.mThumbs, 0);
                }
            });
        }

        if (mBtnFollow != null) {
            mBtnFollow.setOnClickListener(this);
        }
    }

    /**
     * Input that is not a Message is ignored, and the previous binding stays on screen.
     */
    protected void updateUIData(Object obj) {
        if (obj == null || !(obj instanceof CommunityResps.Message)) {
            return;
        }
        data = (CommunityResps.Message) obj;
        userBaseInfo = data.user;
        // The button is hidden if the server marks the author as subscribed, or if the author's
        // uid is a key in the temporary follow cache; otherwise it is made visible again, which
        // matters when the view is reused.
        if(data.subscribe){
            if (mBtnFollow != null) {
                mBtnFollow.setVisibility(View.GONE);
            }
        }else{
            JSONObject json = CacheMgr.get(ECacheList.ORDER_FOLLOW_TEMP,JSONObject.class);
            if (json != null && json.has(userBaseInfo.uid)) {
                if (mBtnFollow != null) {
                    mBtnFollow.setVisibility(View.GONE);
                }
            } else {
                if (mBtnFollow != null) {
                    mBtnFollow.setVisibility(View.VISIBLE);
                }
            }
        }

        // A verified value of 0 hides the badge; any other value shows it.
        mImgUserVerified.setVisibility(userBaseInfo.verified ==0 ? View.GONE : View.VISIBLE);
        if (mImgVwUserAvatar != null) {
            mImgVwUserAvatar.updateData(userBaseInfo);
        }
        if (mTtVwNickName != null) {
            mTtVwNickName.setText(data.user.getShowNick());
        }

        if (mTtVwShareLink != null) {
            if(data.is_transmit) {
                mTtVwShareLink.setVisibility(View.VISIBLE);
            } else {
                mTtVwShareLink.setVisibility(View.GONE);
            }
        }

        setTextVwText(mTtVwTitle, data.title);
        setTextVwText(mTtVwText,data.text);

        // Cleared first so a reused view does not keep the previous message's forwarded thumbnail
        // when the new source has no thumbs.
        if (mImageTrans != null) {
            mImageTrans.setImageDrawable(null);
        }
        // For a forward, mTtVwText is overwritten with brief, replacing the text set just above;
        // shareMsg keeps the source message for the base class.
        if (data.is_transmit && data.src_msg != null) {

            shareMsg = data.src_msg;
            setTextVwText(mTtVwText,data.brief);
            setTextVwText(mTtVwShareText,data.getShareTitle(false));
            if (data.src_msg.thumbs.size() > 0 && mImageTrans != null) {
                mImageTrans.setImageDrawable(null);
                ImageDisplayHelper.displayImage(
                        data.src_msg.thumbs.get(0),
                        mImageTrans,
                        ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
            }
        } else {
            shareMsg = null;
            if (mTtVwShareText != null) {
                mTtVwShareText.setText(null);
            }
        }

        // The single image is shown only for exactly one thumb; the grid needs more than one
        // content URL. For example, three URLs with three thumbs hide the single image and show a
        // grid of three cells.
        if (mImageView != null) {
            if (data.thumbs.size() == 1) {
                mImageView.setImageDrawable(null);
                mImageView.setVisibility(View.VISIBLE);
                ImageDisplayHelper.displayImage(
                        data.thumbs.get(0),
                        mImageView,
                        ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
        if (mGridVwPhoto != null) {
            // The lists are swapped in by reference on each bind; cell count follows mThumbs,
            // while the viewer also receives mImages.
            mAdapter.mImages = ((CommunityResps.Message) obj).content_urls;
            mAdapter.mThumbs = ((CommunityResps.Message) obj).thumbs;
            if (data.content_urls.size() > 1) {
                mGridVwPhoto.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                mGridVwPhoto.setVisibility(View.GONE);
            }
        }

        if (mImgVideo != null){
            mImgVideo.setImageDrawable(null);
            if (data.thumbs.size() > 0) {
                ImageDisplayHelper.displayImage(
                        data.thumbs.get(0),
                        mImgVideo,
                        ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90);
            }
        }

        if (ttVwTime != null) {
            // create_time is in seconds; multiplying by the long 1000L gives milliseconds without
            // int overflow (1,500,000,000 s times 1000 is far beyond the int range).
            ttVwTime.setText(TimeUtils.formatCreateTime(data.create_time * 1000L));
        }

        if (mTtVwComment != null) {
            // A null count is written back onto the message as 0 before it is formatted.
            if (data.stat.comment == null) {
                data.stat.comment = 0;
            }
            mTtVwComment.setText(ContentTextUtils.formatStatNumber(data.stat.comment));
        }
        if (mTtVwLike != null) {
            if (data.stat.like == null) {
                data.stat.like = 0;
            }
            mTtVwLike.setText(ContentTextUtils.formatStatNumber(data.stat.like));
        }
    }

    /**
     * Supplies the grid cells: each cell shows one thumbnail URL, and a null mThumbs gives zero
     * cells.
     */
    public class Adapter extends BaseAdapter {

        List<String> mImages = new ArrayList<String>();
        List<String> mThumbs = new ArrayList<String>();

        @Override
        public int getCount() {
            return mThumbs != null ? mThumbs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            AdapterSafeCheck.checkGetItem(this,position);
            return mThumbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Square cell size, computed once from the first nonzero grid width and reused for every
         * cell; until then, cells keep the inflated layout's size.
         */
        AbsListView.LayoutParams itemPs;

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            if(convertView==null){
                convertView = LayoutInflater.from(mmContext).inflate(R.layout.item_order_iamge_gridvw_item, null);
            }
            mGridVwPhoto.getWidth();
            if(null==itemPs && mGridVwPhoto.getWidth()>0){
                final int w = mGridVwPhoto.getWidth();
                final int s = mGridVwPhoto.getHorizontalSpacing();
                final int c = mGridVwPhoto.getNumColumns();
                // Splits the width left after the gaps between columns. Example: width 300,
                // spacing 6, 3 columns gives (300 - 2*6)/3 = 96 px per side.
                final int itemw = (w-(c-1)*s)/c;
                itemPs = new AbsListView.LayoutParams(itemw, itemw);
            }
            if(itemPs!=null) {
                convertView.setLayoutParams(itemPs);
            }
            View finalConvertView = convertView;
            ImageView img = (ImageView) finalConvertView.findViewById(R.id.imgImage);
            ImageDisplayHelper.displayImage((String) obj,
                    img,
                    ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnFollow:
                // The follow request is sent only when the login check returns true.
                if(User.checkAndLoginIn()) {
                    // Captured now because the view may be bound to another message before the
                    // network response arrives.
                    final CommunityResps.Message followMsg = data;
                    final String followUid = userBaseInfo.uid;
                    RelationReqs.RelationCreate relationCreate = new RelationReqs.RelationCreate();
                    relationCreate.friend_uid_array.add(userBaseInfo.uid);
                    CloudApi.sendReq(relationCreate, new BaseListener() {

                        @Override
                        public void onSuccess() {
                            ToastUtils.show(mmContext, "关注成功");
                            // The button is hidden only if the view still shows the same message,
                            // but the captured message is marked as subscribed either way, so
                            // rebinding it keeps the button hidden.
                            if (mBtnFollow != null && data == followMsg) {
                                mBtnFollow.setVisibility(View.GONE);
                            }
                            followMsg.subscribe =true;
                            //修改缓存表中的关注标志
                            JSONObject json = CacheMgr.get(ECacheList.ORDER_FOLLOW_TEMP,JSONObject.class);
                            // The uid is recorded only when a cached object already exists;
                            // otherwise nothing is written to the cache.
                            if (json != null) {
                                try {
                                    json.put(followUid, 1);
                                    CacheMgr.put(ECacheList.ORDER_FOLLOW_TEMP, json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(ErrorCode retCode) {
                            // This server reply is handled as a success, so the button, the
                            // subscribe flag and the cache end up as they would after a new
                            // follow.
                            if (retCode.resp.equals("you already followed this user")) {
                                onSuccess();
                            } else {
                                ToastUtils.show(mmContext, "关注失败");
                            }
                        }
                    });
                }
                break;
        }
    }
}

/*
 * Shows up to three message tiles from the "elements" array of the module data. updateData takes a
 * JSONObject or unwraps a CmsResps.FeItem, and updateUIByData hands indexes 0, 1 and 2 to
 * displayImg. displayImg hides a tile's layout when no object sits at its index. Otherwise it sets
 * the tile's title, loads the element's first cover and wires a click that opens that element's
 * detail through the Context saved in inflater.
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
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverMsgListView extends BaseView {

    /**
     * Saved in inflater and cast to Activity when a tile is clicked, so this view has to be
     * inflated with an Activity context.
     */
    private Context context;
    private View mRootView;
    private LayoutInflater mInflater;

    public DiscoverMsgListView(Context context) {
        super(context);
    }

    @Override
    public void inflater(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.discover_msg_list_item, this);
        initData();
    }

    private void initData() {
    }

    /**
     * Tile n is made of the nth layout, image and title, and displayImg always receives them
     * together as one set.
     */
    private View mLayoutImage1, mLayoutImage2, mLayoutImage3;
    private ImageView mImgImage, mImgUserImage2, mImgUserImage3;
    private TextView mTxtMsgTitle1, mTxtMsgTitle2, mTxtMsgTitle3;

    @Override
    public void initView() {
        mLayoutImage1 = findViewById(R.id.layoutImage1);
        mLayoutImage2 = findViewById(R.id.layoutImage2);
        mLayoutImage3 = findViewById(R.id.layoutImage3);
        mImgImage = (ImageView) findViewById(R.id.imgImage1);
        mImgUserImage2 = (ImageView) findViewById(R.id.imgImage2);
        mImgUserImage3 = (ImageView) findViewById(R.id.imgImage3);
        mTxtMsgTitle1 = (TextView) findViewById(R.id.txtMsgTitle1);
        mTxtMsgTitle2 = (TextView) findViewById(R.id.txtMsgTitle2);
        mTxtMsgTitle3 = (TextView) findViewById(R.id.txtMsgTitle3);
    }

    /**
     * Fills one tile from elements[index]. The ele captured as final keeps each click tied to the
     * element that was shown when the tile was filled.
     */
    private void displayImg(JSONArray elements, int index, ImageView img, TextView title, View layout) {
        final JSONObject ele = JSONUtils.getArrayJSONObject(elements, index, null);
        if (ele == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            title.setText(JSONUtils.getString(ele, "title", ""));
            String imgUrl = ElementHelper.getFirstCover(ele);
            ImageDisplayHelper.displayImage(imgUrl, img, ImageDisplayHelper.EImageType.TYPE_DISCOVER_108_88);
            // Each update installs a new listener that replaces the previous one, so a recycled
            // view never opens a stale element.
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentTextUtils.jumpDetail((Activity) context, ele);
                }
            });
        }
    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        if (data instanceof JSONObject) {
            updateUIByData((JSONObject) data);
        } else if (data instanceof CmsResps.FeItem) {
            CmsResps.FeItem feItem = (CmsResps.FeItem) data;
            updateUIByData(feItem.data);
        }
    }

    public void updateUIByData(JSONObject data) {
        // A missing "elements" key falls back to an empty array, which makes all three tiles GONE.
        // With two elements, indexes 0 and 1 fill their tiles and index 2 finds nothing, so only
        // the third layout is hidden.
        JSONArray elements = JSONUtils.getJSONArray(data, "elements", new JSONArray());
        displayImg(elements, 0,  mImgImage, mTxtMsgTitle1, mLayoutImage1);
        displayImg(elements, 1, mImgUserImage2, mTxtMsgTitle2, mLayoutImage2);
        displayImg(elements, 2, mImgUserImage3, mTxtMsgTitle3, mLayoutImage3);
    }
}

/*
 * Shows up to four user entries, each a cover image and a title, taken from the "elements" JSON
 * array of the bound data, and hides any slot that has no matching element. inflater loads the
 * "discover_user_list_item" layout by name, and initView resolves the four slot containers, image
 * views and text views by string id. updateData accepts a JSONObject or a CmsResps.FeItem and
 * passes the JSON to updateUIByData, which calls displayImg once for each slot index from 0 to 3.
 * Those views are null until initView has run.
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
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverUserListView extends BaseView {

    private View  mRootView    = null;
    private View  mLayoutUser1 = null;
    private View  mLayoutUser2 = null;
    private View  mLayoutUser3 = null;
    private View  mLayoutUser4 = null;

    private ImageView mImgUserImage1 = null;
    private ImageView mImgUserImage2 = null;
    private ImageView mImgUserImage3 = null;
    private ImageView mImgUserImage4 = null;
    private TextView  mTxtUserName1  = null;
    private TextView  mTxtUserName2  = null;
    private TextView  mTxtUserName3  = null;
    private TextView  mTxtUserName4  = null;

    private YKLayoutInflater mInflater = null;

    /**
     * Set in inflater and cast to Activity in the image click handler, so the view needs an
     * Activity context or the cast fails when the image is tapped.
     */
    private Context          context = null;

    public DiscoverUserListView(Context context) {
        super(context);
    }

    @Override
    public void inflater(Context context) {
        this.context = context;
        mInflater = YKLayoutInflater.from(context);
        mRootView = mInflater.inflate("discover_user_list_item", this);
        initData();
    }

    private void initData() {

    }

    @Override
    public void initView() {
        mLayoutUser1 = this.findViewById("layoutUser1");
        mLayoutUser2 = this.findViewById("layoutUser2");
        mLayoutUser3 = this.findViewById("layoutUser3");
        mLayoutUser4 = this.findViewById("layoutUser4");

        mImgUserImage1 = (ImageView) this.findViewById("imgUserImage1");
        mImgUserImage2 = (ImageView) this.findViewById("imgUserImage2");
        mImgUserImage3 = (ImageView) this.findViewById("imgUserImage3");
        mImgUserImage4 = (ImageView) this.findViewById("imgUserImage4");

        mTxtUserName1 = (TextView) this.findViewById("txtUserName1");
        mTxtUserName2 = (TextView) this.findViewById("txtUserName2");
        mTxtUserName3 = (TextView) this.findViewById("txtUserName3");
        mTxtUserName4 = (TextView) this.findViewById("txtUserName4");
    }

    /**
     * Fills one slot from elements[index]. A missing element collapses the slot with GONE, so with
     * a two-item array slots 3 and 4 take no space. Otherwise the title defaults to "" and the
     * first cover is loaded as a 78 square.
     */
    private void displayImg(final JSONArray elements, int index, ImageView img, TextView txt,
            View parent) {
        final JSONObject element = JSONUtils.getArrayJSONObject(elements, index, null);
        if (null == element) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            txt.setText(JSONUtils.getString(element, "title", ""));
            String uri = ElementHelper.getFirstCover(element);
            ImageDisplayHelper.displayImage(uri, img, ImageDisplayHelper.EImageType.TYPE_DISCOVER_SQUARE_78);
            // Each update installs a new listener that captures this call's element, so a tap
            // always opens the detail of the element shown last.
            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContentTextUtils.jumpDetail((Activity) context, element);
                }
            });
        }
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        // Any other object type leaves the four slots as they were.
        if (obj instanceof JSONObject) {
            updateUIByData((JSONObject) obj);
        } else if ((obj instanceof CmsResps.FeItem)) {
            CmsResps.FeItem item = (CmsResps.FeItem) obj;
            updateUIByData(item.data);
        }
    }

    /**
     * it must update on ui thread, or will throw exception
     */
    public void updateUIByData(JSONObject obj) {
        // A missing or non-array "elements" gives an empty array, which hides all four slots.
        JSONArray elements = JSONUtils.getJSONArray(obj, "elements", new JSONArray());

        displayImg(elements, 0, mImgUserImage1, mTxtUserName1, mLayoutUser1);
        displayImg(elements, 1, mImgUserImage2, mTxtUserName2, mLayoutUser2);
        displayImg(elements, 2, mImgUserImage3, mTxtUserName3, mLayoutUser3);
        displayImg(elements, 3, mImgUserImage4, mTxtUserName4, mLayoutUser4);
    }

}

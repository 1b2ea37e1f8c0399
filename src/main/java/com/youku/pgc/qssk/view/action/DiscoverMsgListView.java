/*
 * Renders a row of up to three items from the "elements" array of a JSON payload, each slot
 * showing a cover image and a title and opening that item's detail page when its image is tapped.
 * inflater inflates the row layout and keeps the Context, and initView looks up the three image,
 * title and container views by string id. updateData unwraps a JSONObject or a CmsResps.FeItem and
 * hands the JSON to updateUIByData. The lookups must have run before data arrives, because
 * updateUIByData uses those fields directly.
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

public class DiscoverMsgListView extends BaseView {
    private YKLayoutInflater mInflater;
    private View mRootView;
    private Context context;
    private ImageView mImgImage;
    private ImageView mImgUserImage2, mImgUserImage3;
    private View mLayoutImage1, mLayoutImage2, mLayoutImage3;
    private TextView mTxtMsgTitle1, mTxtMsgTitle2, mTxtMsgTitle3;

    public DiscoverMsgListView(Context context) {
        super(context);
    }

    @Override
    public void inflater(final Context context) {
        this.context = context;
        mInflater = YKLayoutInflater.from(context);
        mRootView = mInflater.inflate("discover_msg_list_item", this);
        initData();
    }

    private void initData() {

    }

    @Override
    public void initView() {
        mLayoutImage1 = findViewById("layoutImage1");
        mLayoutImage2 = findViewById("layoutImage2");
        mLayoutImage3 = findViewById("layoutImage3");
        mImgImage = (ImageView) findViewById("imgImage1");
        mImgUserImage2 = (ImageView) findViewById("imgImage2");
        mImgUserImage3 = (ImageView) findViewById("imgImage3");

        mTxtMsgTitle1 = (TextView) findViewById("txtMsgTitle1");
        mTxtMsgTitle2 = (TextView) findViewById("txtMsgTitle2");
        mTxtMsgTitle3 = (TextView) findViewById("txtMsgTitle3");
    }

    /**
     * Fills one slot from the element at index, or hides the slot's container when there is none.
     * Null is the fallback value, so an index past the end hides its slot; for example, index 2 of
     * a two-element array hides the third slot.
     */
    private void displayImg(JSONArray elements, int index, ImageView img, TextView txt, View layout) {
        final JSONObject element = JSONUtils.getArrayJSONObject(elements, index, null);
        if (null == element) {
            layout.setVisibility(GONE);
        } else {
            // Visibility is set in both branches, so a slot hidden by an earlier update shows
            // again when new data fills it.
            layout.setVisibility(VISIBLE);
            txt.setText(JSONUtils.getString(element, "title", ""));
            String uri = ElementHelper.getFirstCover(element);
            ImageDisplayHelper.displayImage(uri,
                                            img,
                                            ImageDisplayHelper.EImageType.TYPE_DISCOVER_108_88);

            // The listener is replaced on each update and captures this element, so a tap opens
            // the item currently shown, using the Context stored in inflater.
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
        if (obj instanceof JSONObject) {
            updateUIByData((JSONObject) obj);
        } else if (obj instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) obj;
            updateUIByData(item.data);
        }
    }

    public void updateUIByData(JSONObject jsonObject) {
        // A missing "elements" key yields an empty array, which hides all three slots.
        JSONArray arrItem = JSONUtils.getJSONArray(jsonObject, "elements", new JSONArray());
        displayImg(arrItem, 0, mImgImage, mTxtMsgTitle1, mLayoutImage1);
        displayImg(arrItem, 1, mImgUserImage2, mTxtMsgTitle2, mLayoutImage2);
        displayImg(arrItem, 2, mImgUserImage3, mTxtMsgTitle3, mLayoutImage3);
    }

}

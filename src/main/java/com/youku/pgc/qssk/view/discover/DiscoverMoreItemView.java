/*
 * Renders a clickable "more" row in the discover list. It inflates its layout into itself, finds
 * the title text and the arrow, and sends clicks on the whole row, the arrow and the title to one
 * listener that opens MoreListActivity. updateData takes either a raw JSONObject or a
 * CmsResps.FeItem, which it unwraps to its data. It stores that object so later clicks pass the
 * most recent module.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscoverMoreItemView extends BaseView {

    /**
     * Maps icon keys to drawable resources and is filled once in the static block below.
     */
    static HashMap<String, Integer> mIconMap = new HashMap<String, Integer>();

    static {
        mIconMap.put("ic_video", R.drawable.hot_video_title);
        mIconMap.put("ic_rec_user", R.drawable.hot_user_title);
    }

    public DiscoverMoreItemView(Context context) {
        super(context);
    }

    public DiscoverMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_more_item, this);
    }

    private TextView mTxtVwTitle;
    private View mImgMore;

    private JSONObject mModuleData;

    @Override
    protected void initView() {
        super.initView();
        mTxtVwTitle = (TextView) findViewById(R.id.txtVwTitle);
        mImgMore = findViewById(R.id.imgMore);

        // The shared listener reads mModuleData when the click happens, not when it is created, so
        // a click before any updateData passes null.
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreListActivity.openActivity(getContext(), mModuleData);
            }
        };
        setOnClickListener(listener);
        mImgMore.setOnClickListener(listener);
        mTxtVwTitle.setOnClickListener(listener);
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        // Any other type, including null, leaves the title and mModuleData unchanged.
        if (obj instanceof JSONObject) {
            updateBaseUIByData((JSONObject) obj);
        } else if (obj instanceof CmsResps.FeItem) {
            CmsResps.FeItem dto = (CmsResps.FeItem) obj;
            updateBaseUIByData(dto.data);
        }
    }

    private void updateBaseUIByData(JSONObject moduleData) {
        mModuleData = moduleData;
        // The label comes from the "disp" key, and a fixed default label is shown when that key is
        // absent.
        mTxtVwTitle.setText(JSONUtils.getString(moduleData, "disp", "查看更多"));
    }
}

/*
 * Draws a section header for the discover list: an optional icon, a title and a "more" arrow.
 * updateBaseUIByData stores the module data and shows the icon only when "title_icon" names a key
 * in mIconMap. It then sets the title and lets "show_more" decide both whether the arrow is
 * visible and whether the row is enabled. Clicks on the row or the arrow open MoreListActivity
 * with the stored module.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscoverNewTitleItemView extends BaseView {

    /**
     * Known title_icon keys and their drawables; any key not listed here hides the icon.
     */
    static HashMap<String, Integer> mIconMap = new HashMap<String, Integer>();

    static {
        mIconMap.put("ic_video", R.drawable.hot_video_title);
        mIconMap.put("ic_rec_user", R.drawable.hot_user_title);
    }

    public DiscoverNewTitleItemView(Context context) {
        super(context);
    }

    public DiscoverNewTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverNewTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_new_title_item, this);
    }

    private TextView mTxtVwTitle;
    private ImageView mImgVwIcon;
    private View mImgMore;

    private JSONObject mModuleData;

    @Override
    protected void initView() {
        super.initView();
        mImgVwIcon = (ImageView) findViewById(R.id.imgVwIcon);
        mTxtVwTitle = (TextView) findViewById(R.id.txtVwTitle);
        mImgMore = findViewById(R.id.imgMore);

        // Reads mModuleData when clicked, so it opens the most recently stored module.
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreListActivity.openActivity(getContext(), mModuleData);
            }
        };
        setOnClickListener(listener);
        mImgMore.setOnClickListener(listener);
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        if (obj instanceof JSONObject) {
            updateBaseUIByData((JSONObject) obj);
        } else if (obj instanceof CmsResps.FeItem) {
            CmsResps.FeItem dto = (CmsResps.FeItem) obj;
            updateBaseUIByData(dto.data);
        }
    }

    private void updateBaseUIByData(JSONObject moduleData) {
        mModuleData = moduleData;
        String iconId = JSONUtils.getString(moduleData, "title_icon", null);
        // Both checks are needed. An empty key and a key missing from the map both end in GONE,
        // and get() is reached only for a present key, whose Integer value is never null.
        if (!TextUtils.isEmpty(iconId) && mIconMap.containsKey(iconId)) {
            mImgVwIcon.setVisibility(View.VISIBLE);
            mImgVwIcon.setBackgroundResource(mIconMap.get(iconId));
        } else {
            mImgVwIcon.setVisibility(View.GONE);
        }

        mTxtVwTitle.setText(JSONUtils.getString(moduleData, "title", ""));

        // show_more defaults to false, so a module without it gets a hidden arrow and a disabled
        // row. Android does not fire the click listener of a disabled view.
        boolean isEnabled = JSONUtils.getBoolean(moduleData, "show_more", false);
        mImgMore.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        setEnabled(isEnabled);
    }
}

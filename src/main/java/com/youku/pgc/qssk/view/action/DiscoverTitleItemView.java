/*
 * Renders a section header with a title and a "more" icon; tapping either opens MoreListActivity
 * with the last bound module JSON. inflater inflates the layout and wires the click handling.
 * updateData unwraps a JSONObject or a CmsResps.FeItem before reading the "title", "show_title"
 * and "show_more" values.
 */
package com.youku.pgc.qssk.view.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.layout.engine.YKLayoutInflater;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;

import org.json.JSONObject;

public class DiscoverTitleItemView extends BaseView {
    private Context mContext;
    private View mRootView;
    protected View titleBlowLine;
    protected ImageView mImgMore;
    protected TextView mTvTitle;
    private JSONObject mModuleData;

    /**
     * Only this constructor calls inflater and initView itself; the other two only call the
     * matching superclass constructor.
     */
    public DiscoverTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater(context);
        initView();
    }

    public DiscoverTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverTitleItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void inflater(Context context) {
        mContext = context;
        mRootView = YKLayoutInflater.from(context).inflate("discover_title_item", this);
        titleBlowLine = findViewById("titleBelowLine");
        mImgMore = (ImageView) findViewById("imgMore");
        mTvTitle = (TextView) findViewById("tvTitle");

        // One listener serves both the icon and the whole header; before the first update it
        // passes a null module.
        OnClickListener jumpListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreListActivity.openActivity(mContext, mModuleData);

            }
        };

        mImgMore.setOnClickListener(jumpListener);
        setOnClickListener(jumpListener);
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        if (obj instanceof JSONObject) {
            updateBaseUIByData((JSONObject) obj);
        } else if (obj instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) obj;
            updateBaseUIByData(item.data);
        }
    }

    private void updateBaseUIByData(JSONObject jsonObject) {
        mModuleData = jsonObject;
        String title = JSONUtils.getString(jsonObject, "title", "");

        boolean isShowMore = JSONUtils.getBoolean(jsonObject, "show_more", false);
        final boolean isShowTitle = JSONUtils.getBoolean(jsonObject, "show_title", false);
        // Both flags default to false, so a payload lacking both keys hides the header and the
        // line beneath it.
        if (!isShowMore && !isShowTitle) {
            setVisibility(View.GONE);
            titleBlowLine.setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            titleBlowLine.setVisibility(View.VISIBLE);
        }

        // The title text is cleared whenever show_title is false. For example, show_more true with
        // show_title false keeps the header visible with an empty title and shows the more icon.
        mTvTitle.setText(TextUtils.isEmpty(title) || !isShowTitle ? "" : title);
        mImgMore.setVisibility(isShowMore ? View.VISIBLE : View.GONE);

    }
}

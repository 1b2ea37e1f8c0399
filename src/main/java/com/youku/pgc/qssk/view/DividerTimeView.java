/*
 * Divider row that shows a yyyy-MM-dd date taken from the timestamp field of a JSONObject, or of a
 * CmsResps.FeItem's data. Any other object type leaves the shown date unchanged. inflater must run
 * before updateData, because it finds tvCreateTime.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;

import org.json.JSONObject;

public class DividerTimeView extends BaseView {
    public DividerTimeView(Context context) {

        super(context);
    }

    public DividerTimeView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public DividerTimeView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflater(Context context) {

        LayoutInflater.from(context).inflate(R.layout.divider_time, this);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
    }

    private TextView tvCreateTime;

    @Override
    public void updateData(Object object) {

        super.updateData(object);
        if (object instanceof JSONObject) {
            updateBaseUIByData((JSONObject) object);
        } else if (object instanceof CmsResps.FeItem) {
            CmsResps.FeItem item = (CmsResps.FeItem) object;
            updateBaseUIByData(item.data);
        }
    }

    private void updateBaseUIByData(JSONObject jsonObject) {

        // A missing timestamp defaults to "". parseLong then throws NumberFormatException, which
        // is caught and the date text is cleared.
        String timestamp = JSONUtils.getString(jsonObject, "timestamp", "");
        try {
            // The setText on the next line replaces whatever updateTime wrote, so the visible date
            // is the timestamp multiplied by 1000 once, e.g. "1700000000" formatted from
            // 1700000000000.
            updateTime(Long.parseLong(timestamp) * 1000);
            tvCreateTime.setText(TimeUtils.getDateStrWithPattern(Long.parseLong(timestamp) * 1000, "yyyy-MM-dd"));
        } catch (NumberFormatException e) {
            tvCreateTime.setText("");
        }
    }

    /**
     * Formats createTime*1000 as yyyy-MM-dd; does nothing if inflater has not yet set
     * tvCreateTime.
     */
    public void updateTime(long createTime) {

        if (tvCreateTime != null) {
            tvCreateTime.setText(TimeUtils.getDateStrWithPattern(createTime * 1000, "yyyy-MM-dd"));
        }
    }
}

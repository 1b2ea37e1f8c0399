/*
 * Shows the details of a system notification that arrives as a serialized response object.
 * openActivity writes the object's JSON text and its class name into the intent. onCreate then
 * reads both back in parseExtras and rebuilds the object. Only UpgradeResps.Latest is recognised:
 * its desc fills the body and a fixed title is set. Any other type, or a missing extra, closes the
 * screen at once.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.upgrade.UpgradeResps;

import org.json.JSONObject;

public class SysNotificationDetailActivity extends BaseActivity {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_OBJ = "extra_obj";

    private TextView mTxtVwDetailInfo;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_notification_detail_activity);
        initView();

        parseExtras();
    }

    /**
     * The class name in EXTRA_TYPE picks how EXTRA_OBJ is decoded, so the pair must be written
     * together, as openActivity does.
     */
    private void parseExtras() {
        String extraType = getIntent().getStringExtra(EXTRA_TYPE);
        String extraObj = getIntent().getStringExtra(EXTRA_OBJ);

        if (extraObj != null && extraType != null) {
            // Compares the exact name written by openActivity, so a subclass of Latest would fall
            // to the finish branch.
            if (extraType.equals(UpgradeResps.Latest.class.getName())) {
                UpgradeResps.Latest latest = new UpgradeResps.Latest();
                latest.parseJSON(JSONUtils.parseJSONObjct(extraObj, new JSONObject()));
                mTxtVwDetailInfo.setText(latest.desc);
                mTvTitle.setText("更新内容");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Must run before parseExtras, which writes into both views.
     */
    private void initView() {
        mTxtVwDetailInfo = (TextView) findViewById(R.id.txtVwDetailInfo);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * Returns without doing anything when the context or object is null, or when the object
     * produces no JSON.
     */
    public static void openActivity(Context ctx, BaseRespObj obj) {
        if (ctx == null || obj == null || obj.toJSON() == null) {
            return;
        }

        Intent intent = new Intent(ctx, SysNotificationDetailActivity.class);
        intent.putExtra(EXTRA_OBJ, obj.toJSON().toString());
        intent.putExtra(EXTRA_TYPE, obj.getClass().getName());
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }


}

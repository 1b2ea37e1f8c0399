/*
 * Shows the about screen: a title, the app name with the current version name, and rows that open
 * the system notification list or the feedback screen or run an update check, plus a back button.
 * The activity itself listens for clicks on all four views and dispatches on the view id in
 * onClick.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.upgrade.UpdateManager;
import com.youku.pgc.utils.DeviceInfo;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgAppIcon;
    private TextView mTtAppName;
    private RelativeLayout mRelativelayoutSys;
    private RelativeLayout mRelativelayoutAdvice;
    private RelativeLayout mRelativelayoutPoint;
    private TextView mTvTitle;
    private ImageView mTvBack;
    private RelativeLayout mLayoutCheckUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutapp);
        initUI();
    }

    /**
     * Looks up views in R.layout.aboutapp, so setContentView must run first, as it does in
     * onCreate. It then fills the texts and attaches the click listener.
     */
    private void initUI() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTtAppName = (TextView) findViewById(R.id.ttAppName);
        mTvBack = (ImageView) findViewById(R.id.left_image);
        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);

        mRelativelayoutSys = (RelativeLayout) findViewById(R.id.layoutSystemNotify);
        mRelativelayoutAdvice = (RelativeLayout) findViewById(R.id.layoutAdvice);
        mLayoutCheckUpdate = (RelativeLayout) findViewById(R.id.layoutCheckUpdate);

        // 标题和版本名字
        mTvTitle.setText(getResources().getString(R.string.about_title));
        // The about_app_name string is formatted with DeviceInfo.versionName as its argument.
        mTtAppName.setText(getString(R.string.about_app_name, DeviceInfo.versionName));

        mRelativelayoutSys.setOnClickListener(this);
        mRelativelayoutAdvice.setOnClickListener(this);
        mLayoutCheckUpdate.setOnClickListener(this);

        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutSystemNotify:
                Intent intent = new Intent();
                intent.setClass(AboutAppActivity.this, SysNotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutAdvice:
                Intent intent1 = new Intent();
                intent1.setClass(AboutAppActivity.this, FeedBackActivity.class);
                startActivity(intent1);
                break;
            case R.id.layoutCheckUpdate:
                // The row is disabled while a check runs and re-enabled in both callbacks, so taps
                // cannot start a second check before the first one reports back.
                mLayoutCheckUpdate.setEnabled(false);
                UpdateManager manager = new UpdateManager(
                        this,
                        new UpdateManager.Callback() {
                            @Override
                            public void onSuccess(boolean hasUpdate) {
                                // A toast appears only when no update exists; when hasUpdate is
                                // true, this callback shows nothing itself.
                                if (!hasUpdate) {
                                    Toast.makeText(
                                            AboutAppActivity.this,
                                            R.string.pgc_update_latest,
                                            Toast.LENGTH_LONG).show();
                                }
                                mLayoutCheckUpdate.setEnabled(true);
                            };

                            @Override
                            public void onFailure() {
                                // A failure always shows the failed toast before the row is
                                // re-enabled.
                                Toast.makeText(
                                        AboutAppActivity.this,
                                        R.string.pgc_update_failed,
                                        Toast.LENGTH_LONG).show();
                                mLayoutCheckUpdate.setEnabled(true);
                            };
                        }, false);
                // The check result arrives later through the Callback above, not as a return
                // value.
                manager.checkUpdate();
                break;
            case R.id.left_image:
                // back() comes from BaseActivity.
                back();
                break;
        }

    }

}

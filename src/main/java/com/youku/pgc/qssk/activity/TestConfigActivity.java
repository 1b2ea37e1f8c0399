/*
 * A settings screen that edits the static fields of Config at runtime and switches to a preset
 * upgrade scope. initConfigData builds one ConfigData row per setting from the current Config
 * values. The Adapter shows each row and copies typed text into that row's edited field. Confirm
 * writes changed rows back through each row's effect(), marks the config as changed, logs the user
 * out and closes the screen. Picking a radio button changes the version through
 * Config.changeVersion, saves it, and rebuilds the rows from the new Config state.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;

public class TestConfigActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    ListView listVwConfig;
    TextView txtVwConfirm;
    TextView tvTitleTitle;
    RadioGroup radioVerson1;

    /**
     * Shared by the adapter, confirm and initConfigData; rebuilding it throws away any edits not
     * yet confirmed.
     */
    List<ConfigData> data = new ArrayList<>();
    Adapter adapter = new Adapter();
    LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testconfig);
        layoutInflater = LayoutInflater.from(this);
        initView();

    }

    /**
     * Serves rows straight from data, so any change to the list must be followed by
     * notifyDataSetChanged.
     */
    public class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ConfigData config = (ConfigData) getItem(position);
            // The TextWatcher is added only when a row is first inflated, and recycled rows keep
            // it. It reads the row's tag when text changes, so it always writes into whichever
            // ConfigData the row shows at that moment.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_testconfig, null);
                final View row = view;
                ((EditText) view.findViewById(R.id.edTxtValue)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Object tag = row.getTag();
                        if (tag instanceof ConfigData) {
                            ((ConfigData) tag).edited = s.toString();
                        }
                    }
                });
            }
            TextView tvName = (TextView) view.findViewById(R.id.txtVwName);
            EditText edTxtValue = (EditText) view.findViewById(R.id.edTxtValue);
            if (config != null) {
                // The tag has to be set before setText below, because setText fires
                // afterTextChanged. If the order were reversed, a recycled row would write the new
                // text into the ConfigData it showed before. As it is, edited receives the
                // displayed text, and confirm skips that row when the text equals value.
                view.setTag(config);
                tvName.setText(config.name);
                // A pending edit takes priority over the stored value, so scrolling a row off
                // screen and back keeps the user's typing.
                edTxtValue.setText(config.edited != null ? config.edited : config.value);
                // Both branches are needed because recycled rows carry over the enabled state of
                // the row they showed before.
                if(!config.canEdit){
                    edTxtValue.setEnabled(false);
                }else{
                    edTxtValue.setEnabled(true);
                }
            }
            return view;
        }
    }

    /**
     * value holds the setting as last applied, and edited holds the user's text, or null if the
     * row was never bound or typed in. Each subclass's effect() copies this.value into one Config
     * field, so value must be updated before effect() runs.
     */
    public abstract class ConfigData {
        public String name = "";
        public String value = "";
        public boolean canEdit = true;
        public String edited;

        public ConfigData(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public ConfigData(String name, String value, boolean canEdit) {
            this.name = name;
            this.value = value;
            this.canEdit = canEdit;
        }

        public abstract void effect();
    }

    void initView() {
        listVwConfig = (ListView) findViewById(R.id.listVwConfig);
        txtVwConfirm = (TextView) findViewById(R.id.txtVwConfirm);
        tvTitleTitle = (TextView) findViewById(R.id.tvTitleTitle);
        tvTitleTitle.setText("config edit");

        radioVerson1= (RadioGroup)findViewById(R.id.radioVerson1);
        initConfigData();
        listVwConfig.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        txtVwConfirm.setOnClickListener(this);
        radioVerson1.setOnCheckedChangeListener(this);
    }

    void initConfigData() {
        // Cleared first so that a rebuild after a version change replaces the rows instead of
        // adding a second copy of them.
        data.clear();
        // A read-only row that shows the version name; its effect does nothing.
        data.add(new ConfigData("当前版本", Config.APP_VERSION.name(),false) {
            @Override
            public void effect() {
            }
        });

        data.add(new ConfigData("APPID", Config.APP_ID) {
            @Override
            public void effect() {
                Config.APP_ID = this.value;
            }
        });

        data.add(new ConfigData("使用云API", Config.USE_SAFE_API ? "true" : "false") {
            @Override
            public void effect() {
                // Only the exact lowercase string "true" turns this on, so an input such as "True"
                // or "yes" sets it to false.
                Config.USE_SAFE_API = this.value.equals("true");
            }
        });

        data.add(new ConfigData("首页页面", Config.PAGE_DISCOVER) {
            @Override
            public void effect() {
                Config.PAGE_DISCOVER = this.value;
            }
        });

        data.add(new ConfigData("客户ID", Config.CUSTOMER_ID) {
            @Override
            public void effect() {
                Config.CUSTOMER_ID = this.value;
            }
        });

        data.add(new ConfigData("云账号", Config.PASSPORT_API_IP) {
            @Override
            public void effect() {
                Config.PASSPORT_API_IP = this.value;
            }
        });

        data.add(new ConfigData("云视频", Config.CLOUD_VIDEO_API_IP) {
            @Override
            public void effect() {
                Config.CLOUD_VIDEO_API_IP = this.value;
            }
        });

        data.add(new ConfigData("云社区", Config.COMMUNITY_API_IP) {
            @Override
            public void effect() {
                Config.COMMUNITY_API_IP = this.value;
            }
        });

        data.add(new ConfigData("云搜索", Config.SEARCH_API_IP) {
            @Override
            public void effect() {
                Config.SEARCH_API_IP = this.value;
            }
        });

        data.add(new ConfigData("云API", Config.CLOUD_API_IP) {
            @Override
            public void effect() {
                Config.CLOUD_API_IP = this.value;
            }
        });

        data.add(new ConfigData("版本升级", Config.UPGRADE_API_IP) {
            @Override
            public void effect() {
                Config.UPGRADE_API_IP = this.value;
            }
        });

        data.add(new ConfigData("小文件下载", Config.FILE_GET_URL) {
            @Override
            public void effect() {
                Config.FILE_GET_URL = this.value;
            }
        });

        data.add(new ConfigData("小文件上传", Config.VIDEO_API_IP) {
            @Override
            public void effect() {
                Config.VIDEO_API_IP = this.value;
            }
        });

        data.add(new ConfigData("REALPUSH_HOST", Config.REALPUSH_HOST) {
            @Override
            public void effect() {
                Config.REALPUSH_HOST = this.value;
            }
        });

        data.add(new ConfigData("REALPUSH_CLIENT_URL", Config.REALPUSH_CLIENT_URL) {
            @Override
            public void effect() {
                Config.REALPUSH_CLIENT_URL = this.value;
            }
        });

        data.add(new ConfigData("REALPUSH_APP", Config.REALPUSH_APP) {
            @Override
            public void effect() {
                Config.REALPUSH_APP = this.value;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtVwConfirm:
                confirm();
                // The order is apply edits, then log out, then close; logging out is part of
                // applying the new settings.
                User.userLogOut();
                finish();
                break;
        }
    }

    public void confirm() {
        for (ConfigData configData : data) {
            String text = configData.edited;
            // A row is skipped when it was never edited or its text equals the current value. For
            // example, if APPID is "a1" and edited is "a1", nothing changes; if edited is "a2",
            // value becomes "a2" and effect() sets Config.APP_ID to "a2".
            if (text == null || configData.value != null && configData.value.equals(text)) {
                continue;
            }
            configData.value = text;
            configData.effect();
        }
        // Set after every confirm, even when no row changed.
        Config.isConfigChanged = true;
    }

    public static void startMe(Activity activity) {
        activity.startActivity(new Intent(activity, TestConfigActivity.class));
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group rather than using the checkedId parameter, and both
        // give the same button here.
        int radioButtonId = group.getCheckedRadioButtonId();
        // Each button id maps to one upgrade scope. An id that matches no case changes no scope,
        // but the save, rebuild and logout below still run.
        switch (radioButtonId) {
            case R.id.RELEASE:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.RELEASE);
                break;
            case R.id.ALPHA:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.ALPHA);
                break;
            case R.id.PREONLINE:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.PREONLINE);
                break;
            case R.id.BETA:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.BETA);
                break;
            case R.id.BETA_WCONG:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.BETA_WCONG);
                break;
            case R.id.BETA_GXY:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.BETA_GXY);
                break;
            case R.id.AlPHA_WCONG:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.AlPHA_WCONG);
                break;
            case R.id.AlPHA_GXY:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.AlPHA_GZY);
                break;
            case R.id.AlPHA_SGR:
                Config.changeVersion(UpgradeDefine.EUpgradeScope.AlPHA_SGR);
                break;
        }
        // Saves the new scope, then reloads the rows from Config so the list shows the addresses
        // of the chosen scope. Any edits not yet confirmed are discarded.
        Config.save2Cache();
        initConfigData();
        adapter.notifyDataSetChanged();
        User.userLogOut();
    }

}

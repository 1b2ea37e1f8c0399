/*
 * Edits either the user's name or the signature, chosen by the "type" extra: 0 for the name and 1
 * for the signature. The starting text comes from the "nameAndSign" extra. An input filter limits
 * typing as the user enters text. Clicking tvTemp trims the text and checks it by type. It then
 * saves it synchronously through UserDatabaseApi, sends a USER_INFO_CHANGE action to
 * CloudDataService, and leaves through back().
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.database.UserDatabaseApi;
import com.youku.pgc.utils.TextFilter;

public class UpdataUserNameAndSignActivity extends BaseActivity {
    private TextView mTitle;
    private EditText mEditInputContext;
    //判断是那个修改
    private int mType;
    private TextView mTvTemp;
    private String mNameAndSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_nameandsign);
        parseExtra();
        initUI();
    }

    private void parseExtra() {
        // A missing or empty extra becomes "" so the equals check on click never sees null.
        mNameAndSign = getIntent().getStringExtra("nameAndSign");
        if (StringUtils.isEmpty(mNameAndSign)) {
            mNameAndSign = "";
        }
        mType = getIntent().getIntExtra("type", 0);
    }

    private void initUI() {
        mTitle = (TextView) findViewById(R.id.tvTitle);

        int filterFlag = 0;
        int firstFlag = 0;
        //更改用户名
        if (mType == 0) {
            filterFlag = 1966081;
            firstFlag = 1179648;
            mTitle.setText("用户名修改");
        } else if (mType == 1) {
            filterFlag = 1;
            mTitle.setText("个性签名修改");
        }
        mEditInputContext = (EditText) findViewById(R.id.edUpdateUserNameAndSign);
        mTvTemp = (TextView) findViewById(R.id.tvTemp);

        mEditInputContext.setText(mNameAndSign);
        mTvTemp.setVisibility(View.VISIBLE);

        // The first TextFilter argument is 32 for the name and 64 otherwise. The flags come from
        // the type branch above, and for the signature the first-character flag stays 0.
        mEditInputContext.setFilters(new InputFilter[]{new TextFilter(mType == 0 ? 32 : 64, filterFlag).setFirstCharFlag(firstFlag)});

        mTvTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before comparing, so text that matches the original apart
                // from edge spaces counts as unchanged and leaves without saving.
                String inputStr = mEditInputContext.getText().toString().trim();
                if (inputStr.equals(mNameAndSign)) {
                    back();
                    return;
                }
                if (mType == 0) {
                    // A name must be 1 to 20 characters after trimming. A signature may be empty
                    // but no longer than 140 characters.
                    if (inputStr.isEmpty()) {
                        Toast.makeText(UpdataUserNameAndSignActivity.this, "昵称不能为空，重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (inputStr.length() > 20) {
                        Toast.makeText(UpdataUserNameAndSignActivity.this, "昵称长度过长，重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A name or signature starting with this prefix also sets the IS_TEST cache
                    // flag before saving.
                    if (inputStr.startsWith("我12345")) {
                        CacheMgr.put(ECacheList.IS_TEST, true);
                    }
                    UserDatabaseApi.setUserNameSync(inputStr);
                } else if (mType == 1) {
                    if (inputStr.length() > 140) {
                        Toast.makeText(UpdataUserNameAndSignActivity.this, "签名长度过长，重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (inputStr.startsWith("我12345")) {
                        CacheMgr.put(ECacheList.IS_TEST, true);
                    }
                    UserDatabaseApi.setUserSignatureSync(inputStr);
                }
                // Runs after either save, so other parts of the app can reload the user info.
                CloudDataService.postServiceAction(new Intent(Broadcast.USER_INFO_CHANGE));
                back();
            }
        });
    }
}

/*
 * Changes the logged-in user's password. The button reads three fields and checks that the new
 * password and its confirmation match and that the new one differs from the old. Only then does it
 * call updateUserPassword. That method sends MD5 hashes of the old and new passwords, together
 * with the user token and a fixed ip value, to the passport update API. On onFinish it sets result
 * code 2 and closes; on onFailed it only shows a message and stays open.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.qssk.user.User;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserPassWordActivity extends BaseActivity {

    private EditText mEtOldPassWord;
    private EditText mEtNewPassWord;
    private EditText mEtSurePassWord;
    private Button mBtnOverPassWord;

    /**
     * Filled by the button click just before updateUserPassword runs, which reads them; calling
     * that method first would hash null strings.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mNewPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_password);
        initUI();
    }

    private void initUI() {

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("修改密码");

        mEtOldPassWord = (EditText) findViewById(R.id.etOldPassWord);
        mEtNewPassWord = (EditText) findViewById(R.id.etNewPassWord);
        mEtSurePassWord = (EditText) findViewById(R.id.etSurePassWord);
        mBtnOverPassWord = (Button) findViewById(R.id.btnOverPassWord);

        mBtnOverPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOldPassword = mEtOldPassWord.getText().toString().trim();
                mNewPassword = mEtNewPassWord.getText().toString().trim();
                mNewPassword2 = mEtSurePassWord.getText().toString().trim();
                // The match check runs first, so a mismatched confirmation is reported even when
                // the new password also equals the old one. No length or emptiness check happens
                // here.
                if (!mNewPassword.equals(mNewPassword2)) {
                    Toast.makeText(UpdateUserPassWordActivity.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_LONG).show();

                } else if (mNewPassword.equals(mOldPassword)) {

                    Toast.makeText(UpdateUserPassWordActivity.this, "新旧密码不能一致", Toast.LENGTH_LONG).show();

                } else {

                    updateUserPassword();
                }
            }
        });
    }

    /**
     * Sends only the hashes of the passwords, never the plain text.
     */
    public void updateUserPassword() {

        String ip = "203.0.113.141";
        String token = User.getUserToken();
        Map<String, String> map = new HashMap<String, String>();
        map.put("old_pwd", MD5Utils.md5(mOldPassword));
        map.put("ip", ip);
        map.put("token", token);
        map.put("new_pwd", MD5Utils.md5(mNewPassword));

        // The listener's callbacks decide the outcome: onFinish is treated as success and onFailed
        // as failure.
        CloudApi.passportSendMap(EApi.PASSPORT_UPDATE_PASSWORD, map, new BaseListener() {

            @Override
            public void onFinish(ErrorCode code) {
                // The superclass handler runs first, then the screen hands code 2 back to its
                // caller before closing.
                super.onFinish(code);
                Toast.makeText(UpdateUserPassWordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                // 返回码 resultCode = 2 表示修改密码成功
                setResult(2);
                finish();

            }

            @Override
            public void onFailed(ErrorCode code) {
                // The screen stays open after a failure, so the user can edit the fields and try
                // again.
                super.onFailed(code);
                Toast.makeText(UpdateUserPassWordActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }

}

/*
 * Second step of changing the bound phone: the user enters a new number, requests a code for it,
 * and submits both to bind it. The previous number comes in as the "mobile" extra and is used in
 * two ways: to reject a new number equal to it, and as the optional current_mobile parameter.
 * Requesting a code runs as a chain: a local equality check, then passportCheckExist, then
 * passportSmsCode only if that succeeds. A shared 60-second TimeCount locks the send button and is
 * cancelled on any failure. Two text watchers keep the send button and Done in step with field
 * lengths and the timer.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseCountDownTimer;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.qssk.user.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人信息>更换绑定手机 之 输入新手机和验证码
 */
public class UpdateUserPhoneOverActivity extends BaseActivity {
    
    private EditText mEditMobile;
    private EditText mEditSmsCode;

    private Button mBtnSendSmsCode;
    private Button mBtnDone;
    /**
     * One timer for the activity, shared by doGetVcode, sendSmsCode and checkSmsCodeBtn; the last
     * reads isAlive so typing cannot re-enable the send button during a countdown.
     */
    private TimeCount mSmsTimer;
    
    // 当前绑定手机号
    private String mOldMobile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_newphone);
        
        mOldMobile   = getIntent().getStringExtra("mobile");
        // A 60-second countdown ticking once per second, the same as on the previous step.
        mSmsTimer = new TimeCount(60 * 1000, 1 * 1000);
        initUI();
        initViewListener();
    }
    
    @Override
    protected void onDestroy() {
        // Cancelled before teardown because the timer's callbacks update mBtnSendSmsCode.
        mSmsTimer.myCancle();
        super.onDestroy();
    }
    
    private void initUI() {
        mEditMobile     = (EditText) findViewById(R.id.editNewPhone);
        mEditSmsCode    = (EditText) findViewById(R.id.editNewSmsCode);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.user_bind_new_phone));
        
        mBtnSendSmsCode = (Button) findViewById(R.id.btnbtGetVcode);
        mBtnDone        = (Button) findViewById(R.id.btnDone);
        
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bindUserPhone();
            }
        });

        // Done stays disabled until checkDoneBtn finds at least 11 characters of mobile and at
        // least 6 of code. It is set after the listener, which would make the button clickable.
        setBtnDoneClickable(false);
    }
    
    /**
     * 直接POST绑定新手机请求
     */
    private void bindUserPhone() {
        // Builds the form sent to PASSPORT_BIND_USERPHONE; field values are read when Done is
        // tapped and are not trimmed.
        Map<String, String> postParams = new HashMap<String, String>();
        
        postParams.put("token",      User.getUserToken());
        postParams.put("ip",         NetWorkUtils.getLocalIpAddress());
        postParams.put("new_mobile", mEditMobile.getText().toString());
        
        // current_mobile is sent only when a previous number was passed in; with a null or empty
        // extra the key is left out.
        if (!TextUtils.isEmpty(mOldMobile)) {
            postParams.put("current_mobile", mOldMobile);
        }
        
        postParams.put("sms_code",   mEditSmsCode.getText().toString());
        
        CloudApi.passportSendMap(EApi.PASSPORT_BIND_USERPHONE, postParams, new BaseListener() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                
                // On success a toast confirms the binding and back() leaves the screen.
                Toast.makeText(UpdateUserPhoneOverActivity.this, getString(R.string.user_bind_sucess), Toast.LENGTH_SHORT).show();
                back();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                super.onFailed(retCode);
                ErrorCode.hint(UpdateUserPhoneOverActivity.this, retCode);
            }

            // Only delegates to the base class, so response handling is the same as the default.
            @Override
            public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                return super.OnRespData(data, header);
            }
        });
        // Called right after the request is handed to passportSendMap, not inside a callback, so
        // the keyboard hides whatever the outcome.
        KeyboardUtils.hideSoftKeyBoard(this);
    }
    
    protected void initViewListener() {
        // Mobile edits affect both buttons: the send button depends on the mobile length and the
        // timer, and Done depends on both field lengths.
        mEditMobile.addTextChangedListener(new TextWatcher() {
        
            int tOldLen = 0;
            int tCurLen = 0;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tCurLen = s.length();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tOldLen = s.length();
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null)
                    return;
                
                checkSmsCodeBtn();
                checkDoneBtn();
            }
        });
        
        // The code field only affects Done, so it uses TextChange, which calls checkDoneBtn alone.
        TextChange pwd_TextChange = new TextChange();
        mEditSmsCode.addTextChangedListener(pwd_TextChange);
        
       
        mBtnSendSmsCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doGetVcode();
            }
        });
        // This comes after setOnClickListener, which makes the button clickable; sending stays
        // disabled until checkSmsCodeBtn sees at least 11 characters.
        setBtnSmsCodeClickable(false);
    }
    
    private void doGetVcode() {
        final String newMobile = mEditMobile.getText().toString();
        
        // Checked here as well as in checkSmsCodeBtn, so a tap with the old number only shows a
        // toast: the timer is not started and the server is not called.
        if (!TextUtils.isEmpty(mOldMobile) && mOldMobile.equals(newMobile)) {
            ToastUtils.show(getString(R.string.bind_new_phone_equal_old));
            return;
        }
        
        // Started before the existence check so the button locks immediately; both failure paths
        // below cancel it.
        mSmsTimer.myStart();
        
        CloudApi.passportCheckExist(newMobile, new BaseListener() {
            
            @Override
            public void onSuccess() {
                // The code is requested only after passportCheckExist succeeds, and always for the
                // number captured at tap time, even if the field has changed since.
                sendSmsCode(newMobile);
            }
            
            @Override
            public void onFailed(ErrorCode retCode) {
                mSmsTimer.myCancle();
                
                // Error code -106 gets its own bind_new_phone_used message; every other code goes
                // through ErrorCode.hint.
                if (retCode.code == -106) {
                    ToastUtils.show(getString(R.string.bind_new_phone_used));
                }
                else {
                    ErrorCode.hint(UpdateUserPhoneOverActivity.this, retCode);
                }
            }
        });
    }
    
    private void sendSmsCode(String newMobile) {
        CloudApi.passportSmsCode(newMobile, new BaseListener() {

            @Override
            public void onSuccess() {
                
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                // Cancelling here lets the user retry a failed send without waiting out the
                // minute.
                mSmsTimer.myCancle();
                ErrorCode.hint(UpdateUserPhoneOverActivity.this, retCode);
            }
        });
    }
    
    /**
     * Same countdown as on the previous step, driving mBtnSendSmsCode: ticks disable it and show
     * the seconds left, and onFinish restores the retry text and enables it.
     */
    class TimeCount extends BaseCountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            mBtnSendSmsCode.setText(getString(R.string.qssk_verify_code_retry_en));
            setBtnSmsCodeClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setBtnSmsCodeClickable(false);

            // Whole seconds by integer division, e.g. 30999 ms shows 30.
            String text = getResources().getString(R.string.qssk_verify_code_retry,
                                                   String.valueOf(millisUntilFinished / 1000));
            mBtnSendSmsCode.setText(text);
        }
    }

    /**
     * Watcher for the SMS code field; only afterTextChanged does any work.
     */
    class TextChange implements TextWatcher {
        
        int tOldLen = 0;
        int tCurLen = 0;
        
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (s == null)
                return;
            
            checkDoneBtn();
        }
    }
    
    private void setBtnSmsCodeClickable(boolean isClickable) {
        mBtnSendSmsCode.setClickable(isClickable);
        final int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable;
        mBtnSendSmsCode.setTextColor(getResources().getColor(colorId));
    }
    
    /**
     * The send button needs at least 11 characters and no running timer; 10 characters or a live
     * countdown each yield false.
     */
    private void checkSmsCodeBtn() {
        boolean bOk = mEditMobile.getText().toString().length() >= 11;
        bOk &= !mSmsTimer.isAlive();
        
        // When an otherwise valid number equals the old one, a toast is shown and the button keeps
        // its current state instead of being updated.
        if (bOk && (!TextUtils.isEmpty(mOldMobile) &&
                    mOldMobile.equals(mEditMobile.getText().toString()))) {
            ToastUtils.show(getString(R.string.bind_new_phone_equal_old));
        }
        else {
            setBtnSmsCodeClickable(bOk);
        }
    }
    
    private void checkDoneBtn() {
        boolean bOk = mEditMobile.getText().toString().length() >= 11;
        // Both thresholds must hold: 11 mobile characters with only 5 code characters keeps Done
        // disabled.
        bOk &= mEditSmsCode.getText().toString().length() >= 6;
        setBtnDoneClickable(bOk);
    }
    
    private void setBtnDoneClickable(boolean isClickable) {
        mBtnDone.setClickable(isClickable);
        // Like Next on the first step, Done shows its state through the background color.
        final int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable;
        mBtnDone.setBackgroundColor(getResources().getColor(colorId));
    }
}

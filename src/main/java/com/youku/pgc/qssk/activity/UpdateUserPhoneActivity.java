/*
 * First step of changing the bound phone: the user proves control of the currently bound number
 * before moving on. The number arrives as the "mobile" Intent extra and is used by both server
 * calls, passportSmsCode to request a code and passportVerifySmsCode to check the typed one. A
 * 60-second TimeCount drives the resend button's countdown label and enabled look. A text watcher
 * enables Next once six or more characters are entered. On successful verification the same number
 * is forwarded to UpdateUserPhoneOverActivity.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseCountDownTimer;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;

/**
 * 修改个人信息>更换绑定手机 之 验证当前手机
 */
public class UpdateUserPhoneActivity extends BaseActivity {
    
    private EditText mEditSmsCode;

    private Button mBtnOldSmsCode;
    private Button mBtnOldNext;
    /**
     * Created once in onCreate and reused for every resend, so each request restarts the same
     * countdown.
     */
    private TimeCount mSmsTimer;
    
    // 当前绑定手机号
    private String mUserMobile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_oldphone);
        
        mUserMobile = getIntent().getStringExtra("mobile");
        // 60 * 1000 ms total with 1 * 1000 ms steps gives a one-minute countdown updated each
        // second.
        mSmsTimer = new TimeCount(60 * 1000, 1 * 1000);
        
        initUI();
        initViewListener();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity is torn down, since the timer's callbacks write
        // to this activity's button.
        mSmsTimer.myCancle();
        super.onDestroy();
    }
    
    private void initUI() {
        mEditSmsCode     = (EditText) findViewById(R.id.editOldSmsCode);
        
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.user_check_old_phone_title));
        
        mBtnOldSmsCode = (Button) findViewById(R.id.btnOldSmsCode);
        mBtnOldNext    = (Button) findViewById(R.id.btnOldNext);
    }
    
    protected void initViewListener() {
        // Only afterTextChanged acts, calling checkNextBtn after every edit so Next follows the
        // current code length.
        mEditSmsCode.addTextChangedListener(new TextWatcher() {
        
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
                checkNextBtn();
        
            }
        });
        
        mBtnOldNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                verifyVcode();
            }
        });
        // This must come after setOnClickListener, which makes the button clickable; Next starts
        // disabled until checkNextBtn sees six characters.
        setBtnNextClickable(false);
        
        mBtnOldSmsCode.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                doGetVcode();
            }
        });
    }

    private void doGetVcode() {
        // The countdown starts before the request is sent, so the resend button locks at once
        // rather than after the server answers.
        mSmsTimer.myStart();
        CloudApi.passportSmsCode(mUserMobile, new BaseListener() {

            @Override
            public void onSuccess() {
                
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                // On failure the countdown is cancelled and the error is shown through
                // ErrorCode.hint, so the user can ask again.
                mSmsTimer.myCancle();
                ErrorCode.hint(UpdateUserPhoneActivity.this, retCode);
            }
        });
    }
    
    private void verifyVcode() {
        // Sends the stored number and the typed code as they are; the length check only gates the
        // button, and nothing is trimmed here.
        CloudApi.passportVerifySmsCode(mUserMobile, mEditSmsCode.getText().toString(), new BaseListener() {
            
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.setClass(UpdateUserPhoneActivity.this, UpdateUserPhoneOverActivity.class);
                // The verified number is passed on under the same "mobile" key this activity reads
                // in onCreate; this activity is not finished, so it stays on the back stack.
                intent.putExtra("mobile", mUserMobile);
                startActivity(intent);
            }
            
            @Override
            public void onFailed(ErrorCode retCode) {
                ErrorCode.hint(UpdateUserPhoneActivity.this, retCode);
            }
        });
    }
    
    /**
     * Countdown for the resend button: each tick keeps it disabled and shows the seconds left, and
     * onFinish restores the retry label and enables it.
     */
    class TimeCount extends BaseCountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            mBtnOldSmsCode.setText(getString(R.string.qssk_verify_code_retry_en));
            setBtnSmsCodeClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setBtnSmsCodeClickable(false);

            // Integer division floors the remaining time, e.g. 59400 ms left shows 59 and 999 ms
            // shows 0.
            String text = getResources().getString(R.string.qssk_verify_code_retry,
                                                   String.valueOf(millisUntilFinished / 1000));
            mBtnOldSmsCode.setText(text);
        }
    }
    
    private void setBtnSmsCodeClickable(boolean isClickable) {
        mBtnOldSmsCode.setClickable(isClickable);
        // reg_btn marks the enabled state and reg_disable the disabled one; here only the text is
        // colored, while setBtnNextClickable colors the background.
        final int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable;
        mBtnOldSmsCode.setTextColor(getResources().getColor(colorId));
    }
    
    private void checkNextBtn() {
        // Six is a minimum, not an exact length: 5 characters keep Next disabled, and the 6th or
        // any later one enables it.
        final boolean isOk  = mEditSmsCode.getText().toString().length() >= 6;
        setBtnNextClickable(isOk);
    }
    
    private void setBtnNextClickable(boolean isClickable) {
        mBtnOldNext.setClickable(isClickable);
        final int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable;
        mBtnOldNext.setBackgroundColor(getResources().getColor(colorId));
    }
}

/*
 * Resets a password from an SMS verification code sent to the phone number passed in the intent.
 * The user enters the code and a new password; the next button is enabled only when both have at
 * least 6 characters. The button then sends the mobile, the code and the MD5 of the password to
 * the retrieve-password API, showing a loading dialog meanwhile. A 60-second Timer shares
 * mLeftSeconds with the retry button, which stays disabled and shows the seconds left until the
 * countdown ends.
 */
package com.youku.pgc.qssk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseCountDownTimer;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.base.PasswordKeyListener;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.utils.TextFilter;

import java.util.HashMap;

public class PasswordResetActivity extends LoginBaseActivity implements View.OnClickListener{
	private static final String TAG = PasswordResetActivity.class
			.getSimpleName();
	
	/**
	 * 验证码
	 */
	private EditText mEdtTxtVerifyCode;
	
	/***
	 * 新密码
	 */
	private EditText mEdtTxtNewPassword;
	
	/**
	 * 下一步按钮
	 */
	private Button mBtnNext;
	
	/**
	 * 重新获取验证码
	 */
	private Button mBtnRetry;
	
	private View mViewReturn;
	
	private TextView mTxtVwTitle;
	
	private TextView mTxtSmsMobile;
	
	/**
	 * 手机号码
	 */
	private String mPhoneNumber;
	
	/**
	 * True when the intent extra "modify" is set. In that mode no countdown starts on entry, the
	 * retry button is enabled at once, and the SMS-sent line is hidden.
	 */
	private boolean modify;
	
	private final Handler mHandler = new Handler();
	
	/**
	 * Despite its name, this holds milliseconds: it is filled from millisUntilFinished and divided
	 * by 1000 only when the label is shown.
	 */
	private long mLeftSeconds = 0;
	
	/**
	 * Created in onCreate with 60000 ms total and 1000 ms ticks. It is started on entry when not
	 * in modify mode, and again by each send of an SMS code.
	 */
	private Timer mTimer;
	
	private LayoutInflater mInflater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_register_auth_activity);
		mPhoneNumber = getIntent().getStringExtra("phone");
		modify = getIntent().getBooleanExtra("modify", false);
        super.onCreate(savedInstanceState);
        // The timer is created before initView, but it is started only after initView. Its onTick
        // calls displayRetryButton, which needs mBtnRetry to be found first.
        mTimer = new Timer(60000L, 1000);
        initView();
        // Outside modify mode the countdown starts at once, matching the text saying a code was
        // sent to mPhoneNumber.
        if(!modify) {
        	mTimer.myStart();
        }
        else {
        	displayRetryButton(true);
        }
    }

	@Override
	protected void onDestroy() {
		// The countdown is stopped so that its callbacks do not keep updating the buttons of a
		// destroyed activity.
		mTimer.myCancle();
		super.onDestroy();
	}
	
	
	public void initView() {
		initViews();
		initListeners();
	}
	
	private void initViews() {
		mInflater = LayoutInflater.from(this);
		mEdtTxtVerifyCode = (EditText) findViewById(R.id.editTxtSmsCode);
		mEdtTxtNewPassword = (EditText) findViewById(R.id.editTxtPassword);
		// Limits the new password field with TextFilter, given 15 and a flag value for every
		// character and for the first character.
		mEdtTxtNewPassword.setFilters(new InputFilter[] { 
			    new TextFilter(15, 917504)  
				.setFirstCharFlag(917504) });
		mBtnNext = (Button) findViewById(R.id.btnDone);
		displayNextBtn(false);
		mViewReturn = findViewById(R.id.llBack);
		mTxtVwTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mTxtSmsMobile = (TextView) findViewById(R.id.txtSmsMobile);
		if(!modify) {
		mTxtVwTitle.setText(R.string.qssk_reset_password_title);
		mTxtSmsMobile.setText(getResources().getString(R.string.user_smscode_sent, mPhoneNumber));
		}
		else {
		mTxtVwTitle.setText(R.string.mySelfTab_password);
		mTxtSmsMobile.setVisibility(View.GONE);
		}
		mBtnRetry = (Button) findViewById(R.id.btnbtGetVcode);
		// This runs before onCreate chooses the retry state, so the button starts disabled. With
		// mLeftSeconds at 0 its label shows 0 until a tick or displayRetryButton(true) replaces
		// it.
		displayRetryButton(false);
		
		mEdtTxtVerifyCode.setFocusable(true);
		mEdtTxtVerifyCode.setFocusableInTouchMode(true);
		mEdtTxtVerifyCode.requestFocus();
		mEdtTxtNewPassword.setFocusable(true);
		mEdtTxtNewPassword.setFocusableInTouchMode(true);
		// The code field takes focus first and the keyboard is asked to stay visible, so typing
		// can begin at once.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void initListeners() {
		mEdtTxtVerifyCode.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mViewReturn.setOnClickListener(this);
		mBtnRetry.setOnClickListener(this);
		mEdtTxtVerifyCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Once the code reaches 6 characters, focus jumps to the password field.
				if(s.length() >= 6) {
					mEdtTxtNewPassword.requestFocus();
				}
				// Example: code "123456" and password "abcde" keep the button disabled; a sixth
				// password character enables it. The password watcher applies the same rule.
				displayNextBtn(s.length() >= 6 && mEdtTxtNewPassword.getText().length() >= 6);
			}
		});
		
		mEdtTxtNewPassword.setKeyListener(new PasswordKeyListener());
		mEdtTxtNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() >= 6 && mEdtTxtVerifyCode.getText().length() >= 6) {
					displayNextBtn(true);
				}
				else {
					displayNextBtn(false);
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;

		case R.id.btnbtGetVcode:
			sendSms();
			// Setting 60000 ms before disabling the button makes the label read 60 at once, before
			// the first tick arrives.
			mLeftSeconds = 60000L;
			displayRetryButton(false);
			break;
			
		case R.id.btnDone:
			resetPassword();
			break;

		default:
			break;
		}
	}
		
	private void displayRetryButton(boolean isCanRetry) {
		Resources resrc = getResources();
		if(isCanRetry) {
			mBtnRetry.setEnabled(true);
			mBtnRetry.setTextColor(resrc.getColor(R.color.reg_btn));
			mBtnRetry.setText(R.string.qssk_verify_code_retry_en);
		}
		else {
			mBtnRetry.setEnabled(false);
			mBtnRetry.setTextColor(resrc.getColor(R.color.reg_disable));
			// Example: with 42000 ms left, the label is formatted with "42".
			mBtnRetry.setText(resrc.getString(R.string.qssk_verify_code_retry, String.valueOf(mLeftSeconds / 1000)));
		}
	}
	
	private void displayNextBtn(boolean isCanNext) {
		Resources resrc = getResources();
		if(isCanNext) {
			mBtnNext.setEnabled(true);
			mBtnNext.setBackgroundColor(resrc.getColor(R.color.reg_btn));
		}
		else {
			mBtnNext.setEnabled(false);
			mBtnNext.setBackgroundColor(resrc.getColor(R.color.reg_disable));
		}
	}
	
	private void hideInputMethods() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(getCurrentFocus()
		.getWindowToken(), 0);         
	}

	private void showInputMethods() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.showSoftInputFromInputMethod(getCurrentFocus()
		.getWindowToken(), 0);         
	}
	
	private void resetPassword() {
		String verifyCode = mEdtTxtVerifyCode.getText().toString();
		String newPassword = mEdtTxtNewPassword.getText().toString();
		
		// Only emptiness is checked here; the 6-character minimum is enforced only through the
		// enabled state of the next button.
		if(TextUtils.isEmpty(verifyCode)) {
			showTips(getResources().getString(R.string.qssk_verify_code_hint));
		}
		else if(TextUtils.isEmpty(newPassword)) {
			showTips(getResources().getString(R.string.qssk_password_hint));
		}
		else {
			hideInputMethods();
			HashMap<String, String> ps = new HashMap<String, String>();
            ps.put("mobile", mPhoneNumber);
            ps.put("sms_code", verifyCode);
            // The password is sent only as its MD5 hash, never as plain text.
            ps.put("new_pwd", MD5Utils.md5(newPassword));
            
            // The dialog is shown before its content view is set; the loading image inside it is
            // cast to AnimationDrawable, which assumes progress_upload_loading is an animation.
            final Dialog dlg = new AlertDialog.Builder(this).create();
    		dlg.show();
    		dlg.getWindow().setContentView(R.layout.password_next_progress);
    		ImageView imgVwLoading = (ImageView) dlg.getWindow().findViewById(R.id.imgVwLoading);
    		imgVwLoading.setImageResource(R.drawable.progress_upload_loading);
    		AnimationDrawable animationDrawable = (AnimationDrawable) imgVwLoading.getDrawable();
    		animationDrawable.start();
            CloudApi.passportSendMap(EApi.PASSPORT_RETRIEVE_PWD, ps, new BaseListener() {
                @Override
                public void onFinish(ErrorCode retCode) {
                	// If the activity is finishing, the callback does nothing: the dialog is not
                	// dismissed and no result is shown.
                	if(!PasswordResetActivity.this.isFinishing()) {
                	dlg.dismiss();
                    if (ErrorCode.isSuccess(retCode)) {
                    	showSucessWindow();
                    } else {
                        ErrorCode.hint(PasswordResetActivity.this, retCode);
                    }
                	}
                }
            });
		}
	}
	
	private void showSucessWindow() {
		final Toast toast = new Toast(PasswordResetActivity.this);//获取当前Activity的Context
		View layout = mInflater.inflate(R.layout.password_reset_sucess, null);
		toast.setView(layout);
		toast.show();
		// The custom toast stays up for 500 ms. It is then cancelled, the finish-all-login-pages
		// broadcast is sent, and this screen closes.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				toast.cancel();
				sendFinishAllLoginPageReceiver2();
				finish();
			}
		}, 500);
	}
	
	private void sendSms() {
        // With no phone number, nothing is sent and the timer does not start.
        if (mPhoneNumber != null) {
            HashMap<String, String> ps = new HashMap<String, String>();
            ps.put("mobile", mPhoneNumber);
            ps.put("check_exist", String.valueOf(1));
            // The countdown starts before the request returns. A failure stops it, so the retry
            // button is not held back for a code that was never sent.
            mTimer.myStart();
            CloudApi.passportSendMap(EApi.PASSPORT_SEND_SMS_CODE, ps, new BaseListener() {
                @Override
                public void onFailed(ErrorCode retCode) {
                    ErrorCode.hint(PasswordResetActivity.this, retCode);
                    mTimer.myCancle();
                }
            });
        }
	}
	
	private void showTips2(String tips) {
		Toast toast = Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Drives the retry countdown. Each tick stores the time left and redraws the disabled retry
	 * label; the end of the countdown enables the button again.
	 */
	public class Timer extends BaseCountDownTimer {
		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mLeftSeconds = millisUntilFinished;
			displayRetryButton(false);
		}

		@Override
		public void onFinish() {
			displayRetryButton(true);
		}
	}
}

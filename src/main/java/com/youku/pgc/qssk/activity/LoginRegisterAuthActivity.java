/*
 * Runs the second registration step for a mobile number that comes in as the "mobile" extra or is
 * restored from saved state; without one, the activity shows a tip and closes. On creation it
 * requests an SMS code at once, and each successful request starts a 60-second countdown that
 * keeps the get-code button disabled until the countdown ends. The Done button unlocks once both
 * the SMS code and the password hold at least 6 characters. Done submits a
 * PassportReqs.RegisterInfo through CloudApi.sendReq behind a spinner, and a successful
 * registration broadcasts the signal that closes the login pages.
 */
package com.youku.pgc.qssk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.utils.KeyboardUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportParser;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.TextFilter;

import java.util.Map;

import org.json.JSONObject;

public class LoginRegisterAuthActivity extends LoginBaseActivity {
	private TextView mTxtSmsMobile;
	private TextView mTxtVwTitle;
	protected View mViewBack;

	private EditText mEditTxtSmsCode;
	private EditText mEditTxtPassword;
	private Button mBtnbtGetVcode;
	private Button mBtnDone;

	private String mMobile = "";

	/**
	 * Created once in initView and reused for every registration attempt.
	 */
	ProgressDialog mProgressDlg;

	/**
	 * Countdown for the resend button: built in onCreate before the first code request so the
	 * success callback can start it, and cancelled in onDestroy.
	 */
	private TimeCount mSmsTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle;
		// Saved state wins over the launching intent, so a recreated activity keeps the number
		// written in onSaveInstanceState.
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}

		mMobile = bundle.getString("mobile");
		if (TextUtils.isEmpty(mMobile)) {
			showTips("no mobile");
			finish();
		} else {
			initView();
			// 60 000 ms in total with 1 000 ms ticks, giving a 60-second lockout that updates once
			// per second; the timer must exist before doGetVcode, whose success callback starts
			// it.
			mSmsTimer = new TimeCount(60000, 1000);
			initViewListener();
			doGetVcode();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		User.refreshUserToken();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mobile", mMobile);
	}

	@Override
	protected void onDestroy() {
		if (mSmsTimer != null) {
			mSmsTimer.cancel();
		}
		super.onDestroy();
	}

	public void initView() {
		setContentView(R.layout.login_register_auth_activity);
		mTxtVwTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mTxtVwTitle.setText(R.string.user_auth);

		mTxtSmsMobile = (TextView) findViewById(R.id.txtSmsMobile);
		mTxtSmsMobile.setText(getResources().getString(
				R.string.user_smscode_sent, mMobile));

		mProgressDlg = new ProgressDialog(LoginRegisterAuthActivity.this);

		mViewBack = findViewById(R.id.llBack);
		mEditTxtSmsCode = (EditText) findViewById(R.id.editTxtSmsCode);
		mEditTxtPassword = (EditText) findViewById(R.id.editTxtPassword);
		// Password input passes through a TextFilter as the user types; the constructor and flag
		// arguments are used as given.
		mEditTxtPassword.setFilters(new InputFilter[]{new TextFilter(15, 917504).setFirstCharFlag(917504)});
		mBtnbtGetVcode = (Button) findViewById(R.id.btnbtGetVcode);
		mBtnDone = (Button) findViewById(R.id.btnDone);
	}

	protected void initViewListener() {
		mEditTxtPassword.addTextChangedListener(new TextChange());
		mEditTxtSmsCode.addTextChangedListener(new TextChange());

		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mBtnbtGetVcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetVcode();
			}
		});
		// Disabled after the listener is attached, because setOnClickListener makes the button
		// clickable; it stays off until the countdown ends or a request fails.
		setBtnGetVcodeClickable(false);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});
		setBtnDoneClickable(false);
	}

	private void doGetVcode() {
		CloudApi.passportSmsCode(mMobile, new BaseListener() {

			@Override
			public void onSuccess() {
				// The timer starts only on success, which keeps the button disabled; onFailed is
				// the path that re-enables it at once.
				mSmsTimer.start();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				ErrorCode.hint(LoginRegisterAuthActivity.this, retCode);
				setBtnGetVcodeClickable(true);
			}
		});
	}

	private void doRegister() {
		User.refreshUserToken();
		mProgressDlg.setMessage("正在注册...");
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.show();
		PassportReqs.RegisterInfo regInfo = new PassportReqs.RegisterInfo();
		regInfo.mobile = mMobile;
		// Values are trimmed at submit, while the length check in checkDoneBtn counts the text as
		// typed.
		regInfo.smsCode = mEditTxtSmsCode.getText().toString().trim();
		regInfo.password = mEditTxtPassword.getText().toString().trim();

		CloudApi.sendReq(regInfo, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JSONObject data,
					Map<String, Object> header) {
				return PassportParser.parseRegister(data, header);
			}

			@Override
			public void onFinish(ErrorCode retCode) {
				// Runs for every outcome: the result is hinted and the spinner dismissed, and then
				// super.onFinish keeps the base listener's own finish handling.
				ErrorCode.hint(LoginRegisterAuthActivity.this, retCode);
				mProgressDlg.dismiss();
				super.onFinish(retCode);
			}

			@Override
			public void onSuccess() {
				// Tells the login pages to close through the base activity's broadcast.
				sendFinishAllLoginPageReceiver();
			}
		});
		KeyboardUtils.hideSoftKeyBoard(this);
	}

	public void back(View view) {
		finish();
	}

	class TextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			checkDoneBtn();
		}
	}

	private void checkDoneBtn() {
		boolean bOk = false;

		// Both fields need more than 5 characters, and the password is checked only once the SMS
		// code passes; for example, a 6-character code with a 5-character password leaves Done
		// off.
		if (mEditTxtSmsCode.getText().toString().length() > 5) {
			bOk = true;
		} else {
			bOk = false;
		}

		if (bOk) {
			if (mEditTxtPassword.getText().toString().length() > 5) {
				bOk = true;
			} else {
				bOk = false;
			}
		}

		setBtnDoneClickable(bOk);
	}

	private void setBtnGetVcodeClickable(boolean isClickable){
		// Unlike the Done button, this button signals its state through text color instead of
		// background.
		mBtnbtGetVcode.setClickable(isClickable);
		int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable ;
		mBtnbtGetVcode.setTextColor(getResources().getColor( colorId));
	}
	private void setBtnDoneClickable(boolean isClickable){
		mBtnDone.setClickable(isClickable);
		int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable ;
		mBtnDone.setBackgroundColor(getResources().getColor( colorId));
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mBtnbtGetVcode.setText(R.string.qssk_verify_code_retry_en);
			setBtnGetVcodeClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			setBtnGetVcodeClickable(false);
			// Seconds left are found by integer division; for example, 45 300 ms shows 45, and the
			// button is disabled again on every tick.
			String text =getResources().getString(R.string.qssk_verify_code_retry, String.valueOf(millisUntilFinished / 1000));
			mBtnbtGetVcode.setText(text);
		}
	}
}

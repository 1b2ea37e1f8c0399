/*
 * Runs the first registration step: the user types a mobile number and ticks the agreement box,
 * and together these enable the Next button. Next strips spaces from the number, rejects anything
 * under 11 characters, and asks the server through CloudApi.passportCheckExist whether the number
 * can proceed. On success a confirmation dialog repeats the number, and confirming forwards it as
 * the "mobile" extra of mComingInetent to LoginRegisterAuthActivity. The Next button's
 * clickability and color are recomputed from the checkbox and the text length after every edit and
 * every checkbox change.
 */
package com.youku.pgc.qssk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.utils.KeyboardUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.qssk.user.User;

public class LoginRegisterActivity extends LoginBaseActivity {
	private TextView mTxtVwTitle;
	protected View mViewBack;
	protected View mViewLogin;
	
	private EditText mEditTxtMobile;
	private Button mBtnNext;
	private CheckBox mChkBoxAgreement;
	private TextView mTvAgreement;

	/**
	 * Digits-only mobile number, cached when the text grows to 11 characters and set again in
	 * doNext; both the confirm dialog text and toNext read it.
	 */
	private String mMobile = "";
	
	/**
	 * True while the confirm dialog is on screen, so a second success callback cannot stack
	 * another dialog; the dialog's dismiss listener clears it.
	 */
	private boolean mIsConfirmWindowShow = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		User.refreshUserToken();
	}

	public void initView() {
		setContentView(R.layout.login_register_activity);
		mTxtVwTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mTxtVwTitle.setText(R.string.user_register);

		mViewBack = findViewById(R.id.llBack);
		mViewLogin = findViewById(R.id.layoutLogin);

		mEditTxtMobile = (EditText) findViewById(R.id.edtTxtPhoneNumber);
		mBtnNext = (Button) findViewById(R.id.btnNext);
		mChkBoxAgreement = (CheckBox) findViewById(R.id.chkBoxAgreement);
		mTvAgreement = (TextView) findViewById(R.id.tvAgreement);
		
	}

	protected void initViewListener() {
		mEditTxtMobile.addTextChangedListener(new TextWatcher() {
			// Text lengths before and after each edit, so afterTextChanged can tell growth (typing
			// or pasting) from deletion.
			int tOldLen = 0, tCurLen = 0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tOldLen = s.length();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tCurLen = s.length();
				checkRegisterBtn();
			}			
			@Override
			public void afterTextChanged(Editable s) {				
				if (s != null) {
					// Only growth that lands exactly on 11 characters caches the number: going
					// from 10 to 11 caches it, but deleting from 12 to 11 does not. The
					// checkRegisterBtn call that follows still decides, so an unticked agreement
					// box turns the button off again.
					if (tCurLen > tOldLen && tCurLen == 11) {
						mMobile = s.toString().replace(" ", "");
						setBtnNextClickable(true);
						checkRegisterBtn();
					} else {
						checkRegisterBtn();
					}
				}
			}
		});
		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mViewLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mComingInetent.setClass(LoginRegisterActivity.this,
						LoginMainActivity.class);
				LoginRegisterActivity.this.startActivity(mComingInetent);
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
		// Must come after setOnClickListener above, because setting a click listener makes the
		// view clickable again.
		setBtnNextClickable(false);
		mTvAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistProtocolActivity.startMe(LoginRegisterActivity.this);
			}
		});
		mChkBoxAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkRegisterBtn();
			}
		});
	}
	private void doNext() {
		mMobile = mEditTxtMobile.getText().toString().replace(" ", "");
		// Length is checked after spaces are removed, so an entry of 7 digits with spaces in it
		// shows the tip even if the box holds 11 or more characters.
		if (TextUtils.isEmpty(mMobile) || mMobile.length() < 11) {
			showTips("请输入正确的手机号");
			return;
		}
		// The dialog appears only when the server reports success; a failure is shown as a hint
		// and the user stays on this screen.
		CloudApi.passportCheckExist(mMobile, new BaseListener() {
			@Override
			public void onSuccess() {
				showConfirmWindow();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				ErrorCode.hint(LoginRegisterActivity.this, retCode);
			}
		});
		KeyboardUtils.hideSoftKeyBoard(this);
	}
	
	private void toNext() {
		// Retargets the shared mComingInetent, so any extras it already carries are passed on
		// together with the mobile number.
		mComingInetent.setClass(LoginRegisterActivity.this,
				LoginRegisterAuthActivity.class);
		mComingInetent.putExtra("mobile", mMobile);
		LoginRegisterActivity.this.startActivity(mComingInetent);
	}

	public void back(View view) {
		this.finish();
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
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			checkRegisterBtn();
		}
	}

	/**
	 * The agreement box gates everything. With it ticked, the raw text needs more than 10
	 * characters, spaces included; for example, "138 0013 8000" (13 characters) enables Next, and
	 * doNext then strips it to 11 digits.
	 */
	private void checkRegisterBtn() {
		boolean bOk = false;

		bOk = mChkBoxAgreement.isChecked();
		if (!bOk) {
			setBtnNextClickable(false);
			return;
		}
		if (mEditTxtMobile.getText().toString().length() > 10) {
			bOk = true;
		} else {
			bOk = false;
		}
		setBtnNextClickable(bOk);
		
	}
	/**
	 * The disabled state is shown only through clickability and a background swap between reg_btn
	 * and reg_disable; the view itself stays enabled.
	 */
	private void setBtnNextClickable(boolean isClickable){
		mBtnNext.setClickable(isClickable);
		int colorId = isClickable ? R.color.reg_btn : R.color.reg_disable ;
		mBtnNext.setBackgroundColor(getResources().getColor(colorId ));
	}
	private void showConfirmWindow(){
		if (mIsConfirmWindowShow || this.isFinishing()){
			return;
		} 

		// The dialog is shown before its window content is set, so the custom layout takes the
		// place of the default alert layout.
		final Dialog dlg =new AlertDialog.Builder(LoginRegisterActivity.this).create();
		dlg.show();
		Window root = dlg.getWindow();
		root.setContentView(R.layout.passport_retrieve_confirm);
		
		mIsConfirmWindowShow =true;
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsConfirmWindowShow = false;
			}
		});
		TextView txtVwConfirmTips = (TextView)root.findViewById(R.id.txtVwConfirmTips);
		// The confirmation text is formatted with the number that doNext cached in mMobile just
		// before the server call.
		String tips = getResources().getString(R.string.qssk_get_verifycode_confirm_tips, mMobile);
		txtVwConfirmTips.setText(tips);
		
		Button btnCancel = (Button)root.findViewById(R.id.btnCancel);
		Button btnOk = (Button)root.findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Dismissing first clears mIsConfirmWindowShow through the dismiss listener, and
				// only then does the flow move to the verification screen.
				dlg.dismiss();
				toNext();
			}
		});
	}
}

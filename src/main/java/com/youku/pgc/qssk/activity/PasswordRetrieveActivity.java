/*
 * Collects a phone number for password recovery, checks it with the server, and after the user
 * confirms, requests an SMS code and opens PasswordResetActivity with that number. While the user
 * types, a TextWatcher strips spaces and caps the entry at MAX_PHONE_NUMBER_LEN characters. The
 * Next button is enabled once eleven characters are present. Next runs checkPhoneNumber, whose
 * passportCheckExist callback either shows an ErrorCode hint or, on failure code -106, opens a
 * confirmation dialog. That dialog's OK button calls sendSms, and a successful send calls
 * openResetPasswordActivity. mPhoneNumber, set in checkPhoneNumber, is the state shared by the
 * dialog text, the SMS request and the intent.
 */
package com.youku.pgc.qssk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;

import java.util.HashMap;

public class PasswordRetrieveActivity extends LoginBaseActivity implements View.OnClickListener{
	
	private static final String TAG = "PasswordRetrieve";
	private static final int MAX_PHONE_NUMBER_LEN = 11;
	private static final int SEGMENT = 32;
	
	private EditText mEdtTxtPhoneNumber;
	private Button mBtnNext;
	private View mViewReturn;
	private String mPhoneNumber;
	private TextView mTxtVwTitle;
	private boolean mIsConfirmWindowShow = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view tree already exists when the base
		// class's onCreate runs.
		setContentView(R.layout.password_retrieve_activity);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	public void initView() {
		initViews();
		initListeners();
	}
	
	private void initViews() {
		mEdtTxtPhoneNumber = (EditText)findViewById(R.id.edtTxtPhoneNumber);
		mBtnNext = (Button)findViewById(R.id.btnNext);
		mViewReturn = findViewById(R.id.llBack);
		mTxtVwTitle = (TextView)findViewById(R.id.tvTitleTitle);
		mTxtVwTitle.setText(R.string.qssk_get_verifycode_title);
		mEdtTxtPhoneNumber.setFocusable(true);
		mEdtTxtPhoneNumber.setFocusableInTouchMode(true);
		mEdtTxtPhoneNumber.requestFocus();
		// Focus goes to the phone field and the soft keyboard is kept open, so the user can type
		// right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Next starts grey and unclickable and is only enabled by afterTextChanged once the field
		// holds eleven characters.
		setBtnNextClickable(false);
	}
	
	private void initListeners() {
		mEdtTxtPhoneNumber.setOnClickListener(this);
		mEdtTxtPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The field is rebuilt from its current text on every change, and the caret is
				// moved to match.
				String phoneStrOld = s.toString();
				String phoneStrNew = "";
				int end = start+count;
				int spaceAdd=0;
				int spaceDel=0;
				
				// Each non-space character is copied and each space is dropped. Copying stops at
				// MAX_PHONE_NUMBER_LEN characters, so "138 0013 80001 9" becomes "13800138000".
				for (int i=0;i<phoneStrOld.length()&&phoneStrNew.length()<MAX_PHONE_NUMBER_LEN;i++){
					if (phoneStrOld.charAt(i) != ' '){
						if((phoneStrNew.length() == 3)||(phoneStrNew.length() == 8)){
							phoneStrNew = ""+phoneStrNew;
							if(i < end){
								spaceAdd++;
							}
						}
						phoneStrNew = phoneStrNew+phoneStrOld.charAt(i);
					}
					else if(i < end){
							// Spaces inside the edited range are counted so the caret can be
							// pulled back by that many positions.
							spaceDel++;
						}
				}
				
				// The field is only rewritten when the cleaned text differs from it, which avoids
				// rewriting on every keystroke.
				if (!phoneStrNew.equals(phoneStrOld)){
					// The watcher is removed around setText because setText fires onTextChanged
					// again and would re-enter this method.
					mEdtTxtPhoneNumber.removeTextChangedListener(this);
					mEdtTxtPhoneNumber.setText(phoneStrNew);
					mEdtTxtPhoneNumber.addTextChangedListener(this);
					
					// Example of the caret maths: typing a space after "138" gives start 3, count
					// 1, before 0 and spaceDel 1. The text is rewritten to "138" and the caret
					// goes to 4-1 = 3, the end of the text.
					if(before>0){
					    //删除的新位置
						mEdtTxtPhoneNumber.setSelection(Math.min(start+count-spaceDel, phoneStrNew.length()));
					}
					else{
					    //添加的新位置
						mEdtTxtPhoneNumber.setSelection(Math.min((start+count)-spaceDel, phoneStrNew.length()));
					}
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A length of eleven or more means a full number, because onTextChanged leaves no
				// spaces and at most eleven characters. In that case the keyboard is hidden and
				// Next is enabled; any shorter text disables Next.
				if(s.length() >= 11){
					hideInputMethods();
					mEdtTxtPhoneNumber.clearFocus();
					setBtnNextClickable(true);
				}
				else{
					setBtnNextClickable(false);
				}
				
			}
			
		});
		mBtnNext.setOnClickListener(this);
		mViewReturn.setOnClickListener(this);
	}
	
	/**
	 * Clickability and background colour always change together, so the colour shows whether Next
	 * will respond.
	 */
	private void setBtnNextClickable(boolean isClickable){
		mBtnNext.setClickable(isClickable);
		int i = isClickable?R.color.reg_btn:R.color.reg_disable;
		mBtnNext.setBackgroundColor(getResources().getColor(i));
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG,"onClick");
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.btnNext:
			checkPhoneNumber();
			break;
		default:
			break;
		}
	}
	
	private void hideInputMethods(){
		 // hideSoftInputFromWindow needs a window token, and there is none to take when no view
		 // has focus.
		 if (getCurrentFocus() != null) {
		      InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      methodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
	}
	
	/**
	 * Returns the field text with every space removed, e.g. "138 0013" gives "1380013".
	 */
	private String getPhoneNumber(){
		
		String phoneStrOld=mEdtTxtPhoneNumber.getText().toString();
		String phoneStrNew="";
		
		for (int i=0;i<phoneStrOld.length();i++){
			if (' '==phoneStrOld.charAt(i))
				continue;
			phoneStrNew+=phoneStrOld.charAt(i);
		}
		
		return phoneStrNew;
	}
	
	private void checkPhoneNumber(){
		mPhoneNumber = getPhoneNumber();
		
		// TextUtils.isDigitsOnly returns true for an empty string, so emptiness is checked first.
		// Both cases show the same hint.
		if(TextUtils.isEmpty(mPhoneNumber)){
			showTips(R.string.qssk_get_verifycode_phone_hint);
		}
		else if(!isMobileNum(mPhoneNumber)){
			showTips(R.string.qssk_get_verifycode_phone_hint);
		}
		else{
			hideInputMethods();
			// The keyboard is hidden before the asynchronous passportCheckExist request. The
			// outcome arrives in onSuccess or onFailed.
			CloudApi.passportCheckExist(mPhoneNumber,new BaseListener(){
				
				@Override
				public void onSuccess() {
					// A success reply does not lead on to the SMS step; it is reported as a hint
					// built from ErrorCode -107.
					ErrorCode.hint(PasswordRetrieveActivity.this, new ErrorCode(-107, ""));
				}
				
				@Override
				public void onFailed(ErrorCode retCode) {
					
					// Only failure code -106 continues to the confirmation dialog. Every other
					// code is shown as a hint.
					if(retCode.code == -106){
						showConfirmWindow();
					}
					else{
						ErrorCode.hint(PasswordRetrieveActivity.this, retCode);
					}
				}
			});
		}
	}
	
	private void sendSms(){
		// mPhoneNumber is set only by checkPhoneNumber, so sendSms does nothing unless the check
		// ran first.
		if(null != mPhoneNumber){
			HashMap<String,String> ps = new HashMap<String, String>();
			ps.put("mobile", mPhoneNumber);
			// The SMS request carries the number and check_exist set to "1".
			ps.put("check_exist", String.valueOf(1));
			final AlertDialog dlg = new AlertDialog.Builder(PasswordRetrieveActivity.this).create();
			dlg.show();
			
			// The loading layout replaces the window content after show(), and its frame animation
			// is started by hand.
			dlg.getWindow().setContentView(R.layout.password_next_progress);
			ImageView imgVwLoading = (ImageView)dlg.getWindow().findViewById(R.id.imgVwLoading);
			imgVwLoading.setImageResource(R.drawable.progress_upload_loading);
			AnimationDrawable animationDrawable = (AnimationDrawable)imgVwLoading.getDrawable();
			animationDrawable.start();
			
			BaseListener l = new BaseListener(){
					
					@Override
					public void onFinish(ErrorCode retCode) {
						
						// The loading dialog closes on every outcome. Only a successful code moves
						// on to the reset screen.
						dlg.dismiss();
						
						if(ErrorCode.isSuccess(retCode)){
							openResetPasswordActivity();
						}
					}
				};
			
			CloudApi.passportSendMap(EApi.PASSPORT_SEND_SMS_CODE, ps, l);
			
		}
	}
	
    /**
     * Accepts any string made only of digits, including an empty one. Length is not checked here.
     */
    public boolean isMobileNum(String mobiles) {
        return TextUtils.isDigitsOnly(mobiles);
    }
    
    private void showConfirmWindow(){
    	
    	// The flag stops a second confirmation dialog from opening while one is on screen, for
    	// example after repeated Next taps.
    	if(!mIsConfirmWindowShow){
    		final AlertDialog dlg = new AlertDialog.Builder(PasswordRetrieveActivity.this).create();
	    	dlg.show();
	    	Window root = dlg.getWindow();

	    	root.setContentView(R.layout.passport_retrieve_confirm);
	    	
	    	mIsConfirmWindowShow = true;
	    	// The flag is cleared on any dismissal, so both Cancel and OK make the dialog
	    	// available again.
	    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					mIsConfirmWindowShow = false;
				}
	    		
	    	});
	 	    
	    	TextView txtVwConfirmTips= (TextView)root.findViewById(R.id.txtVwConfirmTips);
	    	// The confirmation text is a formatted resource with the stored phone number inserted.
	    	String tips = getResources().getString(R.string.qssk_get_verifycode_confirm_tips,mPhoneNumber);
	    	txtVwConfirmTips.setText(tips);
	    	
	    	Button btnCancel = (Button)root.findViewById(R.id.btnCancel);
	    	Button btnOk = (Button)root.findViewById(R.id.btnOk);
	 	    
	    	btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
	 	    	
	 	    });
	 	    
	 	   btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// The dialog is dismissed before sendSms, so the loading dialog that sendSms
					// opens replaces it.
					sendSms();
				}
	 	    	
	 	    });
    	}
    }
    
    private void openResetPasswordActivity(){
    	// The new screen receives the number as the "phone" extra; an empty number shows the hint
    	// instead of navigating.
    	if(TextUtils.isEmpty(mPhoneNumber)){
    		showTips(R.string.qssk_get_verifycode_phone_hint);
    	}
    	else{
	    	Intent i = new Intent(PasswordRetrieveActivity.this, PasswordResetActivity.class);
	    	i.putExtra("phone", mPhoneNumber);
	    	startActivity(i);
    	}
    }
    
    private void showTips2(String tips){
    	Toast toast = Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }

}

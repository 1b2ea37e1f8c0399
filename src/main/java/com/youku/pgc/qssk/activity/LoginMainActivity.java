/*
 * Phone-and-password login screen that also offers password retrieval, registration, Youku login
 * and WeChat login. The login button stays disabled until the text watchers find at least 11
 * characters of phone number and 6 of password. A click then validates the input again, checks the
 * network and sends a passport request, keeping a progress dialog up until the request finishes.
 * onCreate registers the activity on the EventBus and onDestroy unregisters it. While registered,
 * a USER_LOGIN intent event closes the screen through back().
 */
package com.youku.pgc.qssk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportParser;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.database.UserDatabaseHelper;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.TextFilter;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class LoginMainActivity extends LoginBaseActivity
{

	protected ImageButton mImgBtnLoginYktd;

	protected ImageButton mImgBtnLoginWechat;

	protected TextView mTxtVmRetrievePwd;

	protected TextView mTxtVmLoginThird;

	protected EditText mEditTxtLoginName, mEditTxtLoginPwd;

	protected Button mBtnLogin;

	protected TextView mTxtTitle;

	protected ProgressDialog mProgressDlgLogin;

	private String mMobile;

	protected TextView mtxtRegisterNow;

	/** 标题底部返回按钮 **/
	protected View mViewBack;
	private final static int MESSAGE_FINISH = 0x01;

	/**
	 * Finishes the screen through back() when it receives a MESSAGE_FINISH message.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_FINISH:
				back();
				break;
			}
		}
	};

	/**
	 * 注册操作事件
	 */
	View.OnClickListener mClicklistener = ((new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			boolean toFinish = false;
			switch (v.getId())
			{
			case R.id.txtVmRetrievePwd:
				// For retrieval and Youku login this screen stays open. For Youku login the
				// progress dialog shown here is dismissed again in onResume when the user returns.
				intent = new Intent().setClass(LoginMainActivity.this, PasswordRetrieveActivity.class);
				break;
			case R.id.imgBtnLoginWechat:
				intent = new Intent(WXEntryActivity.ACTION_WX_LOGIN);
				intent.setClass(LoginMainActivity.this, WXEntryActivity.class);
				mProgressDlgLogin.show();
				// WeChat login hands control to WXEntryActivity and finishes this screen right
				// after the start succeeds. If startActivity throws, the exception is only printed
				// and the screen stays.
				toFinish = true;
				break;
			case R.id.imgBtnLoginYktd:
				intent = new Intent().setClass(LoginMainActivity.this, LoginYoukuActivity.class);
				mProgressDlgLogin.show();
				break;
			}
			if (intent != null)
			{
				try
				{
					startActivity(intent);
					if (toFinish)
					{
						LoginMainActivity.this.finish();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}));

	/** 界面基本信息,UI设置 **/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		initProgressBar();
		initViewListener();
		setBottomViewVisible();
		registerReceiver();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the user token whenever none is held, and clears any progress dialog left up
		// by a third-party login attempt.
		if (!User.isHasUserToken())
		{
			User.refreshUserToken();
		}
		mProgressDlgLogin.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		mProgressDlgLogin.dismiss();
		unRegisterReceiver();
		super.onDestroy();
	}

	public void initView()
	{
		setContentView(R.layout.login_main_activity);
		mTxtTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mTxtTitle.setText(R.string.user_login);
		mViewBack = (View) findViewById(R.id.llBack);
		mtxtRegisterNow = (TextView) findViewById(R.id.txtRegisterNow);
		mEditTxtLoginName = (EditText) findViewById(R.id.editTxtPhone);
		mEditTxtLoginPwd = (EditText) findViewById(R.id.editTxtPassword);
		// Limits what can be typed into the password field through a TextFilter built with these
		// length and flag arguments.
		mEditTxtLoginPwd.setFilters(new InputFilter[] { new TextFilter(15, 917504).setFirstCharFlag(917504) });

		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mTxtVmRetrievePwd = (TextView) findViewById(R.id.txtVmRetrievePwd);
		mTxtVmLoginThird = (TextView) findViewById(R.id.txtVmLoginThird);
		mImgBtnLoginYktd = (ImageButton) findViewById(R.id.imgBtnLoginYktd);
		mImgBtnLoginWechat = (ImageButton) findViewById(R.id.imgBtnLoginWechat);
	}

	/**
	 * 设置各个按钮事件及响应
	 */
	protected void initViewListener()
	{
		mBtnLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/** 登陆按钮事件 ，验证传唤数据，网络检查，登陆操作 **/
				/** 号码数据判断 **/
				mMobile = mEditTxtLoginName.getText().toString();
				// The phone field must be exactly 11 characters and must not equal the hint text.
				// Spaces count toward that length here, but they are stripped from the number that
				// is sent.
				if (StringUtils.isEmpty(mMobile) || mMobile.length() != 11 || mMobile.equals(getString(R.string.user_login_name)))
				{
					showTips(getString(R.string.login_phone_empty));
					mEditTxtLoginName.requestFocus();
					return;
				}
				// 密码不为空
				if (mEditTxtLoginPwd.getText().toString().equals("") || mEditTxtLoginPwd.getText().toString().equals(getString(R.string.user_pwd)))
				{
					showTips(getString(R.string.login_pwd_empty));
					mEditTxtLoginPwd.requestFocus();
					return;
				}
				// 判断用户的网络状态
				if (!NetWorkUtils.hasInternet(LoginMainActivity.this))
				{
					showTips(getString(R.string.none_network));
					return;
				}
				mProgressDlgLogin.show();
				PassportReqs.LoginInfo loginInfo = new PassportReqs.LoginInfo();
				loginInfo.mobile = mEditTxtLoginName.getText().toString().replace(" ", "");
				loginInfo.password = mEditTxtLoginPwd.getText().toString().trim();
				CloudApi.sendReq(loginInfo, new BaseListener()
				{

					@Override
					public ErrorCode OnRespData(JSONObject jsonObj, Map<String, Object> extra)
					{
						// The passport parser turns the response JSON into the ErrorCode that the
						// listener's later callbacks receive.
						return PassportParser.parseLogin(jsonObj, extra);
					}

					@Override
					public void onFinish(ErrorCode errcode)
					{
						// Dismisses the dialog and shows the hint for the error code in every
						// outcome before the base listener continues.
						mProgressDlgLogin.dismiss();
						ErrorCode.hint(LoginMainActivity.this, errcode);
						super.onFinish(errcode);
					}

					@Override
					public void onSuccess()
					{
						// 如果成功,所有页面跳转
						UserDatabaseHelper.destory();
						sendFinishAllLoginPageReceiver();
					}

				});
				// Hides the keyboard right after the request is queued, without waiting for the
				// response.
				KeyboardUtils.hideSoftKeyBoard(LoginMainActivity.this);
			}
		});
		mTxtVmRetrievePwd.setOnClickListener(mClicklistener);
		mImgBtnLoginYktd.setOnClickListener(mClicklistener);
		mImgBtnLoginWechat.setOnClickListener(mClicklistener);
		mViewBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				back();
			}
		});
		mtxtRegisterNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Registration reuses the inherited mComingInetent, retargeting it to
				// LoginRegisterActivity before starting it.
				mComingInetent.setClass(LoginMainActivity.this, LoginRegisterActivity.class);
				startActivity(mComingInetent);
			}
		});
		mEditTxtLoginPwd.addTextChangedListener(new TextChange());
		mEditTxtLoginName.addTextChangedListener(new TextChange());
		// Starts disabled. From here on, checkLoginBtn runs on every edit of either field.
		setBtnLoginClickable(false);
	}

	/**
	 * 控制最底部按钮显隐
	 */
	protected void setBottomViewVisible()
	{
		mViewBack.setVisibility(View.VISIBLE);
		mtxtRegisterNow.setVisibility(View.VISIBLE);
		mImgBtnLoginYktd.setVisibility(View.VISIBLE);
		mImgBtnLoginWechat.setVisibility(View.VISIBLE);
	}

	/** 初始化，创建进度条对话框 **/
	private void initProgressBar()
	{
		mProgressDlgLogin = ViewUtils.getHoloProgressDialog(this);
		mProgressDlgLogin.setMessage(getString(R.string.login_isloading));
		mProgressDlgLogin.setCancelable(true);
	}

	private void checkLoginBtn()
	{
		// Lengths above 10 and above 5 mean at least 11 phone characters and 6 password
		// characters. The password is checked only once the phone length passes.
		boolean bOk = mEditTxtLoginName.getText().toString().length() > 10 ? true : false;
		if (bOk)
			bOk = mEditTxtLoginPwd.getText().toString().length() > 5 ? true : false;
		setBtnLoginClickable(bOk);
	}

	private void setBtnLoginClickable(boolean isClickable)
	{
		// setClickable alone leaves the button looking enabled, so the background colour is
		// switched as well to show the state.
		mBtnLogin.setClickable(isClickable);
		int colorRes = isClickable ? R.color.reg_btn : R.color.reg_disable;
		mBtnLogin.setBackgroundColor(getResources().getColor(colorRes));
	}

	private void registerReceiver()
	{
		EventBus.getDefault().register(this);
	}

	private void unRegisterReceiver()
	{
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(Intent intent)
	{
		String action = intent.getAction();
		// getAction is called on every Intent posted to the bus, and only USER_LOGIN closes the
		// screen.
		if (action.equals(Broadcast.USER_LOGIN))
		{
			mProgressDlgLogin.dismiss();
			back();
		}
	}

	class TextChange implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable editable)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count)
		{
			// Both fields share this watcher type, so an edit in either one re-evaluates the
			// button state.
			checkLoginBtn();
		}

	}

}

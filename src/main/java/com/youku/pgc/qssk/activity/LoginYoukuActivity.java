/*
 * Signs the user in through an OAuth authorization page shown in a WebView. Before the page loads,
 * cookies and cache are cleared, and onStart then loads the authorize URL built by getAuthURL.
 * Every navigation is routed through processRedirectURL, which loads pages as normal until one on
 * the redirect URI's scheme and host carries a "code" query parameter. That code is sent to the
 * server as a PassportReqs.ThirdLoginInfo of type 1; a successful login broadcasts the
 * close-login-pages signal and finishes. onDestroy clears cookies and stored credentials again and
 * destroys the WebView.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportParser;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.constant.Config;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class LoginYoukuActivity extends LoginBaseActivity {
	static final String TAG ="LoginYoukuActivity";
	/**
	 * Only its scheme and host matter when isRedirectURI matches navigations against it.
	 */
	private static final String REDIRECT_URI = "http://www.youku.com";

	protected TextView mTxtVw;
	protected WebView mWebVw;
	private ProgressBar mPgrsBarLoading;

	protected RelativeLayout mRLContainer;
	/**
	 * Rebuilt for each authorization code that processRedirectURL intercepts.
	 */
	protected PassportReqs.ThirdLoginInfo mPpThirdInfo;

	public void initView() {
		setContentView(R.layout.login_thirdparty_activity);
		mTxtVw = (TextView) findViewById(R.id.tv_title);
		mRLContainer = (RelativeLayout) findViewById(R.id.viewContainer);
		mPgrsBarLoading = (ProgressBar) findViewById(R.id.pgrsBarLoading);
		mWebVw = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		// Without a network, the activity closes before the WebView client or its settings are set
		// up.
		if (!NetWorkUtils.hasInternet(this)){
			showTips(R.string.none_network);
			finish();
			return;
		}
		
		initViewListener();

		mTxtVw.setText(R.string.user_login_use_youkutudou);
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Wiping cookies before the first load means the authorization page starts without any
		// earlier session.
		if (CookieManager.getInstance().hasCookies()) {
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeExpiredCookie();
		}
		mWebVw.clearCache(true);
		mWebVw.clearHistory();
		
		mWebVw.getSettings().setJavaScriptEnabled(true);
		mWebVw.getSettings().setBuiltInZoomControls(true);
		mWebVw.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loaded in onStart, so the page is requested again each time the activity comes back to
		// the foreground.
		String url = getAuthURL();
		Log.e(TAG,String.format("%s",url));

		mWebVw.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearWebviewCookie();

		hideLoadingProgress();
		// The WebView is detached from its container before destroy is called on it.
		mRLContainer.removeView(mWebVw);
		if (mWebVw != null){
			mWebVw.removeAllViews();
			mWebVw.destroy();
		}
	}

	protected void initViewListener() {
		mWebVw.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				processRedirectURL(view,url);
				// Returning true means the WebView never navigates on its own; processRedirectURL
				// loads each non-redirect URL itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				ErrorCode.hint(LoginYoukuActivity.this, new ErrorCode(errorCode, description));
			}
		});
	}

	protected String getAuthURL() {
		// The last parameter carries buildTransaction("youku"), which is that prefix followed by
		// the current time in milliseconds.
		String url_dest = String.format("%s?client_id=%s&response_type=code&redirect_uri=%s&sate=%s", 
				"https://openapi.youku.com/v2/"+ "oauth2/authorize",
				Config.YOUKU_CLIENT_ID , REDIRECT_URI,buildTransaction("youku"));
		return url_dest;
	}

	protected void processRedirectURL(WebView view,String url) {
		String code = null;
		String key = "code";
		try {
			URI uri = URI.create(url);
			if (isRedirectURI(uri)) {
				List<NameValuePair> params = URLEncodedUtils.parse(uri,
						"UTF-8");

				// If "code" appears more than once, the last value wins; all other parameters are
				// ignored.
				for (NameValuePair p : params) {
					if (p.getName().equals(key)) {
						code = p.getValue();
					}
				}
			}
			// No code means an ordinary page, or a redirect without one, so the URL is loaded in
			// the WebView as usual.
			if (TextUtils.isEmpty(code)) {
				view.loadUrl((url));
			} else {
				mPpThirdInfo = new PassportReqs.ThirdLoginInfo();
				mPpThirdInfo.type = 1;
				mPpThirdInfo.code = code;

				CloudApi.sendReq(mPpThirdInfo, new BaseListener() {

					@Override
					public ErrorCode OnRespData(JSONObject data,
							Map<String, Object> header) {
						return PassportParser.parseLoginByThird(data, header);
					}

					@Override
					public void onFinish(ErrorCode retCode) {
						ErrorCode.hint(LoginYoukuActivity.this, retCode);
						hideLoadingProgress();

						// On failure the hint is shown and the page stays open; only success
						// closes this screen.
						if (ErrorCode.isSuccess(retCode)) {
							sendFinishAllLoginPageReceiver();
							finish();
						}
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If URI parsing throws before a code is found, the URL is still loaded so browsing
			// carries on.
			if (TextUtils.isEmpty(code)) {
				view.loadUrl(url);
			}
		}
	}

	private boolean isRedirectURI(URI uri) {
		URI redirect = URI.create(REDIRECT_URI);
		// Matches scheme and host case-insensitively and ignores path and query; a URI with no
		// scheme or host gives false, because equalsIgnoreCase(null) returns false.
		return redirect.getScheme().equalsIgnoreCase(uri.getScheme())
				&& redirect.getHost().equalsIgnoreCase(uri.getHost());
	}

	private void clearWebviewCookie() {

		if (mWebVw != null) {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			if (CookieManager.getInstance().hasCookies()) {
				CookieManager.getInstance().removeSessionCookie();
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().removeExpiredCookie();
			}
			clearWebViewCache();
		}
	}

	private void clearWebViewCache() {
		if (mWebVw != null) {
			try {
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().removeExpiredCookie();
				CookieManager.getInstance().removeSessionCookie();
				// Also drops saved form and HTTP-auth credentials, not just cookies.
				WebViewDatabase.getInstance(this).clearUsernamePassword();
				WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
				mWebVw.clearSslPreferences();
				mWebVw.clearView();
				mWebVw.clearFormData();
				mWebVw.clearHistory();
				mWebVw.clearCache(true);
				mWebVw.clearMatches();
				mWebVw.freeMemory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showLoadingProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mPgrsBarLoading != null) {
					mPgrsBarLoading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void hideLoadingProgress() {
		// Posted to the UI thread so that server callbacks can call it; INVISIBLE keeps the bar's
		// layout space.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mPgrsBarLoading != null) {
					mPgrsBarLoading.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	private String buildTransaction(final String type) {
        // A null type yields the millisecond time alone; for example, type "x" at time 1234 gives
        // "x1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}

/*
 * Shows a web page from the URL extra in a WebView, with a loading bar, an error panel and a share
 * menu. mWebUrl holds the page currently shown; loadUrl, followed links and the back key update
 * it, and the menu actions in setListener all read it. Before a load, getWebViewUrl adds two query
 * parameters for URLs that begin with one fixed prefix, and the back key strips that suffix again.
 * WebViewClient and WebChromeClient callbacks switch the progress bar, the error panel and the
 * title between them. onCreate must parse extras and set listeners before loadUrl so the first
 * page gets the URL and its callbacks.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.domain.ShareInfo;
import com.youku.pgc.qssk.window.WebViewPopupWindow;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
	public static final String URL = "url";
    private WebView mWebview;
    private ProgressBar mProgressbar;
    private View mLayoutError;
    private String mWebUrl;
    /**
     * Only assigned in parseExtras; mWebUrl starts with the same value but then tracks navigation.
     */
    private String mRawWebUrl; //没有添加额外参数的Url
    private TextView mTvTitle;
    private View mVWMenu;

    private WebViewPopupWindow mWebViewPopupWindow;

    /**
     * Set from onReceivedTitle; stays null until the page reports a title, which keeps the menu
     * closed until then.
     */
    private String mWebTitle;
    /**
     * Created on the main thread, so the delayed progress-bar hide runs there too.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        parseExtras();
        initView();
        setListener();
        loadUrl();
    }
    
    /**
     * Stores the URL first so menu actions see it, then loads it with the extra parameters added
     * where they apply.
     */
    private void loadUrl(){
    	if (mWebview != null) {
    		saveWebViewUrl(mWebUrl);
            mWebview.loadUrl(getWebViewUrl());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only intercepts Back while the WebView has history; otherwise the default handling runs
        // and the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview != null && mWebview.canGoBack()) {
            WebBackForwardList list = mWebview.copyBackForwardList();
            // Entry at current index minus one is the page goBack will show.
            String backUrl = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
            String extra = "userpub=1&qsskapp=1";
            if (backUrl != null && backUrl.endsWith(extra)) {
                // Removes the suffix and the one separator before it: "a?x=1&userpub=1&qsskapp=1"
                // becomes "a?x=1", so the saved URL matches the unparameterized form.
                backUrl = backUrl.substring(0, backUrl.length() - extra.length() - 1);
            }
            if (backUrl != null) {
                saveWebViewUrl(backUrl);
            }
            mWebview.goBack();
            // Returning true consumes the key so the activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void initView() {
        mWebview = (WebView) findViewById(R.id.webview);
        mVWMenu = findViewById(R.id.vWMenu);
        mTvTitle = (TextView) findViewById(R.id.tvTitleTitle);
        mProgressbar = (ProgressBar) findViewById(R.id.progLoading);
        mLayoutError = findViewById(R.id.layoutError);
        // Error panel starts hidden; onReceivedError is what shows it.
        mLayoutError.setVisibility(View.GONE);
        // Placeholder title until onReceivedTitle replaces it.
        mTvTitle.setText("网页");
        mWebViewPopupWindow = new WebViewPopupWindow(this);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置对插件的支持

        mWebview.getSettings().setDomStorageEnabled(true);// 设置是否开启掉盖DOM存储API权限
        
        mWebview.getSettings().setAppCacheEnabled(true);//开启应用程序缓存 默认是不缓存
        
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // File access is turned off here, and the two lines below do the same for file URLs on API
        // 16 and above, where those setters exist.
        mWebview.getSettings().setAllowFileAccess(false);// 不允许访问文件
        
        if (Build.VERSION.SDK_INT >= 16) {
            mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        
        mWebview.getSettings().setJavaScriptEnabled(true);//设置WebView是否使用javaScript

        mWebview.getSettings().setBuiltInZoomControls(false);//设置是否支持多点触控 （显示、隐藏）缩放控件

        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        
        mWebview.getSettings().setUseWideViewPort(true);//是进入网页是不是按比例显示，不是那么充满全屏,无赖选择true
        
        mWebview.getSettings().setLoadWithOverviewMode(true);
        
        mWebview.setVerticalScrollBarEnabled(false);
    }

    private void saveWebViewUrl(String url) {
        mWebUrl = url;
    }

    private String getWebViewUrl() {
        String param = "";
        // The prefix check is case-insensitive because the URL is lower-cased first; non-matching
        // URLs load unchanged.
        if(mWebUrl != null && mWebUrl.toLowerCase().startsWith("http://h5.mp.example")) {
            // The separator depends on an existing query: "p" becomes "p?userpub=1&qsskapp=1", and
            // "p?a=1" becomes "p?a=1&userpub=1&qsskapp=1".
            param = (mWebUrl.indexOf('?') >= 0 ? "&" : "?") + "userpub=1&qsskapp=1";
        }
        return mWebUrl + param;
    }

    private void setListener() {
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning false lets the WebView load the link itself; only the URL is recorded,
            	// and the extra parameters are not added to followed links.
            	saveWebViewUrl(url);
                return false;
            }
            
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
            	super.onScaleChanged(view,oldScale, newScale);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page hides a previous error panel and shows the progress bar.
                showErrorPage(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Below API 19, setListener turns image loading off, so it is switched back on
                // here once the page is done.
                if(!view.getSettings().getLoadsImagesAutomatically()) {
                	view.getSettings().setLoadsImagesAutomatically(true);
                }

                mProgressbar.setProgress(100);
                // Shows the bar full for 300 ms before hiding it, so completion is visible.
                mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressbar.setVisibility(View.GONE);
					}
				}, 300);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the page and the bar together so only the error panel shows; tapping that
                // panel restores the WebView.
                mWebview.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                showErrorPage(true);
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 is skipped so a late callback does not re-show the bar that
                // onPageFinished hides.
                if (newProgress != 100) {
                    if (mProgressbar.getVisibility() == View.GONE) {
                        mProgressbar.setVisibility(View.VISIBLE);
                    }
                    mProgressbar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mWebTitle = title;
                mTvTitle.setText(title);
            }
        });
        if (Build.VERSION.SDK_INT >= 19) {
            mWebview.getSettings().setLoadsImagesAutomatically(true);//在 API19 版本以后，图片就没有默认不加载的限制了，所以需要做判断
        } else {
            mWebview.getSettings().setLoadsImagesAutomatically(false);//如果默认不加载图片，在加载结束后设置为加载图片
        }

        mLayoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebview.setVisibility(View.VISIBLE);
                // Retries the last saved URL; onPageStarted then hides the error panel again.
                loadUrl();
            }
        });

        mVWMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only after a title has arrived, because the share actions use
                // mWebTitle.
                if (mWebTitle != null) {
                    mWebViewPopupWindow.show(v);
                }
            }
        });

        mWebViewPopupWindow.setPopupWindowListener(new WebViewPopupWindow.PopupWindowListener() {
            @Override
            public void onClickBrowser() {
                Uri uri = Uri.parse(mWebUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tags the intent with this app's package name as the calling application.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                startActivity(intent);
            }

            @Override
            public void onClickRefresh() {
                loadUrl();
            }

            @Override
            public void onClickShareLink() {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(mWebUrl);
                ToastUtils.show(getString(R.string.share_copy_addr_ok));
            }

            @Override
            public void onClickInner() {
                // Shares title and current URL into the in-app publish screen; the two empty
                // fields are left blank.
                PublishMainActicity.startMeByShare(WebViewActivity.this, ShareInfo.create(mWebTitle, "", mWebUrl, ""));
            }

            @Override
            public void onClickWeChat() {
                shareToWX(false);
            }

            @Override
            public void onClickFriendCircle() {
                shareToWX(true);
            }
        });

    }

    /**
     * toFriend is true from onClickFriendCircle and false from onClickWeChat; the share object
     * goes to WXEntryActivity as a JSON string extra, with image and brief left empty.
     */
    private void shareToWX(boolean toFriend) {
        WXEntryActivity.WxShareObject shareObj = new WXEntryActivity.WxShareObject();
        shareObj.url = mWebUrl;
        shareObj.imgUrl = "";
        shareObj.title = this.mWebTitle;
        shareObj.brief = "";
        shareObj.toFriend = toFriend;

        Intent intent = new Intent(WXEntryActivity.ACTION_WX_SHARE);
        intent.setClass(this, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.EXTRA_IN_SHARE_OBJ, shareObj.toJson().toString());
        startActivity(intent);
    }

    private void showErrorPage(boolean isError) {
        if(isError) {
            mLayoutError.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
        }else{
            mLayoutError.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.VISIBLE);
        }
    }

	private void parseExtras() {
		mRawWebUrl = getIntent().getStringExtra(URL);
		mWebUrl = mRawWebUrl;
		// An empty URL extra closes the activity.
		if (TextUtils.isEmpty(mWebUrl)) {
			finish();
		}
	}

	/**
	 * 传入非法参数将不起效
	 */
	public static void openActivity(Context context, String url) {
		if (null == context || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(URL, url);
		// NEW_TASK lets a Context that is not an Activity start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebview != null) {
			// Releases the WebView's resources along with the activity.
			mWebview.destroy();
		}
	}
}

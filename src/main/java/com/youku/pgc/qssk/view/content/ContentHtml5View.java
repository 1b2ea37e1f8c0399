/*
 * Hosts a WebView that shows the HTML5 page of a teletext item inside a container that can be
 * collapsed to a fixed height or expanded to the page's full height with a drag arrow. updateData
 * passes a CommunityTeletextDto to updateUIByData, which picks the collapsed height from the
 * content type and loads the item's h5_url; initView must have run first, since every view field
 * is bound there. Page callbacks swap between the progress bar and an error layout, and on finish
 * start a 100 ms poll that re-measures the page and resizes the container when its height changes.
 * Link taps are intercepted: image URLs open an ImageShowWindow, and URLs with a UPGC or UGPC
 * prefix carry JSON commands that are dispatched to reload, show images or show the error layout.
 * Each layout change is announced with a LAYOUT_CHANGE broadcast.
 */
package com.youku.pgc.qssk.view.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.window.ImageShowWindow;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentHtml5View extends BaseView {

    private static final String TAG = ContentHtml5View.class.getSimpleName();

    /**
     * Both prefix spellings are accepted, and the match is case-insensitive because the URL is
     * upper-cased before the check.
     */
    private final String UGPC_PREFIX = "UGPC://DATA=";
    private final String UPGC_PREFIX = "UPGC://DATA=";

    private View mRootView;
    private WebView mWebVwContent;
    private ViewGroup mLayoutWebView;
    private TextView mTxtVwError;
    private ImageView mImgVwDrag;
    private ProgressBar mProgressbar;
    private View mLayoutError;

    /**
     * Last measured page height in screen pixels; the poll compares against it to detect growth or
     * shrinkage.
     */
    private int mContentHeight = 0;

    /**
     * Collapsed container height chosen per content type; 0 for TYPE_NONE, so any page with a
     * positive height shows the arrow.
     */
    private int mWebViewHeightClose = 0;

    /**
     * Created with the thread that constructs the view, so the height poll runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    private int mImgVwDragHeigth;
    private String mWebUrl;

    private CommunityTeletextDto mTeletextDto;

    /**
     * True means expanded: the up-arrow icon is shown and a click collapses the container.
     */
    private boolean mIsArrowUp;

    public ContentHtml5View(Context context) {
        super(context);
    }

    public ContentHtml5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentHtml5View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWebViewOnTouchListener(OnTouchListener l) {
        if (mWebVwContent != null) {
            mWebVwContent.setOnTouchListener(l);
        }
    }

    
    @Override
    public void inflater(Context context) {
        // Inflates into this view itself, so mRootView and this resolve the same child ids.
        mRootView = LayoutInflater.from(context).inflate(R.layout.content_html5_view, ContentHtml5View.this);
    }
    
    
    @Override
    public void initView() {
        mWebVwContent = (WebView)mRootView.findViewById(R.id.webVwContent);
        mLayoutWebView = (ViewGroup)mRootView.findViewById(R.id.layoutWebView);
        mImgVwDrag = (ImageView)mRootView.findViewById(R.id.imgVwDrag);
        mProgressbar = (ProgressBar)mRootView.findViewById(R.id.progLoading);
        mImgVwDragHeigth = ViewUtils.getHeight(mImgVwDrag);

        mLayoutError = this.findViewById(R.id.layoutError);
        mTxtVwError = (TextView)this.findViewById(R.id.txtVwError);
        mLayoutError.setVisibility(GONE);

        initWebView();
        setListener();
    }

    /**
     * Sets up logging chrome callbacks, JavaScript and DOM storage, uncached loading and a page
     * client that intercepts all navigation.
     */
    private void initWebView() {
        mWebVwContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView");
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView");
                super.onShowCustomView(view, requestedOrientation, callback);

            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView");
                super.onHideCustomView();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                Log.d(TAG, "onCreateWindow");
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
            }

            @Override
            public void onRequestFocus(WebView view) {
                Log.d(TAG, "onRequestFocus");
                super.onRequestFocus(view);
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d(TAG, "onCloseWindow");
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d(TAG, "onJsPrompt");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsBeforeUnload");
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                Log.d(TAG, "onExceededDatabaseQuota");
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                Log.d(TAG, "onReachedMaxAppCacheSize");
                super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.d(TAG, "onGeolocationPermissionsShowPrompt");
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                Log.d(TAG, "onGeolocationPermissionsHidePrompt");
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public boolean onJsTimeout() {
                Log.d(TAG, "onJsTimeout");
                return super.onJsTimeout();
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d(TAG, "onExceededDatabaseQuota");
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                Log.d(TAG, "onExceededDatabaseQuota");
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                Log.d(TAG, "onReceivedTouchIconUrl");
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                Log.e(TAG, String.format("%s in resource %s(%d)",
                        consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber()));
                // Only error-level console messages hide the page and show the error layout.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    mWebVwContent.setVisibility(INVISIBLE);
                    showErrorPage(true);
                }
                
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebVwContent.getSettings().setDomStorageEnabled(true);
        mWebVwContent.getSettings().setJavaScriptEnabled(true);
        mWebVwContent.getSettings().setBuiltInZoomControls(false);

        // LOAD_NO_CACHE makes each load and each retry fetch the page from the network.
        mWebVwContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebVwContent.getSettings().setUseWideViewPort(true);
        mWebVwContent.getSettings().setLoadWithOverviewMode(true);

        mWebVwContent.setVerticalScrollBarEnabled(false);

        mWebVwContent.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, String.format("shouldOverrideUrlLoading(%s)", url));
                int index = indexOfImgUrl(url);
                if (index >= 0) {
                    // The index comes from whichever list matched first, thumbs before
                    // content_urls, but full-size content_urls are shown when present and
                    // non-empty, with thumbs as previews.
                    List<String> urls = (mTeletextDto.content_urls != null && mTeletextDto.content_urls.isEmpty() == false) ?
                            mTeletextDto.content_urls : mTeletextDto.thumbs;                    
                    new ImageShowWindow(mmContext).showImages(urls, mTeletextDto.thumbs, index);
                }
                else {
                    StringBuilder copyUrl = new StringBuilder(url);
                    if (copyUrl.length() > "http://r".length()) {
                        copyUrl.setCharAt("http://r".length(), '0');
                    }
                    if (copyUrl.toString().startsWith("http://r0")) {
                        List<String> urls = Arrays.asList(new String[] { url } );
                        new ImageShowWindow(mmContext).showImages(urls, urls, 0);                 
                    } 
                    else if (url.toUpperCase().startsWith(UPGC_PREFIX)) {
                        // The prefix length is the same in both cases, so slicing the
                        // original-case URL yields the payload, which goes to the JSON parser
                        // unchanged; a parse failure gives null and is ignored by
                        // dispatchUpgcData.
                        String content = url.substring(UPGC_PREFIX.length());
                        dispatchUpgcData(JSONUtils.parseJSONObjct(content, null));
                    } 
                    else if (url.toUpperCase().startsWith(UGPC_PREFIX)) {
                        String content = url.substring(UGPC_PREFIX.length());
                        dispatchUpgcData(JSONUtils.parseJSONObjct(content, null));
                    }
                }
                return true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the arrow and shows the progress bar until the new page reports its
                // height.
                mImgVwDrag.setVisibility(GONE);
                showErrorPage(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Images are turned off at setup before KitKat so text renders first; they are
                // re-enabled once the page has loaded.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mProgressbar.setVisibility(GONE);
                showOrHideDragImg();
                // Starts the height poll; the task reposts itself every 100 ms until the view is
                // detached.
                mHandler.postDelayed(mCheckContentHeightTask, 100);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, String.format("onReceivedError(%s:%s[%d])", failingUrl, description, errorCode));
                // The WebView is made invisible, not gone, so it keeps its layout space while the
                // error layout covers it.
                mWebVwContent.setVisibility(INVISIBLE);
                showErrorPage(true);
            }
        });

        // On KitKat and later images load with the page; earlier versions defer them until
        // onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebVwContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebVwContent.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    /**
     * Returns the position of url in thumbs, or else in content_urls, or -1 when there is no item
     * or no match.
     */
    private int indexOfImgUrl(String url) {
        if (url == null || mTeletextDto == null) {
            return -1;
        }
        int index = indexOfImgUrl(mTeletextDto.thumbs, url);
        if (index < 0) {
            index = indexOfImgUrl(mTeletextDto.content_urls, url);
        }
        return index;
    }
    
    private int indexOfImgUrl(List<String> imgs, String url) {
        if (url == null || imgs == null) {
            return -1;
        }
        for (int index = 0; index < imgs.size(); index++) {
            if (url.startsWith(imgs.get(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * When the page is taller than the collapsed height, the drag arrow is shown, and if the view is
     * expanded (arrow up) the container grows to the full page height. Otherwise the drag arrow is
     * hidden. A layout-change broadcast is sent in both cases.
     */
    private void showOrHideDragImg() {
        // Example: collapsed height 300 and measured page 1500 shows the arrow, and if expanded
        // the container is set to 1500; a page of 200 hides the arrow and leaves the container
        // size unchanged.
        mContentHeight = getWebViewHeight();
        if (mContentHeight > mWebViewHeightClose) {
            mImgVwDrag.setVisibility(VISIBLE);
            if (mIsArrowUp) {
                changeWebViewHeight(mContentHeight);
            } 
        } 
        else {
            mImgVwDrag.setVisibility(GONE);
        }   
        
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
    }

    /**
     * Routes a command object by its action and type; a null object, from unparsable JSON, does
     * nothing.
     */
    private void dispatchUpgcData(JSONObject obj) {
        if (obj != null) {
            Log.e(TAG, mWebUrl + ":" + obj.toString());
            Html5UpgcInfo upgcInfo = new Html5UpgcInfo(obj);
            if (upgcInfo.action.equals("click") && upgcInfo.type.equals("img_bt")) {
                JSONObject content = JSONUtils.getJSONObject(obj, "content", null);
                int index = 0;
                try {
                    // A missing or non-numeric cur_img leaves the start index at 0.
                    index = Integer.valueOf(JSONUtils.getString(content, "cur_img", "0"));
                }
                catch (NumberFormatException e) {
                }
                JSONArray images = JSONUtils.getJSONArray(content, "img_list", null);
                // Without an img_list array nothing is shown.
                if (images != null) {
                    new ImageShowWindow(mmContext).showImages(JSONUtils.jsonStringArrayToList(images), index);
                }
            } 
            else if (upgcInfo.action.equals("click") && upgcInfo.type.equals("drop_bt")) {
                // drop_bt clicks are ignored
            } 
            else if (upgcInfo.action.equals("click") && upgcInfo.type.equals("refresh")) {
                mWebVwContent.setVisibility(VISIBLE);
                // Reloads the last URL given to loadUrl, making the WebView visible first because
                // error handling may have hidden it.
                mWebVwContent.loadUrl(mWebUrl);
            } 
            else if (upgcInfo.action.equals("recv") && upgcInfo.type.equals("error")) {
                JSONObject content = JSONUtils.getJSONObject(obj, "content", null);
                String state = JSONUtils.getString(content, "state_text", "");
                // Only the states "error" and "timeout" show the error layout; other state texts
                // are ignored.
                if (state.equals("error") || state.equals("timeout")) {
                    mWebVwContent.setVisibility(INVISIBLE);
                    showErrorPage(true);
                }
            }
            else {
                // Any unrecognised action/type pair is shown to the user as the raw JSON text.
                ToastUtils.show(obj.toString());
            }

        }
    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        // The broadcast is sent for any data, including objects that are not a
        // CommunityTeletextDto.
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
        if (data instanceof CommunityTeletextDto) {
            updateUIByData((CommunityTeletextDto) data);
        }
    }

    /**
     * Stores the item for later image-URL lookups, sets the collapsed height by type and loads
     * h5_url; both branches of the article check load the same URL.
     */
    private void updateUIByData(CommunityTeletextDto teleText) {

        mTeletextDto = teleText;

        switch (teleText.type) {
        case TYPE_NONE:
            mWebViewHeightClose = 0;
            break;
        case TYPE_TEXT:
            mWebViewHeightClose = (int) getResources().getDimension(R.dimen.content_text_web_height);
            break;
        default:
            mWebViewHeightClose = (int) getResources().getDimension(R.dimen.content_teletext_web_height);
            break;
        }

        if (teleText.type.equals(CommunityDefine.EContentType.TYPE_ARTICLE)) {
            loadUrl(mTeletextDto.h5_url);
        } else {
            loadUrl(mTeletextDto.h5_url);
        }

    }

    /**
     * A null URL is ignored, keeping the previous page and mWebUrl; otherwise the view starts
     * expanded, so showOrHideDragImg grows the container to the full page height once loaded.
     */
    public void loadUrl(String url) {
        if (url != null) {
            mWebUrl = url;
            mIsArrowUp = true;
            updateArrowDirection();
            mWebVwContent.setVisibility(VISIBLE);
            mWebVwContent.loadUrl(mWebUrl);
        }
    }

    /**
     * Loads inline HTML with no base URL and starts collapsed; mWebUrl is not changed, so refresh
     * and retry reload the last URL, not this data.
     */
    public void loadData(String data) {
        if (data != null) {
            mIsArrowUp = false;
            updateArrowDirection();
            mWebVwContent.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    /**
     * The error layout and the progress bar are mutually exclusive: hiding the error means a load
     * is in progress.
     */
    private void showErrorPage(boolean isShow) {
        if (isShow) {
            mLayoutError.setVisibility(VISIBLE);
            mProgressbar.setVisibility(GONE);
        }
        else {
            mLayoutError.setVisibility(GONE);
            mProgressbar.setVisibility(VISIBLE);
        }
    }
    
    private void setListener() {
        mImgVwDrag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsArrowUp) {
                    // Collapsing uses the per-type height, while expanding re-measures the page so
                    // the container fits its current height.
                    changeWebViewHeight(mWebViewHeightClose);
                } 
                else {
                    changeWebViewHeight(getWebViewHeight());
                }
                mIsArrowUp = !mIsArrowUp;
                updateArrowDirection();
            }
        });
        mLayoutError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error handlers leave the WebView INVISIBLE; it is made visible again here
                // before retrying.
                mWebVwContent.setVisibility(VISIBLE);
                loadUrl(mWebUrl);
            }
        });
        
    }
    
    /**
     * Converts content height in CSS pixels to screen pixels by the current scale; for example
     * 1000 at scale 1.5 gives 1500.
     */
    private int getWebViewHeight() {
        return (int) (mWebVwContent.getContentHeight() * mWebVwContent.getScale());
    }


    private void updateArrowDirection() {
        if (mImgVwDrag != null) {
            mImgVwDrag.setImageResource(mIsArrowUp ? R.drawable.web_arrow_up : R.drawable.web_arrow_down);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWebVwContent != null) {
            // The WebView is destroyed on detach, so this view cannot load pages after being
            // reattached.
            mWebVwContent.destroy();
        }
        
        if (mCheckContentHeightTask != null && mHandler != null) {
            // Stops the self-reposting height poll so it does not keep running against the
            // destroyed WebView.
            mHandler.removeCallbacks(mCheckContentHeightTask);
        }
    }

    private Runnable mCheckContentHeightTask = new Runnable() {
        @Override
        public void run() {
            // Keeps the previous height so the resize and broadcast only happen when the page
            // height actually changes.
            int tmpHeigth = mContentHeight;
            if (mWebVwContent != null ) {
                mContentHeight = getWebViewHeight();
                if (tmpHeigth != mContentHeight) {
                    showOrHideDragImg();
                }
            }
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Sets the container's layout height in pixels, not the WebView's own, and broadcasts the
     * change.
     */
    private void changeWebViewHeight(int webViewHeight) {
        ViewGroup.LayoutParams params = mLayoutWebView.getLayoutParams();
        params.height = webViewHeight;
        mLayoutWebView.setLayoutParams(params);
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
    }

    /**
     * Holds the action and type of a command object; missing fields become empty strings, so the
     * equals checks in dispatchUpgcData cannot hit null.
     */
    class Html5UpgcInfo {
        String action;
        String type;

        public Html5UpgcInfo(JSONObject jo) {
            action = JSONUtils.getString(jo, "action", "");
            type = JSONUtils.getString(jo, "type", "");
        }
    }
}

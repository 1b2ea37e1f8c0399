/*
 * Drives the in-app web page screen from a URL span tap through each row of its menu. It checks
 * the URL, clipboard, toasts and intents that each row produces. The test logs in through an
 * outside page and then reuses one WebViewActivity and one WebView for every step, so the order
 * matters. The title is reported before the menu is used, and the refresh step reloads the URL
 * left by the navigation before it. Loading is observed through Robolectric's WebView shadow: the
 * test reads the last loaded URL from it and calls the page's own chrome and view clients directly
 * to produce a title, a followed link and a load error.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.logInThroughOutsidePage;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.pgc.R;
import com.youku.pgc.qssk.ui.span.PgcURLSpan;
import com.youku.pgc.qssk.user.User;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A web page from a text link, with its menu. */
@RunWith(LocalServerTestRunner.class)
public class WebViewTest {

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /** Opens the page's menu and taps one of its rows. */
    private static void menu(WebViewActivity page, int row) {
        // Tapping the menu view shows a popup. The application shadow's latest popup window is
        // that menu, and the row is looked up in its content view.
        click(page.findViewById(R.id.vWMenu));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row));
    }

    @Test
    public void linkOpensThePageWhoseMenuSharesCopiesBrowsesAndRefreshes() throws Exception {
        logInThroughOutsidePage("misc-web");
        MainMenuActivity main = openApp();
        TextView text = new TextView(main);
        // Clicking the span on a throwaway TextView built on the main screen starts the web screen
        // with the span's URL.
        new PgcURLSpan("http://127.0.0.1/page").onClick(text);
        WebViewActivity page = open(next(main));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        // the page tells its title, which the menu waits for
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一个网页");
        assertEquals("一个网页", ((TextView) page.findViewById(R.id.tvTitleTitle)).getText().toString());

        menu(page, R.id.layoutShareLink);
        // The share-link row puts the page URL on the clipboard and shows the copy toast.
        assertEquals("http://127.0.0.1/page", ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        menu(page, R.id.layoutBrowser);
        // The browser row hands the URL on as an ACTION_VIEW intent with the URL as its data.
        Intent browser = next(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), browser.getData());

        menu(page, R.id.layoutWechat);
        Intent wechat = next(page);
        // The Wechat row starts the share entry activity with its share object as a JSON extra
        // whose url is the page URL. Opening that activity in the test ends in the toast checked
        // next.
        assertEquals(WXEntryActivity.ACTION_WX_SHARE, wechat.getAction());
        assertEquals("http://127.0.0.1/page", new JSONObject(wechat.getStringExtra(WXEntryActivity.EXTRA_IN_SHARE_OBJ)).getString("url"));
        open(wechat);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        menu(page, R.id.layoutInner);
        // The inner row opens the publish screen, and the page title received earlier becomes the
        // post title.
        PublishMainActicity publish = open(next(page));
        assertEquals("一个网页", ((TextView) publish.findViewById(R.id.editTxtTitle)).getText().toString());

        // a link followed in the page, then refresh: the page now shown loads again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/other");
        menu(page, R.id.layoutRefresh);
        // Refresh loads the URL that the view client last followed, not the one the screen was
        // opened with.
        assertEquals("http://127.0.0.1/other", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // a link that fails to load: the error page shows, and a tap on it loads the link again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/gone");
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1/gone");
        View error = page.findViewById(R.id.layoutError);
        assertTrue(error.isShown());
        click(error);
        // Tapping the error layout loads the failed URL again and shows the web view once more.
        assertEquals("http://127.0.0.1/gone", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}

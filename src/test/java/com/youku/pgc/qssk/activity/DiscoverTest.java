package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.discover.DiscoverUserItemView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 2: the discover page, a module's full list, the following feed and the chat rooms. */
@RunWith(LocalServerTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() throws Exception {
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /** A server call as any client makes it: the API path and its parameters; the reply's envelope. */
    static JSONObject call(String api, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(LocalServerTestRunner.server().getUrl() + "/" + api + ".json?" + query).openConnection();
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Someone else: an account of the outside login (code); its uid and token. */
    static JSONObject someone(String code) throws Exception {
        return call("cloudpassport/passport/login_by_3rd", "type", "1", "code", code).getJSONObject("data").getJSONObject("cookie");
    }

    /** A post by the user of token: type (EContentType) and content (MessageContent as JSON); its id. */
    static String post(JSONObject user, int type, String content) throws Exception {
        return call("cloudcommunity/message/post", "token", user.getString("token"), "type", String.valueOf(type), "content", content)
                .getJSONObject("data").getString("id");
    }

    static void follow(String token, String uid) throws Exception {
        call("cloudcommunity/relation/create", "token", token, "friend_uid_array", "[" + uid + "]");
    }

    static Adapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of a list, as the list would show them. */
    static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    static void idleUntilCount(final Adapter adapter, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() >= count;
            }
        });
    }

    static MainMenuActivity openTab(int tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainMenuActivity.class, launcher.putExtra(MainMenuActivity.EXTRA_IN_SELECTED_TAB, tab)).setup().get();
    }

    /** The first row of the list whose data has the template and whose text contains the text. */
    static int find(ListView list, TmplDefine template, String text) throws Exception {
        Adapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CmsResps.FeItem && TmplDefine.getTempletByData(item) == template
                    && (text == null || ((CmsResps.FeItem) item).data.toString().contains(text))) {
                return i;
            }
        }
        throw new AssertionError("no " + template + " with " + text);
    }

    @Test
    public void discoverPageShowsTheStoresPostsUsersAndRoomsRefreshesAndOpensAnItem() throws Exception {
        JSONObject ann = someone("discover-ann");
        JSONObject bob = someone("discover-bob");
        post(ann, 4, "{\"title\":\"Ann's video\",\"video\":\"http://127.0.0.1/v1.mp4\",\"cover\":\"http://127.0.0.1/c1.jpg\",\"duration\":61500}");
        post(bob, 4, "{\"title\":\"Bob's video\",\"video\":\"http://127.0.0.1/v2.mp4\",\"cover\":\"http://127.0.0.1/c2.jpg\",\"duration\":3000}");
        post(ann, 2, "{\"text\":\"Ann's photos\",\"images\":[\"http://127.0.0.1/p1.jpg\",\"http://127.0.0.1/p2.jpg\"]}");
        call("cloudcommunity/conversation/create_subject", "token", bob.getString("token"), "content", "{\"title\":\"Bob's room\"}");

        MainMenuActivity main = openTab(0);
        final ListView list = (ListView) main.findViewById(R.id.listVwDiscover);
        idleUntilCount(adapter(list), 6);
        // the hot videos, both shown in one module under its title
        int videos = find(list, TmplDefine.DiscoverHotVideoView, "Bob's video");
        assertTrue(adapter(list).getItem(videos).toString(), ((CmsResps.FeItem) adapter(list).getItem(videos)).data.toString().contains("Ann's video"));
        assertEquals(TmplDefine.DiscoverTitleItemView, TmplDefine.getTempletByData(adapter(list).getItem(videos - 1)));
        View module = row(list, videos);
        assertEquals("Bob's video", ((TextView) module.findViewById(R.id.video1).findViewById(R.id.videoTitle)).getText().toString());
        find(list, TmplDefine.DiscoverHotUserView, ann.getString("uid"));
        find(list, TmplDefine.DiscoverBannerView, "Ann's photos");
        assertEquals("Bob's room", ((TextView) row(list, find(list, TmplDefine.DiscoverSubjectView, "Bob's room"))
                .findViewById(R.id.txtVwTitle)).getText().toString());

        // pull to refresh shows what was published since
        post(bob, 1, "{\"text\":\"Bob says hello\"}");
        ((DiscoverActivityFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    find(list, TmplDefine.DiscoverSimpleTextView, "Bob says hello");
                    return true;
                } catch (AssertionError e) {
                    return false;
                }
            }
        });
        View text = row(list, find(list, TmplDefine.DiscoverSimpleTextView, "Bob says hello"));
        assertEquals("Bob says hello", ((TextView) text.findViewById(R.id.txtMsgTitle)).getText().toString());

        // a tap on a card opens its post
        text.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(ContentDetailActivity.MSG_DATA).contains("Bob says hello"));
    }
}

/*
 * Drives the app's discover page, a module's full list, the following feed and the chat-room tab
 * under Robolectric, against the local server that LocalServerTestRunner runs. Each test first
 * sets up server state with plain API calls (api, someone, post, follow). It then opens
 * MainMenuActivity on a chosen tab with openTab and waits for a list's adapter to fill through
 * idleUntil-based helpers. It asserts on rows, on started intents, or by asking the server again.
 * openTab records every screen in the shared OPEN list, so tearDown can log the user out and
 * destroy those screens; setUp starts each test logged out. Each test uses its own login codes,
 * because users and rooms that other tests created stay on the server.
 */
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
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.view.discover.DiscoverUserItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover page, a module's full list, the following feed and the chat rooms. */
@RunWith(LocalServerTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts logged out; the tests that need a user log in themselves after seeding
        // the server.
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() {
        // a test's user logs out as the app does (its chat rooms leave the app's lists), and the
        // main screens it opened, which keep polling and listening, are closed
        if (User.isUserLogin()) {
            User.userLogOut();
            // Idling the main looper runs the work the logout posted while the screens still
            // exist, before they are destroyed below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<MainMenuActivity> screen : OPEN) {
            // The lifecycle is driven in order (pause, then stop, then destroy), so each screen's
            // own teardown runs before the next test.
            screen.pause().stop().destroy();
        }
        // OPEN is static, so it must be emptied here or the next test would try to destroy the
        // same controllers again.
        OPEN.clear();
        // Resets the token status so the next test does not inherit this test's login state.
        User.setUserTokenStatus(0);
    }

    /**
     * Every MainMenuActivity controller that openTab builds in the current test; only tearDown
     * empties it.
     */
    static final List<ActivityController<MainMenuActivity>> OPEN = new ArrayList<ActivityController<MainMenuActivity>>();

    /** A server call as any client makes it: the API path and its parameters; the reply's envelope. */
    static JSONObject api(String path, String... params) throws Exception {
        // The second argument is passed as null. The reply text is parsed as JSON, and callers
        // read its data object themselves; the error code is not checked here.
        return new JSONObject(LocalServerTestRunner.post(path, null, params));
    }

    /** Someone else: an account of the outside login (code); its uid and token. */
    static JSONObject someone(String code) throws Exception {
        // Logs in through the server's outside-account call (type 1) and returns only the cookie
        // object, which holds uid and token.
        return api("cloudpassport/passport/login_by_3rd", "type", "1", "code", code).getJSONObject("data").getJSONObject("cookie");
    }

    /** A post by the user of token: type (EContentType) and content (MessageContent as JSON); its id. */
    static String post(JSONObject user, int type, String content) throws Exception {
        // The type is sent as its decimal string and the content as raw JSON text; the new
        // message's id comes from data.id.
        return api("cloudcommunity/message/post", "token", user.getString("token"), "type", String.valueOf(type), "content", content)
                .getJSONObject("data").getString("id");
    }

    /**
     * friend_uid_array is a one-element array literal built by hand: uid 42 is sent as [42].
     */
    static void follow(String token, String uid) throws Exception {
        api("cloudcommunity/relation/create", "token", token, "friend_uid_array", "[" + uid + "]");
    }

    static Adapter adapter(ListView list) {
        // Lists with a pull-to-refresh header hand back a HeaderViewListAdapter; unwrapping it
        // makes position 0 the first data item rather than a header.
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of a list, as the list would show them. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row, so the row can be read
        // even when it is not on screen.
        return adapter(list).getView(position, null, list);
    }

    /**
     * Waits for at least count rows, not exactly count; tests that need an exact number assert it
     * afterwards.
     */
    static void idleUntilCount(final Adapter adapter, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() >= count;
            }
        });
    }

    /**
     * The launcher intent with the selected-tab extra starts the app as a user would, already on
     * the given tab. setup() takes the activity through create, start and resume.
     */
    static MainMenuActivity openTab(int tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainMenuActivity> screen = Robolectric.buildActivity(MainMenuActivity.class,
                launcher.putExtra(MainMenuActivity.EXTRA_IN_SELECTED_TAB, tab)).setup();
        // Recorded so that tearDown can destroy the screen. An open main screen keeps polling, so
        // leaving it alive would affect later tests.
        OPEN.add(screen);
        return screen.get();
    }

    static <T> T fragment(MainMenuActivity main, Class<T> type) {
        // Returns the first fragment of that type that the activity's support fragment manager
        // holds.
        for (Object page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        // Throws AssertionError rather than returning null, so a missing page fails the test here.
        throw new AssertionError("no " + type);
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
        // The refresh wait below catches this AssertionError and treats it as "not yet".
        throw new AssertionError("no " + template + " with " + text);
    }

    @Test
    public void discoverPageShowsTheStoresPostsUsersAndRoomsRefreshesAndOpensAnItem() throws Exception {
        // Two outside accounts; their posts and the room make up the page's modules.
        JSONObject ann = someone("discover-ann");
        JSONObject bob = someone("discover-bob");
        follow(bob.getString("token"), ann.getString("uid")); // hot users go by followers: ahead of those other tests left
        // Type 4 posts carry a video, cover and duration; the type 2 post below carries text and
        // images.
        post(ann, 4, "{\"title\":\"Ann's video\",\"video\":\"http://127.0.0.1/v1.mp4\",\"cover\":\"http://127.0.0.1/c1.jpg\",\"duration\":61500}");
        post(bob, 4, "{\"title\":\"Bob's video\",\"video\":\"http://127.0.0.1/v2.mp4\",\"cover\":\"http://127.0.0.1/c2.jpg\",\"duration\":3000}");
        post(ann, 2, "{\"text\":\"Ann's photos\",\"images\":[\"http://127.0.0.1/p1.jpg\",\"http://127.0.0.1/p2.jpg\"]}");
        String room = api("cloudcommunity/conversation/create_subject", "token", bob.getString("token"), "content", "{\"title\":\"Bob's room\"}")
                .getJSONObject("data").getString("id");
        // followers put Ann among the hot users, members put the room among the fullest (other tests' users and rooms are there too)
        for (JSONObject fan : new JSONObject[] {bob, someone("discover-fan1"), someone("discover-fan2")}) {
            follow(fan.getString("token"), ann.getString("uid"));
            api("cloudcommunity/conversation/join_subject", "token", fan.getString("token"), "conv_id", room);
        }
        api("cloudcommunity/conversation/join_subject", "token", ann.getString("token"), "conv_id", room);

        MainMenuActivity main = openTab(0);
        final ListView list = (ListView) main.findViewById(R.id.listVwDiscover);
        // At least six rows must load before the modules are searched.
        idleUntilCount(adapter(list), 6);
        // the hot videos, both shown in one module under its title
        int videos = find(list, TmplDefine.DiscoverHotVideoView, "Bob's video");
        // Both videos sit in the same FeItem, so the one row found for Bob's video must also hold
        // Ann's.
        assertTrue(adapter(list).getItem(videos).toString(), ((CmsResps.FeItem) adapter(list).getItem(videos)).data.toString().contains("Ann's video"));
        // A module's title row comes right before its content row.
        assertEquals(TmplDefine.DiscoverTitleItemView, TmplDefine.getTempletByData(adapter(list).getItem(videos - 1)));
        View module = row(list, videos);
        // The module's first video slot shows Bob's video title.
        assertEquals("Bob's video", ((TextView) module.findViewById(R.id.video1).findViewById(R.id.videoTitle)).getText().toString());
        find(list, TmplDefine.DiscoverHotUserView, ann.getString("uid"));
        find(list, TmplDefine.DiscoverBannerView, "Ann's photos");
        assertEquals("Bob's room", ((TextView) row(list, find(list, TmplDefine.DiscoverSubjectView, "Bob's room"))
                .findViewById(R.id.txtVwTitle)).getText().toString());

        // Builds every row, so a module view that failed to bind its data would fail the test.
        for (int i = 0; i < adapter(list).getCount(); i++) {
            assertNotNull(row(list, i)); // each module's view takes its data
        }
        assertEquals("Ann's photos", ((TextView) row(list, find(list, TmplDefine.DiscoverBannerView, "Ann's photos"))
                .findViewById(R.id.txtTitle)).getText().toString());

        // pull to refresh shows what was published since
        post(bob, 1, "{\"text\":\"Bob says hello\"}");
        // Calls the fragment's refresh callback directly instead of performing a pull gesture.
        fragment(main, DiscoverActivityFragment.class).onRefresh();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // find throws until the new text row appears, so the AssertionError here means
                // "keep waiting".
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
        // Takes the intent the click recorded, which also removes it from the application's queue
        // of started activities.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the post as a string extra, which must contain the post's text.
        assertTrue(detail.getStringExtra(ContentDetailActivity.MSG_DATA).contains("Bob says hello"));
    }

    @Test
    public void moduleFullListFollowsAndUnfollowsARecommendedUser() throws Exception {
        JSONObject carl = someone("discover-carl");
        follow(someone("discover-dana").getString("token"), carl.getString("uid")); // a follower puts Carl on the first page
        // The module's full list is opened with a user logged in through the outside page, because
        // following needs a login.
        LoginTest.logInThroughOutsidePage("discover-me-more");
        MainMenuActivity main = openTab(0);
        ListView page = (ListView) main.findViewById(R.id.listVwDiscover);
        idleUntilCount(adapter(page), 4);
        // The title row whose data contains hot_user opens that module's full list.
        row(page, find(page, TmplDefine.DiscoverTitleItemView, "hot_user")).performClick();
        // The intent recorded by the click is built into the MoreListActivity screen.
        MoreListActivity more = LoginTest.open(shadowOf(main).getNextStartedActivity());
        assertEquals("推荐用户", ((TextView) more.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) more.findViewById(R.id.listviewDropDown);
        // At least three rows must load before Carl is searched for.
        idleUntilCount(adapter(list), 3);
        View user = row(list, find(list, TmplDefine.DiscoverUserItemView, carl.getString("uid")));
        assertTrue(user instanceof DiscoverUserItemView);
        // The shown name is two characters longer than the uid: a 6-character uid gives 8
        // characters.
        assertEquals(carl.getString("uid").length() + 2, ((TextView) user.findViewById(R.id.txtVwUserName)).getText().length());
        TextView button = (TextView) user.findViewById(R.id.btnFollow);
        assertEquals("+ 关注", button.getText().toString());

        // The first click follows Carl. The toast, the server's list and the button's new label
        // must all agree.
        LoginTest.click(button);
        assertEquals("关注成功", LoginTest.awaitToast());
        assertTrue(follows(carl.getString("uid")));
        assertEquals("已关注", button.getText().toString());
        // A second click on the same button unfollows, and the server's list drops Carl again.
        LoginTest.click(button);
        assertEquals("取消关注成功", LoginTest.awaitToast());
        assertFalse(follows(carl.getString("uid")));
    }

    /** Whether the logged-in user follows uid, as the server's list of whom it follows says. */
    static boolean follows(String uid) throws Exception {
        // A substring check on the whole reply, with the uid quoted as a JSON string, so a uid
        // inside a longer uid does not match.
        return api("cloudcommunity/relation/subscribes", "token", User.getUserToken()).toString().contains("\"uid\":\"" + uid + "\"");
    }

    /** The following feed of the logged-in user, loaded to at least count rows (posts and dividers). */
    static MainActivityOrderFragment feed(int count) throws Exception {
        // Tab 1 holds the following feed.
        MainMenuActivity main = openTab(1);
        MainActivityOrderFragment feed = fragment(main, MainActivityOrderFragment.class);
        // the list's scroll listener asks for the first page 300 ms after the empty list is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Counts rows of both kinds, posts and dividers.
        idleUntilCount(feed.adapter, count);
        return feed;
    }

    /** The feed's row of the post. */
    static View card(MainActivityOrderFragment feed, String id) {
        for (int i = 0; i < feed.adapter.getCount(); i++) {
            Object item = feed.adapter.getItem(i);
            // Dividers are not Messages and are skipped; only a message with the same id matches.
            if (item instanceof CommunityResps.Message && id.equals(((CommunityResps.Message) item).id)) {
                // The row is bound against the fragment's own list, so its layout params come from
                // that parent.
                return feed.adapter.getView(i, null, (ListView) feed.getView().findViewById(R.id.listViewTpl));
            }
        }
        throw new AssertionError("no card of " + id);
    }

    @Test
    public void followingFeedShowsTheFollowedUsersPostsNewestFirstAndLikesFromACard() throws Exception {
        JSONObject eve = someone("discover-eve");
        JSONObject finn = someone("discover-finn");
        LoginTest.logInThroughOutsidePage("discover-me-feed");
        follow(User.getUserToken(), eve.getString("uid"));
        follow(User.getUserToken(), finn.getString("uid"));
        final String first = post(eve, 2, "{\"text\":\"Eve's photo\",\"images\":[\"http://127.0.0.1/e.jpg\"]}");
        String second = post(finn, 1, "{\"text\":\"Finn's words\"}");
        // A post by someone who is not followed must not reach the feed.
        post(someone("discover-stranger"), 1, "{\"text\":\"not followed\"}");

        // Three rows are the two followed posts and one divider between them.
        MainActivityOrderFragment feed = feed(3);
        List<String> ids = new ArrayList<String>();
        // Only Message items are collected, so ids holds posts alone, in feed order.
        for (int i = 0; i < feed.adapter.getCount(); i++) {
            if (feed.adapter.getItem(i) instanceof CommunityResps.Message) {
                ids.add(((CommunityResps.Message) feed.adapter.getItem(i)).id);
            }
        }
        // Finn posted after Eve, so his post comes first: newest first.
        assertEquals(second + "," + first, ids.get(0) + "," + ids.get(1));
        // Exactly two posts; the stranger's post is absent.
        assertEquals(2, ids.size());

        View card = card(feed, first);
        assertEquals("Eve's photo", ((TextView) card.findViewById(R.id.ttVwText)).getText().toString());
        // Liking is asynchronous, so the wait requires both the server's like count and the app's
        // local liked flag to change.
        LoginTest.click(card.findViewById(R.id.vmGrpLike));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return likes(first) == 1 && UserOperateData.isLiked(first);
            }
        });
        assertEquals(1, likes(first));
        // A second click on the same card's like area unlikes, and both counters return to zero.
        LoginTest.click(card.findViewById(R.id.vmGrpLike));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return likes(first) == 0 && !UserOperateData.isLiked(first);
            }
        });
        assertEquals(0, likes(first));
    }

    @Test
    public void aNewPostOfAFollowedUserMarksTheFollowingTab() throws Exception {
        JSONObject nora = someone("discover-nora");
        LoginTest.logInThroughOutsidePage("discover-me-badge");
        follow(User.getUserToken(), nora.getString("uid"));
        MainMenuActivity main = openTab(0);
        // The badge on the following tab that marks new posts.
        final TextView badge = (TextView) main.findViewById(R.id.ttVwNoticeOrder);
        // the feed beside the discover page loads first (nothing yet: its empty row); what it shows is not new
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Waits for the feed's single empty row, so the new post below arrives only after the
        // feed's first answer.
        idleUntilCount(fragment(main, MainActivityOrderFragment.class).adapter, 1);
        post(nora, 1, "{\"text\":\"Nora's news\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // OrderNotice asks every 30 s
        // its answer may wait behind the other background calls those seconds started: a longer bound
        for (long end = System.currentTimeMillis() + 30000; badge.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    static int likes(String id) throws Exception {
        // Reads the post without a token; like_count comes from the reply's data.
        return api("cloudcommunity/message/fe_get", "msgid", id).getJSONObject("data").getInt("like_count");
    }

    @Test
    public void aFeedCardOfAnAuthorNoLongerFollowedFollowsThemOrHidesThem() throws Exception {
        JSONObject gina = someone("discover-gina");
        JSONObject hank = someone("discover-hank");
        LoginTest.logInThroughOutsidePage("discover-me-cards");
        follow(User.getUserToken(), gina.getString("uid"));
        follow(User.getUserToken(), hank.getString("uid"));
        String ginas = post(gina, 1, "{\"text\":\"Gina's words\"}");
        final String hanks = post(hank, 1, "{\"text\":\"Hank's words\"}");
        // unfollowed elsewhere (their home page): their posts stay in the feed, with a follow button
        api("cloudcommunity/relation/destroy", "token", User.getUserToken(), "friend_uid", gina.getString("uid"));
        api("cloudcommunity/relation/destroy", "token", User.getUserToken(), "friend_uid", hank.getString("uid"));

        MainActivityOrderFragment feed = feed(3);
        View card = card(feed, ginas);
        // The card of an author no longer followed shows the follow block.
        assertEquals(View.VISIBLE, card.findViewById(R.id.incFollow).getVisibility());
        // Following from the card goes through the app's follow button, so the toast and the
        // server must both confirm it.
        LoginTest.click(card.findViewById(R.id.btnFollow));
        assertEquals("关注成功", LoginTest.awaitToast());
        assertTrue(follows(gina.getString("uid")));
        // a followed author's card offers no menu (its tag, the row, is set with the follow button's)
        View menu = card(feed, ginas).findViewById(R.id.imgVwMenu);
        // Climbs from the menu icon through visible ancestors. The loop stops at the first hidden
        // one, or at the top view if every ancestor is visible.
        while (menu.getVisibility() == View.VISIBLE && menu.getParent() instanceof View) {
            menu = (View) menu.getParent();
        }
        // The stopping view is incFollow, so the icon itself is visible but is hidden through the
        // follow block that contains it.
        assertEquals(R.id.incFollow, menu.getId());

        card = card(feed, hanks);
        LoginTest.click(card.findViewById(R.id.imgVwMenu));
        // The second option in the card's menu dialog hides the author's posts.
        LoginTest.click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2));
        // The local list drops Hank's post at once, before the server confirms anything.
        for (int i = 0; i < feed.adapter.getCount(); i++) {
            Object item = feed.adapter.getItem(i);
            assertFalse(item instanceof CommunityResps.Message && hanks.equals(((CommunityResps.Message) item).id));
        }
        // The server's timeline is polled until it no longer holds Hank's post.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !api("cloudcommunity/relation/timeline", "token", User.getUserToken()).toString().contains(hanks);
            }
        });
        String timeline = api("cloudcommunity/relation/timeline", "token", User.getUserToken()).toString();
        assertFalse(timeline.contains(hanks));
        // Hiding Hank leaves Gina's post on the timeline.
        assertTrue(timeline.contains(ginas));
    }

    /** The user scrolls to the last row (the list reports it): its scroll listener asks for more 300 ms later. */
    static void scrollToTheEnd(CloudContentListView list) {
        // Reports the last five rows as visible. With 59 rows, the first visible row is 54 and the
        // last visible row is 58, the final row, which makes the list ask for more.
        int count = list.getAdapter().getCount();
        list.onScroll(list, count - 5, 5, count);
        // The 400 ms step passes the listener's 300 ms delay, so the next page is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void feedLoadsMorePageByPageUntilTheEnd() throws Exception {
        JSONObject jack = someone("discover-jack");
        LoginTest.logInThroughOutsidePage("discover-me-paging");
        follow(User.getUserToken(), jack.getString("uid"));
        // 31 posts, one more than fits on a page.
        for (int i = 0; i < 31; i++) {
            post(jack, 1, "{\"text\":\"Jack " + i + "\"}");
        }
        // 59 rows are 30 posts and 29 dividers.
        MainActivityOrderFragment feed = feed(59);
        assertEquals(59, feed.adapter.getCount()); // a page of 30 posts, dividers between them
        CloudContentListView list = (CloudContentListView) feed.getView().findViewById(R.id.listViewTpl);
        scrollToTheEnd(list);
        // 61 rows are all 31 posts and 30 dividers, so the second page added one post and one
        // divider.
        idleUntilCount(feed.adapter, 61);
        assertEquals(61, feed.adapter.getCount());
        // A third request returns nothing new, so the footer must switch to its no-more text.
        scrollToTheEnd(list);
        final TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hint.getText().toString().equals("没有更多了");
            }
        });
        assertEquals("没有更多了", hint.getText().toString());
        // Reaching the end adds no rows.
        assertEquals(61, feed.adapter.getCount());
    }

    @Test
    public void chatroomsTabListsTheRoomsAndEnterJoinsOne() throws Exception {
        JSONObject kate = someone("discover-kate");
        // The room id is read as a long, then sent back as a string.
        long room = api("cloudcommunity/conversation/create_subject", "token", kate.getString("token"),
                "content", "{\"title\":\"Kate's room\"}").getJSONObject("data").getLong("id");
        JSONObject leo = someone("discover-leo");
        api("cloudcommunity/conversation/create_subject", "token", leo.getString("token"), "content", "{\"title\":\"Leo's room\"}");
        // members put Kate's room on the first page, the fullest first (other tests' rooms are there too)
        api("cloudcommunity/conversation/join_subject", "token", leo.getString("token"), "conv_id", String.valueOf(room));
        api("cloudcommunity/conversation/join_subject", "token", someone("discover-mia").getString("token"), "conv_id", String.valueOf(room));
        LoginTest.logInThroughOutsidePage("discover-me-rooms");
        MainMenuActivity main = openTab(0);
        // The chat layout switches the main screen to the room fragment.
        main.findViewById(R.id.layoutChat).performClick();
        MainActivitySubjectFragment rooms = fragment(main, MainActivitySubjectFragment.class);
        final ListView list = rooms.mListVwContent;
        idleUntilCount(adapter(list), 3);
        View card = null;
        // Rows without a chat title view return null from findViewById and are skipped; the first
        // row titled Kate's room is kept.
        for (int i = 0; i < adapter(list).getCount() && card == null; i++) {
            View each = row(list, i);
            TextView title = (TextView) each.findViewById(R.id.ttVwChatTitle);
            if (title != null && title.getText().toString().equals("Kate's room")) {
                card = each;
            }
        }
        assertNotNull(card);
        LoginTest.click(card.findViewById(R.id.enterButton));
        // Entering first joins the room, so the chat screen starts later; the wait peeks at the
        // queue without taking the intent.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ChatActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The server reports the logged-in user as inside the room after entering it.
        assertTrue(api("cloudcommunity/conversation/get_subject", "token", User.getUserToken(), "conv_id", String.valueOf(room))
                .getJSONObject("data").getJSONObject("content").getBoolean("inside"));
    }

    @Test
    public void aModuleOfATypeTheTemplateTableDoesNotKnowIsLeftOut() throws Exception {
        // Three items: one with a known template, one with an unknown template, and one with no
        // template.
        JSONObject data = new JSONObject("{\"items\":[{\"template\":\"itm_text\",\"title\":\"known\"},"
                + "{\"template\":\"mod_from_a_later_version\",\"title\":\"unknown\"},{\"title\":\"no template\"}]}");
        com.youku.pgc.cloudapi.base.BaseRespArrayInner page = new com.youku.pgc.cloudapi.base.BaseRespArrayInner(CmsResps.FeItem.class);
        // Parsing a page straight into FeItems, without the app, shows the filter is in the
        // parser.
        page.parseJSON(data);
        // Only the item with the known template survives parsing.
        assertEquals(1, page.value().values().size());
        assertEquals("known", ((CmsResps.FeItem) page.value().values().get(0)).data.getString("title"));
    }
}

/*
 * Exercises friend lists, follow relations and user home pages under Robolectric, against the
 * local server. logIn starts the app's services through StartApp before the outside-page login,
 * and the test keeps those controllers in the services field. tearDown's close then logs out,
 * destroys every screen in the static OPEN list and destroys the services, in that order. Other
 * accounts come from person, and server state is set with call, which fails the test on any
 * nonzero error code. The logged-in user's own follows go through RelationMgr; screens are opened
 * from recorded intents with open, and awaitRows lays a list out until the texts under a view id
 * match.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.StartApp;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Friends, follows and user homes. */
@RunWith(LocalServerTestRunner.class)
public class FriendsTest {

    /** Someone else, logged in by an outside-account code through the server's own call. */
    static class Person {
        /**
         * Filled by person from the login reply: uid and token from its cookie, nick from its
         * data.
         */
        String uid;
        String token;
        String nick;
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts logged out; each test logs in itself through logIn.
        LoginTest.startLoggedOut();
    }

    /** The services the application starts (Robolectric only records startService). */
    private List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @After
    public void tearDown() throws Exception {
        // The field starts as an empty list, so close still logs out and destroys screens when a
        // test never called logIn.
        close(services);
        // Resets the token status so the next test does not inherit it.
        User.setUserTokenStatus(0);
    }

    /**
     * Logs in through the outside page, with the app's services running, as every login gate does;
     * the services then keep the new user's data (follows) in that user's own store.
     */
    static List<ServiceController<? extends Service>> logIn(String code) throws Exception {
        // The services start before the login, so they are running when the new user's session
        // begins.
        List<ServiceController<? extends Service>> services = StartApp.startServices();
        LoginTest.logInThroughOutsidePage(code);
        // Lets the services' work for the new login reach the main thread before the test goes on.
        idle();
        return services;
    }

    /** An API call to the server as the app makes it (form parameters); fails unless it succeeds. */
    static JSONObject call(String api, String... params) throws Exception {
        JSONObject answer = new JSONObject(LocalServerTestRunner.post(api, null, params));
        // Fails unless e.code is 0, with the whole reply as the message.
        assertEquals(answer.toString(), 0, answer.getJSONObject("e").getInt("code"));
        return answer;
    }

    static Person person(String code) throws Exception {
        JSONObject data = call("cloudpassport/passport/login_by_3rd", "type", "1", "code", code).getJSONObject("data");
        Person person = new Person();
        person.uid = data.getJSONObject("cookie").getString("uid");
        person.token = data.getJSONObject("cookie").getString("token");
        person.nick = data.getString("nick");
        return person;
    }

    /**
     * Goes straight to the server with any user's token, unlike follow(uid), which uses
     * RelationMgr.
     */
    static void follow(String token, String uid) throws Exception {
        call("cloudcommunity/relation/create", "token", token, "friend_uid_array", "[" + uid + "]");
    }

    /** Follows a user as every follow button does (RelationMgr, which keeps the follow locally too). */
    static void follow(String uid) throws Exception {
        // Holds the outcome: DEFAULT_OK on success or the failure's code; LoginTest.awaitSuccess
        // waits on it.
        final AtomicReference<ErrorCode> done = new AtomicReference<ErrorCode>();
        RelationMgr.follow(uid, new BaseListener() {
            @Override
            public void onSuccess() {
                done.set(ErrorCode.DEFAULT_OK);
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                done.set(retCode);
            }
        });
        LoginTest.awaitSuccess(done);
    }

    /** A text post by author; its id. */
    static String post(Person author, String text) throws Exception {
        // The content is built with JSONObject, so quotes in the text are escaped.
        return call("cloudcommunity/message/post", "token", author.token, "type", "1", "content", new JSONObject().put("text", text).toString())
                .getJSONObject("data").getString("id");
    }

    static void idle() throws Exception {
        // Ten rounds of idling the main looper with 20 ms sleeps give background calls about 200
        // ms to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the views with this id under a view. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Only visible TextViews with the id are collected. The walk is depth-first, so the texts
        // come in view-tree order, top row first.
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** Waits until the list's rows show these texts under id, in this order. */
    static void awaitRows(final View list, final int id, final String... expected) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A ListView creates child rows only in layout. Measuring at 480 by 4000 and
                // laying out on each poll makes rows for the adapter's current data, so texts can
                // see them.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                // The whole list must match, including order and count, so an extra or missing row
                // keeps the wait going.
                return texts(list, id).equals(java.util.Arrays.asList(expected));
            }
        });
        assertEquals(java.util.Arrays.asList(expected), texts(list, id));
    }

    /** The screens a test opened, closed after it, so that their views leave EventBus before the next test. */
    static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<ActivityController<? extends Activity>>();

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the intent's component name, so any screen started by the
        // app can be built. The cast to T is unchecked.
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // Recorded so that close destroys it.
        OPEN.add(screen);
        idle();
        return screen.get();
    }

    /** Logs out as the app does (its services then leave the user's data), closes the screens and stops the services. */
    static void close(List<ServiceController<? extends Service>> services) throws Exception {
        // Logging out comes before the screens and services are destroyed, so the services are
        // still there to leave the user's data.
        if (User.isUserLogin()) {
            User.userLogOut();
            idle();
        }
        for (ActivityController<? extends Activity> screen : OPEN) {
            screen.pause().stop().destroy();
        }
        OPEN.clear();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static Intent nextStarted() {
        // Takes, and removes, the latest activity intent the application recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The relation list of a FriendsMenuActivity or HisFriendsMenuActivity page. */
    static ListView page(Activity activity, int index) {
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        // the tag FragmentPagerAdapter gives the fragment of each page
        return ((FriendsActivityFragment) fragments.findFragmentByTag("android:switcher:" + R.id.viewPagerFriendsMenu + ":" + index)).getListView();
    }

    @Test
    public void myFriendsFollowingAndFollowersFromTheMeCounters() throws Exception {
        services = logIn("friends-me");
        Person ann = person("friends-ann");
        Person bob = person("friends-bob");
        follow(ann.token, User.getUserId());
        follow(ann.uid);
        follow(bob.uid);

        MainMenuActivity main = open(launcher());
        // The me tab shows the counters that open the relation lists.
        main.findViewById(R.id.layoutMySelf).performClick();
        idle();
        View me = main.findViewById(R.id.listVwMe);
        awaitRows(me, R.id.ttVwFriends, "1");
        assertEquals("2", texts(me, R.id.ttVwFollows).get(0));
        assertEquals("1", texts(me, R.id.ttVwFans).get(0));

        // Pages 0, 1 and 2 of the friends screen are friends, following and fans.
        LoginTest.click(me.findViewById(R.id.llFriends));
        FriendsMenuActivity friends = open(nextStarted());
        awaitRows(page(friends, 0), R.id.ttVwNick, ann.nick);
        awaitRows(page(friends, 1), R.id.ttVwNick, bob.nick, ann.nick);
        awaitRows(page(friends, 2), R.id.ttVwNick, ann.nick);
    }

    /** Ann's home, opened from her row in my following list, as the app opens user homes. */
    UserHomeActivity openHomeFromMyFollowing(Person ann) throws Exception {
        // The follow makes Ann's row appear in my following list.
        follow(ann.uid);
        FriendsMenuActivity friends = open(new Intent(RuntimeEnvironment.getApplication(), FriendsMenuActivity.class)
                .putExtra(FriendsMenuActivity.EXTRA_IN_SELECTED_TAB, 1));
        ListView following = page(friends, 1);
        awaitRows(following, R.id.ttVwNick, ann.nick);
        // Clicks list position 1, then builds the UserHomeActivity that the click started.
        following.performItemClick(null, 1, 0);
        return open(nextStarted());
    }

    @Test
    public void aUsersHomeShowsTheUserAndThePostsNewestFirst() throws Exception {
        services = logIn("home-me");
        Person ann = person("home-ann");
        post(ann, "first post");
        post(ann, "second post");
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        View list = home.findViewById(R.id.listViewTpl);
        // Two posts by Ann, shown newest first.
        awaitRows(list, R.id.ttVwText, "second post", "first post");
        assertEquals(ann.nick + "的主页", ((TextView) home.findViewById(R.id.tvTitleTitle)).getText().toString());
        assertEquals(ann.nick, texts(list, R.id.ttVwNick).get(0));
        // The first stat reads 2, one for each post, and the fans counter reads 1, for me.
        assertEquals("2", texts(list, R.id.ttVwStat).get(0));
        assertEquals("1", texts(list, R.id.ttVwFans).get(0));
    }

    @Test
    public void aUsersFollowingAndFollowersFromTheHomeCounters() throws Exception {
        services = logIn("his-me");
        Person ann = person("his-ann");
        Person bob = person("his-bob");
        Person cat = person("his-cat");
        // Ann follows Bob and Cat, and Bob follows Ann; with my follow, Ann has two fans.
        follow(ann.token, bob.uid);
        follow(ann.token, cat.uid);
        follow(bob.token, ann.uid);
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        View list = home.findViewById(R.id.listViewTpl);
        awaitRows(list, R.id.ttVwFollows, "2");

        LoginTest.click(list.findViewById(R.id.llFollows));
        HisFriendsMenuActivity his = open(nextStarted());
        // Page 0 of her list screen is whom she follows.
        awaitRows(page(his, 0), R.id.ttVwNick, cat.nick, bob.nick);
        LoginTest.click(list.findViewById(R.id.llFans));
        his = open(nextStarted());
        // Page 1 is her fans: me, then Bob.
        awaitRows(page(his, 1), R.id.ttVwNick, User.getUserName(), bob.nick);
        // rebuilt as after a rotation, the page keeps its list and whose it is
        ActivityController<? extends Activity> rebuilt = OPEN.get(OPEN.size() - 1).recreate();
        idle();
        awaitRows(page(rebuilt.get(), 1), R.id.ttVwNick, User.getUserName(), bob.nick);
    }

    @Test
    public void followAndUnfollowFromTheHomeButton() throws Exception {
        services = logIn("follow-me");
        Person ann = person("follow-ann");
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        TextView button = (TextView) home.findViewById(R.id.btnFollow);
        // The home starts with the followed label once it learns the follow made in
        // openHomeFromMyFollowing.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().equals(home.getString(R.string.home_other_followed));
            }
        });

        LoginTest.click(button);
        assertEquals("取消关注成功", LoginTest.awaitToast());
        assertEquals(home.getString(R.string.home_other_follow), button.getText().toString());
        // Relation type 0 after unfollowing.
        assertEquals(0, relationWithMe(ann));

        LoginTest.click(button);
        assertEquals("关注成功", LoginTest.awaitToast());
        assertEquals(home.getString(R.string.home_other_followed), button.getText().toString());
        // Relation type 2 after following again.
        assertEquals(2, relationWithMe(ann));
    }

    /** Ann's relation to me on the server (RELATION_FOLLOWED when I follow her). */
    static int relationWithMe(Person ann) throws Exception {
        // Asked with Ann's token about my uid; the type of the single element in the reply's data
        // array is returned.
        return call("cloudcommunity/relation/show", "token", ann.token, "friend_uid_array", "[" + User.getUserId() + "]")
                .getJSONArray("data").getJSONObject(0).getInt("type");
    }

    @Test
    public void messageAUserFromTheHomeButton() throws Exception {
        services = logIn("letter-me");
        Person ann = person("letter-ann");
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        final TextView button = (TextView) home.findViewById(R.id.btnChat);
        // Waits for the message button to become enabled before clicking it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertEquals(home.getString(R.string.home_other_letter), button.getText().toString());

        LoginTest.click(button);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives Ann's user info as a JSON string extra.
        assertEquals(ann.uid, new JSONObject(chat.getStringExtra(ChatActivity.EXTRA_IN_USERINFO)).getString("uid"));
    }

    @Test
    public void remarkFromTheRowMenuShowsInMyListsAndOnTheServer() throws Exception {
        services = logIn("remark-me");
        Person ann = person("remark-ann");
        follow(ann.uid);
        FriendsMenuActivity friends = open(new Intent(RuntimeEnvironment.getApplication(), FriendsMenuActivity.class)
                .putExtra(FriendsMenuActivity.EXTRA_IN_SELECTED_TAB, 1));
        ListView following = page(friends, 1);
        awaitRows(following, R.id.ttVwNick, ann.nick);

        // This button in the row opens the row's menu dialog; its third option edits the remark.
        LoginTest.click(following.findViewById(R.id.btnUnFollow));
        TextView remark = (TextView) LoginTest.inDialog(R.id.tv_content3);
        assertEquals("修改备注", remark.getText().toString());
        LoginTest.click(remark);
        ((TextView) LoginTest.inDialog(R.id.editText)).setText("Annie");
        LoginTest.click(LoginTest.inDialog(R.id.okbutton));
        // After OK, the list shows the remark instead of Ann's nick.
        awaitRows(following, R.id.ttVwNick, "Annie");
        assertEquals("Annie", call("cloudcommunity/relation/subscribes", "token", User.getUserToken())
                .getJSONArray("data").getJSONObject(0).getString("remark_name"));
    }

    @Test
    public void reportAUserAndShareTheirCardFromTheHomeMenu() throws Exception {
        services = logIn("report-me");
        Person ann = person("report-ann");
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        final View list = home.findViewById(R.id.listViewTpl);
        awaitRows(list, R.id.ttVwNick, ann.nick);
        // Opens the home's menu before its items are chosen by position below.
        LoginTest.click(home.findViewById(R.id.vWMenu));
        // following her, the menu reads: remark, report, share
        home.onItemClick(null, null, 1, 0);
        ReportActivity report = open(nextStarted());
        LoginTest.click(report.findViewById(R.id.tvCommit));
        assertEquals("举报成功", LoginTest.awaitToast());
        // A successful report finishes its screen.
        assertTrue(report.isFinishing());

        // Position 2 is share; the card's extra carries Ann's uid as its content.
        home.onItemClick(null, null, 2, 0);
        Intent share = nextStarted();
        assertEquals(ShareChatActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ann.uid, new JSONObject(share.getStringExtra("extra")).getString("content"));
    }

    @Test
    public void aRepostOnAUsersHomeOpensTheOriginal() throws Exception {
        services = logIn("repost-me");
        Person ann = person("repost-ann");
        String original = post(person("repost-bob"), "the original");
        // Ann reposts Bob's post with her own text; trans_type is sent as 0.
        call("cloudcommunity/message/transmit", "token", ann.token, "msgid", original, "text", "look at this", "trans_type", "0");
        UserHomeActivity home = openHomeFromMyFollowing(ann);
        View list = home.findViewById(R.id.listViewTpl);
        awaitRows(list, R.id.ttVwText, "look at this");
        // The embedded original inside the repost's row opens the original.
        LoginTest.click(list.findViewById(R.id.incShare));
        // The started intent's URI includes the original post's id.
        assertTrue(nextStarted().toUri(0).contains(original));
    }
}

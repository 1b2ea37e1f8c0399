package com.youku.pgc.qssk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.youku.emoticons.EmoticonsUtils;
import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.pgc.R;
import com.youku.pgc.StartApp;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.passport.PassportDefine;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserTokenPo;

import java.util.List;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(LocalServerTestRunner.class)
public class MainMenuActivityTest {

    /** Runs the main looper, where the server's answers arrive, for about a second. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static MainMenuActivity open(Intent intent) throws InterruptedException {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static int page(MainMenuActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPagerMainMenu)).getCurrentItem();
    }

    private static Intent nextStarted(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void appStartsOnTheMainScreenWithItsTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Application.onCreate: the startup counted (once per start: static helpers outlive a
        // test, so earlier starts count too), emoticons loaded, both services started.
        assertNotNull(StatisDatabaseHelper.get("CloudService", "test", "startup"));
        assertFalse(EmoticonsUtils.getSimpleBuilder(app).mEmoticonSetList.get(0).isEmpty());
        assertEquals(CloudNotifyService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        List<ServiceController<? extends Service>> services = StartApp.startServices();
        assertEquals(CloudDataService.class, services.get(1).get().getClass());

        MainMenuActivity activity = open(launcher());
        // the device token the server issued, with nobody logged in
        assertTrue(User.isHasUserToken());
        assertFalse(User.isUserLogin());
        assertEquals(0, page(activity));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewPagerMainMenu)).getAdapter().getCount());
        assertEquals("发现", ((TextView) activity.findViewById(R.id.tvDiscover)).getText().toString());
        assertEquals("我", ((TextView) activity.findViewById(R.id.tvContMySelf)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.text_press), ((TextView) activity.findViewById(R.id.tvDiscover)).getCurrentTextColor());
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    @Test
    public void tabsChangeThePageAndLoginGatedOnesOpenTheLoginScreen() throws Exception {
        MainMenuActivity activity = open(launcher());
        activity.findViewById(R.id.layoutOrder).performClick();
        assertEquals(1, page(activity));
        assertEquals(activity.getResources().getColor(R.color.text_press), ((TextView) activity.findViewById(R.id.tvContOrder)).getCurrentTextColor());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        pages.get(2).getView().findViewById(R.id.tvTitleRight).performClick();
        assertEquals(3, page(activity));
        pages.get(3).getView().findViewById(R.id.tvTitleLeft).performClick();
        assertEquals(2, page(activity));

        // nobody logged in: Chats, Me and Publish open the login screen and the page stays
        activity.findViewById(R.id.layoutChat).performClick();
        activity.findViewById(R.id.layoutMySelf).performClick();
        activity.findViewById(R.id.imgVwPublish).performClick();
        assertEquals(2, page(activity));
        nextStarted(LoginYoukuActivity.class);
        nextStarted(LoginYoukuActivity.class);
        Robolectric.buildActivity(LoginYoukuActivity.class, nextStarted(LoginYoukuActivity.class)).setup();

        activity = open(launcher().putExtra(MainMenuActivity.EXTRA_IN_SELECTED_TAB, 1));
        assertEquals(1, page(activity));
    }

    @After
    public void logOut() {
        User.setUserTokenStatus(0);
    }

    @Test
    public void chatsTabShowsTheChatsWhenAConversationIsKeptElseTheChatrooms() throws Exception {
        MainMenuActivity activity = open(launcher());
        UserTokenPo token = new UserTokenPo(); // logged in, as PassportParser.parseLogin leaves it
        token.setUserTokenType(PassportDefine.USER_TYPE_THIRD);
        token.setUserTokenStatus(PassportDefine.TOKEN_STATUS_NORMAL);
        token.setUserId("200002");
        token.setUserToken("token-of-200002");
        User.setUserTokenInfo(token);
        activity.findViewById(R.id.layoutChat).performClick();
        assertEquals(3, page(activity));
        ConversationMgr.add(new ConversationResps.Conversation().parseJSON(new JSONObject("{\"id\":5,\"type\":1}")));
        activity.findViewById(R.id.layoutChat).performClick();
        assertEquals(2, page(activity));
        activity.findViewById(R.id.layoutMySelf).performClick();
        assertEquals(4, page(activity));
        idle(); // the Me page's requests answer within this test
    }

    @Test
    public void pushedNoticeShowsOnItsTabBadge() throws Exception {
        MainMenuActivity activity = open(launcher());
        int before = NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME, null);
        activity.sendBroadcast(new Intent(CloudNotifyService.SEND_ACTION_NOTICE)
                .putExtra("data", "{\"type\":100,\"creator\":\"9\",\"user_info\":{\"uid\":\"9\"}}"));
        idle();
        TextView badge = (TextView) activity.findViewById(R.id.ttVwNoticeMe);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
    }

    @Test
    public void linkWithDataOpensThatPost() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("upgc:///content?data=123")));
        Intent post = nextStarted(ContentDetailActivity.class);
        assertEquals("123", post.getStringExtra(ContentDetailActivity.MSG_ID));
        Robolectric.buildActivity(ContentDetailActivity.class, post).setup();
    }

    @Test
    public void resourceExtraOpensItsTarget() throws Exception {
        open(launcher().putExtra(MainMenuActivity.EXTRA_IN_RESOURCE, "{\"type\":2,\"content\":\"55\"}"));
        assertEquals("55", nextStarted(ContentDetailActivity.class).getStringExtra(ContentDetailActivity.MSG_ID));
        open(launcher().putExtra(MainMenuActivity.EXTRA_IN_RESOURCE, "{\"type\":1,\"content\":\"7\"}"));
        assertEquals(7L, nextStarted(SubjectHomeActivity.class).getLongExtra("id", 0));
        open(launcher().putExtra(MainMenuActivity.EXTRA_IN_RESOURCE, "{\"type\":3,\"content\":\"9\"}"));
        assertTrue(nextStarted(UserHomeActivity.class).getStringExtra(UserHomeActivity.BASE_USER).contains("\"9\""));
        open(launcher().putExtra(MainMenuActivity.EXTRA_IN_RESOURCE, "{\"type\":1001,\"content\":\"http://example.com/a\"}"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a", browser.getDataString());
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsLeaves() throws Exception {
        MainMenuActivity activity = open(launcher());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.continue_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}

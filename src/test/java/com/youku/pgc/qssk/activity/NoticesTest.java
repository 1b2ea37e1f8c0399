/*
 * Tests notices end to end. Other people act through direct requests to the local server (person,
 * ok, call). The tests then check what the app's user sees: counts in NoticeMgr, status-bar
 * notifications from the push service, tab and menu badges, and the rows of the notice list
 * screens. Every test starts logged out through LoginTest.startLoggedOut. tearDown destroys the
 * push service if logInWithPush built one, then sets the token status to 0. The waits poll through
 * idleUntil; awaitRows and rowTexts read what a list shows by the text view of each row.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(LocalServerTestRunner.class)
public class NoticesTest {
    /**
     * Stays null unless logInWithPush ran; tearDown destroys it, so it does not go on receiving
     * pushes in later tests.
     */
    private ServiceController<CloudNotifyService> push;

    @Before
    public void setUp() throws Exception {
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() {
        if (push != null) {
            push.destroy();
        }
        User.setUserTokenStatus(0);
    }

    /** The app's user logs in through the outside page; the push service then joins the user's channel. */
    private void logInWithPush(String code) throws Exception {
        LoginTest.logInThroughOutsidePage(code);
        // create() alone starts the service's work; the wait below lets it join the channel first.
        push = Robolectric.buildService(CloudNotifyService.class).create();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The actions in a test are sent only after the server reports this user in the
                // channel and NoticeMgr.isAppStartLateLy() has turned false.
                return LocalServerTestRunner.joined(User.getUserId()) && !NoticeMgr.isAppStartLateLy();
            }
        });
    }

    /** Another person, logged in on another device through the outside account page: {uid, token}. */
    static String[] person(String code) throws Exception {
        // Logs in on the server with the given code and returns the cookie's uid and token, so
        // b[0] is an id and b[1] a token in the tests.
        JSONObject cookie = ok(null, "cloudpassport/passport/login_by_3rd", "type", "1", "code", code).getJSONObject("cookie");
        return new String[] {cookie.getString("uid"), cookie.getString("token")};
    }

    /** A request to the server as the app sends it, which succeeds; the answer's data. */
    static JSONObject ok(String token, String api, String... keysAndValues) throws Exception {
        JSONObject reply = call(token, api, keysAndValues);
        // A code of 0 under "e" is taken as success; on failure the whole reply is the message.
        // The method returns "data", or null when the reply has none.
        assertEquals(reply.toString(), 0, reply.getJSONObject("e").getInt("code"));
        return reply.optJSONObject("data");
    }

    static JSONObject call(String token, String api, String... keysAndValues) throws Exception {
        // A null token is sent as an empty string, which is how person logs in.
        return new JSONObject(LocalServerTestRunner.post(api, token == null ? "" : token, keysAndValues));
    }

    /** A post of the app's user, published as the app publishes one. */
    private static String myPost(String title) throws Exception {
        // The content is a JSON string whose title and text are both the given title; the post's
        // id is returned.
        return ok(User.getUserToken(), "cloudcommunity/message/post", "type", "1",
                "content", new JSONObject().put("title", title).put("text", title).toString()).getString("id");
    }

    private static Notification awaitNotification(final int count) throws Exception {
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least count, so the wait ends as soon as the expected notification is shown.
                return shadowOf(nm).getAllNotifications().size() >= count;
            }
        });
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly count: an extra notification, such as one for a muted chat, fails here. The
        // notification at index count - 1 is returned.
        assertEquals(count, shown.size());
        return shown.get(count - 1);
    }

    /** The notice list once it shows that many notices. */
    private static ListView awaitRows(final Activity list, final int rows) throws Exception {
        final ListView view = (ListView) list.findViewById(R.id.listViewTpl);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, so a wait for 0 rows works after a deletion.
                return rowTexts(view).size() == rows;
            }
        });
        assertEquals(rows, rowTexts(view).size());
        return view;
    }

    /** The texts of the notices shown, in order (dividers and the pull header have none). */
    private static List<String> rowTexts(ListView rows) {
        List<String> texts = new ArrayList<String>();
        // Only children on screen are read; rows without ttVwText, such as dividers and the
        // header, are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.ttVwText);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void likeByAnotherUserReachesTheBadgesTheStatusBarAndTheList() throws Exception {
        logInWithPush("notice-like-a");
        String post = myPost("春游");
        String[] b = person("notice-like-b");

        // B likes A's post; the push service raises the like count to 1 and posts a notification.
        ok(b[1], "cloudcommunity/like/create", "oid", post, "type", "1");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_LIKE, null) == 1;
            }
        });
        Notification shown = awaitNotification(1);
        assertEquals("用户" + b[0], shadowOf(shown).getContentTitle());
        assertEquals(" [点赞了你的帖子]  春游", shadowOf(shown).getContentText());
        // The notification opens a three-screen back stack: main menu, message centre, likes list.
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(MainMenuActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(MyMessageActivity3.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(NoticeLikeMeActivity.class.getName(), stack[2].getComponent().getClassName());

        String comment = ok(User.getUserToken(), "cloudcommunity/comment/post", "msg_id", post, "type", "1", "content", "{\"text\":\"去了西湖\"}")
                .getString("comment_id");
        // Type 2 likes a comment. The comment is A's own, made on the same post, so the like count
        // reaches 2.
        ok(b[1], "cloudcommunity/like/create", "oid", comment, "type", "2");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_LIKE, null) == 2;
            }
        });

        MainMenuActivity main = CheckInTest.openApp();
        assertEquals("2", ((TextView) main.findViewById(R.id.ttVwNoticeMe)).getText().toString());
        click(main.findViewById(R.id.layoutAfter)); // discover's top right
        MyMessageActivity3 centre = open(next(main));
        assertEquals("2", ((TextView) centre.findViewById(R.id.ttVwNoticeLike)).getText().toString());
        ((ListView) centre.findViewById(R.id.listVwMe)).performItemClick(null, 9, 0); // the likes row
        NoticeLikeMeActivity likes = open(next(centre));
        ListView rows = awaitRows(likes, 2);
        // Opening the likes list clears the like count. The newer like, the one on the comment, is
        // shown first.
        assertEquals(0, NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_LIKE, null));
        assertEquals(Arrays.asList("点赞评论：去了西湖", "点赞帖子：春游"), rowTexts(rows));
    }

    /** Opens the row's item as a tap does; the screen it starts. */
    private static Intent tapRow(Activity list, ListView rows) {
        // Header rows come first in the list, so the first notice is at the header count; the tap
        // passes that position and the adapter's id for it.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, rows.getAdapter().getItemId(first));
        return next(list);
    }

    @Test
    public void noticesByKindOpenThePostTheCommentAndTheFollower() throws Exception {
        // No push service here: each list loads its notices from the server when it opens.
        LoginTest.logInThroughOutsidePage("notice-kind-a");
        String a = User.getUserId();
        String post = myPost("夜景");
        String mine = ok(User.getUserToken(), "cloudcommunity/comment/post", "msg_id", post, "type", "1", "content", "{\"text\":\"我拍的\"}")
                .getString("comment_id");
        String[] b = person("notice-kind-b");
        // B comments on A's post, replies to A's own comment and follows A, which gives one notice
        // in each of three lists.
        ok(b[1], "cloudcommunity/comment/post", "msg_id", post, "type", "1", "content", "{\"text\":\"拍得真好\"}");
        ok(b[1], "cloudcommunity/comment/reply", "cid", mine, "text", "在哪拍的");
        ok(b[1], "cloudcommunity/relation/create", "friend_uid_array", "[" + a + "]");

        MyMessageActivity3 centre = open(new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity3.class));
        ListView menu = (ListView) centre.findViewById(R.id.listVwMe);
        menu.performItemClick(null, 3, 0); // comments
        NoticeCommentMeActivity comments = open(next(centre));
        ListView rows = awaitRows(comments, 1);
        assertEquals("拍得真好", rowTexts(rows).get(0));
        Intent detail = tapRow(comments, rows);
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The post opens from the JSON in MSG_DATA, whose id must be A's post.
        assertEquals(post, new JSONObject(detail.getStringExtra(ContentDetailActivity.MSG_DATA)).getString("id"));

        menu.performItemClick(null, 5, 0); // replies
        NoticeReplyMeActivity replies = open(next(centre));
        rows = awaitRows(replies, 1);
        assertEquals("在哪拍的", rowTexts(rows).get(0));
        assertEquals(CommentReplyActivity.class.getName(), tapRow(replies, rows).getComponent().getClassName());

        // The local server posts a system notice to A before the system row is opened.
        LocalServerTestRunner.systemNotice(a, "今晚维护");
        menu.performItemClick(null, 11, 0); // system
        rows = awaitRows(open(next(centre)), 1);
        assertEquals("今晚维护", rowTexts(rows).get(0));

        menu.performItemClick(null, 7, 0); // follows
        NoticeFollowMeActivity follows = open(next(centre));
        rows = awaitRows(follows, 1);
        assertEquals("关注了你", rowTexts(rows).get(0));
        Intent home = tapRow(follows, rows);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // Tapping a follow notice opens the follower's home; BASE_USER carries B's uid.
        assertTrue(home.getStringExtra(UserHomeActivity.BASE_USER).contains(b[0]));
    }

    @Test
    public void aNoticeIsDeletedFromItsLongPressMenu() throws Exception {
        LoginTest.logInThroughOutsidePage("notice-del-a");
        String[] b = person("notice-del-b");
        ok(b[1], "cloudcommunity/relation/create", "friend_uid_array", "[" + User.getUserId() + "]");
        NoticeFollowMeActivity follows = open(new Intent(RuntimeEnvironment.getApplication(), NoticeFollowMeActivity.class));
        ListView rows = awaitRows(follows, 1);

        final int first = rows.getHeaderViewsCount();
        // No real long press happens, so the row's menu info is built by hand for the first notice
        // and returned by the menu item.
        final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(rows.getChildAt(first), first, first);
        follows.onContextItemSelected(new RoboMenuItem(R.id.menu_del) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        assertEquals("删除成功", LoginTest.awaitToast());
        // After the toast the list empties; afterwards the server's history request for type 5 no
        // longer returns 0.
        awaitRows(follows, 0);
        assertEquals(-102, call(User.getUserToken(), "cloudcommunity/notice/history", "type", "5").getJSONObject("e").getInt("code"));
    }

    @Test
    public void letterPushesNotifyUnlessMutedOrNoticesAreOff() throws Exception {
        logInWithPush("notice-letter-a");
        String a = User.getUserId();
        String[] b = person("notice-letter-b");
        String[] c = person("notice-letter-c");
        // B and C each open a conversation with A; A then mutes the one from C.
        final String fromB = ok(b[1], "cloudcommunity/conversation/create", "member_array", "[" + a + "]").getString("id");
        final String fromC = ok(c[1], "cloudcommunity/conversation/create", "member_array", "[" + a + "]").getString("id");
        ok(User.getUserToken(), "cloudcommunity/conversation/update_member", "conv_id", fromC, "setting", "1"); // muted

        // a conversation the app does not know yet: fetched first, then notified
        ok(b[1], "cloudcommunity/conversation/send_message", "conv_id", fromB, "type", "1", "content", "在吗");
        Notification shown = awaitNotification(1);
        assertEquals("用户" + b[0], shadowOf(shown).getContentTitle());
        assertEquals(" [私信]  在吗", shadowOf(shown).getContentText());
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        // A letter notification opens a deeper stack whose last two screens are MyLetterActivity
        // and ChatActivity.
        assertEquals(MyLetterActivity.class.getName(), stack[2].getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), stack[3].getComponent().getClassName());

        // then a message in a group: each notification opens its own chat
        String group = ok(b[1], "cloudcommunity/conversation/create", "member_array", "[" + a + "," + c[0] + "]").getString("id");
        ok(b[1], "cloudcommunity/conversation/send_message", "conv_id", group, "type", "1", "content", "大家好");
        awaitNotification(2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification each : shadowOf(nm).getAllNotifications()) {
            Intent[] opens = shadowOf(each.contentIntent).getSavedIntents();
            // Each notification's last intent carries its conversation in EXTRA_IN_MESSAGE. The
            // one titled with B's name must open B's direct chat, and any other one the group.
            assertEquals(("用户" + b[0]).equals(shadowOf(each).getContentTitle()) ? fromB : group,
                    new JSONObject(opens[opens.length - 1].getStringExtra(ChatActivity.EXTRA_IN_MESSAGE)).getString("cid"));
        }

        ok(c[1], "cloudcommunity/conversation/send_message", "conv_id", fromC, "type", "1", "content", "打扰了");
        // The muted chat still counts the unread message but shows no notification.
        awaitUnread(fromC, 1);
        // With message notices switched off, B's new message is counted only. The finally block
        // switches them back on for later tests.
        User.setNewMsgNoticeEnable(false);
        try {
            ok(b[1], "cloudcommunity/conversation/send_message", "conv_id", fromB, "type", "1", "content", "还在吗");
            awaitUnread(fromB, 2);
        } finally {
            User.setNewMsgNoticeEnable(true);
        }
        // Still exactly two notifications: neither the muted chat nor the switched-off notice
        // added one.
        awaitNotification(2); // counted, not shown
    }

    private static void awaitUnread(final String cid, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_LETTER_LIST, cid) == count;
            }
        });
        assertEquals(count, NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_LETTER_LIST, cid));
    }

    @Test
    public void releaseHistoryListsTheReleasesAndOpensOne() throws Exception {
        // Two releases are added to the local server and withdrawn in the finally block, so later
        // tests see none.
        LocalServerTestRunner.release(2, 1, "修复了闪退", new byte[] {1});
        LocalServerTestRunner.release(3, 1, "新增了夜间模式", new byte[] {1});
        try {
            AboutAppActivity about = AboutAppTest.openAbout();
            click(about.findViewById(R.id.layoutSystemNotify));
            SysNotificationActivity history = open(next(about));
            final ListView rows = (ListView) history.findViewById(R.id.listview_notification);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows.getChildCount() == 2;
                }
            });
            String app = history.getString(R.string.app_name);
            // The release made with 3 is listed first, each titled with the app name.
            assertEquals(app + "3.0主要更新", ((TextView) rows.getChildAt(0).findViewById(R.id.tvNotificationName)).getText().toString());
            assertEquals(app + "2.0主要更新", ((TextView) rows.getChildAt(1).findViewById(R.id.tvNotificationName)).getText().toString());
            click(rows.getChildAt(1).findViewById(R.id.relativeSysNotification));
            SysNotificationDetailActivity detail = open(next(history));
            assertEquals("修复了闪退", ((TextView) detail.findViewById(R.id.txtVwDetailInfo)).getText().toString());
        } finally {
            LocalServerTestRunner.withdrawReleases();
        }
    }

    @Test
    public void olderMessageCentresOpenTheLetters() throws Exception {
        // Two older message-centre screens each send their entry to MyLetterActivity.
        MyMessageActivity older = open(new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
        click(older.findViewById(R.id.inAcess1));
        assertEquals(MyLetterActivity.class.getName(), next(older).getComponent().getClassName());
        MyNewsActivity news = open(new Intent(RuntimeEnvironment.getApplication(), MyNewsActivity.class));
        click(news.findViewById(R.id.relativelayoutMyNews));
        assertEquals(MyLetterActivity.class.getName(), next(news).getComponent().getClassName());
    }
}

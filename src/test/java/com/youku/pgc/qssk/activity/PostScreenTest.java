/*
 * Drives the post screen and the screens it leads to, end to end, under Robolectric against a
 * local test server. Each test logs in as one or more users by code and builds posts, comments and
 * replies through CloudApi requests. It then opens the screens with the intents the app itself
 * builds, taps their views, and checks both what the views show and what the server keeps, read
 * back over plain HTTP with the current user's token. The static OPEN list is filled by open() and
 * emptied by tearDown(), which closes each screen so none outlives its test. work() and idleUntil
 * let background answers reach the main looper before any assertion.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.qssk.view.comment.BaseItemView;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.pgc.StartApp;
import com.youku.pgc.cache.db.ConversationDao;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.qssk.chat.ChatFriendsActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.media.FUVideoView;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.favorite.FavoriteReqs;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.qssk.user.User;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The post screen, its comments and replies, likes, favourites, sharing and reports. */
@RunWith(LocalServerTestRunner.class)
public class PostScreenTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts logged out, so its first as() call decides which user its requests and
        // screens act for.
        LoginTest.startLoggedOut();
    }

    /**
     * Closes the screens a test opened: their views leave the window and EventBus, which would
     * otherwise hand the next test's comment menu events to them too.
     */
    @After
    public void tearDown() {
        // Takes each screen down in Android's order, pause then stop then destroy, so each of the
        // activity's own teardown callbacks runs.
        for (ActivityController<? extends Activity> screen : OPEN) {
            screen.pause().stop().destroy();
        }
        // OPEN is static and outlives the test instance, so it must be emptied here or the next
        // test would try to close these screens again.
        OPEN.clear();
        // The same token-status reset that as() makes before each login.
        User.setUserTokenStatus(0);
    }

    /**
     * Holds the controllers of every screen opened through open(), in the order opened. tearDown
     * walks it, and aVideoFillsTheScreenTurnedSideways takes its last entry to reach the
     * controller of the post it just opened.
     */
    static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<ActivityController<? extends Activity>>();

    /** Opens a screen as Android would, to be closed after the test. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an implicit intent has no
        // component and fails here. T is inferred from the caller's assignment, so a wrong screen
        // type fails there with a ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume and makes it visible, as a
        // launch would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded before anything else can fail, so tearDown still closes the screen when the
        // test breaks after this point.
        OPEN.add(screen);
        return screen.get();
    }

    /** Sends a request as the logged-in user and returns the answer's data. */
    static JSONObject send(BaseReq req) throws Exception {
        // The listener fills this slot when the answer arrives, and the polling in idleUntil reads
        // it.
        final AtomicReference<JsonResponse> answer = new AtomicReference<JsonResponse>();
        // The listener stores the whole response and hands back the response's own error code
        // unchanged.
        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public ErrorCode OnRespData(JsonResponse resp) {
                answer.set(resp);
                return resp.mErrorCode;
            }
        });
        // Blocks the test until the listener has stored an answer, whatever thread or looper
        // delivers it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        // Only a successful answer passes; on failure the message is the server's raw JSON, so the
        // test log shows what went wrong.
        assertTrue(String.valueOf(answer.get().mJsonResponse), answer.get().isSuccess());
        // Gives null when the answer has no data object, so callers' optString then yields an
        // empty string rather than throwing.
        return answer.get().mJsonResponse.optJSONObject("data");
    }

    /** The post as the server holds it now, for the logged-in user. */
    static JSONObject stored(String msgId) throws Exception {
        // Reads the post straight from the server with the current token, bypassing CloudApi and
        // the screens, so per-user fields such as favorite belong to whoever as() logged in last.
        Scanner in = new Scanner(new URL(LocalServerTestRunner.server().getUrl() + "/cloudcommunity/message/fe_get.json?msgid=" + msgId
                + "&token=" + User.getUserToken()).openStream(), "UTF-8");
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw instead.
        JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
        in.close();
        return answer.optJSONObject("data");
    }

    /**
     * Creates a text post as the current user and returns the new post's id, or an empty string if
     * the answer lacks one.
     */
    static String post(String title, String text) throws Exception {
        MessageReqs.MessagePost req = new MessageReqs.MessagePost();
        req.type = CommunityDefine.EContentType.TYPE_TEXT;
        req.content.title = title;
        req.content.text = text;
        return send(req).optString("id");
    }

    /**
     * Comments answer with their id under comment_id, not id as posts do.
     */
    static String comment(String msgId, String text) throws Exception {
        CommentReqs.CommentPost req = new CommentReqs.CommentPost();
        req.msg_id = msgId;
        req.type = CommunityDefine.EContentType.TYPE_TEXT;
        req.content.text = text;
        return send(req).optString("comment_id");
    }

    /** Logs in (through the outside account page) as the user of a code, after whoever was logged in. */
    static void as(String code) throws Exception {
        // The tests rely on different codes being different users, as when the reader may not
        // answer its own reply but may answer the author's.
        User.setUserTokenStatus(0);
        LoginTest.logInThroughOutsidePage(code);
    }

    /** The post screen as the feed, user homes and links open it. */
    static ContentDetailActivity openPost(String msgId) throws Exception {
        // work() runs after the screen is up so the post and its first page of comments have
        // loaded before the caller looks.
        ContentDetailActivity screen = open(ContentDetailActivity.getIntent(RuntimeEnvironment.getApplication(), msgId));
        work();
        return screen;
    }

    /** A button of the bar under the post (comment, like, share, favourite, more). */
    static void bar(Activity screen, int id) {
        // The id is looked up inside commentControllerView first, because ids such as layoutLike
        // also occur inside each comment row.
        LoginTest.click(screen.findViewById(R.id.commentControllerView).findViewById(id));
    }

    /** The texts of the comments the list holds, top to bottom. */
    static List<String> comments(Activity screen) {
        List<String> texts = new ArrayList<String>();
        ListView list = (ListView) screen.findViewById(R.id.listVwReplyInfo);
        // Walks the adapter rather than the visible children, so comments scrolled off screen are
        // counted too. Rows of any other type are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentResps.CommentItem) {
                texts.add(((CommentResps.CommentItem) item).commentDto.text);
            } else if (item instanceof CommunityDefine.Comment) { // one being sent
                texts.add(((CommunityDefine.Comment) item).text);
            }
        }
        return texts;
    }

    /**
     * Searches only the rows now laid out on screen, unlike comments(), so the wanted comment must
     * be visible. The first matching row wins.
     */
    static View commentView(Activity screen, String text) {
        ListView list = (ListView) screen.findViewById(R.id.listVwReplyInfo);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.txtVwText);
            // The BaseItemView check keeps other rows that also hold a txtVwText, such as headers,
            // from matching.
            if (list.getChildAt(i) instanceof BaseItemView && view != null && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every comment text the adapter holds, to show what was there
        // instead.
        throw new AssertionError("no comment " + text + " in " + comments(screen));
    }

    /** Types into the comment input the bar opened and sends it. */
    static void send(Activity screen, String text) throws Exception {
        // editTxtDefault and btnSendDefault belong to the input the bar opens, so bar(screen,
        // R.id.layoutPublishComment) must come first.
        LoginTest.type(screen, R.id.editTxtDefault, text);
        LoginTest.click(screen.findViewById(R.id.btnSendDefault));
        work();
    }

    /**
     * Twenty rounds of a 50 ms sleep followed by a main-looper idle, about one second in total.
     * This lets background threads post results and the main thread run them. It waits a fixed
     * time, not on a condition; for a condition use idleUntil.
     */
    static void work() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keeps bytes in the server's upload store; the answer is their download address. */
    static String upload(CloudUploader.EUploadType type, String file, byte[] bytes) {
        CloudUploader.UploadFile upload = new CloudUploader.UploadFile();
        upload.type = type;
        upload.file = file;
        upload.bytes = bytes;
        // startSync() blocks until the upload ends, so the download address read next is already
        // set.
        new CloudUploader(upload).startSync();
        return upload.getDownLoadUrl();
    }

    static String photo() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 PNG is enough to give each photo post real image bytes to upload.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return upload(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO, "photo.png", png.toByteArray());
    }

    /**
     * Like the text post() above, but the caller fills the whole content and picks the content
     * type.
     */
    static String post(CommunityDefine.EContentType type, MessageReqs.MessageContent content) throws Exception {
        MessageReqs.MessagePost req = new MessageReqs.MessagePost();
        req.type = type;
        req.content = content;
        return send(req).optString("id");
    }

    static String photoPost(int photos) throws Exception {
        MessageReqs.MessageContent content = new MessageReqs.MessageContent();
        // The text carries the count, so photoPost(3) reads "3 photos" and photoPost(1) reads "1
        // photos", as the first test expects.
        content.text = photos + " photos";
        for (int i = 0; i < photos; i++) {
            // Each photo is a separate upload with its own address.
            content.images.add(photo());
            // The thumbnail reuses the image address. get(i) is safe because images has just grown
            // to i + 1 entries, so thumbs and images stay aligned by index.
            content.thumbs.add(content.images.get(i));
        }
        return post(CommunityDefine.EContentType.TYPE_PHOTO, content);
    }

    static String videoPost() throws Exception {
        MessageReqs.MessageContent content = new MessageReqs.MessageContent();
        content.title = "A video";
        // 2048 zero bytes stand for the clip; anUploadedVideosStreamIsServedFromTheUploadStore
        // checks the served segment has exactly this length.
        content.video = upload(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO, "clip.mp4", new byte[2048]);
        content.cover = photo();
        content.thumbs.add(content.cover);
        // This duration reappears as the #EXTINF:8000 entry of the playlist the last test reads.
        content.duration = 8000;
        return post(CommunityDefine.EContentType.TYPE_VIDEO, content);
    }

    /**
     * Fails with a ClassCastException when the id does not name a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOfPostShowsItsContent() throws Exception {
        // One author makes a text post, a one-photo and a three-photo post, a video and an
        // article, then a second user reposts the text post.
        as("kinds-author");
        // Despite its name, this holds the text post's id, which the repost later points at.
        String text = post("A title", "Some text of the post");
        Activity screen = openPost(text);
        assertEquals("A title", text(screen, R.id.txtVwTitle));
        assertEquals("Some text of the post", text(screen, R.id.txtVwText));
        // A text-only post keeps its image area hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutImage).getVisibility());

        screen = openPost(photoPost(1));
        assertEquals("1 photos", text(screen, R.id.txtVwText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgPhoto).getVisibility());
        screen = openPost(photoPost(3));
        // Three photos give three children in ll9Photo.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.ll9Photo)).getChildCount());

        String videoId = videoPost();
        screen = openPost(videoId);
        FUVideoView player = (FUVideoView) screen.findViewById(R.id.layoutContent).findViewById(R.id.videoVwPlayer);
        // The player is given the first content_urls entry the server stored for the post, not the
        // upload address the test sent.
        assertEquals(stored(videoId).optJSONArray("content_urls").getString(0), player.getVideoId());
        assertNotNull(screen.findViewById(R.id.layoutCommentInfo).findViewById(R.id.listVwReplyInfo));

        MessageReqs.MessageContent article = new MessageReqs.MessageContent();
        article.title = "An article";
        // Markup in an article's text is meant to be escaped, not rendered.
        article.text = "<b>bold</b> words";
        String articleId = post(CommunityDefine.EContentType.TYPE_ARTICLE, article);
        screen = openPost(articleId);
        WebView page = (WebView) screen.findViewById(R.id.html5View).findViewById(R.id.webVwContent);
        // The web view loads the page address the server stored for the article; the test then
        // fetches that page itself over HTTP.
        assertEquals(stored(articleId).optString("h5_url"), shadowOf(page).getLastLoadedUrl());
        Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8");
        // The title comes back in an h1 and the text in a paragraph with its tags escaped, so the
        // page shows them as plain characters.
        assertTrue(in.useDelimiter("\\A").next().contains("<h1>An article</h1><p>&lt;b&gt;bold&lt;/b&gt; words</p>"));
        in.close();

        // The repost must come from another user than the author.
        as("kinds-reposter");
        MessageReqs.MessageTransmit repost = new MessageReqs.MessageTransmit();
        repost.msgId = text;
        repost.text = "look at this";
        repost.trans_type = CommunityDefine.ETranType.APP;
        // The repost screen shows the reposter's words in ttVwText and the original post's title
        // in ttVwShareText.
        screen = openPost(send(repost).optString("id"));
        assertEquals("look at this", text(screen, R.id.ttVwText));
        assertEquals("A title", text(screen, R.id.ttVwShareText));
    }

    @Test
    public void commentsAreListedInTheOrderChosen() throws Exception {
        // Three comments from two users, the middle one liked, so newest-first order and the
        // hottest order give different first rows.
        as("order-author");
        String msgId = post("Order", "comments in order");
        comment(msgId, "older");
        as("order-reader");
        String newer = comment(msgId, "newer");
        // No listener is given, so nothing waits for this like; the work() below gives it time to
        // finish before the screen opens.
        ApiFunction.likeCreate(newer, 2, null);
        comment(msgId, "newest");
        work();
        Activity screen = openPost(msgId);
        // The count is shown in parentheses: three comments read "(3)".
        assertEquals("(3)", ((TextView) screen.findViewById(R.id.txtVwCommentCount)).getText().toString());
        // The default order is newest first.
        assertEquals(Arrays.asList("newest", "newer", "older"), comments(screen));
        LoginTest.click(screen.findViewById(R.id.layoutHottest));
        work();
        // After layoutHottest, the one liked comment leads the list even though it is neither
        // newest nor oldest.
        assertEquals("newer", comments(screen).get(0));
    }

    @Test
    public void aTextOrEmoticonCommentIsPostedOnceAndAnEmptyOneNotAtAll() throws Exception {
        as("write-author");
        final String msgId = post("Write", "write a comment");
        as("write-reader");
        final Activity screen = openPost(msgId);
        bar(screen, R.id.layoutPublishComment);
        // An empty input is refused with a toast before anything is sent.
        send(screen, "");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        send(screen, "my comment");
        // Waits on the server's count rather than the screen, because the send runs in the
        // background.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored(msgId).optInt("comment_count") == 1;
            }
        });
        LoginTest.click(screen.findViewById(R.id.layoutLatest));
        work();
        assertEquals(Arrays.asList("my comment"), comments(screen));
        bar(screen, R.id.layoutPublishComment);
        send(screen, "my comment");
        // Sending the same text again is refused with a toast, and the server's count stays at
        // one.
        assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(msgId).optInt("comment_count"));

        // an emoticon from the keyboard
        bar(screen, R.id.layoutPublishComment);
        // imgVwFaceDefault opens the emoticon keyboard. Its pager's first child is taken as a
        // GridView of emoticons, and its first cell is tapped.
        LoginTest.click(screen.findViewById(R.id.imgVwFaceDefault));
        GridView page = (GridView) ((ViewGroup) screen.findViewById(R.id.vWEmPageVw)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        LoginTest.click(screen.findViewById(R.id.btnSendDefault));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored(msgId).optInt("comment_count") == 2;
            }
        });
        // The stored text is the emoticon's bracketed code, and it is the first item list_comment
        // returns for the post.
        assertEquals("[微笑]", api("cloudcommunity/comment/list_comment", "msg_id=" + msgId).getJSONObject("data")
                .getJSONArray("items").getJSONObject(0).optString("text"));
    }

    @Test
    public void aLikeAndAFavouriteAreKeptAndTheFavouriteTakenBack() throws Exception {
        as("like-author");
        final String msgId = post("Like", "like me");
        as("like-reader");
        Activity screen = openPost(msgId);
        // The favourite's toast is awaited before the like, so the two requests do not run at the
        // same time.
        bar(screen, R.id.layoutFavorite);
        assertEquals("收藏成功", LoginTest.awaitToast());
        bar(screen, R.id.layoutLike); // a favourite leaves the like count as it was
        // The like is checked on the server, and its count then also shows on the bar as "1".
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored(msgId).optInt("like_count") == 1;
            }
        });
        JSONObject stored = stored(msgId);
        assertEquals(1, stored.optInt("like_count"));
        assertTrue(stored.optBoolean("favorite"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.txtVwLikeCount)).getText().toString());

        // A second tap on the same button takes the favourite back, confirmed by its own toast and
        // the server's favorite flag.
        bar(screen, R.id.layoutFavorite);
        assertEquals("取消收藏成功", LoginTest.awaitToast());
        assertFalse(stored(msgId).optBoolean("favorite"));
    }

    @Test
    public void myPostDeletedFromItsScreenLeavesTheListItWasOpenedFrom() throws Exception {
        as("delete-author");
        String msgId = post("Delete", "delete me");
        // The author favourites their own post so that it shows in the favourites list, which is
        // where the post screen is opened from.
        FavoriteReqs.FavoriteCreate favourite = new FavoriteReqs.FavoriteCreate();
        favourite.oid = msgId;
        favourite.type = CommunityDefine.EFavoriteType.FAVORITE_MESSAGE;
        send(favourite);
        FavoriteActivity favourites = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
        work();
        ListView list = (ListView) favourites.findViewById(R.id.listViewTpl);
        // The size before deletion; the same list must shrink by one once the post is gone.
        int count = list.getAdapter().getCount();
        // Taps the first row after the headers, which is the one favourite this user has.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity screen = open(LoginTest.next(favourites));
        work();

        bar(screen, R.id.layoutMore);
        // The same tag 0 picks delete here, on the author's own post. On another user's post the
        // first More item is the report, as in aPostIsReportedWithAReasonFromItsMoreMenu.
        LoginTest.click(screen.getWindow().getDecorView().findViewWithTag(0)); // "删除"
        LoginTest.click(LoginTest.inDialog(R.id.okbutton));
        assertEquals("删除成功", LoginTest.awaitToast());
        // Deleting the post also closes its screen.
        assertTrue(screen.isFinishing());
        assertEquals(4, stored(msgId).optInt("status")); // EMessageStatus.DELETED
        // The favourites screen that opened the post drops it without the test reloading that
        // list.
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    /** Long-presses a comment of the list and taps an item of the menu it opens. */
    static void onComment(Activity screen, String text, int menuItem) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listVwReplyInfo);
        // The adapter position is the header count plus the comment's index. For example, one
        // header and "mine" as the second comment give position 2. A text not in the list gives an
        // index of -1.
        int position = list.getHeaderViewsCount() + comments(screen).indexOf(text);
        // getChildAt counts only laid-out rows, so the first visible position is subtracted; the
        // comment must be on screen.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the list's long-click listener directly with the row and position, instead of
        // sending a touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, item, position, 0);
        // The menu is the popup shown last, so no other popup may open between the long press and
        // this lookup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        LoginTest.click(menu.getContentView().findViewById(menuItem));
        work();
    }

    @Test
    public void aCommentIsLikedCopiedReportedOrDeletedByItsAuthor() throws Exception {
        // The author writes "theirs" and the reader writes "mine", so report applies to the
        // other's comment while copy and delete apply to the reader's own.
        as("act-author");
        final String msgId = post("Act", "act on comments");
        String theirs = comment(msgId, "theirs");
        as("act-reader");
        comment(msgId, "mine");
        final Activity screen = openPost(msgId);

        // The like button inside the comment row, not the one on the bar under the post.
        LoginTest.click(commentView(screen, "theirs").findViewById(R.id.layoutLike));
        onComment(screen, "theirs", R.id.txtVwReport);
        // Reporting a comment opens ReportActivity with the comment id and the comment report type
        // as extras.
        Intent report = LoginTest.next(screen);
        assertEquals(theirs, report.getStringExtra(ReportActivity.ID));
        assertEquals("REPORT_COMMENT", report.getStringExtra(ReportActivity.TYPE));

        onComment(screen, "mine", R.id.txtVwCopy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's text on the clipboard.
        assertEquals("mine", clipboard.getText().toString());
        onComment(screen, "mine", R.id.txtVwDelete);
        assertEquals("删除评论成功", LoginTest.awaitToast());
        // The deleted comment leaves both the list on screen and the server's count.
        assertEquals(Arrays.asList("theirs"), comments(screen));
        assertEquals(1, stored(msgId).optInt("comment_count"));

        LoginTest.click(screen.findViewById(R.id.layoutHottest));
        work();
        // With one comment left, the adapter's item at index 1 is that comment; it still carries
        // the like given at the start.
        assertEquals(1, ((CommentResps.CommentItem) ((ListView) screen.findViewById(R.id.listVwReplyInfo)).getAdapter()
                .getItem(1)).commentDto.like_count);
    }

    @Test
    public void aPostIsReportedWithAReasonFromItsMoreMenu() throws Exception {
        as("report-author");
        String msgId = post("Report", "report me");
        as("report-reader");
        Activity screen = openPost(msgId);
        bar(screen, R.id.layoutMore);
        // The first item of the More menu on another user's post.
        LoginTest.click(screen.getWindow().getDecorView().findViewWithTag(0)); // "举报"
        ReportActivity report = open(LoginTest.next(screen));
        LoginTest.click(report.findViewById(R.id.rbAdHarass));
        LoginTest.type(report, R.id.txtVwContent, "spam");
        // The report sends a reason picked from the radio buttons plus free text, then closes its
        // screen.
        LoginTest.click(report.findViewById(R.id.tvCommit));
        assertEquals("举报成功", LoginTest.awaitToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void aRoomIsReportedAsItsHomeOpensTheReport() throws Exception {
        as("report-room");
        // A bare activity stands in for the screen that launches the report, since only the intent
        // it starts is used.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.openActivity(room, "42", CommunityDefine.EReportType.REPORT_SUBJECT); // as the room's home does
        ReportActivity report = open(LoginTest.next(room));
        // A room report is accepted without picking a reason or typing any text.
        LoginTest.click(report.findViewById(R.id.tvCommit));
        assertEquals("举报成功", LoginTest.awaitToast());
    }

    /**
     * Replies to a comment by its comment id, as the current user.
     */
    static void reply(String cid, String text) throws Exception {
        CommentReqs.CommentReply req = new CommentReqs.CommentReply();
        req.cid = cid;
        req.type = "1";
        req.text = text;
        send(req);
    }

    /** The replies a comment has on the server, newest first. */
    static JSONArray storedReplies(String cid) throws Exception {
        // Unlike stored(), this read sends no token.
        Scanner in = new Scanner(new URL(LocalServerTestRunner.server().getUrl() + "/cloudcommunity/comment/list_reply.json?cmt_id=" + cid)
                .openStream(), "UTF-8");
        JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
        in.close();
        return answer.optJSONObject("data").optJSONArray("items");
    }

    /** The texts of the replies a reply list holds. */
    static List<String> replies(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Starts after the headers; rows that are not replies add null, so each text's index plus
        // the header count is its adapter position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            texts.add(item instanceof CommentResps.ReplyItem ? ((CommentResps.ReplyItem) item).replyDto.text : null);
        }
        return texts;
    }

    @Test
    public void aCommentsRepliesAreReadAndAnsweredOnItsOwnScreen() throws Exception {
        as("reply-author");
        String msgId = post("Replies", "read the replies");
        // Final so the polling callable below can read it.
        final String cid = comment(msgId, "discuss");
        // One reply by the author and four by the reader, five in all, shown newest first.
        reply(cid, "author 1");
        as("reply-reader");
        for (int i = 1; i <= 4; i++) {
            reply(cid, "reader " + i);
        }
        Activity screen = openPost(msgId);
        // five replies show under the comment; a tap on it opens them all
        ListView comments = (ListView) screen.findViewById(R.id.listVwReplyInfo);
        // Clicking the comment at the first position after the headers assumes "discuss" is the
        // post's only, and so first, comment.
        comments.performItemClick(commentView(screen, "discuss"), comments.getHeaderViewsCount(), 0);
        CommentReplyActivity replies = open(LoginTest.next(screen));
        work();
        ListView list = (ListView) replies.findViewById(R.id.listVwReplyInfo);
        // The reply screen shows the comment itself in its header, above the replies.
        assertEquals("discuss", ((TextView) list.findViewById(R.id.txtVwText)).getText().toString());
        assertEquals(Arrays.asList("reader 4", "reader 3", "reader 2", "reader 1", "author 1"), replies(list));

        // a reply to the comment, then to the author's reply; not to my own
        LoginTest.type(replies, R.id.editTxtDefault, "to the comment");
        LoginTest.click(replies.findViewById(R.id.btnSendDefault));
        // getView builds the reader's own reply row; tapping it is refused with a toast instead of
        // starting a reply.
        LoginTest.click(list.getAdapter().getView(list.getHeaderViewsCount() + replies(list).indexOf("reader 4"), null, list));
        assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
        // Tapping the author's reply makes it the target of the next send, unlike the first send,
        // which answered the comment itself.
        LoginTest.click(list.getAdapter().getView(list.getHeaderViewsCount() + replies(list).indexOf("author 1"), null, list));
        LoginTest.type(replies, R.id.editTxtDefault, "to the author");
        LoginTest.click(replies.findViewById(R.id.btnSendDefault));
        // Seven replies: the five from the start plus the two just sent.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedReplies(cid).length() == 7;
            }
        });
        JSONArray stored = storedReplies(cid);
        assertEquals("to the author", stored.getJSONObject(0).optString("text"));
        // Replies come back newest first, so index 0 is the reply to the author and index 6 is the
        // author's own first reply. The reply's source nick is a fixed prefix followed by that
        // author's uid.
        assertEquals("用户" + storedReplies(cid).getJSONObject(6).optJSONObject("user_info").optString("uid"),
                stored.getJSONObject(0).optJSONObject("source_reply_user_info").optString("nick"));
        assertEquals("to the comment", stored.getJSONObject(1).optString("text"));
        // opened without a comment, the screen says so and closes
        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class)).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_info_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesShowFullScreenAndOneIsSavedToTheAlbum() throws Exception {
        as("pictures-author");
        Activity screen = openPost(photoPost(3));
        // The second picture in the first row of the grid, as the "2/3" title confirms.
        LoginTest.click(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll9Photo)).getChildAt(0)).getChildAt(1));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof ImageShowWindow && window.isShowing());
        assertEquals("2/3", ((TextView) window.getContentView().findViewById(R.id.txtVwTitle)).getText().toString());
        ViewPager pager = (ViewPager) window.getContentView().findViewById(R.id.imgViewPage);
        // Pager items count from zero, so item 2 is the third picture, titled "3/3".
        pager.setCurrentItem(2);
        work();
        assertEquals("3/3", ((TextView) window.getContentView().findViewById(R.id.txtVwTitle)).getText().toString());
        // A long press on a page opens a dialog, and tv_content1 in it saves the picture.
        pager.getChildAt(0).performLongClick();
        LoginTest.click(LoginTest.inDialog(R.id.tv_content1)); // "保存到相册"
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoFillsTheScreenTurnedSideways() throws Exception {
        as("fullscreen-author");
        ContentDetailActivity screen = openPost(videoPost());
        // the player's full-screen control turns the screen; Android then hands the activity its new configuration
        LoginTest.click(screen.findViewById(R.id.layoutFullscreenButton));
        // The click only requests landscape; the test itself delivers the new configuration below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The last controller opened is the post's own, since openPost was the last call to
        // open().
        ActivityController<? extends Activity> controller = OPEN.get(OPEN.size() - 1);
        // Copies the current configuration and changes only its orientation.
        Configuration sideways = new Configuration(screen.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(sideways);
        work();
        // Sideways, the header and the comments are hidden and the content grows to the full
        // height.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutHeader).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutCommentInfo).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById(R.id.layoutContent).getLayoutParams().height);

        // Turning back upright shows the header and the comments again.
        Configuration upright = new Configuration(sideways);
        upright.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(upright);
        work();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutHeader).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCommentInfo).getVisibility());
    }

    @Test
    public void linksInAPostsTextOpenTheWebPageOrTheRoom() throws Exception {
        as("links-author");
        // The text holds a web address and an app link whose data parameter is URL-encoded JSON
        // naming a room id.
        Activity screen = openPost(post("Links", "see http://example.com/page or upgc:///share_topic?data="
                + URLEncoder.encode("{\"cid\":7}", "UTF-8") + " now"));
        TextView text = (TextView) screen.findViewById(R.id.txtVwText);
        // The web address stays as written, while the app link is replaced by a fixed label.
        assertEquals("see http://example.com/page or 点击查看 now", text.getText().toString());
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The test takes span 0 as the web link and span 1 as the room link.
        links[0].onClick(text);
        Intent web = LoginTest.next(screen);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the address somewhere among its extras.
        assertTrue(web.getExtras().toString().contains("http://example.com/page"));
        // Lets the first click's work finish before the second link is tapped.
        work();
        links[1].onClick(text);
        Intent room = LoginTest.next(screen);
        // The app link opens the room's home screen.
        assertEquals(SubjectHomeActivity.class.getName(), room.getComponent().getClassName());
    }

    /** An API call to the server as the logged-in user (GET, query as key=value&...). */
    static JSONObject api(String api, String query) throws Exception {
        // The token comes first and the query is appended as given, so callers must URL-encode
        // values themselves. The whole answer is returned, not only its data, so callers can check
        // has("data").
        Scanner in = new Scanner(new URL(LocalServerTestRunner.server().getUrl() + "/" + api + ".json?token=" + User.getUserToken()
                + "&" + query).openStream(), "UTF-8");
        JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
        in.close();
        return answer;
    }

    /** Opens the share sheet under the post and taps one of its targets. */
    static void share(Activity screen, int target) {
        bar(screen, R.id.layoutShare);
        // The sheet is the popup shown last, the one the share button just opened.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        LoginTest.click(sheet.getContentView().findViewById(target));
    }

    @Test
    public void aPostIsSharedInTheAppByLinkAndToWeChat() throws Exception {
        as("share-author");
        final String msgId = post("Share", "share me");
        as("share-reader");
        Activity screen = openPost(msgId);
        // layoutInner reposts inside the app through ShareActivity.
        share(screen, R.id.layoutInner);
        ShareActivity repost = open(LoginTest.next(screen));
        LoginTest.type(repost, R.id.edtTxtContent, "worth reading");
        LoginTest.click(repost.findViewById(R.id.tvCommit));
        assertEquals("分享成功", LoginTest.awaitToast());
        assertTrue(repost.isFinishing());
        // The reader's newest post, at index 0, is the repost; it points back through src_msgid.
        JSONObject mine = api("cloudcommunity/message/list", "uid=" + User.getUserId()).getJSONArray("data").getJSONObject(0);
        assertEquals("worth reading", mine.optString("text"));
        assertEquals(msgId, mine.optString("src_msgid"));
        // An in-app repost is counted under the transmit stat.
        assertEquals(1, stored(msgId).getJSONObject("stat").optInt("transmit"));

        share(screen, R.id.layoutShareLink);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link target copies the address the server stored in h5_share_url.
        assertEquals(stored(msgId).optString("h5_share_url"), clipboard.getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        share(screen, R.id.layoutWechat);
        // Without the outside app installed, WXEntryActivity shows a toast and finishes.
        WXEntryActivity weChat = open(LoginTest.next(screen));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // By now the link copy and the WXEntryActivity hand-off have been made, and the
                // share stat on the server has to reach 2.
                return stored(msgId).getJSONObject("stat").optInt("share") == 2;
            }
        });
        assertEquals(2, stored(msgId).getJSONObject("stat").optInt("share"));
    }

    @Test
    public void aPostCardIsSentIntoAChat() throws Exception {
        as("card-friend");
        String friend = User.getUserId();
        as("card-author");
        String author = User.getUserId();
        final String msgId = post("Card", "send me to a chat");
        as("card-reader");
        // The reader makes a chat with the friend and the author. The member list is a JSON array
        // of their uids, URL-encoded for the query.
        final long cid = api("cloudcommunity/conversation/create", "member_array=" + URLEncoder.encode("[\"" + friend + "\",\"" + author + "\"]", "UTF-8"))
                .getJSONObject("data").getLong("id");
        // The services must be stopped in the finally block below, or they would keep running into
        // later tests.
        List<ServiceController<? extends Service>> services = StartApp.startServices(); // they keep the chats on the device
        try {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The share screen lists chats from the device, so the test waits until the
                    // new chat has been stored locally.
                    return ConversationDao.get(cid) != null;
                }
            });
            Activity screen = openPost(msgId);
            share(screen, R.id.layoutInnerChat);
            ShareChatActivity chats = open(LoginTest.next(screen));
            work();
            ListView list = (ListView) chats.findViewById(R.id.listVwContent);
            assertEquals(2, list.getHeaderViewsCount()); // "new chat", then "recent chats"
            // The first header starts a new chat by choosing friends.
            LoginTest.click(list.getChildAt(0));
            assertEquals(ChatFriendsActivity.class.getName(), LoginTest.next(chats).getComponent().getClassName());

            share(screen, R.id.layoutInnerChat);
            chats = open(LoginTest.next(screen));
            final ListView rows = (ListView) chats.findViewById(R.id.listVwContent);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Rows 0 and 1 are the headers, so a third row means the chat has loaded.
                    return rows.getChildCount() > 2; // the chat under the two headers
                }
            });
            rows.performItemClick(rows.getChildAt(2), 2, 0);
            // Opens the chat screen the choice led to; a confirm dialog then shows the post's
            // title.
            open(LoginTest.next(chats));
            work();
            assertEquals("Card", ((TextView) LoginTest.inDialog(R.id.txtVwTitle)).getText().toString());
            LoginTest.click(LoginTest.inDialog(R.id.txtVwRight)); // send
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Polls the server until the chat's messages mention the post id.
                    return api("cloudcommunity/conversation/list_message", "conv_id=" + cid).toString().contains(msgId);
                }
            });
            // The message's content is itself a JSON string, parsed again; its content field names
            // the shared post.
            JSONObject card = new JSONObject(api("cloudcommunity/conversation/list_message", "conv_id=" + cid)
                    .getJSONObject("data").getJSONArray("message").getJSONObject(0).getString("content"));
            assertEquals(msgId, card.optString("content"));
        } finally {
            // Runs even when an assertion fails, so no service outlives the test.
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
        }
    }

    @Test
    public void aRoomIsSharedInTheAppByLinkAndToWeChat() throws Exception {
        as("room-owner");
        // The room is made through the API, with its title and description as URL-encoded JSON.
        final long cid = api("cloudcommunity/conversation/create_subject", "content="
                + URLEncoder.encode("{\"title\":\"Hikers\",\"desc\":\"walks\"}", "UTF-8")).getJSONObject("data").getLong("id");
        as("room-sharer");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectHomeActivity.startMe(home, cid, true);
        SubjectHomeActivity room = open(LoginTest.next(home));
        work();
        // The room's head image opens the share sheet.
        LoginTest.click(room.findViewById(R.id.imgHeadImg));
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LoginTest.click(sheet.getContentView().findViewById(R.id.layoutInner));
        ShareActivity share = open(LoginTest.next(room));
        LoginTest.type(share, R.id.edtTxtContent, "join us");
        LoginTest.click(share.findViewById(R.id.tvCommit));
        // Unlike the post repost above, the toast is read at once instead of awaited.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the sharer's post list answers with data.
                return api("cloudcommunity/message/list", "uid=" + User.getUserId()).has("data");
            }
        });
        JSONObject post = api("cloudcommunity/message/list", "uid=" + User.getUserId()).getJSONArray("data").getJSONObject(0);
        // The share is stored as a post whose type is the ordinal of TYPE_SUBJECT, with the room
        // id as a string in src_msgid.
        assertEquals(CommunityDefine.EContentType.TYPE_SUBJECT.ordinal(), post.optInt("type"));
        assertEquals("join us", post.optString("text"));
        assertEquals(String.valueOf(cid), post.optString("src_msgid"));

        LoginTest.click(room.findViewById(R.id.imgHeadImg));
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LoginTest.click(sheet.getContentView().findViewById(R.id.layoutShareLink));
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the same kind of app link the links test opens as a room, followed by
        // a fixed suffix holding the room's title in brackets.
        assertEquals("upgc:///share_topic?data=" + URLEncoder.encode("{\"cid\":" + cid + "}", "UTF-8") + " 加入聊天室[Hikers]",
                clipboard.getText().toString());

        LoginTest.click(room.findViewById(R.id.imgHeadImg));
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LoginTest.click(sheet.getContentView().findViewById(R.id.layoutWechat));
        Intent toWeChat = LoginTest.next(room);
        // The outside share carries the room's title wrapped in # signs.
        assertEquals("#Hikers#", new JSONObject(toWeChat.getStringExtra(WXEntryActivity.EXTRA_IN_SHARE_OBJ)).optString("title"));
        WXEntryActivity weChat = open(toWeChat);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
    }

    /** Once a video view has its file, the device's player prepares it (the host's has no decoder). */
    static void prepared(final VideoView player) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the view has been given a file, so this must follow the action that
                // loads one.
                return shadowOf(player).getVideoPath() != null;
            }
        });
        // Reports the video as prepared by hand with a new MediaPlayer, then lets the view react.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        work();
    }

    @Test
    public void aCommentsVideoPlaysThenOpensFullScreen() throws Exception {
        as("comment-video");
        String msgId = post("Videos", "answer with a video");
        // A video comment made directly through the API: a 1024-byte uploaded clip with a photo as
        // its thumbnail.
        CommentReqs.CommentPost req = new CommentReqs.CommentPost();
        req.msg_id = msgId;
        req.type = CommunityDefine.EContentType.TYPE_VIDEO;
        req.content.text = "my clip";
        req.content.video_url = upload(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO, "answer.mp4", new byte[1024]);
        req.content.thumb_url = photo();
        req.content.duration = 3000;
        send(req);
        Activity screen = openPost(msgId);
        // The first mini video view in the comment list, which belongs to the one video comment.
        final CommentVideoView video = (CommentVideoView) screen.findViewById(R.id.listVwReplyInfo).findViewById(R.id.miniVideoView);
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        LoginTest.click(video); // downloads the clip, then opens it
        prepared(player);
        assertTrue(player.isPlaying());
        // A second click, while the video plays, opens it full screen instead.
        LoginTest.click(video);
        Intent full = LoginTest.next(screen);
        assertEquals(VideoShowActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen screen gets the same clip address the comment was posted with.
        assertEquals(req.content.video_url, full.getStringExtra(VideoShowActivity.EXTRA_VIDEO));
        VideoShowActivity show = open(full);
        VideoView fullPlayer = (VideoView) show.findViewById(R.id.videoVw).findViewById(R.id.videoView);
        prepared(fullPlayer);
        assertTrue(fullPlayer.isPlaying());
    }

    @Test
    public void anUploadedVideosStreamIsServedFromTheUploadStore() throws Exception {
        as("stream-author");
        String msgId = videoPost();
        // The address the server gave the uploaded clip.
        final String url = stored(msgId).getJSONArray("content_urls").getString(0);
        // Clears any stored play address for this clip, so the request below has to ask the
        // server.
        PlayerUtils.removePlayUrl(url);
        final AtomicReference<Message> answer = new AtomicReference<Message>();
        // The handler runs on the main looper, which idleUntil keeps running while it polls.
        PlayerUtils.requestPlayUrl(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original once handleMessage
                // returns.
                answer.set(Message.obtain(msg));
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        // The answer is kept under the clip's address, and the playlist is read back from there.
        String playlist = PlayerUtils.getPlayUrl(url);
        // Each segment's entry carries the duration set in videoPost, followed by an upload-store
        // address.
        assertTrue(playlist, playlist.contains("#EXTINF:8000\n" + LocalServerTestRunner.server().getUrl() + "/cloudvideo/vcloud_uploader/getfile?fid="));
        // Takes the fifth line of the playlist as the address of the served file.
        String served = playlist.split("\n")[4];
        // The served file is exactly as long as the 2048 bytes videoPost uploaded.
        assertEquals(2048, new URL(served).openConnection().getContentLength());
    }
}

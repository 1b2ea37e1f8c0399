/*
 * Drives the chat screen end to end under Robolectric against the local server. Each test makes
 * accounts through Chats and sets up a conversation on the server. It then logs the app in,
 * usually starting the data and push services through start, opens ChatActivity, and waits with
 * until for the screen or the server to reach the expected state. shown, last and lastRow read the
 * app side from the list adapter, while messages and sentOne read the server side from
 * list_message. services carries the started controllers from start to tearDown, which destroys
 * them and resets the token status.
 */
package com.youku.pgc.qssk.chat;

import static com.youku.pgc.qssk.chat.Chats.click;
import static com.youku.pgc.qssk.chat.Chats.open;
import static com.youku.pgc.qssk.chat.Chats.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.emoticons.bean.MediaBean;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.qssk.activity.ContentDetailActivity;
import com.youku.pgc.qssk.activity.PublishVideoActivity;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Chats between two people, from the screens one of them uses, against the server replacement. */
@RunWith(LocalServerTestRunner.class)
public class ChatTest {
    /**
     * Starts empty so tearDown has nothing to destroy in tests that never call start; start
     * replaces it with the controllers logInWith returns.
     */
    private List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @After
    public void tearDown() {
        // Destroys each service that start began; after tests that only used logIn the list is
        // empty and nothing runs.
        Chats.stop(services);
        // The login set by Chats.logIn goes through static User calls, so its status is reset here
        // for the next test.
        User.setUserTokenStatus(0);
    }

    /** Two friends (each follows the other) and their private chat, the app logged in as me. */
    private long friendsChat(Chats me, Chats friend) throws Exception {
        // Both follows happen before the chat exists; newChat is called on the friend, so the
        // friend creates the conversation and its id comes from the create reply.
        me.follow(friend);
        friend.follow(me);
        return friend.newChat(me);
    }

    /** Logged in with the services running, once the conversation and its messages are synced. */
    private void start(Chats me, final long cid, final int messages) throws Exception {
        // logInWith logs in, starts both services and waits until ConversationMgr holds cid, so
        // the conversation is known locally before any message sync is asked for.
        services = me.logInWith(cid);
        // With 0 messages no sync is requested and nothing is awaited, which suits tests that
        // start from an empty chat.
        if (messages > 0) {
            // as the data service does once the list is synced (Broadcast.CONV_LIST_FINISH)
            CloudDataApi.syncAllConvMessage(ConversationDefine.EType.GROUP, true);
            // Waits until the local cache lists exactly the expected count for cid; with 45 friend
            // messages the list call, capped at 100, must return 45, so a count above 100 could
            // never match.
            until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<ConversationResps.Message> synced = ConvMsgMgr.list(cid, null, null, 100);
                    return synced != null && synced.size() == messages;
                }
            });
        }
    }

    /**
     * Chats.open builds and sets up the activity named by the intent's component; the conversation
     * is chosen here by id alone.
     */
    static ChatActivity openChat(long cid) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_IN_CONV_ID, cid));
    }

    /** The texts of the messages the chat shows, oldest first. */
    static List<String> shown(ChatActivity chat) {
        // Runs pending main-looper work first, so the adapter already reflects results posted
        // since the last check.
        Chats.idle();
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.demo_listview)).getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only ConversationResps.Message items are kept, so an index into the returned list
            // equals an adapter position only while every earlier item is a message.
            if (adapter.getItem(i) instanceof ConversationResps.Message) {
                texts.add(((ConversationResps.Message) adapter.getItem(i)).content);
            }
        }
        return texts;
    }

    /**
     * Condition for until: exactly count texts, the newest equal to last. For example, shows(chat,
     * "m45", 40) holds once 40 messages are loaded and the newest is m45; count must be at least 1
     * because it reads index count − 1.
     */
    static Callable<Boolean> shows(final ChatActivity chat, final String last, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = shown(chat);
                return texts.size() == count && texts.get(count - 1).equals(last);
            }
        };
    }

    /**
     * Lists up to 100 messages of cid as who sees them; ok fails the test unless the reply code is
     * 0 and returns the data object.
     */
    static JSONArray messages(Chats who, long cid) throws Exception {
        return who.ok("cloudcommunity/conversation/list_message", "conv_id", "" + cid, "count", "100").getJSONArray("message");
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTxtDefault)).setText(text);
        // click asserts the button is shown and enabled before tapping it, then idles the main
        // looper so the send starts.
        click(chat.findViewById(R.id.btnSendDefault));
    }

    @Test
    public void chatShowsItsHistoryPagedAndNewMessagesArriveThroughThePush() throws Exception {
        Chats me = Chats.person("chat-reader");
        Chats friend = Chats.person("chat-writer");
        long cid = friendsChat(me, friend);
        // The friend sends m1 to m45 in order, and start then waits until all 45 are cached
        // locally.
        for (int i = 1; i <= 45; i++) {
            friend.say(cid, "m" + i);
        }
        start(me, cid, 45);
        ChatActivity chat = openChat(cid);
        // The first page holds 40 messages, so the oldest shown is m6 (45 − 40 + 1 = 6).
        until(shows(chat, "m45", 40));
        assertEquals("m6", shown(chat).get(0));

        // pulled down near the top, the list asks for the older page
        Field pull = chat.findViewById(R.id.demo_listview).getClass().getDeclaredField("pullUnReadListener");
        // The list view keeps its pull listener private, so it is read by reflection and called
        // directly in place of the pull gesture.
        pull.setAccessible(true);
        ((com.youku.framework.ui.widget.view.MessagePrivateListView.PullUnReadListener) pull.get(chat.findViewById(R.id.demo_listview))).pullUnRead();
        until(shows(chat, "m45", 45));
        // After the older page loads, all 45 are listed and the oldest is m1.
        assertEquals("m1", shown(chat).get(0));

        // This message is sent after the screen opened, so it can only reach the chat through the
        // services start left running.
        friend.say(cid, "still there?");
        until(shows(chat, "still there?", 46));
    }

    @Test
    public void typedTextGoesToTheFriendAndAnOverlongOneIsCut() throws Exception {
        Chats me = Chats.person("chat-sender");
        final Chats friend = Chats.person("chat-receiver");
        final long cid = friendsChat(me, friend);
        // No messages exist yet, so start only logs in, starts the services and waits for the
        // conversation.
        start(me, cid, 0);
        ChatActivity chat = openChat(cid);
        send(chat, "你好[微笑]");
        // Uses the static Chats.call, which does not check the reply code, so the loop keeps
        // polling until the reply carries data instead of failing on an early error reply.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                return Chats.call(friend.token, "cloudcommunity/conversation/list_message", "conv_id", "" + cid).has("data");
            }
        });
        assertEquals("你好[微笑]", messages(friend, cid).getJSONObject(0).getString("content"));
        // The server records the message under the sending account's uid.
        assertEquals(me.uid, messages(friend, cid).getJSONObject(0).getString("uid"));

        StringBuilder long600 = new StringBuilder();
        // 600 characters is more than the input takes; setText keeps 512, so the cut happens in
        // the input before anything is sent.
        for (int i = 0; i < 600; i++) {
            long600.append('a');
        }
        EditText input = (EditText) chat.findViewById(R.id.editTxtDefault);
        input.setText(long600.toString());
        assertEquals(512, input.length());
        click(chat.findViewById(R.id.btnSendDefault));
        // Waits for the second message on the server; index 0 is then expected to be the
        // 512-character text, so the assertion below relies on list_message giving the newest
        // first.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                return messages(friend, cid).length() == 2;
            }
        });
        assertEquals(512, messages(friend, cid).getJSONObject(0).getString("content").length());
    }

    @Test
    public void aFailedSendIsResentAndMessagesAreCopiedOrDeleted() throws Exception {
        Chats me = Chats.person("chat-resender");
        Chats owner = Chats.person("chat-group-owner");
        Chats third = Chats.person("chat-group-third");
        // The owner creates a conversation with me and third as members, so third can later
        // confirm what reached the server.
        long cid = owner.newChat(me, third);
        // Only logs in; no services start and services stays empty for tearDown.
        me.logIn();
        // a kept conversation, opened as ChatActivity.startMe(context, conversation) opens it; no push service runs
        String conversation = me.call(0, "cloudcommunity/conversation/get", "conv_id_array", "[" + cid + "]").getJSONArray("data").getString(0);
        ConversationMgr.add(new ConversationResps.Conversation().parseJSON(new JSONObject(conversation)));
        ChatActivity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_IN_CONVERSATION, conversation));
        // removed from the group meanwhile: the server refuses the message
        owner.ok("cloudcommunity/conversation/delete_member", "conv_id", "" + cid, "memberid", me.uid);
        send(chat, "anyone?");
        final ListView list = (ListView) chat.findViewById(R.id.demo_listview);
        // The sent message's position among the shown texts, used as the adapter position of its
        // row; shown idles first, so the message is listed.
        final int last = shown(chat).indexOf("anyone?");
        // Builds a new row view on each call, so each check sees the message's current state and
        // not an earlier view.
        final Callable<View> row = new Callable<View>() {
            @Override
            public View call() {
                return list.getAdapter().getView(last, null, list);
            }
        };
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row.call().findViewById(R.id.imgVwStateFailed).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(messages(owner, cid).toString().contains("anyone?"));

        // Re-adding me lets the resend succeed; tapping the failed marker on the same row starts
        // it.
        owner.ok("cloudcommunity/conversation/add_members", "conv_id", "" + cid, "member_array", "[\"" + me.uid + "\"]");
        row.call().findViewById(R.id.imgVwStateFailed).performClick();
        final Chats reader = third;
        final long conv = cid;
        // Both sides must agree: the adapter item's state equals the SUCCESS ordinal, and third
        // lists the text on the server.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                Integer state = ((ConversationResps.Message) list.getAdapter().getItem(last)).state;
                return state == ChatUtils.ELocalState.SUCCESS.ordinal() && messages(reader, conv).toString().contains("anyone?");
            }
        });

        // long press: copy, then delete (here only)
        ((ViewGroup) row.call().findViewById(R.id.layoutChatContent)).getChildAt(0).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("anyone?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((ViewGroup) row.call().findViewById(R.id.layoutChatContent)).getChildAt(0).performLongClick();
        // A second long press reopens the dialog; tv_content1 deletes the message from the screen.
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content1));
        assertFalse(shown(chat).contains("anyone?"));
        // third still lists the message, so the delete acted on the local chat only.
        assertTrue(messages(reader, conv).toString().contains("anyone?"));
    }

    @Test
    public void aPhotoFromThePickerIsUploadedAndSent() throws Exception {
        Chats me = Chats.person("photo-sender");
        final Chats friend = Chats.person("photo-receiver");
        final long cid = friendsChat(me, friend);
        start(me, cid, 0);
        ChatActivity chat = openChat(cid);
        // An 80×60 PNG in the cache directory plays the photo the picker returns.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<PhotoModel> picked = new ArrayList<PhotoModel>();
        picked.add(new PhotoModel(photo.getPath()));
        Bundle extras = new Bundle();
        // The picker's answer carries the chosen PhotoModel list under the "media" key, delivered
        // as the result extras below.
        extras.putSerializable("media", picked);
        // the media panel's first item opens the photo picker, whose answer names the photo
        chat.OnMediaClickListener(null, new MediaBean(0, "照片"));
        // next pops the next started activity from the shadow, which must be the picker just
        // opened.
        Intent picker = Chats.next(chat);
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(extras));
        // sentOne waits for upload and send, then checks the local and server content match.
        JSONObject sent = sentOne(chat, friend, cid);
        assertEquals(ConversationDefine.EMessageType.IMAGE.getCode(), sent.getInt("type"));
    }

    /**
     * Assumes the adapter is not empty and its newest item is a message; otherwise getItem or the
     * cast fails.
     */
    static ConversationResps.Message last(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.demo_listview)).getAdapter();
        return (ConversationResps.Message) adapter.getItem(adapter.getCount() - 1);
    }

    static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.demo_listview);
        // Builds a new view for the newest position, so callers see the current state of the last
        // message.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The one message the friend can list, once the chat's own row of it shows it sent. */
    static JSONObject sentOne(final ChatActivity chat, final Chats friend, final long cid) throws Exception {
        // Holds only for a chat's first message, since the friend's list must contain exactly one.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                return last(chat).state == ChatUtils.ELocalState.SUCCESS.ordinal() && messages(friend, cid).length() == 1;
            }
        });
        JSONObject sent = messages(friend, cid).getJSONObject(0);
        // The row's own content must equal the server's, so the chat keeps the sent form and not
        // the local file path.
        assertEquals(last(chat).content, sent.getString("content"));
        // The content is a JSON array; element 1 must be an address on the local server, which
        // shows the media was uploaded there.
        assertTrue(new JSONArray(sent.getString("content")).getString(1).startsWith("http://127.0.0.1"));
        return sent;
    }

    @Test
    public void aRecordedVideoIsUploadedAndSent() throws Exception {
        Chats me = Chats.person("video-sender");
        Chats friend = Chats.person("video-receiver");
        long cid = friendsChat(me, friend);
        start(me, cid, 0);
        ChatActivity chat = openChat(cid);
        // the media panel's second item opens the recorder, which answers with the file it wrote where it was told
        chat.OnMediaClickListener(null, new MediaBean(1, "视频"));
        Intent recorder = Chats.next(chat);
        assertEquals(PublishVideoActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder intent names the output path, and the test writes that file itself in place
        // of a recording.
        String path = recorder.getStringExtra(PublishVideoActivity.PATH);
        FileOutputStream out = new FileOutputStream(path);
        // A few bytes so the file exists at the named path.
        out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        out.close();
        // the frame that the device's media retriever gives for the thumbnail
        DataSource video = DataSource.toDataSource(path);
        // The shadow retriever answers for this data source: 320×240 and 4000 ms, with a frame at
        // 2000000 µs, which is 2 s, the middle of the clip.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The recorder's answer carries the path under "media" and a 4-second duration.
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("media", path).putExtra("duration", 4));
        JSONObject sent = sentOne(chat, friend, cid);
        assertEquals(ConversationDefine.EMessageType.VIDEO.getCode(), sent.getInt("type"));
        CommentVideoView player = (CommentVideoView) lastRow(chat).findViewById(R.id.videoVw);
        // The sent row's video view must recognise element 1 of the server content, the uploaded
        // address, as a video.
        assertTrue(player.isVideo(new JSONArray(sent.getString("content")).getString(1)));
    }

    @Test
    public void aVoiceNoteHeldForASecondIsUploadedAndSent() throws Exception {
        Chats me = Chats.person("voice-sender");
        Chats friend = Chats.person("voice-receiver");
        long cid = friendsChat(me, friend);
        start(me, cid, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = openChat(cid);
        // Switches the input to voice, which shows the hold-to-talk button.
        click(chat.findViewById(R.id.imgVwVoiceTxtSwitchDefault));
        View talk = chat.findViewById(R.id.btnVoiceDefault);
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advances main-looper time 200 ms so the press handling runs and the recorder is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(chat.mAudioRecorder.isRecording());
        Thread.sleep(1100); // the button and the recorder time the clip by the wall clock
        // the microphone's recording (Robolectric's recorder writes none)
        FileOutputStream out = new FileOutputStream(chat.mAudioRecorder.getLastFilePath());
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        out.close();
        // Both events carry the same time, now, so the clip length comes from the real sleep and
        // not from the event times.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        JSONObject sent = sentOne(chat, friend, cid);
        assertEquals(ConversationDefine.EMessageType.AUDIO.getCode(), sent.getInt("type"));
        int seconds = new JSONArray(sent.getString("content")).getInt(2); // 1, or more on a slow machine
        assertTrue(seconds >= 1);
        // The row shows the seconds followed by two apostrophes; for a 1-second clip that is 1''.
        assertEquals(seconds + "''", ((TextView) lastRow(chat).findViewById(R.id.ttVwDur)).getText().toString());
    }

    @Test
    public void aVoiceNoteWhoseUploadFailsShowsFailedAndIsUploadedWhenResent() throws Exception {
        Chats me = Chats.person("upload-failer");
        Chats friend = Chats.person("upload-reader");
        long cid = friendsChat(me, friend);
        start(me, cid, 0);
        final ChatActivity chat = openChat(cid);
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.amr");
        chat.sendAudio(note.getPath(), 3); // the file is not there: each upload try fails
        // Each upload try fails on the missing file, and the row's failed marker becomes visible.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Chats.idle();
                return lastRow(chat).findViewById(R.id.imgVwStateFailed).getVisibility() == View.VISIBLE;
            }
        });
        // The file exists only now, so the resend below uploads it.
        FileOutputStream out = new FileOutputStream(note);
        out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        out.close();
        lastRow(chat).findViewById(R.id.imgVwStateFailed).performClick();
        // The duration of 3 given to sendAudio survives the retry as element 2 of the content.
        assertEquals(3, new JSONArray(sentOne(chat, friend, cid).getString("content")).getInt(2));
    }

    @Test
    public void aFirstMessageToSomeoneIsSentThoughTheChatPausedBeforeItsConversationWasMade() throws Exception {
        Chats me = Chats.person("first-sender");
        final Chats ann = Chats.person("first-reader");
        // The two follow each other but no conversation exists; the screen opens with
        // EXTRA_IN_USERINFO naming Ann instead of a conversation.
        me.follow(ann);
        ann.follow(me);
        me.logIn();
        // Built through an ActivityController rather than open, so the test keeps the controller
        // to pause the screen later.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_IN_USERINFO, new JSONObject().put("uid", ann.uid).put("nick", "Ann").toString())).setup();
        ((EditText) screen.get().findViewById(R.id.editTxtDefault)).setText("hello, Ann");
        screen.get().findViewById(R.id.btnSendDefault).performClick();
        // performClick without idling first, so the pause lands before the pending reply is
        // handled.
        screen.pause(); // the photo picker opens before the new conversation is answered
        // Success is judged on the server: Ann's conversation list must contain the text.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                return Chats.call(ann.token, "cloudcommunity/conversation/list").toString().contains("hello, Ann");
            }
        });
    }

    @Test
    public void aSharedPostCardOpensThePost() throws Exception {
        Chats me = Chats.person("card-reader");
        Chats friend = Chats.person("card-sharer");
        long cid = friendsChat(me, friend);
        // The friend sends a card message of type 6 whose JSON content carries a post id and
        // title.
        friend.ok("cloudcommunity/conversation/send_message", "conv_id", "" + cid, "type", "6",
                "content", "{\"type\":0,\"content\":\"777\",\"title\":\"一篇好文\"}");
        start(me, cid, 1);
        ChatActivity chat = openChat(cid);
        // The chat keeps the card's raw JSON as the message text.
        until(shows(chat, "{\"type\":0,\"content\":\"777\",\"title\":\"一篇好文\"}", 1));
        ListView list = (ListView) chat.findViewById(R.id.demo_listview);
        // The first child of row 0's content layout is the card view that is tapped.
        View card = ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.layoutChatContent)).getChildAt(0);
        card.performClick();
        Intent post = Chats.next(chat);
        assertEquals(ContentDetailActivity.class.getName(), post.getComponent().getClassName());
        // The started detail screen gets the card's content value 777 as its MSG_ID extra.
        assertEquals("777", post.getStringExtra(ContentDetailActivity.MSG_ID));
    }
}

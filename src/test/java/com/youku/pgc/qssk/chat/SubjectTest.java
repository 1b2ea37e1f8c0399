/*
 * Drives the chat-room screens (the two create steps, the room home and the member grid) against
 * the local server. The server side is changed and read through Chats, newRoom and room; the app
 * side through the activities' lists, buttons and dialogs. home opens SubjectHomeActivity and
 * waits until its conversation, subject and info rows are loaded. row finds an info row by its
 * name text, edit taps that row and confirms its dialog, and server builds an until condition
 * comparing one field of the room's content on the server. Each test logs in as whoever the
 * screens act for before opening them, and logOut resets the token status afterwards.
 */
package com.youku.pgc.qssk.chat;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.youku.pgc.qssk.chat.Chats.click;
import static com.youku.pgc.qssk.chat.Chats.next;
import static com.youku.pgc.qssk.chat.Chats.open;
import static com.youku.pgc.qssk.chat.Chats.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.user.User;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Chat rooms, from their screens, against the server replacement. */
@RunWith(LocalServerTestRunner.class)
public class SubjectTest {

    @After
    public void logOut() {
        User.setUserTokenStatus(0);
    }

    /**
     * Creates the room as owner with the given title, an intro of "about " plus the title,
     * privilege 0 and level 1; returns the id from the reply data.
     */
    static long newRoom(Chats owner, String title) throws Exception {
        return owner.ok("cloudcommunity/conversation/create_subject", "content",
                "{\"title\":\"" + title + "\",\"desc\":\"about " + title + "\",\"privilege\":0,\"level\":1}").getLong("id");
    }

    static JSONObject room(Chats who, long cid) throws Exception {
        // The answer depends on who asks: content.inside is that caller's membership, which the
        // tests compare between owner and member.
        return who.ok("cloudcommunity/conversation/get_subject", "conv_id", "" + cid);
    }

    static SubjectHomeActivity home(long cid, boolean chat) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectHomeActivity.class).putExtra("id", cid);
        // The "chat" extra is added only when chat is true; without it the home opens with only
        // the id.
        final SubjectHomeActivity home = open(chat ? intent.putExtra("chat", true) : intent);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 名称 row is taken as the sign that the info list has been built from the
                // loaded subject.
                return home.conversation != null && home.conversation.subject != null && row(home, "名称") >= 0;
            }
        });
        return home;
    }

    static int row(SubjectHomeActivity home, String name) {
        // Linear search by name text; returns -1 when no row has that name, which tests use to
        // assert a row is absent.
        for (int i = 0; i < home.list.size(); i++) {
            if (name.equals(home.list.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row; a text row's dialog then takes the new value. */
    static void edit(SubjectHomeActivity home, String name, String value) {
        int row = row(home, name);
        // Passes a null view with the row as both position and id, as a tap on that row would.
        home.listVwGroupInfo.performItemClick(null, row, row);
        Chats.idle();
        // With a null value the dialog is only confirmed, as leaving or dismissing a room needs no
        // text.
        if (value != null) {
            ((EditText) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.editText)).setText(value);
        }
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.okbutton));
    }

    static Callable<Boolean> server(final Chats who, final long cid, final String key, final Object value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                // Compares as strings, so a boolean or number matches its text form and a missing
                // key becomes "null"; for example, value 读书会 against content.title. It idles first
                // so the screen's pending update reaches the server.
                return String.valueOf(value).equals(String.valueOf(room(who, cid).getJSONObject("content").opt(key)));
            }
        };
    }

    @Test
    public void createARoomWithNameIntroAndCover() throws Exception {
        final Chats owner = Chats.person("room-creator").logIn();
        SubjectCreateStep1Activity create = open(new Intent(RuntimeEnvironment.getApplication(), SubjectCreateStep1Activity.class));
        ((TextView) create.findViewById(R.id.edTxtName)).setText("猫咪");
        ((TextView) create.findViewById(R.id.edTxtDesc)).setText("养猫的人");
        // Name and intro are set but no cover is picked yet, and confirm is still disabled.
        assertFalse(create.findViewById(R.id.txtVwConfirm).isEnabled());
        click(create.findViewById(R.id.imgSubjectBg));
        Intent picker = next(create);
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // the picker crops the chosen photo into the file the screen named
        FileOutputStream out = new FileOutputStream(create.image);
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent());
        click(create.findViewById(R.id.txtVwConfirm));

        final SubjectCreateStep1Activity screen = create;
        // The create screen finishes once the room is made and then starts the chat.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Intent chat = next(create);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the whole conversation JSON, whose id is the new room's.
        long cid = new JSONObject(chat.getStringExtra(ChatActivity.EXTRA_IN_CONVERSATION)).getLong("id");
        JSONObject room = room(owner, cid);
        assertEquals("猫咪", room.getJSONObject("content").getString("title"));
        assertEquals("养猫的人", room.getJSONObject("content").getString("desc"));
        // The cover's address points at the local server, so the image was uploaded before the
        // room was created.
        assertTrue(room.getJSONObject("content").getString("image_url").startsWith("http://127.0.0.1"));
        assertEquals(9, room.getJSONArray("member_array").getJSONObject(0).getInt("role"));
        // The chat title shows the room name wrapped in # signs.
        assertEquals("#猫咪#", ((TextView) open(chat).findViewById(R.id.tvChatName)).getText().toString());
    }

    @Test
    public void secondCreateStepOpensByIntentWithAName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectCreateStep2Activity.class);
        SubjectCreateStep2Activity step2 = open(new Intent(intent).putExtra(SubjectCreateStep2Activity.EXTRA_NAME, "猫咪"));
        assertFalse(step2.isFinishing());
        assertTrue(((Spinner) step2.findViewById(R.id.spType)).getAdapter().getCount() > 0);
        // Without EXTRA_NAME the second step finishes right away.
        assertTrue(((Activity) open(intent)).isFinishing());
    }

    @Test
    public void homeShowsTheRoomAndJoinThenEnter() throws Exception {
        Chats owner = Chats.person("room-owner-1");
        Chats visitor = Chats.person("room-visitor-1").logIn();
        long cid = newRoom(owner, "跑步");
        final SubjectHomeActivity home = home(cid, false);
        assertEquals("#跑步#", home.ttVwTitle.getText().toString());
        // Only the owner is a member at first, so the member row's value starts at 1.
        assertEquals("1/500", home.list.get(row(home, "成员")).value);
        assertEquals("about 跑步", home.list.get(row(home, "简介")).value);
        assertFalse(home.list.get(row(home, "名称")).isCanClick); // only managers edit
        // The visitor is not a member, so the leave row is absent.
        assertEquals(-1, row(home, "退出聊天室"));

        assertEquals("加入聊天室", home.ttVwFunc.getText().toString());
        // The function button joins the room; the leave row appears once the join is answered.
        click(home.ttVwFunc);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(home, "退出聊天室") >= 0;
            }
        });
        assertTrue(room(visitor, cid).getJSONObject("content").getBoolean("inside"));
        // Owner plus visitor make two members.
        assertEquals(2, room(owner, cid).getInt("member_count"));
        assertEquals(View.GONE, home.llFunc.getVisibility());

        // from a room list ("chat"): the member enters the chat
        SubjectHomeActivity again = home(cid, true);
        assertEquals("进入聊天", again.ttVwFunc.getText().toString());
        click(again.ttVwFunc);
        assertEquals(ChatActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void managerEditsTheRoomAndAMemberSetsNickAndMute() throws Exception {
        Chats owner = Chats.person("room-owner-2").logIn();
        final long cid = newRoom(owner, "读书");
        SubjectHomeActivity home = home(cid, false);
        edit(home, "名称", "读书会");
        until(server(owner, cid, "title", "读书会"));
        edit(home, "简介", "每周一本");
        until(server(owner, cid, "desc", "每周一本"));

        // The member's login replaces the owner's, so the home opened next acts as the member.
        final Chats member = Chats.person("room-member-2").logIn();
        final SubjectHomeActivity joined = home(cid, false);
        click(joined.ttVwFunc);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(joined, "聊天昵称") >= 0;
            }
        });
        home = joined;
        edit(home, "聊天昵称", "书虫");
        until(server(member, cid, "nick", "书虫"));
        int mute = row(home, "消息免打扰");
        // The mute row toggles on a tap with no dialog, so edit is not used for it.
        home.listVwGroupInfo.performItemClick(null, mute, mute);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Chats.idle();
                return room(member, cid).getBoolean("silent");
            }
        });
        // a member may not change the room
        member.call(-117, "cloudcommunity/conversation/update_subject", "conv_id", "" + cid, "content", "{\"title\":\"x\"}");
    }

    @Test
    public void memberLeavesAndOwnerDismisses() throws Exception {
        Chats owner = Chats.person("room-owner-3");
        Chats member = Chats.person("room-member-3").logIn();
        final long cid = newRoom(owner, "摄影");
        member.ok("cloudcommunity/conversation/join_subject", "conv_id", "" + cid);
        SubjectHomeActivity home = home(cid, false);
        // Leaving takes a confirmation dialog with no text, and the home finishes afterwards.
        edit(home, "退出聊天室", null);
        final SubjectHomeActivity left = home;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return left.isFinishing();
            }
        });
        // At least one of the two answers must report the caller outside the room.
        assertFalse(room(owner, cid).getJSONObject("content").getBoolean("inside") && room(member, cid).getJSONObject("content").getBoolean("inside"));
        assertEquals(1, room(owner, cid).getInt("member_count"));

        // Switches the app's login back to the owner, who alone gets the dismiss row.
        owner.logIn();
        home = home(cid, false);
        edit(home, "解散聊天室", null);
        final SubjectHomeActivity dismissed = home;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dismissed.isFinishing();
            }
        });
        // After dismissal, get_subject must answer with code -142, which call checks exactly.
        owner.call(-142, "cloudcommunity/conversation/get_subject", "conv_id", "" + cid);
    }

    @Test
    public void aRoomDismissedWhileItsHomeIsOpenShowsNoDataOnReturn() throws Exception {
        Chats owner = Chats.person("room-owner-5");
        Chats member = Chats.person("room-member-5").logIn();
        final long cid = newRoom(owner, "夜跑");
        member.ok("cloudcommunity/conversation/join_subject", "conv_id", "" + cid);
        final SubjectHomeActivity home = home(cid, false);
        owner.ok("cloudcommunity/conversation/destroy_subject", "conv_id", "" + cid);
        // The room is destroyed while the home is open; pausing and resuming makes the screen
        // reload it.
        getInstrumentation().callActivityOnPause(home);
        getInstrumentation().callActivityOnResume(home);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With the room gone the list is a single NODATA row, and the list view then shows
                // exactly that one entry.
                return home.list.size() == 1 && home.list.get(0).type == SubjectHomeActivity.EInfoType.NODATA;
            }
        });
        Chats.idle();
        assertEquals(1, home.listVwGroupInfo.getCount());
    }

    @Test
    public void ownerSeesMembersAndRemovesOne() throws Exception {
        Chats owner = Chats.person("room-owner-4").logIn();
        Chats member = Chats.person("room-member-4");
        Chats other = Chats.person("room-other-4");
        long cid = newRoom(owner, "登山");
        member.ok("cloudcommunity/conversation/join_subject", "conv_id", "" + cid);
        other.ok("cloudcommunity/conversation/join_subject", "conv_id", "" + cid);
        // a member has no right to remove another
        member.call(-117, "cloudcommunity/conversation/delete_member", "conv_id", "" + cid, "memberid", other.uid);

        SubjectHomeActivity home = home(cid, false);
        int row = row(home, "成员");
        home.listVwGroupInfo.performItemClick(null, row, row);
        // Tapping the member row starts SubjectMemberActivity, which is then set up from that
        // intent.
        final SubjectMemberActivity members = open(next(home));
        final GridView grid = (GridView) members.findViewById(R.id.gridview);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 4; // the members and the owner's tile
            }
        });
        // the owner's first tile after the members switches to removing; a tap on a member removes them
        grid.performItemClick(null, 3, 3);
        // Position 1 is expected to be member's tile, as the final assertion checks.
        grid.performItemClick(null, 1, 1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        JSONArray left = room(owner, cid).getJSONArray("member_array");
        // The owner and other remain.
        assertEquals(2, left.length());
        assertFalse(left.toString().contains("\"" + member.uid + "\""));
    }
}

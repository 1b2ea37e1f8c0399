/*
 * Exercises the chat screens against the local server: the chat tab's conversation list, the
 * letters list, saved groups under contacts, the friend picker, group settings and a room's mute
 * switch. Each test creates people with Chats.person and sets up follows, conversations and
 * messages through server calls. start then logs in with the services running and waits for the
 * conversation's members before any screen opens. Screen and server checks poll with until, and
 * the static helpers do the shared steps. They find a conversation's row and long-press it to
 * remove it, read conversations and members through the API, and drive the picker and the input
 * dialogs. The services started by each login are kept in a field so tearDown can stop them and
 * reset the token status.
 */
package com.youku.pgc.qssk.chat;

import static com.youku.pgc.qssk.chat.Chats.click;
import static com.youku.pgc.qssk.chat.Chats.next;
import static com.youku.pgc.qssk.chat.Chats.open;
import static com.youku.pgc.qssk.chat.Chats.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.qssk.activity.ChatGroupFragment;
import com.youku.pgc.qssk.activity.FriendsMenuActivity;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.MyLetterActivity;
import com.youku.pgc.qssk.activity.SearchMainActivity;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The chat lists, letters, friend picker and group settings, from their screens. */
@RunWith(LocalServerTestRunner.class)
public class ChatScreensTest {
    /**
     * Holds the controllers for the services the login started. The group-picking test removes and
     * destroys the first one itself, and tearDown stops the rest.
     */
    private List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @After
    public void tearDown() {
        Chats.stop(services);
        User.setUserTokenStatus(0);
    }

    /** Logged in with the services running, once the conversation and its members (if kept) are synced. */
    private void start(Chats me, final long cid, final int members) throws Exception {
        // The services returned by the login replace the field, so tearDown stops these ones.
        services = me.logInWith(cid);
        // as the data service does once the list is synced (Broadcast.CONV_LIST_FINISH)
        CloudDataApi.syncAllConvMessage(ConversationDefine.EType.GROUP, true);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A member count of 0 skips the member check, which rooms use. Otherwise the
                // cached member count of the conversation must reach exactly the expected number.
                return members == 0 || ConvMemberMgr.count(cid) == members;
            }
        });
    }

    /**
     * Each person given follows every other one, so n people make n*(n-1) follows, 2 for a pair.
     */
    static void friends(Chats... people) throws Exception {
        for (Chats a : people) {
            for (Chats b : people) {
                if (a != b) {
                    a.follow(b);
                }
            }
        }
    }

    /** The list position of the conversation, or -1. */
    static int position(ListView list, long cid) {
        Chats.idle();
        // Only conversation items are compared by id and any other adapter item is skipped. The
        // loop returns the first match, or -1 if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ConversationResps.Conversation && ((ConversationResps.Conversation) item).id == cid) {
                return i;
            }
        }
        return -1;
    }

    static Callable<Boolean> listed(final ListView list, final long cid, final boolean listed) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Turns presence into a boolean by comparing the position with -1. listed=true
                // waits for the row to show and false waits for it to go.
                return (position(list, cid) >= 0) == listed;
            }
        };
    }

    static void longPress(ListView list, long cid) {
        int position = position(list, cid);
        // Calls the list's long-click listener directly, passing the conversation's position as
        // both position and id. It then taps the first content row of the dialog that appears,
        // which these tests use to remove the conversation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content1));
    }

    static boolean hasConversation(Chats who, String api, long cid) throws Exception {
        JSONObject reply = Chats.call(who.token, api);
        // The trailing comma in the match keeps id 12 from matching 123. A reply with no data
        // counts as not having the conversation.
        return reply.has("data") && reply.getJSONArray("data").toString().contains("\"id\":" + cid + ",");
    }

    static MainMenuActivity chatsTab() throws Exception {
        // Opens the main screen and taps the chat entry so the chat tab's fragment is the one in
        // use.
        MainMenuActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        click(main.findViewById(R.id.layoutChat));
        return main;
    }

    @Test
    public void conversationsShowLiveAndOneIsDeleted() throws Exception {
        Chats me = Chats.person("list-owner");
        final Chats friend = Chats.person("list-friend");
        friends(me, friend);
        final long cid = friend.newChat(me);
        friend.say(cid, "hi");
        start(me, cid, 2);
        MainMenuActivity main = chatsTab();
        // The chat tab's list fragment is taken as the third fragment the manager holds, at index
        // 2.
        Fragment page = main.getSupportFragmentManager().getFragments().get(2);
        final ListView list = ((ListFragment) page).getListView();
        until(listed(list, cid, true));

        // A second message from the friend must show up live, with the conversation at row 1 and
        // this text as its last message.
        friend.say(cid, "are you there");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int position = position(list, cid);
                ConversationResps.Message last = ((ConversationResps.Conversation) list.getAdapter().getItem(position)).message;
                return position == 1 && last != null && "are you there".equals(last.content);
            }
        });

        longPress(list, cid);
        until(listed(list, cid, false));
        // Removal only takes the conversation off the owner's list. On the server the friend still
        // has it.
        assertFalse(hasConversation(me, "cloudcommunity/conversation/list", cid));
        assertTrue(hasConversation(friend, "cloudcommunity/conversation/list", cid));
    }

    @Test
    public void lettersFromSomeoneNotAFriendAreListedAndOneIsDeleted() throws Exception {
        Chats me = Chats.person("letter-owner");
        Chats stranger = Chats.person("letter-stranger");
        final long cid = stranger.newChat(me);
        final long letter = cid;
        stranger.say(cid, "你好，我是路人");
        // The two are not friends, so the new chat is expected to have the LETTER type, read from
        // the type field of the get call.
        assertEquals(ConversationDefine.EType.LETTER.ordinal(), stranger.call(0, "cloudcommunity/conversation/get",
                "conv_id_array", "[" + cid + "]").getJSONArray("data").getJSONObject(0).getInt("type"));
        start(me, cid, 2);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConvMsgMgr.getLast(letter) != null; // its messages synced too
            }
        });
        MyLetterActivity letters = open(new Intent(RuntimeEnvironment.getApplication(), MyLetterActivity.class));
        ListView list = (ListView) letters.findViewById(R.id.dropdown_listview_person_letter);
        until(listed(list, cid, true));

        longPress(list, cid);
        until(listed(list, cid, false));
        assertFalse(hasConversation(me, "cloudcommunity/conversation/list_letter", cid));
    }

    @Test
    public void savedGroupChatsAreListedOpenedAndOneIsRemoved() throws Exception {
        Chats me = Chats.person("saved-member");
        Chats owner = Chats.person("saved-owner");
        final long cid = owner.newChat(me, Chats.person("saved-third"));
        // The member marks the group as a favourite on the server before logging in, so the
        // saved-groups list can show it once synced.
        me.ok("cloudcommunity/conversation/add_favorite", "conv_id", "" + cid);
        start(me, cid, 3);
        FriendsMenuActivity contacts = open(new Intent(RuntimeEnvironment.getApplication(), FriendsMenuActivity.class));
        click(contacts.findViewById(R.id.tvGroup));
        ListView list = null;
        // The group tab's fragment is found by type among the contacts screen's fragments, and the
        // last match wins.
        for (Fragment page : contacts.getSupportFragmentManager().getFragments()) {
            if (page instanceof ChatGroupFragment) {
                list = ((ChatGroupFragment) page).getListView();
            }
        }
        until(listed(list, cid, true));
        int position = position(list, cid);
        // Tapping the row must start ChatActivity with the conversation as a JSON extra whose id
        // is the one tapped.
        list.performItemClick(null, position, position);
        Intent chat = next(contacts);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(cid, new JSONObject(chat.getStringExtra(ChatActivity.EXTRA_IN_CONVERSATION)).getLong("id"));

        longPress(list, cid);
        until(listed(list, cid, false));
        // Removing a saved group here clears its favourite flag on the server.
        assertFalse(conversation(me, cid).getBoolean("favorite"));
    }

    /** The friend picker, once its rows show: the header, then the friends. */
    static ChatFriendsActivity picker(Intent intent, final int friends) throws Exception {
        // Row 0 is the header, so the rows have all shown once the child count exceeds the friend
        // count. With 2 friends, 3 children are needed.
        ChatFriendsActivity screen = open(intent);
        final ListView list = (ListView) screen.findViewById(R.id.listview_friends);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Chats.idle();
                return list.getChildCount() > friends;
            }
        });
        return screen;
    }

    /** Rows of the picker checked, then its 确定; the screen it started. */
    static Intent pick(final ChatFriendsActivity screen, int... checked) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listview_friends);
        for (int row : checked) {
            // Each index is a list row after the header, so 1 is the first friend and 2 the
            // second.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        TextView ok = (TextView) screen.findViewById(R.id.tvTemp);
        // The confirm text carries the number of checked rows, so two rows read 确定(2).
        assertEquals("确定(" + checked.length + ")", ok.getText().toString());
        click(ok);
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Chats.idle();
                // The first started intent is kept across polls. The wait also ends when the
                // screen finishes without starting one, and then null is returned.
                started[0] = started[0] != null ? started[0] : next(screen);
                return started[0] != null || screen.isFinishing();
            }
        });
        return started[0];
    }

    @Test
    public void friendsArePickedForAChatOrANewGroup() throws Exception {
        Chats me = Chats.person("picker");
        Chats ann = Chats.person("picked-ann");
        Chats bob = Chats.person("picked-bob");
        friends(me, ann);
        friends(me, bob);
        start(me, ann.newChat(me), 2);
        Intent toPicker = new Intent(RuntimeEnvironment.getApplication(), ChatFriendsActivity.class);
        // One friend picked yields a chat intent carrying that friend as the relation user. Either
        // friend is accepted because their row order is not fixed.
        Intent chat = pick(picker(toPicker, 2), 1);
        String friend = new JSONObject(chat.getStringExtra(ChatActivity.EXTRA_IN_RELATION_USER)).getString("uid");
        assertTrue(friend.equals(ann.uid) || friend.equals(bob.uid));

        services.remove(0).destroy(); // the push service (its member push) stops: the create answer comes first
        // Picking both friends makes a group of three, and its ChatActivity intent carries the new
        // conversation id.
        chat = pick(picker(toPicker, 2), 1, 2);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // the new group's settings show its members at once, with no sync awaited
        ChatActivity group = open(chat);
        click(group.findViewById(R.id.layoutGroup));
        ChatInfoActivity info = open(next(group));
        assertEquals(5, ((GridView) info.findViewById(R.id.gridview)).getAdapter().getCount()); // three members, add and remove tiles
        // The id comes from the intent's long extra, with 0 as the value when it is absent.
        JSONArray members = members(me, chat.getLongExtra(ChatActivity.EXTRA_IN_CONV_ID, 0));
        assertEquals(3, members.length());
        assertTrue(members.toString().contains(ann.uid) && members.toString().contains(bob.uid));
    }

    @Test
    public void aFriendIsAddedToAGroupFromItsSettings() throws Exception {
        final Chats me = Chats.person("adder");
        Chats member = Chats.person("added-before");
        Chats bob = Chats.person("added-bob");
        friends(me, member);
        friends(me, bob);
        // me owns a group of three: me, a friend and a third person who is not a friend. bob is a
        // friend outside the group.
        final long cid = me.newChat(member, Chats.person("added-other"));
        member.say(cid, "hi");
        start(me, cid, 3);
        ChatActivity chat = ChatTest.openChat(cid);
        click(chat.findViewById(R.id.layoutGroup));
        ChatInfoActivity info = open(next(chat));
        final GridView grid = (GridView) info.findViewById(R.id.gridview);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 5; // three members, add and remove tiles
            }
        });
        // Tile 3 comes right after the three member tiles, so it is the add tile, and it opens the
        // picker for this conversation.
        grid.performItemClick(null, 3, 3);
        Intent toPicker = next(info);
        assertEquals(cid, toPicker.getLongExtra(ChatFriendsActivity.EXTRA_IN_CONV_ID, 0));
        // the member already in is checked and can't be picked: only bob's row is
        ChatFriendsActivity screen = picker(toPicker, 2);
        ListView list = (ListView) screen.findViewById(R.id.listview_friends);
        // Rows 1 and 2 hold the two friends in either order. bob's row is found by uid, and the
        // other row, 3 - bobRow, is the member already in, whose checkbox is disabled.
        int bobRow = ((CommunityResps.RelationUser) list.getItemAtPosition(1)).uid.equals(bob.uid) ? 1 : 2;
        assertFalse(list.getChildAt(3 - bobRow).findViewById(R.id.checkboxFriends).isEnabled());
        pick(screen, bobRow);
        // The addition counts as done once the server's member list grows from 3 to 4.
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return members(me, cid).length() == 4;
            }
        }));
    }

    @Test
    public void plusMenuOpensContactsSearchNewChatAndScan() throws Exception {
        Chats me = Chats.person("plus-user");
        Chats friend = Chats.person("plus-friend");
        friends(me, friend);
        start(me, friend.newChat(me), 2);
        MainMenuActivity main = chatsTab();
        Fragment page = main.getSupportFragmentManager().getFragments().get(2);
        // entries[i] and screens[i] pair each plus-menu row with the screen it must start. The
        // popup is reopened each round because a tap on a row dismisses it.
        int[] entries = {R.id.layoutAddressList, R.id.relativelayoutSearch, R.id.relativeLayoutChatRoom, R.id.layoutBarCode};
        Class<?>[] screens = {FriendsMenuActivity.class, SearchMainActivity.class, ChatFriendsActivity.class, ZBarCodeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(page.getView().findViewById(R.id.layoutAddGroup));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            click(popup.getContentView().findViewById(entries[i]));
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
            assertFalse(popup.isShowing());
        }
    }

    static JSONObject conversation(Chats who, long cid) throws Exception {
        // Fetches the conversation as the given person by passing a one-element id array, and
        // returns the first object of the data array.
        return who.call(0, "cloudcommunity/conversation/get", "conv_id_array", "[" + cid + "]").getJSONArray("data").getJSONObject(0);
    }

    static JSONArray members(Chats who, long cid) throws Exception {
        // Returns the data array of the member-list call for the conversation, as seen by the
        // given person.
        return who.call(0, "cloudcommunity/conversation/list_member", "conv_id", "" + cid).getJSONArray("data");
    }

    static void dialogInput(String text) {
        // A null text leaves the dialog's field as it is, for the clear and exit dialogs that only
        // need confirming.
        if (text != null) {
            ((EditText) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.editText)).setText(text);
        }
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.okbutton));
    }

    static Callable<Boolean> server(final Callable<Boolean> check) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Chats.idle runs before every call of the wrapped server check, so each poll
                // first lets the app's pending work run.
                Chats.idle();
                return check.call();
            }
        };
    }

    @Test
    public void groupIsManagedFromItsSettings() throws Exception {
        final Chats me = Chats.person("group-owner");
        final Chats member = Chats.person("group-member");
        Chats other = Chats.person("group-other");
        final long cid = me.newChat(member, other);
        member.say(cid, "hello all");
        start(me, cid, 3);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationMgr.get(cid).message != null; // its last message synced too
            }
        });
        ChatActivity chat = ChatTest.openChat(cid);
        click(chat.findViewById(R.id.layoutGroup));
        final ChatInfoActivity info = open(next(chat));
        final GridView grid = (GridView) info.findViewById(R.id.gridview);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 5; // three members, add and remove tiles
            }
        });

        // Each setting is changed through its row's dialog and then confirmed by polling the
        // server state until it holds.
        click(info.findViewById(R.id.reLayoutGroupName));
        dialogInput("周末爬山");
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "周末爬山".equals(conversation(me, cid).getString("title"));
            }
        }));
        click(info.findViewById(R.id.reLayoutGroupNick));
        dialogInput("队长");
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return members(me, cid).toString().contains("\"队长\"");
            }
        }));
        // Both switches are tapped before a single poll checks that silent and favorite are true
        // together.
        click(info.findViewById(R.id.radioBtnSilence));
        click(info.findViewById(R.id.radioBtnAddFav));
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject conv = conversation(me, cid);
                return conv.getBoolean("silent") && conv.getBoolean("favorite");
            }
        }));
        click(info.findViewById(R.id.reLayoutClearMsg));
        dialogInput(null);
        // Clearing counts as done once the server's message list for the conversation no longer
        // holds the member's message text.
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !Chats.call(me.token, "cloudcommunity/conversation/list_message", "conv_id", "" + cid).toString().contains("hello all");
            }
        }));

        // the owner's remove tile, then a member
        grid.performItemClick(null, 4, 4);
        // Scans the grid for the member's tile by uid. After the remove tile, tapping that member
        // removes it, and the server's member count drops from 3 to 2.
        int position = 0;
        while (!member.uid.equals(((ConversationResps.Member) grid.getAdapter().getItem(position)).uid)) {
            position++;
        }
        grid.performItemClick(null, position, position);
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return members(me, cid).length() == 2;
            }
        }));

        // The exit button's dialog is confirmed, and the wait lasts until the settings screen is
        // finishing.
        click(info.findViewById(R.id.btnExitGroup));
        dialogInput(null);
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return info.isFinishing();
            }
        }));
        // After leaving, the member-list call is made with -144 as its first argument, where the
        // calls that succeed pass 0.
        me.call(-144, "cloudcommunity/conversation/list_member", "conv_id", "" + cid);
    }

    @Test
    public void roomIsMutedFromTheChatHeader() throws Exception {
        final Chats me = Chats.person("mute-member");
        Chats owner = Chats.person("mute-owner");
        final long cid = SubjectTest.newRoom(owner, "安静");
        me.ok("cloudcommunity/conversation/join_subject", "conv_id", "" + cid);
        start(me, cid, 0); // a room's members are not kept
        ChatActivity chat = ChatTest.openChat(cid);
        // Tapping the header's sound switch must make the room silent on the server, and then the
        // sound icon must be disabled.
        click(chat.findViewById(R.id.layoutSound));
        until(server(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return SubjectTest.room(me, cid).getBoolean("silent");
            }
        }));
        assertFalse(chat.findViewById(R.id.imgVwSound).isEnabled());
    }
}

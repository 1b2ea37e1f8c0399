/*
 * Robolectric tests of search seed data through the local server's HTTP API (users logged in
 * through an outside account, posts and rooms) and then search through the app's UI. They cover
 * the discover popup, the search page, the per-category result page and the search dialog
 * fragment. rows turns each result row into its first non-empty text, so a whole result list can
 * be compared in one assertEquals. position and tapRow count only SearchResult items. call asserts
 * a zero error code on each reply, so a failed seeding step fails the test at once.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.HotWordsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Quick search from discover, the search page and all results of one category. */
@RunWith(LocalServerTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        // User keeps its state statically, so each test puts the token status back to 0.
        User.setUserTokenStatus(0);
    }

    /** A call to the server as any client makes it: form parameters, the JSON reply. */
    static JSONObject call(String api, String... params) throws Exception {
        // params is read as alternating names and values; no token argument is passed here, so a
        // token travels as an ordinary parameter.
        JSONObject reply = new JSONObject(LocalServerTestRunner.post(api, null, params));
        // The reply text serves as the failure message, so a nonzero e.code shows the whole reply.
        assertEquals(reply.toString(), 0, reply.getJSONObject("e").getInt("code"));
        return reply;
    }

    /** A user with this nick (logged in through an outside account of that code); its token. */
    static String user(String code, String nick) throws Exception {
        // Each distinct code gives a separate user, which the tests with several users rely on;
        // the token comes from data.cookie.
        String token = call("cloudpassport/passport/login_by_3rd", "type", "1", "code", code)
                .getJSONObject("data").getJSONObject("cookie").getString("token");
        // Setting the nick is what makes the user match a keyword search.
        call("cloudpassport/passport/update_sensi_info", "token", token, "nick", nick);
        return token;
    }

    static String uid(String token) throws Exception {
        return call("cloudpassport/passport/get_user", "token", token).getJSONObject("data").getString("uid");
    }

    static void post(String token, String title) throws Exception {
        // The post content is itself a JSON string holding a title and a text derived from that
        // title.
        call("cloudcommunity/message/post", "token", token, "type", "1",
                "content", new JSONObject().put("title", title).put("text", title + "的正文").toString());
    }

    static long room(String token, String title) throws Exception {
        // The room title also goes inside a JSON content string, and the new room's id is read
        // from data.id.
        return call("cloudcommunity/conversation/create_subject", "token", token,
                "content", new JSONObject().put("title", title).toString()).getJSONObject("data").getLong("id");
    }

    /** What each result row shows: its title, nick, post title or room title ("-" for a divider). */
    static List<String> rows(final ListView list) throws Exception {
        // Waits until the adapter exists and holds at least one SearchResult, so a list that is
        // still loading is not read as empty.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && position(list, 0) >= 0;
            }
        });
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only SearchResult items become entries; a SearchResult whose row shows none of the
            // ids below, such as a divider, is recorded as "-".
            if (adapter.getItem(i) instanceof CommunityDefine.SearchResult) {
                View row = adapter.getView(i, null, list);
                String text = "-";
                // The ids are tried in order and the first non-empty one wins, so a category
                // header row yields its title, not some later text.
                for (int id : new int[] {R.id.ttItemTitle, R.id.ttItemMore, R.id.ttVwNick, R.id.ttVwArticleTitle, R.id.ttVwSubjectTitle}) {
                    View view = row.findViewById(id);
                    // findViewById gives null when the row layout lacks that id.
                    if (view != null && ((TextView) view).getText().length() > 0) {
                        text = ((TextView) view).getText().toString();
                        break;
                    }
                }
                rows.add(text);
            }
        }
        return rows;
    }

    /** The list position of the n-th result row, or -1. */
    static int position(ListView list, int n) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // n-- compares before it decrements, so n counts down over SearchResult items only;
            // for n = 1 this returns the index of the second SearchResult, whatever other items
            // lie before it.
            if (adapter.getItem(i) instanceof CommunityDefine.SearchResult && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    static void tapRow(ListView list, int n) {
        int position = position(list, n);
        // Passing a null view still runs the list's item click listener, as a tap would.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void quickSearchFromDiscoverTakesAHotWordAndShowsEachCategory() throws Exception {
        // Only the first user posts and creates rooms; the second matches the keyword by nick
        // alone.
        String first = user("misc-search-zephyr-1", "Zephyr甲");
        user("misc-search-zephyr-2", "Zephyr乙");
        for (int i = 1; i <= 4; i++) {
            post(first, "Zephyr之歌" + i);
        }
        room(first, "Zephyr聊天室A");
        room(first, "Zephyr聊天室B");
        // someone searched it; the app's background refresh reads the hot words
        call("cloudsearch/search/search", "keyword", "Zephyr", "category", "[]");
        // pullHotWords fetches the hot words, and the wait below lasts until they include the
        // keyword searched above.
        HotWordsUtils.pullHotWords();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HotWordsUtils.getHotWords() != null && HotWordsUtils.getHotWords().toString().contains("Zephyr");
            }
        });

        MainMenuActivity main = openApp();
        click(main.findViewById(R.id.layoutSearch));
        // Clicking the search layout shows a popup window, which holds both the hot words and the
        // results.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup hotWords = (ViewGroup) window.getContentView().findViewById(R.id.flowlayout);
        View chip = null;
        for (int i = 0; i < hotWords.getChildCount(); i++) {
            if (((TextView) hotWords.getChildAt(i)).getText().toString().equals("Zephyr")) {
                chip = hotWords.getChildAt(i);
            }
        }
        click(chip);
        ListView list = (ListView) window.getContentView().findViewById(R.id.listViewTpl);
        // Users and rooms are listed newest first. Of the four posts only three are shown (4, 3,
        // 2), followed by a more-content row. Two users and two rooms need no more row, and "-"
        // separates the categories.
        assertEquals(Arrays.asList("用户", "Zephyr乙", "Zephyr甲", "-",
                "内容", "Zephyr之歌4", "Zephyr之歌3", "Zephyr之歌2", "查看更多内容", "-",
                "聊天室", "Zephyr聊天室B", "Zephyr聊天室A"), rows(list));

        // Counting results from 0: the users header, 乙, 甲, the "-" divider and the content header
        // take 0 to 4, so 5 is Zephyr之歌4.
        tapRow(list, 5); // the newest post
        Intent detail = next(main);
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void searchPageFromThePlusPopupFindsAUserByPhoneNumber() throws Exception {
        call("cloudpassport/passport/send_sms_code", "mobile", "13700001601");
        // Registers through the API with the code the server recorded, keeping the uid to compare
        // with the user page later.
        String uid = call("cloudpassport/passport/register", "mobile", "13700001601", "password", "secret",
                "sms_code", LocalServerTestRunner.smsCode("13700001601")).getJSONObject("data").getJSONObject("cookie_user").getString("uid");
        MainMenuActivity main = openApp();
        // The fourth fragment of the main screen holds the add-group button that opens the plus
        // popup.
        Fragment rooms = main.getSupportFragmentManager().getFragments().get(3);
        click(rooms.getView().findViewById(R.id.layoutAddGroup));
        PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(plus.getContentView().findViewById(R.id.relativelayoutSearch));
        SearchMainActivity search = open(next(main));

        // The +86 prefix still finds the user registered with the bare number: two rows, the
        // header and that user.
        type(search, R.id.edTxtSearchInput, "+8613700001601");
        click(search.findViewById(R.id.llStartSearch));
        ListView list = (ListView) search.findViewById(R.id.listViewTpl);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("用户", rows.get(0));
        tapRow(list, 1);
        Intent home = next(search);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The user page receives the user as a JSON string under BASE_USER.
        assertEquals(uid, new JSONObject(home.getStringExtra(UserHomeActivity.BASE_USER)).getString("uid"));
    }

    @Test
    public void moreRowShowsAllResultsOfItsCategory() throws Exception {
        for (int i = 1; i <= 6; i++) {
            user("misc-search-quokka-" + i, "Quokka" + i);
        }
        SearchMainActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class));
        type(search, R.id.edTxtSearchInput, "quokka");
        click(search.findViewById(R.id.llStartSearch));
        ListView list = (ListView) search.findViewById(R.id.listViewTpl);
        // Six users match but only five show, newest first, with a more-users row, so Quokka1 is
        // left out; the lowercase keyword still matches the capitalised nicks.
        assertEquals(Arrays.asList("用户", "Quokka6", "Quokka5", "Quokka4", "Quokka3", "Quokka2", "查看更多用户"), rows(list));

        // Result 6 is the more row: the header is 0 and the five users are 1 to 5.
        tapRow(list, 6);
        SearchResultActivity all = open(next(search));
        // The category page lists all six users with no header row.
        assertEquals(Arrays.asList("Quokka6", "Quokka5", "Quokka4", "Quokka3", "Quokka2", "Quokka1"),
                rows((ListView) all.findViewById(R.id.listViewTpl)));
    }

    @Test
    public void searchDialogSearchesWhenShown() throws Exception {
        user("misc-search-wombat", "Wombat");
        MainMenuActivity main = openApp();
        SearchDlgFragment dialog = new SearchDlgFragment();
        dialog.show(main.getSupportFragmentManager(), "search");
        // Idling lets the fragment transaction run, so getView returns the dialog's view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.edTxtSearchInput)).setText("wombat");
        click(dialog.getView().findViewById(R.id.llStartSearch));
        assertEquals(Arrays.asList("用户", "Wombat"), rows((ListView) dialog.getView().findViewById(R.id.listViewTpl)));
    }

    @Test
    public void emptyKeywordSearchesNothing() throws Exception {
        MainMenuActivity main = openApp();
        click(main.findViewById(R.id.layoutSearch));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = (EditText) window.getContentView().findViewById(R.id.edTxtSearchInput);
        // Fires the keyboard's search action with the input still empty.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The hot-search block is hidden even though no search was made.
        assertEquals(View.GONE, window.getContentView().findViewById(R.id.hotSearchContainer).getVisibility());
        // nothing was asked: the result list never got its data source
        assertEquals(null, ((ListView) window.getContentView().findViewById(R.id.listViewTpl)).getAdapter());

        // a "more" link without a keyword closes the result page
        ContentTextUtils.jumpSearch(main, CommunityDefine.ESearchCategory.USER.code, "");
        // next(main) takes the intent that jumpSearch started from the main screen.
        SearchResultActivity all = open(next(main));
        assertTrue(all.isFinishing());
    }
}

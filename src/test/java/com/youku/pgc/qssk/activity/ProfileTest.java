/*
 * Robolectric tests, run by LocalServerTestRunner, log in and drive the Me page and the profile
 * screens, then check each change both on screen and in the passport profile read straight from
 * the server. openMe logs in and opens the Me tab, and openProfile goes on from there through the
 * edit button. Each test clicks and types through helpers from FriendsTest, LoginTest and
 * RegisterTest, then polls with awaitServer or awaitUploaded until the server agrees. The services
 * field carries the controllers from login into tearDown, which closes them and resets the token
 * status so later tests start fresh.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.FriendsTest.awaitRows;
import static com.youku.pgc.qssk.activity.FriendsTest.call;
import static com.youku.pgc.qssk.activity.FriendsTest.nextStarted;
import static com.youku.pgc.qssk.activity.FriendsTest.open;
import static com.youku.pgc.qssk.activity.FriendsTest.texts;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.events.ActivityResultEvent;
import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** My profile and account, from the Me page. */
@RunWith(LocalServerTestRunner.class)
public class ProfileTest {

    /**
     * Starts empty and is replaced by logIn's controllers, so tearDown has a list to close even
     * when a test fails before logging in.
     */
    private List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged out, so the logIn in openMe sets up the account for its own
        // code.
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the services this test started before the token status is reset, so nothing left
        // running sees the reset state.
        FriendsTest.close(services);
        User.setUserTokenStatus(0);
    }

    /** My profile as the passport keeps it. */
    static JSONObject serverProfile() throws Exception {
        // Reads the profile again on each call, using the current token, so a poll always sees
        // what the server holds now.
        return call("cloudpassport/passport/get_user", "token", User.getUserToken()).getJSONObject("data");
    }

    /**
     * Polls until the profile's key equals value under Object.equals, so the Java type must match
     * what JSONObject.get returns: the sex test passes Integer 2, not the string "2".
     */
    static void awaitServer(final String key, final Object value) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverProfile().get(key).equals(value);
            }
        });
        // Asserts again after the wait, so a wait that gave up fails with the expected and actual
        // values.
        assertEquals(value, serverProfile().get(key));
    }

    /** The Me page, after logging in, as the Me tab shows it. */
    View openMe(String code) throws Exception {
        // The controllers logIn returns replace the field's empty list, for tearDown to close.
        services = FriendsTest.logIn(code);
        MainMenuActivity main = open(FriendsTest.launcher());
        // Tapping the layoutMySelf tab switches to the Me page, and idling lets its list fill
        // before the caller reads rows from listVwMe.
        main.findViewById(R.id.layoutMySelf).performClick();
        FriendsTest.idle();
        return main.findViewById(R.id.listVwMe);
    }

    /** My profile, from the Me page's edit button. */
    UserInfoActivity openProfile(String code) throws Exception {
        View me = openMe(code);
        // the profile screen shows the name the app holds when it opens: this user's, once read
        // (at times only after more than one wait's 30 s)
        for (int i = 0; i < 3 && User.getUserName().isEmpty(); i++) {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !User.getUserName().isEmpty();
                }
            });
        }
        // Waits for the nick row to show the name before tapping edit, so the profile screen opens
        // with it filled in.
        awaitRows(me, R.id.ttVwNick, User.getUserName());
        click(me.findViewById(R.id.imgVwEdit));
        // nextStarted takes the intent that the click started, and open builds the activity it
        // names.
        return open(nextStarted());
    }

    @Test
    public void meShowsMySummaryAndItsPublishRowMyPosts() throws Exception {
        View me = openMe("me-posts");
        FriendsTest.Person self = new FriendsTest.Person();
        self.token = User.getUserToken();
        // Posts are made on the server with the logged-in token, not through the app, so the
        // publish list must fetch them.
        FriendsTest.post(self, "my first");
        FriendsTest.post(self, "my second");
        awaitRows(me, R.id.ttVwNick, User.getUserName());
        // With no signature set, the sign row shows the empty_sign placeholder string.
        assertEquals(me.getContext().getString(R.string.empty_sign), texts(me, R.id.ttVwSign).get(0));

        ((ListView) me).performItemClick(null, 4, 0); // the "publish" row
        UserHomeActivity mine = open(nextStarted());
        assertEquals("我的发布", ((TextView) mine.findViewById(R.id.tvTitleTitle)).getText().toString());
        // Rows are expected newest first: "my second" above "my first".
        awaitRows(mine.findViewById(R.id.listViewTpl), R.id.ttVwText, "my second", "my first");
    }

    @Test
    public void profileFromTheMeEditButton() throws Exception {
        UserInfoActivity profile = openProfile("profile-view");
        assertEquals(User.getUserName(), ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("未设置", ((TextView) profile.findViewById(R.id.tvGender)).getText().toString());
        // no phone bound: the row binds one and the password row is hidden
        assertEquals("绑定手机号", ((TextView) profile.findViewById(R.id.tvMySelfPhoneTitle)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.relativelayoutPassword).getVisibility());
    }

    @Test
    public void nicknameChangesOnTheServerAndAnEmptyOneIsRefused() throws Exception {
        UserInfoActivity profile = openProfile("profile-nick");
        click(profile.findViewById(R.id.relativelayoutName));
        UpdataUserNameAndSignActivity edit = open(nextStarted());
        type(edit, R.id.edUpdateUserNameAndSign, "Annie");
        click(edit.findViewById(R.id.tvTemp));
        // Saving closes the edit screen at once, before the server confirms, which is why the
        // change is then polled for.
        assertTrue(edit.isFinishing());
        awaitServer("nick", "Annie");
        assertEquals("Annie", User.getUserName());

        click(profile.findViewById(R.id.relativelayoutName));
        edit = open(nextStarted());
        type(edit, R.id.edUpdateUserNameAndSign, "");
        click(edit.findViewById(R.id.tvTemp));
        // the passport refuses it and keeps the old one
        FriendsTest.idle();
        // Both the server and the app's own name stay "Annie" after the empty nickname is sent.
        assertEquals("Annie", serverProfile().getString("nick"));
        assertEquals("Annie", User.getUserName());
    }

    @Test
    public void signatureKeepsToItsLengthAndChangesOnTheServer() throws Exception {
        UserInfoActivity profile = openProfile("profile-sign");
        click(profile.findViewById(R.id.relativelayoutSign));
        UpdataUserNameAndSignActivity edit = open(nextStarted());
        StringBuilder longSign = new StringBuilder();
        // Builds 80 characters, which is longer than the field keeps.
        for (int i = 0; i < 80; i++) {
            longSign.append('s');
        }
        type(edit, R.id.edUpdateUserNameAndSign, longSign.toString());
        String kept = ((EditText) edit.findViewById(R.id.edUpdateUserNameAndSign)).getText().toString();
        // The field keeps only the first 64 characters, so typing 80 's' leaves 64, and the server
        // must then store exactly that kept text.
        assertEquals(longSign.substring(0, 64), kept);
        click(edit.findViewById(R.id.tvTemp));
        awaitServer("signature", kept);
    }

    @Test
    public void sexChangesOnTheServer() throws Exception {
        UserInfoActivity profile = openProfile("profile-sex");
        click(profile.findViewById(R.id.relativelayoutSex));
        UpdateUserSexActivity sex = open(nextStarted());
        // Choosing the linearlayoutSexO option and saving is expected to store gender 2 on the
        // server and in User.
        click(sex.findViewById(R.id.linearlayoutSexO));
        click(sex.findViewById(R.id.tvTemp));
        awaitServer("gender", 2);
        assertEquals(2, User.getUserGender());
    }

    @Test
    public void cityAndBirthdayScreensOpenAndShow() throws Exception {
        UserInfoActivity profile = openProfile("profile-city");
        click(profile.findViewById(R.id.relativelayoutAddr));
        UpdateUserAddrCityActivity city = open(nextStarted());
        // Waits for the city list to load and show the rows "北京" and "山东".
        awaitRows(city.findViewById(R.id.listviewCityInfo), R.id.tvAddrCityInfo, "北京", "山东");
        click(profile.findViewById(R.id.relativelayoutBirth));
        // The birthday screen is only checked for having been started, not opened.
        assertEquals(UpdateUserBirthactivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bindAPhoneRefusesAWrongSmsCode() throws Exception {
        UserInfoActivity profile = openProfile("profile-phone");
        click(profile.findViewById(R.id.relativelayoutPhone));
        UpdateUserPhoneOverActivity bind = open(nextStarted());
        // The done button is not clickable until something is typed.
        assertFalse(bind.findViewById(R.id.btnDone).isClickable()); // nothing typed yet
        type(bind, R.id.editNewPhone, "13660000801");
        click(bind.findViewById(R.id.btnbtGetVcode));
        // Types a code sure to differ from the one sent: if the real code is "000000" it types
        // "111111", otherwise "000000".
        type(bind, R.id.editNewSmsCode, "000000".equals(RegisterTest.awaitSmsCode("13660000801")) ? "111111" : "000000");
        click(bind.findViewById(R.id.btnDone));
        assertEquals("验证码错误(-1002)", LoginTest.awaitToast());
        // A refused code leaves the server's mobile as an empty string.
        assertEquals("", serverProfile().getString("mobile"));

        // A second try with the code the runner holds for the number binds the phone and closes
        // the screen.
        type(bind, R.id.editNewSmsCode, LocalServerTestRunner.smsCode("13660000801"));
        click(bind.findViewById(R.id.btnDone));
        assertEquals("绑定成功", LoginTest.awaitToast());
        assertEquals("13660000801", serverProfile().getString("mobile"));
        assertTrue(bind.isFinishing());
    }

    /** The item of a context menu that the user picks, on the row the menu was opened for. */
    static MenuItem contextItem(final int id, final ContextMenu.ContextMenuInfo info) {
        // The proxy answers only getItemId and getMenuInfo, and every other method returns null,
        // so calling one of them that returns a primitive throws NullPointerException on unboxing.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getItemId") ? (Object) id : method.getName().equals("getMenuInfo") ? info : null;
                    }
                });
    }

    @Test
    public void favouritesListOpenAndRemoveByLongPress() throws Exception {
        View me = openMe("favorites-me");
        FriendsTest.Person ann = FriendsTest.person("favorites-ann");
        String first = FriendsTest.post(ann, "ann first");
        String second = FriendsTest.post(ann, "ann second");
        // Favourites of type "1" are created straight on the server, so the list screen must fetch
        // them.
        call("cloudcommunity/favorite/create", "token", User.getUserToken(), "oid", first, "type", "1");
        call("cloudcommunity/favorite/create", "token", User.getUserToken(), "oid", second, "type", "1");

        ((ListView) me).performItemClick(null, 6, 0); // the "favourite" row
        FavoriteActivity favorites = open(nextStarted());
        ListView list = (ListView) favorites.findViewById(R.id.listViewTpl);
        // Favourites are expected newest first.
        awaitRows(list, R.id.ttVwText, "ann second", "ann first");

        list.performItemClick(null, 1, 0);
        // Clicking position 1 opens a screen whose intent carries second's id.
        assertTrue(nextStarted().toUri(0).contains(second));

        // Picks menu_del on position 1, the row that opened second, so only "ann first" should
        // remain on screen and on the server.
        favorites.onContextItemSelected(contextItem(R.id.menu_del, new AdapterView.AdapterContextMenuInfo(list.getChildAt(1), 1, 0)));
        assertEquals("取消收藏成功", LoginTest.awaitToast());
        awaitRows(list, R.id.ttVwText, "ann first");
        // The server's favourite list must be down to one entry, not just the screen.
        assertEquals(1, call("cloudcommunity/favorite/list", "token", User.getUserToken()).getJSONArray("data").length());
    }

    /** My profile once a phone is bound to my account (as the bind screen binds it) and the app has read it back. */
    UserInfoActivity openProfileWithPhone(String code, final String mobile) throws Exception {
        UserInfoActivity profile = openProfile(code);
        // Binds the number through the passport directly, with a fresh SMS code, instead of
        // through the bind screen.
        call("cloudpassport/passport/send_sms_code", "mobile", mobile);
        call("cloudpassport/passport/bind_mobile", "token", User.getUserToken(), "new_mobile", mobile,
                "sms_code", LocalServerTestRunner.smsCode(mobile));
        profile.initUserInfo(); // as when the profile shows again: it asks the service to read the profile
        // The read the service starts is asynchronous, so this waits until User holds the new
        // mobile.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.getUserMobile().equals(mobile);
            }
        });
        // Runs a second time so the screen now shows the stored number and the rows that depend on
        // a bound phone.
        profile.initUserInfo();
        return profile;
    }

    @Test
    public void changeMyPhoneAfterTheOldNumbersSmsCode() throws Exception {
        UserInfoActivity profile = openProfileWithPhone("profile-phone2", "13660000811");
        // The number is shown masked, with its middle four digits hidden: 13660000811 becomes
        // 136****0811.
        assertEquals("136****0811", ((TextView) profile.findViewById(R.id.tvMobile)).getText().toString());
        click(profile.findViewById(R.id.relativelayoutPhone));
        UpdateUserPhoneActivity old = open(nextStarted());
        click(old.findViewById(R.id.btnOldSmsCode));
        type(old, R.id.editOldSmsCode, RegisterTest.awaitSmsCode("13660000811"));
        click(old.findViewById(R.id.btnOldNext));
        // The old code is checked before the next screen starts, so this waits until Robolectric
        // records a started activity.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        UpdateUserPhoneOverActivity bind = open(nextStarted());
        type(bind, R.id.editNewPhone, "13660000812");
        click(bind.findViewById(R.id.btnbtGetVcode));
        type(bind, R.id.editNewSmsCode, RegisterTest.awaitSmsCode("13660000812"));
        click(bind.findViewById(R.id.btnDone));
        assertEquals("绑定成功", LoginTest.awaitToast());
        // Only the server's mobile is checked to show that the new number replaced the old one.
        assertEquals("13660000812", serverProfile().getString("mobile"));
    }

    @Test
    public void changeMyPasswordWithAnSmsCode() throws Exception {
        UserInfoActivity profile = openProfileWithPhone("profile-password", "13660000821");
        click(profile.findViewById(R.id.relativelayoutPassword));
        // The password row only shows with a phone bound, which is why this test opens the profile
        // through openProfileWithPhone.
        PasswordResetActivity reset = RegisterTest.openReset(nextStarted());
        click(reset.findViewById(R.id.btnbtGetVcode));
        type(reset, R.id.editTxtSmsCode, RegisterTest.awaitSmsCode("13660000821"));
        type(reset, R.id.editTxtPassword, "newsecret");
        click(reset.findViewById(R.id.btnDone));
        // The wait ends once LocalServerTestRunner.smsCode reports no code for the number, which
        // this test takes to mean the reset has gone through.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalServerTestRunner.smsCode("13660000821") == null;
            }
        });
        // Logging in with the MD5 of the new password is the final check that it changed.
        call("cloudpassport/passport/login", "mobile", "13660000821", "password", MD5Utils.md5("newsecret"));
    }

    /** The picture the photo picker would leave at the path it was given (its crop). */
    static void writePicture(String path) throws Exception {
        // Makes the parent folders first, since the path the picker gives may not exist yet.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        // A blank 40 by 40 PNG is written, and the quality of 100 has no effect on PNG output.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void awaitUploaded(final String key) throws Exception {
        // the upload waits its turn in the data service's queue: up to 60 s late in a full run
        for (int i = 0; i < 6 && !serverProfile().getString(key).startsWith(Config.FILE_GET_URL); i++) {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return serverProfile().getString(key).startsWith(Config.FILE_GET_URL);
                }
            });
        }
        // The assertion message is the value the server holds, so a failure shows it.
        assertTrue(serverProfile().getString(key), serverProfile().getString(key).startsWith(Config.FILE_GET_URL));
    }

    @Test
    public void avatarFromThePickerIsUploadedAndSetOnTheServer() throws Exception {
        UserInfoActivity profile = openProfile("profile-avatar");
        click(profile.findViewById(R.id.relativelayoutImg));
        Intent picker = nextStarted();
        // The picker intent names where its crop should go, and a picture is written there before
        // the result is handed back as the picker would.
        String path = picker.getStringExtra(UserInfoActivity.SAVE_PATH);
        writePicture(path);
        // The result carries the crop path under "avatar", as the picker returns it.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("avatar", path));
        awaitUploaded("avatar");
        // Both the avatar and avatar_big fields must end up pointing at uploaded files.
        awaitUploaded("avatar_big");
        final File picked = new File(path);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !picked.exists(); // put in the display cache, then removed
            }
        });
        // Once uploaded, the picked file is put in the display cache and removed.
        assertFalse(picked.exists());
    }

    @Test
    public void homeBackgroundFromThePickerIsUploadedAndSetOnTheServer() throws Exception {
        View me = openMe("me-background");
        awaitRows(me, R.id.ttVwNick, User.getUserName());
        ((ListView) me).performItemClick(null, 0, 0); // the info row
        click(LoginTest.inDialog(R.id.tv_content1));
        Intent picker = nextStarted();
        // The event below reuses the picker intent's TYPE and hash extras, reading 0 if either is
        // missing.
        String path = picker.getStringExtra(PhotoSelectorActivity.SAVE_PATH);
        writePicture(path);
        // the picker hands its crop back to the screens that wait for it
        EventBus.getDefault().post(new ActivityResultEvent(Activity.RESULT_OK, picker.getIntExtra(PhotoSelectorActivity.TYPE, 0),
                picker.getIntExtra("hash", 0), new Intent().putExtra("avatar", path)));
        // The background goes through the same upload queue as the avatar, so it is polled the
        // same way.
        awaitUploaded("background");
    }
}

/*
 * Drives the app's login and logout screens under Robolectric against the local server that
 * LocalServerTestRunner provides, then checks User's static session state after each flow. Every
 * test starts from startLoggedOut, which waits for the device token, and ends with the token
 * status set back to 0. The static helpers build each activity from the intent the previous screen
 * started, tap views, and pump the main looper through idleUntil until the server's answer has
 * been applied; NoticesTest reuses them. Logins through the outside page are simulated by handing
 * the WebView client a redirect URL, so no page is loaded.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.qssk.user.User;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in (outside account page, phone and password, WeChat), logging out, keeping the session. */
@RunWith(LocalServerTestRunner.class)
public class LoginTest {

    /**
     * Condition polled by idleUntil in these tests and in logInThroughOutsidePage; it reads User's
     * static state afresh on every poll.
     */
    static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return User.isUserLogin();
        }
    };

    /**
     * Robolectric keeps static fields (User's cached token) from one test to the next: each test
     * starts as a fresh install does, logged out on a device token.
     */
    @Before
    public void setUp() throws Exception {
        // Runs before every test so that no login made by an earlier test class or test leaks into
        // this one.
        startLoggedOut();
    }

    /** Leaves nobody logged in for the tests that follow. */
    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /**
     * Sets the token status to 0 and reloads the token info, then blocks until a token is stored
     * again. The closing assertion fails the test if a user session survived the reset. It is
     * package-visible so NoticesTest can start from the same state.
     */
    static void startLoggedOut() throws Exception {
        User.setUserTokenStatus(0);
        User.loadUserTokenInfo();
        // the application's start registers the device when it has no token; a second registration
        // answered after a login would put the device's token back in place of the user's
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.isHasUserToken();
            }
        });
        assertFalse(User.isUserLogin());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents work: an implicit
        // one has no component. The unchecked cast lets callers assign the result to the type they
        // expect, and a mismatch shows up as a ClassCastException at the call site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out and their click listeners are attached before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity from) {
        // Removes and returns the next intent this activity started, or null when it started none;
        // each call consumes one intent.
        return shadowOf(from).getNextStartedActivity();
    }

    /** A tap as the user makes it: only on a button that takes taps. */
    static void click(View view) {
        // This assertion fails when the screen has disabled the button or made it non-clickable,
        // which is how the malformed-number check observes the login button.
        assertTrue(view.isClickable() && view.isEnabled());
        view.performClick();
        // Runs the tasks the click posted, so that a toast or a started intent is in place for the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText runs any text watcher the field has, as typing would, so the screen can enable or
     * disable its buttons from the input.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the toast that an answer from the server shows. */
    static String awaitToast() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast counts, which is why callers clear the earlier ones before waiting.
                return ShadowToast.getLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toast makes the next awaitToast wait for a new one instead of returning
        // this text again.
        ShadowToast.reset();
        return text;
    }

    static View inDialog(int id) {
        // Looks only in the most recently shown dialog, so it must be called after the tap that
        // opens the dialog.
        return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
    }

    /** An account made as the register screen makes it: an SMS code, then the number, code and password. */
    static void registerAccount(String mobile, String password) throws Exception {
        // One holder is shared by both requests; awaitSuccess empties it after each answer, so the
        // second wait cannot see the first result.
        final AtomicReference<ErrorCode> done = new AtomicReference<ErrorCode>();
        BaseListener listener = new BaseListener() {
            @Override
            public void onFinish(ErrorCode retCode) {
                done.set(retCode);
            }
        };
        CloudApi.passportSmsCode(mobile, listener);
        awaitSuccess(done);
        PassportReqs.RegisterInfo req = new PassportReqs.RegisterInfo();
        req.mobile = mobile;
        // The SMS code is read back from the local server, because no real message is sent.
        req.smsCode = LocalServerTestRunner.smsCode(mobile);
        req.password = password;
        CloudApi.sendReq(req, listener);
        awaitSuccess(done);
    }

    static void awaitSuccess(final AtomicReference<ErrorCode> done) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        });
        // getAndSet(null) empties the holder for its next use; the assertion message is the code's
        // string, so a failure shows which error came back.
        ErrorCode code = done.getAndSet(null);
        assertTrue(String.valueOf(code), ErrorCode.isSuccess(code));
    }

    /** LoginMainActivity as the app reaches it: the "login" link of the register screen. */
    static LoginMainActivity openPhoneLogin() throws Exception {
        LoginRegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        // The register screen's login link starts LoginMainActivity, and next picks up that
        // intent.
        click(register.findViewById(R.id.layoutLogin));
        return open(next(register));
    }

    /** The outside account page hands back its redirect (REDIRECT_URI with the code); the WebView loads nothing here. */
    static void redirect(LoginYoukuActivity page, String query) throws Exception {
        // REDIRECT_URI is private and is read by reflection; get(null) reads it as a static field.
        // With query "?code=gate-code", the URL passed on is REDIRECT_URI + "/?code=gate-code".
        Field uri = LoginYoukuActivity.class.getDeclaredField("REDIRECT_URI");
        uri.setAccessible(true);
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, uri.get(null) + "/" + query);
    }

    static void logInThroughOutsidePage(String code) throws Exception {
        // Opens the outside page, hands it a redirect carrying the code, and returns only once
        // User reports a login.
        redirect(open(new Intent(RuntimeEnvironment.getApplication(), LoginYoukuActivity.class)), "?code=" + code);
        idleUntil(LOGGED_IN);
    }

    @Test
    public void loginGateOpensTheOutsidePageWhoseCodeLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent opens the main menu; tapping Me with nobody logged in starts the
        // outside page.
        MainMenuActivity main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.findViewById(R.id.layoutMySelf).performClick();
        LoginYoukuActivity page = open(shadowOf(app).getNextStartedActivity());
        assertEquals("使用第三方账号登录", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // the page's own links stay in the page
        redirect(page, "?state=1");
        WebView web = (WebView) page.findViewById(R.id.webview);
        // A redirect without a code is loaded in the WebView rather than treated as a result, and
        // it logs nobody in.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/?state=1"));
        assertFalse(User.isUserLogin());

        redirect(page, "?code=gate-code");
        idleUntil(LOGGED_IN);
        assertTrue(User.isUserLogin());
        // A user logged in this way has a name made from a fixed prefix and the user id.
        assertEquals("用户" + User.getUserId(), User.getUserName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNickWithAPercentSignLogsIn() throws Exception {
        // The same outside login is first made directly against the server, only to get a token
        // for setting the nick to "100%". The app then logs in with the same code and must show
        // the nick unchanged.
        String token = new JSONObject(LocalServerTestRunner.post("cloudpassport/passport/login_by_3rd", null, "type", "1",
                "code", "percent")).getJSONObject("data").getJSONObject("cookie").getString("token");
        LocalServerTestRunner.post("cloudpassport/passport/update_sensi_info", token, "nick", "100%");
        logInThroughOutsidePage("percent");
        assertEquals("100%", User.getUserName());
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        registerAccount("13900000101", "secret1");
        LoginMainActivity login = openPhoneLogin();
        type(login, R.id.editTxtPhone, "13900000101");
        type(login, R.id.editTxtPassword, "secret1");
        click(login.findViewById(R.id.btnLogin));
        // A successful login both sets the session and closes the phone login screen.
        idleUntil(LOGGED_IN);
        assertTrue(User.isUserLogin());
        assertTrue(login.isFinishing());
        // then the profile is read (get_user)
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !User.getUserMobile().isEmpty();
            }
        });
        assertEquals("13900000101", User.getUserMobile());
    }

    @Test
    public void phoneLoginRefusesAMalformedNumberAnUnknownNumberAndAWrongPassword() throws Exception {
        registerAccount("13900000102", "secret2");
        LoginMainActivity login = openPhoneLogin();
        View button = login.findViewById(R.id.btnLogin);
        // Ten digits: the button does not take taps at all.
        type(login, R.id.editTxtPhone, "1390000010");
        type(login, R.id.editTxtPassword, "secret2");
        assertFalse(button.isClickable());

        // Twelve digits: the button takes taps, but the screen refuses the number itself, so the
        // toast is already there after click and no server answer is awaited.
        type(login, R.id.editTxtPhone, "139000001022");
        click(button);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset(); // awaitToast waits for the next one

        // A well-formed number the server does not know: the toast carries the server's error
        // code.
        type(login, R.id.editTxtPhone, "13900000199");
        click(button);
        assertEquals("手机号未注册(-115)", awaitToast());

        type(login, R.id.editTxtPhone, "13900000102");
        type(login, R.id.editTxtPassword, "secret3");
        click(button);
        assertEquals("密码错误(-103)", awaitToast());
        assertFalse(User.isUserLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginSaysWeChatIsNotInstalled() throws Exception {
        LoginMainActivity login = openPhoneLogin();
        // The other-app login button hands over to WXEntryActivity with ACTION_WX_LOGIN and closes
        // the phone login screen.
        click(login.findViewById(R.id.imgBtnLoginWechat));
        Intent intent = next(login);
        assertEquals(WXEntryActivity.ACTION_WX_LOGIN, intent.getAction());
        assertTrue(login.isFinishing());

        // Without that app on the device, the entry screen shows a toast and closes, and nobody is
        // logged in.
        WXEntryActivity entry = open(intent);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(User.isUserLogin());
    }

    @Test
    public void logoutFromSettingsFallsBackToADeviceToken() throws Exception {
        logInThroughOutsidePage("logout-code");
        // The user's token is kept so the device token issued after logout can be shown to differ
        // from it.
        String userToken = User.getUserToken();
        SettingActivity setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView button = (TextView) setting.findViewById(R.id.btnMySelfLogin);
        assertEquals("退出登录", button.getText().toString());

        click(button);
        assertEquals("您已登录，现在要登出吗？", ((TextView) inDialog(R.id.contentText)).getText().toString());
        // Confirming the dialog logs out at once and relabels the button; the settings screen then
        // closes.
        click(inDialog(R.id.okbutton));
        assertFalse(User.isUserLogin());
        assertEquals("登录", button.getText().toString());
        assertTrue(setting.isFinishing());
        // The device is registered again after logout; the new token must not be the user's old
        // one.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.isHasUserToken();
            }
        });
        assertTrue(User.isHasUserToken());
        assertNotEquals(userToken, User.getUserToken());
    }

    @Test
    public void mainScreenKeepsTheSessionAlive() throws Exception {
        logInThroughOutsidePage("session-code");
        String token = User.getUserToken();
        // the keep-alive goes out at most every 300 s; as in a new process, the last one is long ago
        Field last = User.class.getDeclaredField("last_alive_time");
        last.setAccessible(true);
        // The field is static, hence the null target. Setting it to 0 makes the keep-alive due
        // when the main screen opens.
        last.setInt(null, 0);
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The keep-alive has gone out once the time stored in the field is no longer 0.
                return last.getInt(null) != 0;
            }
        });
        // The sleep gives the keep-alive's answer time to arrive, and the idle then applies it;
        // the session and its token must survive that answer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(User.isUserLogin());
        assertEquals(token, User.getUserToken());
    }
}

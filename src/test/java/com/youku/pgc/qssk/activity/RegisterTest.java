/*
 * Robolectric tests, run against a local server by LocalServerTestRunner, cover registering with a
 * phone number and SMS code, opening the agreement, and recovering a password. They type into
 * fields, click, and then open the intent each screen started, taken with next. The typing,
 * clicking, toast and login waits come from LoginTest, while awaitSmsCode reads the code the local
 * server recorded for a number, so a test can type it only after the send has been triggered.
 * setUp starts each test logged out and tearDown resets the static login status. The screen
 * helpers here are static and package-visible.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.LoginTest.LOGGED_IN;
import static com.youku.pgc.qssk.activity.LoginTest.awaitSuccess;
import static com.youku.pgc.qssk.activity.LoginTest.awaitToast;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.inDialog;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.registerAccount;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.qssk.user.User;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering with a phone number and an SMS code, the agreement, recovering a forgotten password. */
@RunWith(LocalServerTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        // Every test here starts with no user logged in.
        LoginTest.startLoggedOut();
    }

    @After
    public void tearDown() {
        // User keeps its state in static members that outlive a test, so each test puts the token
        // status back to 0.
        User.setUserTokenStatus(0);
    }

    static LoginRegisterActivity openRegister() throws Exception {
        // Opens the register screen straight from an explicit intent, not through the login
        // screen.
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
    }

    /** The number on the register screen, the agreement ticked, "next". */
    static void enterNumber(LoginRegisterActivity register, String mobile) throws Exception {
        type(register, R.id.edtTxtPhoneNumber, mobile);
        // With a number typed but the agreement not ticked, Next must not be clickable, so the
        // checkbox gates the button.
        assertFalse(register.findViewById(R.id.btnNext).isClickable());
        ((CheckBox) register.findViewById(R.id.chkBoxAgreement)).setChecked(true);
        click(register.findViewById(R.id.btnNext));
    }

    static void awaitDialog() throws Exception {
        // Returns once the most recently created dialog exists and is showing.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog is null before any dialog is created, and a dismissed dialog
                // stays "latest", so both checks are needed.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void registerWithPhoneNumberAndSmsCode() throws Exception {
        LoginRegisterActivity register = openRegister();
        enterNumber(register, "13900000201");
        awaitDialog();
        // The confirm dialog repeats the typed number before the flow goes on.
        assertEquals("我们将发送验证码短信到这个号码：13900000201",
                ((TextView) inDialog(R.id.txtVwConfirmTips)).getText().toString());
        click(inDialog(R.id.btnOk));

        // The auth screen receives the number as the "mobile" extra.
        final LoginRegisterAuthActivity auth = open(next(register));
        assertEquals("13900000201", auth.getIntent().getStringExtra("mobile"));
        // awaitSmsCode waits until the server has recorded a code for this number, which needs the
        // send that followed OK to have gone through.
        type(auth, R.id.editTxtSmsCode, awaitSmsCode("13900000201"));
        type(auth, R.id.editTxtPassword, "secret4");
        click(auth.findViewById(R.id.btnDone));
        idleUntil(LOGGED_IN);
        assertTrue(User.isUserLogin());
        // A new account gets a default name made of a fixed prefix and its user id.
        assertEquals("用户" + User.getUserId(), User.getUserName());
        assertTrue(auth.isFinishing());
        // On success both screens finish, so neither the auth screen nor the register screen stays
        // behind.
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesAWrongSmsCodeAndANumberAlreadyRegistered() throws Exception {
        LoginRegisterActivity register = openRegister();
        enterNumber(register, "13900000202");
        awaitDialog();
        click(inDialog(R.id.btnOk));
        LoginRegisterAuthActivity auth = open(next(register));
        // With a made-up code the server answers with its wrong-code error, and the toast shows it
        // with the error number in parentheses.
        type(auth, R.id.editTxtSmsCode, "000000x");
        type(auth, R.id.editTxtPassword, "secret5");
        click(auth.findViewById(R.id.btnDone));
        assertEquals("验证码错误(-1002)", awaitToast());
        assertFalse(User.isUserLogin());
        // After the refusal the auth screen stays open so the user can try again.
        assertFalse(auth.isFinishing());

        // Registers the number first so the next attempt meets an existing account.
        registerAccount("13900000203", "secret6");
        // Clears the remembered dialog, so the assertNull below concerns only this attempt.
        ShadowDialog.reset();
        enterNumber(openRegister(), "13900000203");
        // For a taken number the refusal comes as a toast and no confirm dialog is created.
        assertEquals("账号已存在(-106)", awaitToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementOpensFromTheRegisterScreen() throws Exception {
        LoginRegisterActivity register = openRegister();
        click(register.findViewById(R.id.tvAgreement));
        RegistProtocolActivity protocol = open(next(register));
        assertEquals("用户协议", ((TextView) protocol.findViewById(R.id.txtVwTitle)).getText().toString());
        // The body holds the text of the first section, which shows the agreement text was loaded
        // into the view.
        assertTrue(((TextView) protocol.findViewById(R.id.ttVwProtocol)).getText().toString().contains("一、 定义"));
    }

    static PasswordRetrieveActivity openRetrieve() throws Exception {
        // Reaches the retrieve screen as a user does, through the forgot-password link on the
        // phone login screen.
        LoginMainActivity login = LoginTest.openPhoneLogin();
        click(login.findViewById(R.id.txtVmRetrievePwd));
        return open(next(login));
    }

    /** The SMS code the passport sent to the number, once it has sent one. */
    static String awaitSmsCode(final String mobile) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null code means the server has not sent one to this number yet.
                return LocalServerTestRunner.smsCode(mobile) != null;
            }
        });
        return LocalServerTestRunner.smsCode(mobile);
    }

    static PasswordResetActivity openReset(Intent intent) throws Exception {
        PasswordResetActivity reset = open(intent);
        // Robolectric's Activity.getCurrentFocus answers only what a test sets; the window knows it
        shadowOf(reset).setCurrentFocus(reset.getWindow().getCurrentFocus());
        return reset;
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        registerAccount("13900000204", "secret7");
        PasswordRetrieveActivity retrieve = openRetrieve();
        type(retrieve, R.id.edtTxtPhoneNumber, "13900000204");
        click(retrieve.findViewById(R.id.btnNext));
        awaitDialog();
        click(inDialog(R.id.btnOk));
        // Waits until the retrieve screen has started another activity; peekNextStartedActivity
        // does not take the intent off the queue, so next(retrieve) can still read it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        PasswordResetActivity reset = openReset(next(retrieve));
        // On this path the number travels under "phone", while the register path uses "mobile".
        assertEquals("13900000204", reset.getIntent().getStringExtra("phone"));

        type(reset, R.id.editTxtSmsCode, LocalServerTestRunner.smsCode("13900000204"));
        type(reset, R.id.editTxtPassword, "secret8");
        click(reset.findViewById(R.id.btnDone));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // Idling the main looper for 500 ms of simulated time runs tasks posted with a delay,
        // which the finishing checks below need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(reset.isFinishing());
        assertTrue(retrieve.isFinishing());

        // The listener runs on a callback, so its result is handed back through an AtomicReference
        // that awaitSuccess waits on.
        final AtomicReference<ErrorCode> done = new AtomicReference<ErrorCode>();
        PassportReqs.LoginInfo login = new PassportReqs.LoginInfo();
        login.mobile = "13900000204";
        login.password = "secret8";
        // Logging in through CloudApi with the new password shows the server stored it.
        CloudApi.sendReq(login, new BaseListener() {
            @Override
            public void onFinish(ErrorCode retCode) {
                done.set(retCode);
            }
        });
        awaitSuccess(done);
    }

    @Test
    public void retrieveRefusesAMalformedNumberAnUnknownNumberAndAWrongSmsCode() throws Exception {
        PasswordRetrieveActivity retrieve = openRetrieve();
        // A letter in the number is refused by a local format check, shown as a toast.
        type(retrieve, R.id.edtTxtPhoneNumber, "1390000020a");
        click(retrieve.findViewById(R.id.btnNext));
        assertEquals("请输入正确的手机号", awaitToast());

        type(retrieve, R.id.edtTxtPhoneNumber, "13900000299");
        click(retrieve.findViewById(R.id.btnNext));
        // A well-formed but unknown number is refused by the server with its own error number, and
        // no confirm dialog appears.
        assertEquals("账号不存在(-107)", awaitToast());
        assertNull(ShadowDialog.getLatestDialog());

        registerAccount("13900000205", "secret9");
        // Opens the reset screen directly with the "phone" extra, skipping the retrieve flow.
        PasswordResetActivity reset = openReset(new Intent(retrieve, PasswordResetActivity.class).putExtra("phone", "13900000205"));
        type(reset, R.id.editTxtSmsCode, "000000x");
        type(reset, R.id.editTxtPassword, "secret10");
        click(reset.findViewById(R.id.btnDone));
        assertEquals("验证码错误(-1002)", awaitToast());
        // After a refusal the reset screen stays open.
        assertFalse(reset.isFinishing());

        // the code typed after the password lets the reset go too
        reset = openReset(new Intent(retrieve, PasswordResetActivity.class).putExtra("phone", "13900000205"));
        type(reset, R.id.editTxtPassword, "secret10");
        type(reset, R.id.editTxtSmsCode, "000000y");
        click(reset.findViewById(R.id.btnDone));
        // The server refuses this code in the same way, which shows the request still went out.
        assertEquals("验证码错误(-1002)", awaitToast());
    }
}

/*
 * Tests cover the settings screen and the hidden test-configuration screen, each reached from the
 * main app after logging in through an outside account. The local switches are checked against
 * User's stored values, and the stranger-letter switch against the server's user record, which is
 * read through SearchTest.call. The configuration test changes static Config fields and a cached
 * flag, so tearDown restores APP_ID, the version scope and IS_TEST for the next test.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.logInThroughOutsidePage;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static com.youku.pgc.qssk.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.user.User;

import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Settings, and the hidden test configuration. */
@RunWith(LocalServerTestRunner.class)
public class SettingTest {

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
        // the configuration is static: back to what the app starts with
        Config.APP_ID = "qssk";
        Config.changeVersion(UpgradeDefine.EUpgradeScope.RELEASE);
        // The cached IS_TEST flag is reset to false along with the static fields.
        CacheMgr.put(ECacheList.IS_TEST, false);
    }

    /** Whether the server forbids the user letters from strangers (its user record). */
    static int forbidsStrangers(String uid) throws Exception {
        // uid_array is built as a JSON array literal, and the value comes from the first record's
        // settings; the test treats 1 as forbidding strangers.
        return SearchTest.call("cloudcommunity/user/get", "uid_array", "[" + uid + "]").getJSONArray("data")
                .getJSONObject(0).getJSONObject("settings").getInt("forbid_stranger_letter");
    }

    @Test
    public void settingsFromMeKeepLocalSwitchesAndTheServersStrangerSetting() throws Exception {
        logInThroughOutsidePage("misc-settings");
        final String uid = User.getUserId();
        MainMenuActivity main = openApp();
        // the settings screen shows the user record the app holds: this user's, once read
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalData.userInfo != null && uid.equals(LocalData.userInfo.uid);
            }
        });
        click(main.findViewById(R.id.layoutMySelf));
        ((ListView) main.findViewById(R.id.listVwMe)).performItemClick(null, 10, 0); // the setting row
        SettingActivity setting = open(next(main));

        CompoundButton autoPlay = (CompoundButton) setting.findViewById(R.id.imgAutoPlayVideo);
        // The current value is read first because it may persist from earlier, so the check
        // asserts a flip whichever way it started.
        boolean wasAutoPlay = User.getAutoPlayVideoEnable();
        click(autoPlay);
        assertEquals(!wasAutoPlay, User.getAutoPlayVideoEnable());
        assertEquals(!wasAutoPlay, autoPlay.isChecked());

        final CompoundButton strangers = (CompoundButton) setting.findViewById(R.id.imgAcceptStrangerMsg);
        // A new user starts out accepting letters from strangers.
        assertTrue(strangers.isChecked());
        click(strangers);
        assertFalse(strangers.isChecked());
        // The change reaches the server asynchronously, so the test polls the user record until it
        // reads 1.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return forbidsStrangers(uid) == 1;
            }
        });
        assertEquals(1, forbidsStrangers(uid));

        // a new visit shows what the server holds, whatever this device last stored
        User.setAcceptStrangerMsgEnable(true);
        final SettingActivity again = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // Waits for the server's value to uncheck the switch, which the local true set above would
        // otherwise keep checked.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((CompoundButton) again.findViewById(R.id.imgAcceptStrangerMsg)).isChecked();
            }
        });
        assertFalse(((CompoundButton) again.findViewById(R.id.imgAcceptStrangerMsg)).isChecked());
        // The stored local value is overwritten to match the server.
        assertFalse(User.getAcceptStrangerMsgEnable());
    }

    @Test
    public void testConfigurationOpensOnlyBehindTheHiddenFlagAndPointsAtThisMachine() throws Exception {
        logInThroughOutsidePage("misc-test-config");
        MainMenuActivity main = openApp();
        main.findViewById(R.id.imgVwPublish).performLongClick();
        // Until the flag is set, the long press starts nothing, so next returns null.
        assertEquals(null, next(main));

        // the hidden flag: a signature that starts with 我12345 (the nick's filter takes no digits)
        Intent nick = new Intent(RuntimeEnvironment.getApplication(), UpdataUserNameAndSignActivity.class).putExtra("type", 1);
        UpdataUserNameAndSignActivity edit = open(nick);
        type(edit, R.id.edUpdateUserNameAndSign, "我12345测试");
        // Clicking tvTemp saves the typed signature.
        click(edit.findViewById(R.id.tvTemp));

        main.findViewById(R.id.imgVwPublish).performLongClick();
        TestConfigActivity config = open(next(main));
        // The AlPHA_GXY button selects the AlPHA_GZY scope.
        click(config.findViewById(R.id.AlPHA_GXY));
        assertEquals(UpgradeDefine.EUpgradeScope.AlPHA_GZY, Config.APP_VERSION);
        click(config.findViewById(R.id.ALPHA));
        assertEquals(UpgradeDefine.EUpgradeScope.ALPHA, Config.APP_VERSION);
        // The ALPHA scope points both API hosts at the local server, and switching scope logs the
        // user out.
        assertEquals(LocalServerTestRunner.server().getUrl(), Config.COMMUNITY_API_IP);
        assertEquals(LocalServerTestRunner.server().getUrl(), Config.PASSPORT_API_IP);
        assertFalse(User.isUserLogin());

        ListView rows = (ListView) config.findViewById(R.id.listVwConfig);
        // getChildAt counts only the rows laid out on screen; the second of these holds the app id
        // field.
        EditText appId = (EditText) rows.getChildAt(1).findViewById(R.id.edTxtValue);
        appId.setText("qssk-test");
        // Confirming applies the edited APP_ID and closes the configuration screen.
        click(config.findViewById(R.id.txtVwConfirm));
        assertEquals("qssk-test", Config.APP_ID);
        assertTrue(config.isFinishing());
    }
}

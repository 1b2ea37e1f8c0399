package com.youku.pgc.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.youku.pgc.cloudapi.passport.PassportDefine;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserTokenPo;

import java.util.List;

import localserver.LocalServerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(LocalServerTestRunner.class)
public class CloudNotifyServiceTest {
    private static final String UID = "200001";

    @After
    public void logOut() {
        User.setUserTokenStatus(0);
    }

    @Test
    public void noticePublishedToTheUsersChannelBecomesASystemNotification() throws Exception {
        for (int i = 0; i < 300 && !User.isHasUserToken(); i++) { // the start's device token
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        UserTokenPo token = new UserTokenPo(); // then a login, as PassportParser.parseLogin leaves it
        token.setUserTokenType(PassportDefine.USER_TYPE_THIRD);
        token.setUserTokenStatus(PassportDefine.TOKEN_STATUS_NORMAL);
        token.setUserId(UID);
        token.setUserToken("token-of-" + UID);
        User.setUserTokenInfo(token);
        ServiceController<CloudNotifyService> controller = Robolectric.buildService(CloudNotifyService.class).create();
        CloudNotifyService service = controller.get();
        for (int i = 0; i < 300 && !(service.joinChannels.get(UID) instanceof Integer && service.joinChannels.get(UID) > 0); i++) {
            Thread.sleep(10);
        }
        while (NoticeMgr.isAppStartLateLy()) { // no notifications in the first 2 s after the start
            Thread.sleep(50);
        }

        int before = NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_SYSTEM, null);
        LocalServerTestRunner.publish(UID, "notice", "{\"type\":100,\"content\":\"今晚维护\",\"user_info\":{\"uid\":\"1\",\"nick\":\"小助手\"}}");
        for (int i = 0; i < 300 && NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_SYSTEM, null) == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        controller.destroy();

        assertEquals(before + 1, NoticeMgr.getNoticeNum(ENoticeType.ENOTICE_ME_MSG_SYSTEM, null));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小助手", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("今晚维护", shadowOf(shown.get(0)).getContentText());
    }
}

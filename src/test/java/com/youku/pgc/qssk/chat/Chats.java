package com.youku.pgc.qssk.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.UserCacheMgr;
import com.youku.pgc.cloudapi.CloudApiTest;
import com.youku.pgc.cloudapi.passport.PassportDefine;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserTokenPo;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Chat tests' people: each an account of the passport stand-in (an outside-account code), acting
 * through the server's HTTP calls, and the one the app runs for.
 */
final class Chats {
    final String uid;
    final String token;

    private Chats(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** The account that the outside-account code stands for (created by its first login). */
    static Chats person(String code) throws Exception {
        JSONObject cookie = call(null, "cloudpassport/passport/login_by_3rd", "type", "1", "code", code)
                .getJSONObject("data").getJSONObject("cookie");
        return new Chats(cookie.getString("uid"), cookie.getString("token"));
    }

    /** Logs the app in as this person, as PassportParser leaves a login (after the start's device token). */
    Chats logIn() throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.isHasUserToken();
            }
        });
        UserTokenPo po = new UserTokenPo();
        po.setUserTokenType(PassportDefine.USER_TYPE_THIRD);
        po.setUserTokenStatus(PassportDefine.TOKEN_STATUS_NORMAL);
        po.setUserId(uid);
        po.setUserToken(token);
        User.setUserTokenInfo(po);
        UserCacheMgr.init(RuntimeEnvironment.getApplication()); // the user's own cache, as the data service opens it at a login
        return this;
    }

    /** A call of this person's; fails the test unless the server answers with code expected. */
    JSONObject call(int expected, String api, String... keysAndValues) throws Exception {
        JSONObject reply = call(token, api, keysAndValues);
        assertEquals(reply.toString(), expected, reply.getJSONObject("e").getInt("code"));
        return reply;
    }

    JSONObject ok(String api, String... keysAndValues) throws Exception {
        return call(0, api, keysAndValues).optJSONObject("data");
    }

    long newChat(Chats... others) throws Exception {
        StringBuilder uids = new StringBuilder("[");
        for (Chats other : others) {
            uids.append(uids.length() > 1 ? "," : "").append('"').append(other.uid).append('"');
        }
        return ok("cloudcommunity/conversation/create", "member_array", uids.append(']').toString()).getLong("id");
    }

    void say(long cid, String text) throws Exception {
        ok("cloudcommunity/conversation/send_message", "conv_id", "" + cid, "content", text, "type", "1");
    }

    void follow(Chats other) throws Exception {
        call(0, "cloudcommunity/relation/create", "friend_uid_array", "[\"" + other.uid + "\"]");
    }

    static JSONObject call(String token, String api, String... keysAndValues) throws Exception {
        return new JSONObject(LocalServerTestRunner.post(api, token, keysAndValues));
    }

    /**
     * The app's two services as the application starts them, once the push service has joined the
     * logged-in user's channel.
     */
    static List<ServiceController<? extends Service>> startServices() throws Exception {
        List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
        final ServiceController<CloudNotifyService> push = Robolectric.buildService(CloudNotifyService.class).create();
        services.add(push);
        services.add(Robolectric.buildService(CloudDataService.class).create());
        EventBus.getDefault().post(new Intent(Broadcast.USER_LOGIN)); // as a login screen announces the login
        final Field joined = CloudNotifyService.class.getDeclaredField("joinChannels");
        joined.setAccessible(true);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Object time = ((Map<?, ?>) joined.get(push.get())).get(User.getUserId());
                return time instanceof Integer && (Integer) time > 0;
            }
        });
        return services;
    }

    /** Logs the app in as this person with the services running, once the conversation is synced. */
    List<ServiceController<? extends Service>> logInWith(final long cid) throws Exception {
        logIn();
        List<ServiceController<? extends Service>> services = startServices();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationMgr.get(cid) != null;
            }
        });
        return services;
    }

    static void stop(List<ServiceController<? extends Service>> services) {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    /** Runs the main looper until done, for up to 60 s (a loaded machine); fails the test if it never is. */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 6 && !done.call(); i++) {
            CloudApiTest.idleUntil(done);
        }
        org.junit.Assert.assertTrue("timed out", done.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        org.junit.Assert.assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}

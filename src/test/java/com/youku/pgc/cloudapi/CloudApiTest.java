/*
 * Runs three requests through CloudApi against the local server of LocalServerTestRunner. A
 * keep-alive's cookie must carry the device token from the start, and its uid then reads one user.
 * A login with an unregistered mobile must reach onFailed with its code and text. An upload's
 * bytes must come back from the download url. Answers arrive on the main looper, so each test
 * idles it through idleUntil or await instead of blocking.
 */
package com.youku.pgc.cloudapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.user.UserReqs;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.qssk.user.User;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LocalServerTestRunner.class)
public class CloudApiTest {

    /** Runs the main looper, where answers arrive, until done (at most 30 s: a loaded machine late in a full run). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline only ends the wait; idleUntil never fails itself, so callers assert
        // afterwards, as the token test does right after it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the listener has stored a value and returns it, or returns null when the 30 s
     * run out.
     */
    static <T> T await(final AtomicReference<T> ref) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        });
        return ref.get();
    }

    @Test
    public void deviceTokenFromTheStartIsKeptAliveAndItsUserRead() throws Exception {
        // Application.onCreate ran User.refreshUserToken: register_by_device, parsed by PassportParser.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.isHasUserToken();
            }
        });
        assertTrue(User.isHasUserToken());

        final AtomicReference<JSONObject> cookie = new AtomicReference<JSONObject>();
        // This listener overrides the form of OnRespData that gets the raw JSON data and the
        // header, and keeps only the cookie object.
        CloudApi.sendKeepAlive(new BaseListener() {
            @Override
            public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
                cookie.set(data.optJSONObject("cookie"));
                return ErrorCode.DEFAULT_OK;
            }
        });
        assertEquals(User.getUserToken(), await(cookie).optString("token"));

        UserReqs.UserGet req = new UserReqs.UserGet();
        // The uid from the keep-alive answer picks the user to read, which ties the two requests
        // to the same device user.
        req.uid_array.add(cookie.get().optString("uid"));
        final AtomicReference<JsonResponse> answer = new AtomicReference<JsonResponse>();
        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public ErrorCode OnRespData(JsonResponse resp) {
                answer.set(resp);
                return resp.mErrorCode;
            }
        });
        // mResq holds the parsed answer; the cast expects a BaseRespArray of UserInfo, one for
        // each requested uid.
        BaseRespArray users = (BaseRespArray) await(answer).mResq;
        assertEquals(1, users.values().size());
        assertEquals(cookie.get().optString("uid"), ((CommunityDefine.UserInfo) users.values().get(0)).uid);
    }

    @Test
    public void errorAnswerReachesOnFailedWithItsCode() throws Exception {
        PassportReqs.LoginInfo login = new PassportReqs.LoginInfo();
        // A mobile the local server has not registered, so the login answer is an error.
        login.mobile = "13900000001";
        login.password = "secret";
        final AtomicReference<ErrorCode> failed = new AtomicReference<ErrorCode>();
        CloudApi.sendReq(login, new BaseListener() {
            @Override
            public void onFailed(ErrorCode retCode) {
                failed.set(retCode);
            }
        });
        assertEquals(ErrorCode.ERROR_MOBILE_NOT_EXISTS, await(failed).code);
        assertEquals("手机号未注册", failed.get().desc);
    }

    @Test
    public void uploadedBytesAreServedAtTheirDownloadUrl() throws Exception {
        CloudUploader.UploadFile file = new CloudUploader.UploadFile();
        file.type = CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO;
        file.file = "voice.amr";
        file.bytes = "some voice".getBytes("UTF-8");
        new CloudUploader(file).startSync();
        // startSync returns once the upload is done, so the fid the server assigned is already
        // set.
        assertFalse(file.fid.isEmpty());

        InputStream in = new URL(file.getDownLoadUrl()).openStream();
        byte[] served = new byte[64];
        // One read into 64 bytes; n bounds the string, which is 10 bytes long here.
        int n = in.read(served);
        in.close();
        assertEquals("some voice", new String(served, 0, n, "UTF-8"));
    }
}

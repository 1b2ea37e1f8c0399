/*
 * A thin client for the real-time push service: it starts and stops CloudNotifyService and sends
 * join, quit and pull requests through CloudApi. join and quit return 1 on success, 0 for an empty
 * channel list (no request is sent), and -1 on a failed response or any exception. pull returns 0
 * when no messages arrive and otherwise hands each parsed message to the caller's MessageHandler.
 * expireSecs, 600 by default, is sent with every join.
 */
package com.youku.pgc.cloudservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.realpush.RealPushReqs;
import com.youku.pgc.cloudapi.realpush.RealPushRsps;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudNotifyAPI {
    private final static String TAG = CloudNotifyAPI.class.getSimpleName();
    private Context context;
    private int expireSecs = 600;

    public CloudNotifyAPI(Context context) {
        this.context = context;
    }

    public void setExpireSecs(int expireSecs) {
        this.expireSecs = expireSecs;
    }

    public int getExpireSecs() {
        return expireSecs;
    }

    public void startService() {
        Intent serv = new Intent(context, CloudNotifyService.class);
        context.startService(serv);
    }

    public void stopService() {
        Intent serv = new Intent(context, CloudNotifyService.class);
        context.stopService(serv);
    }

    /**
     * Every channel id maps to the same object holding "app" and "expire_time". For example, cids
     * ["a","b"] gives {"a":{...},"b":{...}}, and duplicate ids collapse into one key. A null list
     * throws from isEmpty, before the try block.
     */
    public int join(String id, ArrayList<String> cids) {
        if (cids.isEmpty()) {
            return 0;
        }

        try {
            RealPushReqs.Join req = new RealPushReqs.Join();
            req.id = id;

            JSONObject cidsObjType = new JSONObject();
            JSONObject appObjType = new JSONObject();

            appObjType.put("app", Config.REALPUSH_APP);
            appObjType.put("expire_time", expireSecs);

            for (String cid : cids) {
                cidsObjType.put(cid, appObjType);
            }

            req.cids = cidsObjType;

            JsonResponse rsps = CloudApi.sendReq(req);
            return rsps.isSuccess() ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Unlike join, quit sends the ids as a plain JSON array, with no app or expiry.
     */
    public int quit(String id, ArrayList<String> cids) {
        if (cids.isEmpty()) {
            return 0;
        }

        try {
            RealPushReqs.Quit req = new RealPushReqs.Quit();
            req.id = id;
            JSONArray cidsArrayType = new JSONArray();
            for (String cid : cids) {
                cidsArrayType.put(cid);
            }
            req.cids = cidsArrayType;

            JsonResponse rsps = CloudApi.sendReq(req);
            return rsps.isSuccess() ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Messages are parsed and handled in array order. An exception from parsing or from the
     * handler stops the loop and returns -1, even though earlier messages were already handled.
     */
    public int pull(String id, MessageHandler handler) {
        try {
            RealPushReqs.Pull req = new RealPushReqs.Pull();
            req.id = id;
            req.mBytes = new byte[1];

            JsonResponse rsps = CloudApi.sendReq(req, 1000, 20000);

            if (!rsps.isSuccess()) {
                return -1;
            }

            JSONArray msgs = JSONUtils.getJSONArray(rsps.mJsonResponse, "messages", null);
            if (msgs == null || msgs.length() < 1) {
                return 0;
            }

            for (int index = 0; index < msgs.length(); index++) {
                RealPushRsps.Message message = new RealPushRsps.Message();
                message.parseJSON(msgs.getJSONObject(index));
                handler.handMessage(message);
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Subclasses supply run; the stop flag changes only through setStop and is read through
     * isStop.
     */
    public abstract static class CloudNotifyRunnable implements Runnable {
        boolean stop = false;
        public boolean isStop() {
            return stop;
        }
        public void setStop(boolean stop) {
            this.stop = stop;
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing CloudNotifyAPI; handMessage
     * does nothing unless it is overridden.
     */
    public abstract class MessageHandler {
        public void handMessage(RealPushRsps.Message msg) {

        }
    }

    /**
     * Appending "" turns a null identifier into the text "null" instead of throwing. The Android
     * id's hash fills the high 64 bits. In the low 64 bits, the IMEI hash shifted left by 32 fills
     * the top half and the SIM serial hash fills the bottom half; the 0xffffffffL mask stops sign
     * extension from overwriting the IMEI bits. The same identifiers always give the same UUID.
     */
    public String getUUID() {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String m_szImei = tMgr.getDeviceId() + "";
        String m_szDevIDShort = tMgr.getSimSerialNumber() + "";
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";

        UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), (long) m_szImei.hashCode() << 32 | (m_szDevIDShort.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
    }

}

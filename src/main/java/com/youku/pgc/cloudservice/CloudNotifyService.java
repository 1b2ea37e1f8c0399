/*
 * Keeps the app subscribed to push channels in the background and relays each pulled message to
 * the app as a broadcast limited to its own package. Two worker threads run side by side: the join
 * loop manages membership in joinChannels, and after a login or logout broadcast it quits, builds
 * a fresh uuid and rejoins; the pull loop calls pullMsg once some channel is joined. Each loop
 * stamps its own alive time and checks the other's, and if that stamp is three minutes old it
 * posts a message to mHandler, which restarts the stalled loop. Conversation and letter messages
 * for an uncached conversation are queued by conversation id, the conversation is requested
 * through ChatUtils, and processGetConv sends the queue when the result reaches the handler.
 */
package com.youku.pgc.cloudservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.realpush.RealPushRsps;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.Application;
import com.youku.pgc.qssk.chat.ChatUtils;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudNotifyService extends Service{

    /**
     * Each action is the package name, then ".CloudNotifyService", then a suffix such as
     * ".conversation"; receivers must match these exact strings.
     */
    public static final String SEND_ACTION_PREFIX = Application.getInstance().
            getPackageName() + "." + CloudNotifyService.class.getSimpleName();
    // 会话
    public static final String SEND_ACTION_CONVERSATION = SEND_ACTION_PREFIX + ".conversation";
    // 评论
    public static final String SEND_ACTION_COMMENT = SEND_ACTION_PREFIX + ".comment";
    // 私信
    public static final String SEND_ACTION_LETTER = SEND_ACTION_PREFIX + ".letter";
    // 通知
    public static final String SEND_ACTION_NOTICE = SEND_ACTION_PREFIX + ".notice";

    /**
     * Identifies this client in join, quit and pull calls; it stays empty until the join loop's
     * first rejoin pass runs getUUID.
     */
    private String uuid = "";

    private boolean isLoginUser = false;
    /**
     * Wall-clock milliseconds; each loop writes its own stamp on every pass and reads the other's
     * to detect a stall.
     */
    private long joinAliveTime = 0;
    private long pullAliveTime = 0;
    /**
     * Starts true, so the first join pass builds a uuid and adds the user's channel; only a pass
     * with a logged-in user clears it.
     */
    private boolean isNeedRejoin = true;

    /**
     * Intents waiting for their conversation to be fetched, keyed by conversation id;
     * checkConversation fills it, processGetConv sends the queued intents, onDestroy clears it.
     */
    HashMap<Long,List<Intent>> mConvBroadCastMap = new HashMap<Long,List<Intent>>();

    // 连接心跳的超时时间(3分钟检查一次)
    public static final int TIME_CRASH_DOWN = 3 * 60 * 1000;
    // 加入心跳的超时event
    public static final int EVENT_JOIN_CRASH_DOWN = 0xffff00;
    // PULL心跳的超时event
    public static final int EVENT_PULL_CRASH_DOWN = 0xffff01;

    public static final int SERVICE_MSG_JOIN = 0x000003df;
    public static final int SERVICE_MSG_LOGIN = 0x000003e0;
    public static final int SERVICE_MSG_LOGOUT = 0x000003e1;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Maps a channel id to the second it was last joined, where 0 means not joined yet; writers
     * synchronize on the map itself.
     */
    HashMap<String, Integer> joinChannels = new HashMap<String, Integer>();

    /**
     * Pause between loop passes in seconds; both loops multiply it by 1000 before sleeping.
     */
    private int pullGapSecond = 1;

    public int getPullGapSecond() {
        return pullGapSecond;
    }

    public void setPullGapSecond(int pullGapSecond) {
        this.pullGapSecond = pullGapSecond;
    }

    private CloudNotifyAPI api;


    /**
     * A no-argument Handler binds to the looper of the thread that constructs the service, so loop
     * restarts and conversation results run there and not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_JOIN_CRASH_DOWN:
                    loopJoin();
                    break;
                case EVENT_PULL_CRASH_DOWN:
                    loopPull();
                    break;
                default:
                    // Any other code is read as an EChatAction ordinal, and the range check stops
                    // a stray code from indexing past the enum; this handler is what
                    // checkConversation passes to ChatUtils.getConversation.
                    if(msg.what >= 0 && msg.what < ChatUtils.EChatAction.values().length) {
                    ChatUtils.EChatAction act = ChatUtils.EChatAction.values()[msg.what];
                    switch (act) {
                        case GET_CONVERSATION: {
                            processGetConv(msg);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    }
                    break;
            }
        }
    };

    /**
     * msg.obj carries the conversation and arg1 the ordinal of an EGetConvState; SUCCESS caches
     * it, FAILER and DROP suppress the flush, and any other state still flushes.
     */
    private void processGetConv(Message msg) {
        ConversationResps.Conversation conv = (ConversationResps.Conversation) msg.obj;
        ChatUtils.EGetConvState state = ChatUtils.EGetConvState.values()[msg.arg1];
        boolean notify = true;
        switch (state) {
            // 添加成功
            case SUCCESS: {
                ConversationMgr.add(conv);
                break;
            }
            // 添加失败
            case FAILER: {
                notify = false;
                break;
            }
            // 丢弃
            case DROP: {
                notify = false;
                break;
            }
            default: {
                break;
            }
        }
        // When nothing is sent, the queued intents stay in the map until a later result for the
        // same id or onDestroy.
        if(notify) {
            List<Intent>unSend = mConvBroadCastMap.get(conv.id);
            if(unSend != null && unSend.size() >= 1) {
                Iterator<Intent> iter = unSend.iterator();
                while (iter.hasNext()) {
                    Intent intent = iter.next();
                    // Each queued intent is parsed again and stored through addNewMsg, and only
                    // intents it accepts are broadcast, but the list is emptied either way.
                    if(addNewMsg(intent)) {
                        sendBroadcast(intent);
                    }
                }
                unSend.clear();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The API must exist before either loop starts, because both threads use it on their first
        // pass.
        api = new CloudNotifyAPI(this);
        loopJoin();
        loopPull();
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    private void registerReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver only raises the flag; the join thread does the quit and rejoin on
                // its next pass.
                isNeedRejoin = true;
            }
        };
        IntentFilter intentFilter = new IntentFilter(Broadcast.USER_LOGOUT);
        intentFilter.addAction(Broadcast.USER_LOGIN);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiver(){
        // Guards against onDestroy running when registerReceiver was never reached.
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * References to the running loops, so a restart or onDestroy can flag them to stop.
     */
    CloudNotifyAPI.CloudNotifyRunnable loopJoinRunnable = null;
    CloudNotifyAPI.CloudNotifyRunnable loopPullRunnable = null;
    /**
     * Stopping only sets a flag, so the old thread ends when it next checks isStop, which may come
     * after a sleep or a blocking call. joinAliveTime is stamped before the new thread starts so
     * the pull loop does not flag it as stalled right away.
     */
    private void loopJoin() {
        if(loopJoinRunnable != null) {
            Log.e(CloudNotifyService.class.getSimpleName(), "loopJoin exit. start a new thread.");
            loopJoinRunnable.setStop(true);
        }

        joinAliveTime = System.currentTimeMillis();
        loopJoinRunnable = new CloudNotifyAPI.CloudNotifyRunnable() {
            @Override
            public void run() {
                // 登录状态变化时，退出之前的频道，重新生成uuid并加入自己的频道
                while(isStop() == false) {
                    long now = System.currentTimeMillis();
                    joinAliveTime = now;
                    // After 180000 ms without a pull stamp, a restart is posted; resetting
                    // pullAliveTime here keeps each later pass from posting another one while the
                    // restart is pending.
                    if(now - pullAliveTime >= TIME_CRASH_DOWN) {
                        mHandler.sendEmptyMessage(EVENT_PULL_CRASH_DOWN);
                        pullAliveTime = now;
                    }
                    boolean bInternet = NetWorkUtils.hasInternet();
                    if(!bInternet) {
                        sleep(pullGapSecond * 1000);
                        continue;
                    }
                    // Channels are quit with the old uuid before getUUID replaces it. If no user
                    // is logged in, the map stays empty and the flag stays set, so every pass
                    // retries until a login.
                    if(isNeedRejoin) {
                        ArrayList<String> quiteJoinChs = getJoinChannels(GET_CHANNELS_JOINED);
                        if (quiteJoinChs.isEmpty() == false) {
                            api.quit(uuid, quiteJoinChs);
                        }
                        synchronized (joinChannels) { joinChannels.clear(); } //清空原来关注的频道信息
                        getUUID();
                        if(User.isUserLogin()) {
                            // The user's own channel is the user id, added with 0 so that the
                            // unjoined step below joins it in this same pass.
                            synchronized (joinChannels) { joinChannels.put(User.getUserId(), 0); }  //加入自己的频道
                            isNeedRejoin = false;
                        }  else {
                            sleep(pullGapSecond * 1000);
                            continue;
                        }
                    }

                    if (joinChannels.isEmpty() == true) {
                        sleep(pullGapSecond * 1000);
                        continue;
                    }
                    // The expired list is taken after the first join has stamped its channels; a
                    // channel whose join failed still holds 0, which also counts as expired, so it
                    // is tried a second time.
                    joinChannelAndUpdate(getJoinChannels(GET_CHANNELS_UNJOIN));
                    joinChannelAndUpdate(getJoinChannels(GET_CHANNELS_EXPIRE));

                    sleep(pullGapSecond * 1000);
                }
            }
        };
        new Thread(loopJoinRunnable).start();
    }

    /**
     * An interrupt is printed and swallowed, so the sleep can end early and the loop simply
     * carries on.
     */
    private void sleep(int milliSecond) {
        try {
            Thread.sleep(milliSecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With user id "42", the uuid becomes the API's id, then "_42_", then the current
     * milliseconds; without a user, the id part is left out.
     */
    private void getUUID() {
        String userid = User.getUserId();
        if(TextUtils.isEmpty(userid)) {
            uuid = api.getUUID() + "_" + Long.toString(System.currentTimeMillis());
            isLoginUser = false;
        } else {
            uuid = api.getUUID() + "_" + userid + "_" + Long.toString(System.currentTimeMillis());
            isLoginUser = true;
        }
    }

    /**
     * A result above 0 counts as success, and every requested channel gets the current second,
     * which moves it into the joined set and out of the expired set until getExpireSecs has
     * passed. On failure nothing changes, so the next pass retries.
     */
    private void joinChannelAndUpdate(ArrayList<String> chs) {
        if (chs.isEmpty() == true) {
            return;
        }
        int ret = api.join(uuid, chs);
        if(ret > 0) {
            int nowTime = (int)(System.currentTimeMillis()/1000);
            Iterator<String> iter = chs.iterator();
            while (iter.hasNext()) {
                String cid = iter.next();
                synchronized (joinChannels) { joinChannels.put(cid, new Integer(nowTime)); }
            }
        }
    }

    /**
     * Mirror of loopJoin: it stops the previous pull thread and stamps pullAliveTime before
     * starting a new one.
     */
    private  void loopPull() {
        if(loopPullRunnable != null) {
            Log.e(CloudNotifyService.class.getSimpleName(), "loopPull exit. start a new thread.");
            loopPullRunnable.setStop(true);
        }

        pullAliveTime = System.currentTimeMillis();
        loopPullRunnable = new CloudNotifyAPI.CloudNotifyRunnable() {
            @Override
            public void run() {
                while(isStop() == false) {
                    long now = System.currentTimeMillis();
                    pullAliveTime = now;
                    // After 180000 ms without a join stamp, a join restart is posted, and
                    // joinAliveTime is reset to suppress repeats.
                    if(now - joinAliveTime >= TIME_CRASH_DOWN) {
                        mHandler.sendEmptyMessage(EVENT_JOIN_CRASH_DOWN);
                        joinAliveTime = now;
                    }

                    boolean bInternet = NetWorkUtils.hasInternet();
                    if(!bInternet) {
                        sleep(pullGapSecond * 1000);
                        continue;
                    }

                    if(joinChannels.isEmpty()) {
                        // 有可能join刚好没有返回，所以这里必须要等下
                        sleep(pullGapSecond * 1000);
                        continue;
                    }
                    // The map can hold only 0-valued channels before the first join succeeds, so
                    // only channels with a positive join time allow a pull.
                    ArrayList<String> chs = getJoinChannels(GET_CHANNELS_JOINED);
                    if(chs.isEmpty()) {
                        sleep(pullGapSecond * 1000);
                        continue;
                    }
                    // No sleep follows a pull, so the next pull starts as soon as this one
                    // returns.
                    pullMsg();
                }
            }
        };
        new Thread(loopPullRunnable).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        if(loopPullRunnable != null) {
            loopPullRunnable.setStop(true);
        }
        if(loopJoinRunnable != null) {
            loopJoinRunnable.setStop(true);
        }
        Log.e(CloudNotifyService.class.getSimpleName(), "");
        // 退出已加入的频道
        if (joinChannels.isEmpty() == false) {
            api.quit(uuid, getJoinChannels(GET_CHANNELS_JOINED));
            synchronized (joinChannels) { joinChannels.clear(); }
        }
        mConvBroadCastMap.clear();
    }


    private final int GET_CHANNELS_UNJOIN = 0;
    private final int GET_CHANNELS_JOINED = 1;
    private final int GET_CHANNELS_EXPIRE = 2;
    private final int GET_CHANNELS_ALL = 3;
    /**
     * Returns a new list built under the map's lock. ALL takes every key, UNJOIN takes value 0,
     * JOINED takes values above 0, and EXPIRE takes entries at least getExpireSecs old. If that
     * returned 600, a channel joined at second T would match from T+600, and a 0 entry always
     * matches.
     */
    private ArrayList<String> getJoinChannels(int getType) {
        synchronized (joinChannels) {
        Iterator<Map.Entry<String, Integer>> iter = joinChannels.entrySet().iterator();
        ArrayList<String> chs = new ArrayList<String>();
        int nowTime = (int)(System.currentTimeMillis()/1000);
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            String cid = entry.getKey();
            Integer time = entry.getValue();
            int tm = time.intValue();

            if(getType == GET_CHANNELS_ALL) {
                chs.add(cid);
                continue;
            }

            if(getType == GET_CHANNELS_UNJOIN && tm == 0) {
                chs.add(cid);
                continue;
            }
            if(getType == GET_CHANNELS_JOINED && tm > 0) {
                chs.add(cid);
                continue;
            }
            if(getType == GET_CHANNELS_EXPIRE && ((nowTime - tm) >= api.getExpireSecs())) {
                chs.add(cid);
                continue;
            }
        }
        return chs;
        }
    }

    /**
     * Messages with an empty or unknown cmd are dropped. conversation and letter messages also
     * need a positive "cid" inside the "data" object of the JSON; the raw data travels in the
     * "data" extra.
     */
    public void pullMsg(){
        api.pull(uuid,api.new MessageHandler(){
            @Override
            public void handMessage(RealPushRsps.Message msg) {
                if(!TextUtils.isEmpty(msg.cmd)) {
                    Intent intent = new Intent();
                    intent.setPackage(CloudNotifyService.this.getPackageName());
                    intent.putExtra("data", msg.data);
                    boolean bCheck = true;
                    if(msg.cmd.equals("conversation")) {
                        intent.setAction(SEND_ACTION_CONVERSATION);
                        JSONObject json = JSONUtils.getJSONObject(msg.jsonMsg, "data", new JSONObject());
                        long cid = JSONUtils.getLong(json, "cid", 0L);
                        if(cid < 1) return;
                        intent.putExtra("cid", cid);
                        // Can queue the intent and return false, and then processGetConv sends it
                        // later.
                        bCheck = checkConversation(cid, intent);
                    } else if(msg.cmd.equals("comment")) {
                        intent.setAction(SEND_ACTION_COMMENT);
                    } else if(msg.cmd.equals("letter")) {
                        intent.setAction(SEND_ACTION_LETTER);
                        JSONObject json = JSONUtils.getJSONObject(msg.jsonMsg, "data", new JSONObject());
                        long cid = JSONUtils.getLong(json, "cid", 0L);
                        if(cid < 1) return;
                        intent.putExtra("cid", cid);
                        bCheck = checkConversation(cid, intent);
                    } else if(msg.cmd.equals("notice")) {
                        intent.setAction(SEND_ACTION_NOTICE);
                    } else {
                        return;
                    }
                    if(bCheck == true) {
                        sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * For an uncached conversation, unparseable data and DEL_MEMBER messages are dropped without a
     * fetch. Any other message is queued and triggers a fetch, even when an earlier fetch for the
     * same id is still pending. For a cached conversation, the result of addNewMsg decides whether
     * to broadcast.
     */
    private boolean checkConversation(Long cid, Intent intent) {
        if(ConversationMgr.get(cid)==null) {
            ConversationResps.Message msg = parseMsg(intent);
            if(msg == null) {
                return false;
            }
            if(ConversationDefine.EMessageType.DEL_MEMBER.equals(msg.type)) {
                return false;
            }
            // 会话未知时先缓存广播，取到会话后再发送
            if(intent != null) {
                if(mConvBroadCastMap.containsKey(cid)) {
                    List<Intent>list = mConvBroadCastMap.get(cid);
                    list.add(intent);
                } else {
                    List<Intent>list = new ArrayList<Intent>();
                    list.add(intent);
                    mConvBroadCastMap.put(cid, list);
                }
            }
            ChatUtils.getConversation(cid, mHandler);
            return false;
        } else {
            return addNewMsg(intent);
        }
    }

    /**
     * Returns null when the intent is null or its "data" extra does not parse as a JSON object.
     */
    private ConversationResps.Message parseMsg(Intent intent) {
        if(intent != null) {
            JSONObject obj = JSONUtils.stringToJSONObject(intent.getStringExtra("data"), null);
            if(obj != null) {
                ConversationResps.Message mssage = new ConversationResps.Message().parseJSON(obj);
                return mssage;
            }
        }
        return null;
    }

    /**
     * Member add and remove events are broadcast without being stored. Other messages go to
     * ConvMsgMgr, and the conversation's last-active time is updated whatever that add returns;
     * only the add result decides the broadcast.
     */
    private boolean addNewMsg(Intent intent) {
        ConversationResps.Message msg = parseMsg(intent);
        if(msg == null) {
            return false;
        }
        if(msg.type == ConversationDefine.EMessageType.ADD_MEMBER || msg.type == ConversationDefine.EMessageType.DEL_MEMBER) {
            return true;
        }
        boolean result = ConvMsgMgr.add(msg);
        ConversationMgr.updateLastActive(msg.cid);
        return result;
    }
}

/*
 * Buffers log pushes in memory and sends them in batches. Each push is held only through a
 * SoftReference, so the garbage collector may drop it before it is sent. A flush runs when forced,
 * when 10 or more entries are buffered, or when 10 seconds have passed since the last send. The
 * flush groups the live pushes by their config text, sends one Pushs per group through CloudApi,
 * and empties the buffer. The buffer is read and changed only under the list's own lock.
 */
package com.youku.pgc.cloudapi.hlog;

import com.youku.framework.utils.Log;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.hlog.HLogReqs.Push;
import com.youku.pgc.cloudapi.hlog.HLogReqs.Pushs;
import com.youku.pgc.cloudapi.hlog.HLogReqs.Pushs.HLogConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HLogCache {

    public final static String TAG = HLogCache.class.getSimpleName();

    /**
     * The clock starts at class load, so the first timed flush counts from then.
     */
    public static long mLastSendTime = System.currentTimeMillis();

    public static final List<SoftReference<Push>> mListWeakReference = new ArrayList<SoftReference<Push>>();

    public static void addHLog(Push hLog) {
        if (hLog != null) {
            Log.d(TAG, "add:" + hLog.config.toString());
            synchronized (mListWeakReference) {
                mListWeakReference.add(new SoftReference<Push>(hLog));
                // Each add also checks whether a flush is now due.
                pushHLogs(false);
            }
        }
    }

    /**
     * Passing true flushes whatever is buffered, whatever its count or age.
     */
    public static void checkHLog(boolean isDestroy) {
        synchronized (mListWeakReference) {
            pushHLogs(isDestroy);
        }
    }

    private static void pushHLogs(boolean isDestroy) {
        long nowTime = System.currentTimeMillis();
        // The count includes entries whose referents were already collected. With 3 entries and 4
        // s since the last send, nothing happens unless isDestroy is true.
        if (isDestroy || mListWeakReference.size() >= 10
                || (nowTime - mLastSendTime) >= 10 * 1000) {
            //合并
            HashMap<String, List<Push>> lists = new HashMap<String, List<Push>>();
            HashMap<String, HLogConfig> configs = new HashMap<String, HLogConfig>();
            for (int i = 0; i < mListWeakReference.size(); i++) {
                Push push = mListWeakReference.get(i).get();
                if (push != null) {
                    // The grouping key is "namespace, category". The first config seen for a key
                    // is the one sent for the whole group.
                    String key = push.config.toString();
                    if (!configs.containsKey(key)) {
                        configs.put(key, push.config);
                    }

                    List<Push> list = lists.get(key);
                    if (list == null) {
                        list = new ArrayList<Push>();
                        lists.put(key, list);
                    }

                    list.add(push);
                }
            }
            //发送
            mListWeakReference.clear();
            Iterator<Entry<String, List<Push>>>
                    iter = lists.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<Push>> entry = (Entry<String, List<Push>>) iter.next();
                if (entry.getKey() == null || entry.getValue() == null ||
                        entry.getValue().isEmpty()) continue;
                Pushs push = new Pushs();
                push.config = configs.get(entry.getKey());
                List<Push> list = entry.getValue();
                for (Push p : list) {
                    push.addHLog(p.toJSON());
                }
                // The empty listener means the response is not acted on.
                CloudApi.sendReq(push, new BaseListener() {
                    });
                Log.d(TAG, "send:" + push.config.toString());
            }
            // The time is updated even when nothing was sent, for example when every reference was
            // cleared, so the 10-second window restarts.
            mLastSendTime = nowTime;
        }
    }

}

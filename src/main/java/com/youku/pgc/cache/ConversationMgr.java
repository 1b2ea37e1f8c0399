/*
 * Caches conversations in a database DAO and an in-memory layer, with lookups trying memory first
 * and filling it from the database. listAll pages through the database on a background task and
 * hands each page to a listener through mHandler. updateLastActive and delete change related data
 * (last message, members, messages) and post ConversationEvents on EventBus so the UI can refresh.
 */
package com.youku.pgc.cache;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.youku.pgc.cache.db.ConversationDao;
import com.youku.pgc.cache.mem.ConversationMemApi;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.events.ConversationEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Conversation cache api (database and memory).
 * 
 * updateLastActive() and delete() can post a ConversationEvent, UI may refresh conversation list.
 */
public class ConversationMgr {
    private final static String TAG = ConversationMgr.class.getSimpleName();

    static public void init() {
    }

    /**
     * Before saving, copies a non-empty subject title into conv.title; memory is updated only if
     * the database save succeeds.
     */
    static public boolean add(ConversationResps.Conversation conv) {
        if (conv != null && conv.subject != null && !TextUtils.isEmpty(conv.subject.title)) {
            conv.title = conv.subject.title;
        }
        boolean ret = ConversationDao.save(conv);
        if (ret) {
            ConversationMemApi.add(conv);
        }
        return ret;
    }

    /**
     * Memory receives the whole list only when the database batch save reports success.
     */
    static public boolean addAll(List<ConversationResps.Conversation> convs) {
        boolean ret = ConversationDao.addAll(convs);
        if (ret) {
            ConversationMemApi.addAll(convs);
        }
        return ret;
    }

    /**
     * A database hit is added to memory, so the next get for that cid skips the database.
     */
    static public ConversationResps.Conversation get(Long cid) {
        ConversationResps.Conversation conv = ConversationMemApi.get(cid);
        if (conv == null) {
            conv = ConversationDao.get(cid);
            if (conv != null) {
                ConversationMemApi.add(conv);
            }
        }
        return conv;
    }

    static public ConversationResps.Conversation getByUid(String uid) {
        ConversationResps.Conversation conv = ConversationMemApi.getByUid(uid);
        if (conv == null) {
            conv = ConversationDao.getByUid(uid);
            ConversationMemApi.add(conv);
        }
        return conv;
    }

    static public List<ConversationResps.Conversation> list(Integer type, Integer page, Integer pageLen) {
        return ConversationDao.list(type, page, pageLen);
    }

    /**
     * Same query as list, with the DAO's extra flag set to true.
     */
    static public List<ConversationResps.Conversation> listById(Integer type, Integer page, Integer pageLen) {
        return ConversationDao.list(type, page, pageLen, true);
    }

    /**
     * Reads pages of 50 starting at page 1 and hands each one to the listener; the first null page
     * is delivered with a null list to mark the end and stops the loop.
     */
    public static void listAll(final Integer type, final OnLoadListener listener) {
        new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {
                Integer type = params[0];
                int page = 1;

                while (true) {
                    List<ConversationResps.Conversation> list = ConversationDao.list(type, page, 50);
                    if (list == null) {
                        onPostData(listener,page, null);
                        break;
                    } else {
                        onPostData(listener,page,list);
                        page++;
                    }
                }
                return null;
            }
            // Posting through mHandler makes onLoadData run on that handler's thread rather than
            // the background thread.
            void onPostData(final OnLoadListener listener, final int page, final List<ConversationResps.Conversation> list) {
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadData(page, list);
                        }
                    });
                }
            }
        }.execute(new Integer[] {
                type
        });
    }

    /**
     * Served from memory only, so it reflects only conversations already loaded there.
     */
    static public List<ConversationResps.Conversation> listFavorite() {
        return ConversationMemApi.listFavorite();
    }

    static public boolean updateLastActive(Long cid) {
        return updateLastActive(cid, true);
    }

    /**
     * Returns false without writing for a null or non-positive cid, an unknown conversation, or a
     * last message marked ignore.
     */
    static public boolean updateLastActive(Long cid, boolean notify) {
        if (cid == null || cid < 1)
            return false;
        ConversationResps.Conversation conv = get(cid);
        if (conv == null)
            return false;
        ConversationResps.Message lastmsg = ConvMsgMgr.getLast(cid);

        if (lastmsg != null && lastmsg.isIgnore())
            return false;

        // Example: with my_msgid 10 and a last message id 12, newest is set to true for the writes
        // and reset to false afterwards.
        if (lastmsg != null && lastmsg.id > conv.my_msgid)
            lastmsg.newest = true;
        
        // The event and the memory update happen only if this database write succeeds.
        boolean ret = ConversationDao.updateLastActive(cid, lastmsg);
        if (ret) {
            ConversationMemApi.updateLastActive(cid, lastmsg);

            if (lastmsg != null)
                lastmsg.newest = false;

            if (notify) {
                ConversationEvent event = new ConversationEvent(cid);
                event.action = ConversationEvent.EAction.UPDATE;
                // A conversation with no last message is reported with the CLR_MSG subtype.
                if (lastmsg == null)
                    event.type = ConversationEvent.ESubType.CLR_MSG;
                EventBus.getDefault().post(event);
            }
        }
        return ret;
    }

    static public boolean delete(Long cid) {
        return delete(cid, true);
    }

    /**
     * If the database delete fails, nothing else changes and false is returned.
     */
    static public boolean delete(Long cid, boolean notify) {
        boolean result = ConversationDao.delete(cid);
        if (!result)
            return false;

        ConvMemberMgr.clear(cid);
        ConvMsgMgr.clear(cid);

        // The DELETE event is posted before the memory entry is removed, and the method's result
        // comes from that memory removal.
        if (notify) {
            ConversationEvent event = new ConversationEvent(cid);
            event.action = ConversationEvent.EAction.DELETE;
            EventBus.getDefault().post(event);
        }

        result = ConversationMemApi.delete(cid);

        return result;
    }
    public interface OnLoadListener {
        public void onLoadData(int page, List<ConversationResps.Conversation> list);
    }

    /**
     * Created at class load, so it is bound to the Looper of the thread that first uses this
     * class.
     */
    final static Handler mHandler = new Handler();
}

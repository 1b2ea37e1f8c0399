/*
 * Wraps the message database DAO and runs each message's parse-and-notify and member refresh after
 * saving it. The flag overloads let a caller skip parsing or notification, and the one-argument
 * forms do both. Reads, listing, clearing and deletion go straight to the DAO with no memory
 * layer.
 */
package com.youku.pgc.cache;

import com.youku.pgc.cache.db.ConvMsgDao;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.List;

public class ConvMsgMgr {
    private final static String TAG = ConvMsgMgr.class.getSimpleName();

    public static boolean add(ConversationResps.Message msg) {
        return add(msg, true, true);
    }

    /**
     * A null message returns false; otherwise parseNotify and refreshMember run even when the save
     * fails, and the result is the save outcome.
     */
    public static boolean add(ConversationResps.Message msg, boolean doParse, boolean doNotify) {
        boolean ret = false;
        if (msg == null) {
            return ret;
        }
        ret = ConvMsgDao.save(msg);

        msg.parseNotify(doParse, doNotify);
        msg.refreshMember(doNotify);
        return ret;
    }

    public static boolean addAll(List<ConversationResps.Message> msgs) {
        return addAll(msgs, true, true);
    }

    /**
     * Every message in the list is parsed and refreshed after the batch save, whatever the save
     * returned.
     */
    public static boolean addAll(List<ConversationResps.Message> msgs, boolean doParse, boolean doNotify) {
        boolean ret = false;
        ret = ConvMsgDao.addAll(msgs);
        for (ConversationResps.Message msg : msgs) {
            msg.parseNotify(doParse, doNotify);
            msg.refreshMember(doNotify);
        }
        return ret;
    }

    public static ConversationResps.Message get(Long id) {
        return ConvMsgDao.get(id);
    }

    public static ConversationResps.Message getLast(Long cid) {
        return ConvMsgDao.getLast(cid);
    }

    /**
     * Uses the DAO's logicDelete rather than a hard delete.
     */
    public static boolean delete(Long id) {
        return ConvMsgDao.logicDelete(id);
    }

    public static boolean clear(Long cid) {
        return ConvMsgDao.clear(cid);
    }
    /**
     * Passes a null message type to the full list overload.
     */
    public static List<ConversationResps.Message> list(Long cid, Long min_id, Long max_id, Integer limit) {
        return list(cid, null, min_id, max_id, limit);
    }

    public static List<ConversationResps.Message> list(Long cid, ConversationDefine.EMessageType msg_type, Long min_id,
            Long max_id, Integer limit) {
        return ConvMsgDao.list(cid, msg_type, min_id, max_id, limit);
    }

}

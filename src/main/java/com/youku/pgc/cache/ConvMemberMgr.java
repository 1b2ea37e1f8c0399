/*
 * Keeps conversation members in two places: a database DAO and an in-memory cache. Single-member
 * reads look in memory first and copy database results into it, while writes go to the database
 * first and then to memory. Listing, counting, clearing and deleting by sid act on the database
 * only.
 */
package com.youku.pgc.cache;

import com.youku.pgc.cache.db.ConvMemberDao;
import com.youku.pgc.cache.mem.ConvMemberMemApi;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.List;

public class ConvMemberMgr {

    final private static String TAG = ConvMemberMgr.class.getSimpleName();

    /**
     * The return value reports only the database save; memory is updated whether or not it
     * succeeded.
     */
    public static boolean add(ConversationResps.Member member) {
        boolean ret = ConvMemberDao.save(member);
        ConvMemberMemApi.add(member);
        return ret;
    }

    /**
     * A null or empty list returns false and touches neither layer.
     */
    public static boolean addAll(List<ConversationResps.Member> members) {
        boolean ret = false;
        if (members != null && members.size() > 0) {
            ret = ConvMemberDao.addAll(members);
        } else if (members == null || members.size() == 0) {
            return ret;
        }
        ConvMemberMemApi.addAll(members);
        return ret;
    }
    /**
     * A database result is put into memory so later lookups of the same cid and uid skip the
     * database.
     */
    public static ConversationResps.Member get(Long cid, String uid) {
        ConversationResps.Member member = ConvMemberMemApi.get(cid, uid);
        if (member == null) {
            member = ConvMemberDao.get(cid, uid);
            ConvMemberMemApi.add(member);
        }
        return member;
    }

    /**
     * Removes through the database DAO only; the memory layer is left as it is.
     */
    public static boolean delete(Long sid) {
        return ConvMemberDao.delete(sid);
    }

    public static boolean delete(Long cid, String uid) {

        ConvMemberMemApi.delete(cid, uid);
        return ConvMemberDao.delete(cid, uid);
    }

    public static List<ConversationResps.Member> list(Long cid, Long min_sid, Long max_sid, Integer limit) {
        return ConvMemberDao.list(cid, min_sid, max_sid, limit);
    }

    public static int count(Long cid) {
        return ConvMemberDao.count(cid);
    }
    public static boolean clear(Long cid) {
        return ConvMemberDao.clear(cid);
    }
}

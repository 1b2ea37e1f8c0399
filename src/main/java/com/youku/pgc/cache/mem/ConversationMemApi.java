/*
 * Caches conversations in memory: one master map by id plus index maps for top, normal, favorite
 * and one-to-one conversations, all holding the same instances. add merges an update into the
 * existing object and then re-files it in each index, and delete removes it from all of them.
 * Recommended subject conversations sit in a separate insertion-ordered map that init does not
 * clear.
 */
package com.youku.pgc.cache.mem;

import android.text.TextUtils;

import com.youku.framework.utils.CollectionUtils;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationMemApi {
	
	private static Map<Long, ConversationResps.Conversation> mConvsations = new Hashtable<Long, ConversationResps.Conversation>();

	private static Map<Long, ConversationResps.Conversation> mTopConvs = new Hashtable<Long, ConversationResps.Conversation>();
	private static Map<Long, ConversationResps.Conversation> mNormalConvs = new Hashtable<Long, ConversationResps.Conversation>();
	private static Map<String, ConversationResps.Conversation> mSingleConvs = new Hashtable<String, ConversationResps.Conversation>();
	private static Map<Long, ConversationResps.Conversation> mFavoriteConvs = new Hashtable<Long, ConversationResps.Conversation>();
	
	private static Map<Long, ConversationResps.Conversation> mSubjectConvs = new LinkedHashMap<Long, ConversationResps.Conversation>();
	
	public static void init() {
		mConvsations.clear();
		
		mTopConvs.clear();
		mNormalConvs.clear();
		mSingleConvs.clear();
		mFavoriteConvs.clear();
	}

	public static void add(ConversationResps.Conversation conv) {
		// Missing ids and ids below 1 are ignored.
		if ( conv == null || conv.id == null || conv.id < 1 ) {
			return;
		}
		
		ConversationResps.Conversation convOld = mConvsations.get(conv.id);
		// Merging through a JSON round trip keeps the existing instance, so references held by the
		// index maps and by callers see the new fields.
		if ( convOld != null ) {
			convOld.parseJSON(conv.toJSON());
			conv = convOld;
		} else {
			mConvsations.put(conv.id, conv);
		}

		// Non-group conversations with a target user are also reachable by that user id through
		// getByUid.
		if (!conv.type.equals(ConversationDefine.EType.GROUP) && !TextUtils.isEmpty(conv.tuid)) {
			mSingleConvs.put(conv.tuid, conv);
		}
		// Top and normal stay mutually exclusive, so toggling top moves the entry between the two
		// maps.
		if ( conv.top ) {
			mTopConvs.put(conv.id, conv);
			mNormalConvs.remove(conv.id);
		} else {
			mNormalConvs.put(conv.id, conv);
			mTopConvs.remove(conv.id);
		}
		if ( conv.favorite ) {
			mFavoriteConvs.put(conv.id, conv);
		} else {
			mFavoriteConvs.remove(conv.id);
		}
	}

	public static void addSubject(ConversationResps.Conversation conv) {
		// Only conversations whose subject is marked recommended are kept; a later one with the
		// same id replaces the value but keeps its original position.
		if ( conv == null || conv.id == null || conv.id < 1 || conv.subject==null || !conv.subject.recommend) {
			return;
		}
		
		mSubjectConvs.put(conv.id, conv);
	}

	public static void addAllSubject(List<ConversationResps.Conversation> lis) {
		if ( CollectionUtils.isEmpty(lis) ){
			return;
		}
		
		for ( ConversationResps.Conversation conv : lis ) {
			addSubject( conv );
		}
	}

	public static ConversationResps.Conversation getSubject(Long cid) {
		return mSubjectConvs.get( cid );
	}

	public static void addAll(List<ConversationResps.Conversation> lis) {
		if ( CollectionUtils.isEmpty(lis) ){
			return;
		}
		
		for ( ConversationResps.Conversation conv : lis ) {
			add( conv );
		}
	}

	public static ConversationResps.Conversation get(Long cid) {
		return mConvsations.get( cid );
	}
	
	public static ConversationResps.Conversation getByUid(String uid) {
		return mSingleConvs.get( uid );
	}
	
	public static void updateLastActive(Long cid, ConversationResps.Message msg) {
		if ( cid == null || cid < 1 ) {
			return;
		}
		 
		ConversationResps.Conversation conv = mConvsations.get( cid );
		if ( conv != null ) {
			// A null message clears the stored message but leaves the active time and my_msgid
			// unchanged; my_msgid is only updated for a message flagged newest.
			if ( msg != null ) {
				conv.all_active_time = msg.create_time;
				if ( msg.newest ) {
					conv.my_msgid = msg.id;
				}
			}
			conv.message = msg;
		}
	}
	
	public static boolean delete(Long cid) {
		ConversationResps.Conversation conv = mConvsations.get( cid );
		if ( conv == null ) {
			return false;
		}
		
		mConvsations.remove( cid );
		
		mNormalConvs.remove( cid );
		mFavoriteConvs.remove( cid );
		mTopConvs.remove( cid );

		// The one-to-one index is cleared through the stored conversation's tuid.
		if ( !TextUtils.isEmpty( conv.tuid ) ) {
			mSingleConvs.remove( conv.tuid );
		}
		return true;
	}

	public static List<ConversationResps.Conversation> listFavorite() {
		List<ConversationResps.Conversation> list = null;
		try {
			// Returns a snapshot copy in no defined order, or null if copying fails.
			list = new ArrayList<ConversationResps.Conversation>(mFavoriteConvs.values());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<ConversationResps.Conversation> listSubject() {
		List<ConversationResps.Conversation> list = null;
		try {
			// The copy keeps the insertion order of the subjects.
			list = new ArrayList<ConversationResps.Conversation>(mSubjectConvs.values());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}

/*
 * Keeps conversation members in a process-wide synchronized map keyed by conversation id and user
 * id; init empties it.
 */
package com.youku.pgc.cache.mem;

import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConvMemberMemApi {
	
	private static Map<String, ConversationResps.Member> mMembers = new Hashtable<String, ConversationResps.Member>();
	
	public static void init() {
		mMembers.clear();
	}
	
	/**
	 * Both overloads must produce the same text, e.g. cid 12 and uid "u1" give "12.u1".
	 */
	public static String getKey(ConversationResps.Member member) {
		return member.cid+"."+member.uid;
	}

	public static String getKey(Long cid, String uid) {
		return cid+"."+uid;
	}
	
	public static boolean add(ConversationResps.Member member) {
		if ( member == null ) {
			return false;
		}
		
		// A later member with the same key replaces the earlier one.
		mMembers.put(getKey(member), member);
		return true;
	}

	public static boolean addAll(List<ConversationResps.Member> lis) {
		for ( ConversationResps.Member member : lis ) {
			add( member );
		}
		return true;
	}

	public static ConversationResps.Member get(Long cid, String uid) {
		return mMembers.get( getKey(cid, uid) );
	}
	
	/**
	 * Returns true whether or not an entry existed.
	 */
	public static boolean delete(Long cid, String uid) {
		mMembers.remove( getKey(cid, uid) );
		
		return true;
	}

	
}

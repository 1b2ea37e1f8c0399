/*
 * Caches relation users in memory by uid in a process-wide synchronized map; add merges an update
 * into an already cached user so existing references stay current, and empty uids are rejected by
 * add, getByUid and delete.
 */
package com.youku.pgc.cache.mem;

import android.text.TextUtils;

import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.Hashtable;
import java.util.Map;

public class RelationMemApi {
	
	private static Map<String, CommunityResps.RelationUser> mRelations = new Hashtable<String, CommunityResps.RelationUser>();
	
	public static void init() {
		mRelations.clear();
	}

	public static CommunityResps.RelationUser getByUid(String uid) {
		return TextUtils.isEmpty(uid) ? null : mRelations.get(uid);
	}
	
	public static void add(CommunityResps.RelationUser rUser) {
		if ( rUser == null || TextUtils.isEmpty(rUser.uid) ) {
			return;
		}
		
		if ( mRelations.containsKey(rUser.uid) ) {
			CommunityResps.RelationUser rOld = mRelations.get(rUser.uid);
			// The cached instance is updated in place from the new user's JSON rather than
			// replaced.
			rOld.parseJSON(rUser.toJSON());
		} else {
			mRelations.put(rUser.uid, rUser);
		}
	}

	public static boolean delete(String uid) {
		if ( TextUtils.isEmpty(uid) ) {
			return false;
		}
		
		mRelations.remove( uid );
		
		return true;
	}
	
	
}

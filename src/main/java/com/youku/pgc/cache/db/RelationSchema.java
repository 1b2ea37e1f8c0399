/*
 * Builds the SQL text for a cached relation-user table: creation and indexes, a REPLACE upsert
 * with its bound values, and SELECTs by sid, by uid and for paged lists. buildUpsertValue returns
 * its values in the same column order as the placeholders of buildUpsertSql.
 */
package com.youku.pgc.cache.db;

import android.text.TextUtils;

import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;

public class RelationSchema {
	public static final String 	TABLE_NAME  	=   "t_relation";
	
	final static String IDX_SID =	"idx_relation_uid";
	final static String IDX_TYPE =	"idx_relation_type";
	
	final static String SID		= 	"sid";
	final static String UID		= 	"uid";
	final static String CTIME	=	"ctime";
	final static String STATUS	=	"status";
	final static String TYPE	=	"type";
	final static String INITIAL	=	"initial";
	final static String JSON_OBJ=	"obj";
	
	public static String buildInitSql() {
		return buildCreateSql() + "\n" + buildIndexSql();
	}
	
	public static String buildCreateSql() {
		// uid is the primary key, so each user has at most one row.
		return	" CREATE TABLE IF NOT EXISTS t_relation ("
				+ "sid INTEGER,"
				+ " uid VARCHAR PRIMARY KEY,"
				+ " ctime INTEGER,"
				+ " status INTEGER,"
				+ " type INTEGER,"
				+ " initial TEXT(1),"
				+ " obj VARCHAR "
				+ "); ";
	}
	
	public static String buildIndexSql() {
		return	" CREATE INDEX IF NOT EXISTS idx_relation_type ON t_relation(type);\n" +
				" CREATE INDEX IF NOT EXISTS idx_relation_uid ON t_relation(sid);";
	}

	/**
	 * REPLACE drops any row with the same uid before inserting, so rewriting a user overwrites it
	 * rather than duplicating it.
	 */
	public static String buildUpsertSql() {
		return 	"REPLACE INTO " + TABLE_NAME + " ( "
				+ SID + " , "
				+ UID + " , "
				+ CTIME + " , "
				+ STATUS + " , "
				+ TYPE + " , "
				+ INITIAL + " , "
				+ JSON_OBJ
				+" )"
				+" VALUES ( ?, ?, ?, ?, ?, ?, ? ) ";
	}

	/**
	 * Returns null for a null user; type is stored as the enum ordinal and obj carries the whole
	 * user as JSON.
	 */
	public static String[] buildUpsertValue(CommunityResps.RelationUser rUser) {
		return rUser == null ? 
				null : 
				new String[] { 	String.valueOf( rUser.sid ), 
								rUser.uid, 
								String.valueOf( rUser.create_time ), 
								String.valueOf( rUser.status ), 
								String.valueOf( rUser.type.ordinal() ),
								String.valueOf( rUser.initial ),
								rUser.toJSON().toString() };
	}

	public static String buildGetSql(Long sid) {
		return "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ " ( sid = " + sid + " )";
	}

	public static String buildGetByUidSql(String uid) {
		// double quotes inside the quoted value are escaped by doubling them
		String escaped = uid == null ? null : uid.replace("\"", "\"\"");
		return "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ " ( uid = \"" + escaped + "\" )";
	}

	public static String buildListSql(final Integer type, final Long minid, final Long maxid, final Integer limit) {
		String WHERE = "";
		if ( type != null ) {
			WHERE += " ( type = " + type ;
			
			// Follow and followed queries also match mutual relations; a mutual query matches only
			// its own type.
			String both = String.valueOf( CommunityDefine.ERelationType.RELATION_BOTH.ordinal() ) ;
			if ( type == CommunityDefine.ERelationType.RELATION_FOLLOW.ordinal() || type == CommunityDefine.ERelationType.RELATION_FOLLOWED.ordinal() ) {
				WHERE += " OR type = " + both;
			}
			WHERE += ")";
		}
		
		if ( minid != null ) {
			// AND is added only after an earlier clause; e.g. minid 10 and maxid 50 with no type
			// give " sid > 10 AND sid < 50".
			WHERE += ( TextUtils.isEmpty(WHERE) ? "" : " AND" ) + " sid > " + minid;
		}
		if ( maxid != null ) {
			WHERE += ( TextUtils.isEmpty(WHERE) ? "" : " AND" ) + " sid < " + maxid;
		}
		
		String sql = " SELECT * FROM " + TABLE_NAME;
		if ( !TextUtils.isEmpty(WHERE) ) {
			sql += " WHERE ( " + WHERE + " ) " ;
		}

		// Highest sid comes first, so minid and maxid page through the list.
		sql += " ORDER BY sid DESC ";
		
		// A null or negative limit leaves the result unbounded.
		if ( limit != null && limit >= 0 ) {
			sql += " LIMIT " + limit;
		}
		
		return sql;
	}
	
}

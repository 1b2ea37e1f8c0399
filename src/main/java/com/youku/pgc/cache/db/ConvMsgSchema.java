/*
 * Builds the SQL text for the t_conv_msg table that ConvMsgDao runs: table and index creation, a
 * seven-column REPLACE statement, and SELECTs by id, by latest message and by filtered range. The
 * column constants are shared with ConvMsgDao, and the order of the REPLACE columns must match the
 * order of the array built by buildUpsertValue(). Query parameters are concatenated into the SQL
 * rather than bound.
 */
package com.youku.pgc.cache.db;

import android.text.TextUtils;

import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.chat.ChatUtils;

public class ConvMsgSchema {
	
	public static final String TABLE_NAME = "t_conv_msg";
	
	/**
	 * Index on cid, the column that clear(), getLast() and list() filter on.
	 */
	static final String IDX_MSG_CID = "idx_msg_cid";
	
	//Column
	static final String SID = "id";				//schema id
	static final String CID = "cid";			//会话id
	static final String CTIME = "ctime";	//创建时间
	static final String STATUS = "status";	//状态
	static final String STATE = "state";	//本地状态
	static final String TYPE = "type";		//消息内容的类型
	static final String JSON_OBJ = "message";

	
	/**
	 * SQL语句
	 */
	public static String buildInitSql() {
		// Joins the table and index statements into one string separated by a newline.
		return buildCreateSql() + "\n" + buildIndexSql();
	}
	
	public static String buildCreateSql() {
		String sql = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ";
		sql += "(";
		
			sql += "id INTEGER PRIMARY KEY, ";
		
			sql += "cid INTEGER, ";
			sql += "ctime INTEGER, ";
			sql += "status INTEGER, ";
			sql += "state INTEGER, ";
			sql += "type INTEGER, ";
			sql += "message VARCHAR ";
			
		sql += ")";
		sql += "; ";
		return sql;
	}

	public static String buildIndexSql() {
		String sql = " CREATE INDEX IF NOT EXISTS " + IDX_MSG_CID + " ON " + TABLE_NAME + "(" + CID +")";
		sql += ";";
		return sql;
	}

	public static String buildInsertSql() {
		String sql = ConvMsgSchema.buildUpsertSql();
		return sql;
	}
	
	/**
	 * In SQLite, REPLACE INTO deletes a row with the same primary key id and inserts the new one,
	 * so this works for both new and existing messages.
	 */
	public static String buildUpsertSql() {
		String sql = "REPLACE INTO " + TABLE_NAME + " ( ";
			sql += ConvMsgSchema.SID + " , ";
			sql += ConvMsgSchema.CID + " , ";
			sql += ConvMsgSchema.CTIME + " , ";
			sql += ConvMsgSchema.STATUS + " , ";
			sql += ConvMsgSchema.STATE + " , ";
			sql += ConvMsgSchema.TYPE + " , ";
			sql += ConvMsgSchema.JSON_OBJ + " ";
		sql += ") VALUES ( ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "? ";
		sql += ") ";
		return sql;
	}
	
	/**
	 * id and type are dereferenced, so both must be non-null; a null cid is passed as SQL NULL. A
	 * missing local state is stored as the SUCCESS ordinal.
	 */
	public static String [] buildUpsertValue(ConversationResps.Message object){
		String [] value = null;
		
		if(null != object) {
			int state = 0;
			if(null == object.state) {
				state = ChatUtils.ELocalState.SUCCESS.ordinal();
			} else {
				state = object.state;
			}
			
			value = new String[]{
				object.id.toString(),
				null==object.cid?null:object.cid.toString(),
				String.valueOf(object.create_time),
				String.valueOf(object.status),
				String.valueOf(state),
				object.type.toString(),
				object.toJSON().toString(),
			};
		}
		
		return value;
	}

	public static String buildGetSql(Long sid) {
		String sql = "SELECT * FROM " + TABLE_NAME;
		sql += " WHERE  ( " + SID + " = " + sid + " )";
		return sql;
	}
	
	public static String buildGetLastSql(Long cid) {
		String sql = "SELECT * FROM " + TABLE_NAME;
		// Rows marked DELETE by logicDelete() are excluded; ordering by id descending with LIMIT 1
		// picks the newest.
		sql += " WHERE  ( " + CID + " = " + cid + " AND " + STATE + " <> " + ChatUtils.ELocalState.DELETE.ordinal() + " )";
		sql += " ORDER BY " + SID + " DESC LIMIT 1";
		return sql;
	}
	
	public static String buildListSql(Long cid, ConversationDefine.EMessageType type, Long minid, Long maxid, Integer limit){
		String where = "";
		where += CID + " = " + cid;
		where += " AND " + STATE + " <> " + ChatUtils.ELocalState.DELETE.ordinal();
		// type.toString() is compared against the type column, which buildUpsertValue() fills with
		// the same toString() value.
		if(null != type) {
			where += " AND " + TYPE + " = " + type.toString();
		}
		if(null != minid) {
			where += " AND " + SID + " > " + minid;
		}
		if(null != maxid) {
			where += " AND " + SID + " < " + maxid;
		}
		
		String sql = " SELECT * FROM " + TABLE_NAME;
		// The condition always contains cid and state, so the WHERE clause is always added.
		if(!TextUtils.isEmpty(where)) {
			sql += " WHERE ( " + where + " ) ";
		}
		sql += " ORDER BY " + SID + " DESC ";
		// A null or negative limit leaves out LIMIT and returns all matching rows; a limit of 0
		// returns none.
		if(null != limit && limit >= 0) {
			sql += " LIMIT " + limit;
		}
		return sql;
	}
	
}

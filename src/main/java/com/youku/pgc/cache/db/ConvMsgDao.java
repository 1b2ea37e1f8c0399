/*
 * Stores chat messages of conversations in the local SQLite table described by ConvMsgSchema,
 * using the static open() and db inherited from CacheDBHelper. Every public method calls open()
 * before touching db, catches and prints its own exceptions, and reports failure as false or null.
 * save() chooses between a full-row insert and a column-by-column update by first looking the id
 * up, and addAll() runs many save() calls inside one transaction. Reads go through
 * cursorToObject(), which rebuilds the message from the stored JSON and then overrides its time
 * and local state with the column values.
 */
package com.youku.pgc.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.chat.ChatUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天语句数据库操作
 */
public class ConvMsgDao extends CacheDBHelper {
	
	private ConvMsgDao(Context context) {
		super(context);
	}
	
	@SuppressWarnings("unused")
	private ConvMsgDao(Context context, String userId) {
		super(context, userId);
	}
	
	/**
	 * 如果exist，则更新，else插入
	 * @param data
	 */
	public static boolean upsert(ConversationResps.Message data) {
		boolean ret = false;
		
		if(null != data && !data.isIgnore()) {
			open();
			try {
				db.execSQL(ConvMsgSchema.buildUpsertSql(), ConvMsgSchema.buildUpsertValue(data));
				ret = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Runs the same REPLACE statement as upsert(), so an existing row with this id is replaced
	 * rather than causing a conflict.
	 */
	public static boolean insert(ConversationResps.Message data) {
		boolean ret = false;
		
		if(null != data && !data.isIgnore()) {
			open();
			try {
				db.execSQL(ConvMsgSchema.buildInsertSql(), ConvMsgSchema.buildUpsertValue(data));
				ret = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static boolean save(ConversationResps.Message data) {
		boolean ret = false;
		
		if(null != data && !data.isIgnore()) {
			Cursor cursor = null;
		
			open();
			try {  
				// The id is written straight into the SQL text, so no selection arguments are
				// passed.
				cursor = db.rawQuery(ConvMsgSchema.buildGetSql(data.id), new String[]{});  
				int count = cursor.getCount();
				if(count > 0) { //Exist
					ret = update(data);
				} else {
					// Marks the message as newly stored before its JSON is serialized into the row
					// by insert().
					data.insert = true;
					ret = insert(data);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Changes only the fields that carry a value, leaving the others as they are, but always
	 * rewrites the JSON column; returns true only when a row with data.id matched. Unlike save(),
	 * ignored messages are not filtered out here.
	 */
	public static boolean update(ConversationResps.Message data) {
		boolean ret = false;
		if(null != data) {
			Cursor cursor = null;
			open();
			try{
				ContentValues values = new ContentValues(); 
				
				if(null != data.cid) {
					values.put(ConvMsgSchema.CID, String.valueOf(data.cid));
				}
				// A create_time of 0 or less and a negative status are treated as "not set", so
				// the stored values are kept.
				if(data.create_time > 0) {
					values.put(ConvMsgSchema.CTIME, Integer.valueOf(data.create_time));
				}
				if(data.status >= 0) {
					values.put(ConvMsgSchema.STATUS, String.valueOf(data.status));
				}
				if(null != data.state) {
					values.put(ConvMsgSchema.STATE, String.valueOf(data.state));
				}
				
				JSONObject json = data.toJSON();
				String content = json.toString();
				values.put(ConvMsgSchema.JSON_OBJ, content);
				String where = ConvMsgSchema.SID + " = ?";
				
				int nRet = db.update(ConvMsgSchema.TABLE_NAME, values, where, new String[]{String.valueOf(data.id)}); 
				ret = nRet > 0;
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * save() catches its own exceptions, so one failing message does not roll back the rest; the
	 * result is true once the loop finishes, including for an empty list.
	 */
	public static boolean addAll(List<ConversationResps.Message> datas) {
		boolean ret = false;
		
		if(null != datas) {
			Exception excep = null;
			open();
			try {
				db.beginTransaction();
				
				for(ConversationResps.Message data : datas) {
					save(data);
				}
				db.setTransactionSuccessful();
				ret = true;
			} catch(Exception e) {
				excep = e;
			}finally{
				// Closing the transaction in finally ends it on every path; without
				// setTransactionSuccessful() it is rolled back.
				db.endTransaction();
			}
			if(null != excep) {
				excep.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 软删除
	 * @param sid
	 */
	public static boolean logicDelete(Long sid) {
		boolean ret = false;
		if(null != sid && sid >= 1) {
			open();
			try{
				ContentValues values = new ContentValues(); 
				
				values.put(ConvMsgSchema.STATE, String.valueOf(ChatUtils.ELocalState.DELETE.ordinal()));
				String where = ConvMsgSchema.SID + " = ?";
				db.update(ConvMsgSchema.TABLE_NAME, values, where, new String[]{String.valueOf(sid)});
				ret = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Removes the row physically, unlike logicDelete().
	 */
	public static boolean delete(Long sid) {
		boolean ret = false;
		if(null != sid && sid >= 1) {
			open();
			try{
				String where = ConvMsgSchema.SID + " = ?";
				db.delete(ConvMsgSchema.TABLE_NAME, where, new String[]{String.valueOf(sid)});
				ret = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Removes every message of conversation cid, including logically deleted ones.
	 */
	public static boolean clear(Long cid) {
		boolean ret = false;
		if(null != cid && cid >= 1) {
			open();
			try{
				String where = ConvMsgSchema.CID + " = ?";
				db.delete(ConvMsgSchema.TABLE_NAME, where, new String[]{String.valueOf(cid)});
				ret = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static ConversationResps.Message get(Long sid) {
		ConversationResps.Message object = null;
		if(null != sid && sid >= 1) {
			Cursor cursor = null;
			open();
			try {  
				cursor = db.rawQuery(ConvMsgSchema.buildGetSql(sid), new String[]{});  
				
				if(cursor.getCount() < 1) {
					// Returning inside try still runs the finally block, so the cursor is closed.
					return object;
				}
				
				cursor.moveToFirst();
				object = cursorToObject(cursor);
			} catch (Exception e) { 
				e.printStackTrace();  
			} finally{
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return object;
	}
	
	/**
	 * Gives the non-deleted message with the highest id in the conversation, or null when there is
	 * none.
	 */
	public static ConversationResps.Message getLast(Long cid) {
		ConversationResps.Message object = null;
		if(null != cid && cid >= 1) {
			Cursor cursor = null;
			open();
			try {  
				cursor = db.rawQuery(ConvMsgSchema.buildGetLastSql(cid), new String[]{});  
				
				if(cursor.getCount() < 1) {
					return object;
				}
				
				cursor.moveToFirst();
				object = cursorToObject(cursor);
			} catch (Exception e) { 
				e.printStackTrace();  
			} finally{
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return object;
	}
	
	/**
	 * Rows come newest first by id; minid and maxid are exclusive bounds and type filters by
	 * message type. For ids 10 to 20 with minid 12, maxid 18 and limit 3 the result is 17, 16, 15.
	 * Returns null, not an empty list, when nothing matches.
	 */
	public static List<ConversationResps.Message> list(Long cid, ConversationDefine.EMessageType type, Long minid, Long maxid, Integer limit){
		List<ConversationResps.Message> list = null;
			if(null != cid && cid >= 1) {
				Cursor cursor = null;
				open();
				try {  
					cursor = db.rawQuery(ConvMsgSchema.buildListSql(cid, type, minid, maxid, limit), new String[]{});
					
					if(cursor.getCount() < 1) {
						return null;
					}
					
					list = new LinkedList<ConversationResps.Message>();
					while(cursor.moveToNext()) {
						ConversationResps.Message object = cursorToObject(cursor);
						// Rows whose JSON cannot be parsed are skipped instead of failing the
						// whole list.
						if(null != object) {
							list.add(object);
						}
					}
				} catch (Exception e) { 
					e.printStackTrace();  
				} finally{
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		return list;
	}
	
	/**
	 * Returns null when JSONUtils yields no object for the stored text.
	 */
	private static ConversationResps.Message cursorToObject(Cursor cursor) throws Exception {
		ConversationResps.Message object = null;
		
		int index = cursor.getColumnIndex(ConvMsgSchema.JSON_OBJ);
		String jsonString = cursor.getString(index);
		JSONObject json = JSONUtils.stringToJSONObject(jsonString, null);
		
		if(null != json) {
			object = new ConversationResps.Message().parseJSON(json);
			index = cursor.getColumnIndex(ConvMsgSchema.CTIME); 
			int ctime = cursor.getInt(index);
			// The larger of the JSON time and the column time wins, so a later ctime written by
			// update() is not lost.
			if(ctime > object.create_time) {
				object.create_time = ctime;
			}
			
			index = cursor.getColumnIndex(ConvMsgSchema.STATE);
			// The state column always overrides the JSON value, so a logical delete is visible on
			// the returned object.
			int state = cursor.getInt(index);
			object.state = state;
		}
		
		return object;
	}
	
}

/*
 * Stores conversation members in the member table and reads them back; each row keeps the member's
 * JSON plus copies of its key fields in their own columns. Every public method first checks its
 * arguments, calls open() on the shared database and runs SQL built by ConvMemberSchema. A failure
 * prints the stack trace and ends as a false, zero or null result. Reads rebuild members through
 * cursorToObject. save() passes the stored row to the incoming member's mergeValue before writing
 * it back.
 */
package com.youku.pgc.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ConvMemberDao extends CacheDBHelper {

    private ConvMemberDao(Context context) {
        super(context);
    }

    private ConvMemberDao(Context context, String dbname) {
        super(context, dbname);
    }

    /** 插入一个会话成员 */
    public static boolean upsert(ConversationResps.Member data) {
        boolean result = false;
        if (data != null) {
            open();
            try {
                // REPLACE INTO works on the (cid, uid) primary key: an existing row for the same
                // member is deleted and rewritten, so none of its old column values survive.
                db.execSQL(ConvMemberSchema.buildUpsertSql(), ConvMemberSchema.buildUpsertValue(data));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }       
        }
        return result;
    }

    /** 保存一个会话成员*/
    public static boolean save(ConversationResps.Member data) {
        boolean result = false;
        if (data != null) {
            Cursor cursor = null;
            open();
            try {
                // Loads the stored copy first so data.mergeValue can combine it with the incoming
                // member before the upsert replaces the row. With no stored row, the member is
                // written as given.
                cursor = db.rawQuery(ConvMemberSchema.buildGetByUidSql(data.cid, data.uid), new String[] {});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    data.mergeValue(cursorToObject(cursor));
                }
                result = upsert(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /** 更新一个会话成员 */
    public static boolean update(ConversationResps.Member data) {
        boolean result = false;
        if (data != null) {
            open();
            try {
                // Runs the same statement as upsert(), so updating a member that is not yet stored
                // inserts it.
                db.execSQL(ConvMemberSchema.buildUpsertSql(), ConvMemberSchema.buildUpsertValue(data));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }       

        }
        return result;
    }

    /** 保存会话成员数据 */
    public static boolean addAll(List<ConversationResps.Member> datas) {
        boolean result = false;
        if (datas != null && !datas.isEmpty()) {
            open();
            try {
                // Groups every save into one transaction so the rows are written together; the
                // nested open() calls find the handle already open.
                db.beginTransaction();
                boolean allSaved = true;
                for (ConversationResps.Member data : datas) {
                    if (data != null && !save(data)) {
                        allSaved = false;
                    }
                }
                // Commits even when some saves failed, because save() catches its own errors and
                // the result reports the failure instead. Null items are skipped without counting
                // as failures, and an empty list returns false.
                db.setTransactionSuccessful();
                result = allSaved;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /** 根据sid删除会话成员记录 */
    public static boolean delete(Long sid) {
        boolean result = false;
        if (sid != null && sid >= 1) {
            open();
            try {
                final String where = ConvMemberSchema.SID + " = ?";
                // Matches the id column, which is not unique in this table, so every row carrying
                // this id is removed. A true result means the statement ran, not that a row
                // existed.
                db.delete(ConvMemberSchema.TABLE_NAME, where, new String[] { sid.toString() });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /** 根据uid删除会话成员记录 */
    public static boolean delete(Long cid, String uid) {
        boolean result = false;
        if (cid != null && cid >= 1 && !TextUtils.isEmpty(uid)) {
            open();
            try {
                final String where = ConvMemberSchema.CID + " = ? AND " + ConvMemberSchema.UID + " = ? ";
                db.delete(ConvMemberSchema.TABLE_NAME, where, new String[] { cid.toString(), uid });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** 读取该会话成员记录 */
    public static ConversationResps.Member get(Long cid, String uid) {
        ConversationResps.Member result = null;
        if (cid != null && cid >= 1 && !TextUtils.isEmpty(uid)) {
            open();
            Cursor cursor = null;
            try {
                // Selects by the (cid, uid) key, so at most one row comes back. The method returns
                // null when none matches.
                cursor = db.rawQuery(ConvMemberSchema.buildGetByUidSql(cid, uid), new String[] {});
                if (cursor.getCount() < 1) {
                    return result;
                }
                cursor.moveToFirst();
                result = cursorToObject(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /** 根据id读取一条成员记录 */
    public static ConversationResps.Member getLast(Long cid) {
        ConversationResps.Member result = null;
        if (cid != null && cid >= 1) {
            open();
            Cursor cursor = null;
            try {
                // buildGetSql matches the id column against the given value, and the first row
                // returned is used with no ordering applied.
                cursor = db.rawQuery(ConvMemberSchema.buildGetSql(cid), new String[] {});
                if (cursor.getCount() < 1) {
                    return result;
                }
                cursor.moveToFirst();
                result = cursorToObject(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return result;
    }

    /** 读取新成员列表 */
    public static List<ConversationResps.Member> list(Long cid) {
        return list(cid, null, null, null);
    }

    /** 读取新成员列表 */
    public static List<ConversationResps.Member> list(Long cid, Long minid, Long maxid, Integer limit) {
        List<ConversationResps.Member> result = null;
        if (cid != null && cid >= 1) {
            open();
            Cursor cursor = null;
            try {
                // Rows come in ascending id order with exclusive bounds. For example, cid 5, minid
                // 10, maxid 20 and limit 3 return at most three members with ids 11 to 19. A null
                // bound or limit adds no condition.
                cursor = db.rawQuery(ConvMemberSchema.buildListSql(cid, minid, maxid, limit), new String[] {});
                if (cursor.getCount() < 1) {
                    // An empty result gives null rather than an empty list, so callers must check
                    // for null.
                    return null;
                }
                result = new LinkedList<ConversationResps.Member>();
                while (cursor.moveToNext()) {
                    ConversationResps.Member data = cursorToObject(cursor);
                    // Rows whose JSON cannot be parsed come back null and are left out.
                    if (data != null) {
                        result.add(data);
                    }   
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return result;
    }

    /** 统计该会话成员记录数 */
    public static int count(Long cid) {
        int result = 0;
        if (cid != null && cid >= 1) {
            open();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(ConvMemberSchema.buildCountSql(cid), new String[] {});
                if (cursor.getCount() < 1) {
                    return result;
                }
                cursor.moveToFirst();
                // COUNT(*) always yields one row; its first column is the number of members in the
                // conversation, and 0 when there are none.
                result = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return result;
    }

    /** 清除该会话下所有记录 */
    public static boolean clear(Long cid) {
        boolean result = false;
        if (cid != null && cid >= 1) {
            open();
            try {
                final String where = ConvMemberSchema.CID + " = ?";
                // Removes every member of the conversation and returns true even if none existed.
                db.delete(ConvMemberSchema.TABLE_NAME, where, new String[] { cid.toString() });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * Rebuilds a member from the stored JSON, then takes two fields from their columns.
     * create_time takes the ctime column only when that is larger: JSON 100 with column 150 gives
     * 150, while column 90 keeps 100. status always takes the column value. Returns null when the
     * JSON string yields no object. The column lookups rely on SELECT * returning every column.
     */
    private static ConversationResps.Member cursorToObject(Cursor cursor) throws Exception {
        ConversationResps.Member result = null;
        int idx = cursor.getColumnIndex(ConvMemberSchema.JSON_OBJ);
        String jsonStr =  cursor.getString(idx);
        JSONObject jsonObj = JSONUtils.stringToJSONObject(jsonStr, null);
        if (jsonObj != null) {
            result = new ConversationResps.Member().parseJSON(jsonObj);

            idx = cursor.getColumnIndex(ConvMemberSchema.CTIME);
            int ctime =  cursor.getInt(idx);
            if (ctime > result.create_time) {
                result.create_time = ctime;
            }

            idx = cursor.getColumnIndex(ConvMemberSchema.STATUS);
            result.status =  cursor.getInt(idx);

        }

        return result;
    }

}

/*
 * Stores Conversation objects in a local SQLite cache table and reads them back, using the static
 * db inherited from CacheDBHelper after open(). SQL text and column names come from
 * ConversationSchema. Every read turns rows back into objects through cursorToObject, which parses
 * the json_obj column and then overlays the mtime, json_msg, type and msg_id columns. save passes
 * the stored copy to mergeValue before replacing the row, and addAll runs save for a list inside
 * one transaction. The public methods print errors and return false or null instead of throwing.
 */
package com.youku.pgc.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EType;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Conversation;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Message;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ConversationDao extends CacheDBHelper {
    /**
     * The constructors are private and every public member is static, so callers use the class
     * methods directly.
     */
    private ConversationDao(Context context) { super(context); }
    private ConversationDao(Context context, String dbNamePrefix) { super(context, dbNamePrefix); }

    /**
     * Writes every column with REPLACE INTO, so an existing row with the same cid is replaced as a
     * whole. A null conv returns false without touching the db, and any exception while building
     * or running the statement is printed and reported as false.
     */
    public static boolean upsert(Conversation conv) {
        boolean success = false;
        if (conv != null) {
            open();
            try {
                db.execSQL(ConversationSchema.buildUpsertSql(),
                    ConversationSchema.buildUpsertValue(conv));

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }
    /**
     * Unlike upsert, this first reads the stored row and passes it to conv.mergeValue before
     * writing. When no row exists, conv is written as given. The result is upsert's result, or
     * false if the lookup throws.
     */
    public static boolean save(Conversation conv) {
        boolean success = false;
        if (conv != null) {
            open();
            Cursor c = null;
            try {
                c = db.rawQuery(ConversationSchema.buildGetSql(conv.id), new String[]{});
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    Conversation origin = cursorToObject(c);
                    conv.mergeValue(origin);
                }
                // This is inside the try, so a failing read skips the write; upsert catches its
                // own errors.
                success = upsert(conv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return success;
    }

    /**
     * Rewrites only mtime and json_obj of the row whose cid matches conv.id. type, msg_id and
     * json_msg keep their stored values, and nothing is inserted when no row matches, which
     * returns false.
     */
    public static boolean update(Conversation conv) {
        boolean success = false;
        if (conv != null) {
            open();
            Cursor c = null;
            try {
                ContentValues values = new ContentValues();
                values.put(ConversationSchema.MTIME, conv.all_active_time);
                values.put(ConversationSchema.JSON_OBJ, conv.toJSON().toString());

                final String whereClause = ConversationSchema.CID + " = ?";
                int nRows = db.update(ConversationSchema.TABLE_NAME, values, whereClause, new String[] { String.valueOf(conv.id) });
                success = (nRows > 0) ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return success;
    }

	/**
	 * save catches its own failures, so a failing element is skipped rather than rolling back the
	 * others. The result stays true unless the transaction calls themselves throw. A null list
	 * returns false, and an empty list commits nothing and returns true.
	 */
	public static boolean addAll(List<Conversation> convs) {
        boolean success = false;
        if (convs != null) {
            open();
            try {
                db.beginTransaction();
                for (Conversation conv : convs) {
                    save(conv);
                }
                db.setTransactionSuccessful();

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally so the transaction is always closed; it commits only if
                // setTransactionSuccessful was reached.
                db.endTransaction();
            }
        }

        return success;
	}

    /**
     * Null, zero or negative ids return null without a query. The result is also null when no row
     * matches or the stored JSON cannot be parsed.
     */
    public static Conversation get(Long cid) {
        Conversation result = null;
        if (cid != null && cid >= 1) {
            open();
            Cursor c = null;
            try {
                c = db.rawQuery(ConversationSchema.buildGetSql(cid), new String[]{});
                if (c.getCount() < 1) {
                    // Returning here still runs the finally block, so the cursor is closed.
                    return result;
                }

                c.moveToFirst();
                result = cursorToObject(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

	/**
	 * Matches the tuid column. When several rows share it, only the first row the query yields is
	 * returned.
	 */
	public static Conversation getByUid(String uid) {
        Conversation result = null;
        if (!TextUtils.isEmpty(uid)) {
            open();
            Cursor c = null;
            try {
                c = db.rawQuery(ConversationSchema.buildGetByUidSql(uid), new String[]{});
                if (c.getCount() < 1) {
                    return result;
                }

                c.moveToFirst();
                result = cursorToObject(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
	}

    /**
     * Pages start at 1: page 3 with pageSize 20 gives offset 40, which is rows 41 to 60 in
     * mtime-descending order. Without a valid page, pageSize is still used as the limit, so
     * pageSize 0 returns nothing. The result is null, not an empty list, when no rows match.
     */
    public static List<Conversation> list(Integer type, Integer page, Integer pageSize) {
        Integer offset = null;
        if (pageSize != null && pageSize > 0 && page != null && page > 0) {
            offset = (page - 1)*pageSize;
        }

        open();
        List<Conversation> result = null;
        Cursor c = null;
        try {
            c = db.rawQuery(ConversationSchema.buildListSql(type, offset, pageSize), new String[]{});
            if (c.getCount() < 1) {
                return result;
            }

            result = new LinkedList<Conversation>();
            while (c.moveToNext()) {
                Conversation conv = cursorToObject(c);
                // Rows whose JSON cannot be parsed come back null and are dropped, so the list can
                // be shorter than the limit.
                if (conv != null) {
                    result.add(conv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
	}

    /**
     * Paging and the type filter match the other list. sortByCidAsc true orders by cid ascending
     * instead of mtime descending.
     */
    public static List<Conversation> list(Integer type, Integer page, Integer pageSize, boolean sortByCidAsc) {
        Integer offset = null;
        if (pageSize != null && pageSize > 0 && page != null && page > 0) {
            offset = (page - 1)*pageSize;
        }

        open();
        List<Conversation> result = null;
        Cursor c = null;
        try {
            c = db.rawQuery(ConversationSchema.buildListSql(type, offset, pageSize, sortByCidAsc), new String[]{});
            if (c.getCount() < 1) {
                return result;
            }

            result = new LinkedList<Conversation>();
            while (c.moveToNext()) {
                Conversation conv = cursorToObject(c);
                if (conv != null) {
                    result.add(conv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * With a message, mtime becomes its create_time, and msg_id changes only when the message is
     * flagged newest. With a null message only json_msg is written, as null, which clears the
     * stored message and keeps mtime. Returns true only when a row with this cid exists.
     */
    public static boolean updateLastActive(Long cid, Message lastMessage) {
        boolean result = false;
        if (cid != null && cid >= 1) {
            open();
            try {
                ContentValues values = new ContentValues();
                if (lastMessage != null) {
                    values.put(ConversationSchema.MTIME, lastMessage.create_time);
                    if (lastMessage.newest) {
                        values.put(ConversationSchema.MSG_ID, lastMessage.id);
                    }
                }
                values.put(ConversationSchema.JSON_MSG, lastMessage == null ? null : lastMessage.toJSON().toString());

                final String whereClause = ConversationSchema.CID + " = ?";
                int usedRowCount = db.update(ConversationSchema.TABLE_NAME, values, whereClause, new String[]{String.valueOf(cid)});
                result = usedRowCount <= 0 ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
	}

	/**
	 * Returns true whenever the statement runs, even if no row had this cid.
	 */
	public static boolean delete(Long cid) {
        boolean result = false;
        if (cid != null && cid >= 1) {
            open();
            try {
                final String whereClause = ConversationSchema.CID + " = ?";
                db.delete(ConversationSchema.TABLE_NAME, whereClause, new String[]{cid.toString()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Returns null when json_obj is missing or not valid JSON.
     */
    private static Conversation cursorToObject(Cursor c) throws Exception {
        Conversation result = null;

        int i = c.getColumnIndex(ConversationSchema.JSON_OBJ);
        JSONObject obj = JSONUtils.stringToJSONObject(c.getString(i), null);
        if (obj != null) {
            result = new Conversation().parseJSON(obj);

            // The column wins only when it is later. For example, a JSON time of 100 with mtime
            // 150 gives 150, and mtime 80 keeps 100.
            i = c.getColumnIndex(ConversationSchema.MTIME);
            int lastActive = c.getInt(i);
            if (lastActive > result.all_active_time) {
                result.all_active_time = lastActive;
            }

            i = c.getColumnIndex(ConversationSchema.JSON_MSG);
            JSONObject objMsg = JSONUtils.stringToJSONObject(c.getString(i), null);
            if (objMsg == null) {
                result.message = null;
            } else {
                result.message = new Message().parseJSON(objMsg);
                // A stored message's create_time replaces all_active_time unconditionally,
                // overriding the mtime step above.
                result.all_active_time = result.message.create_time;
            }

            // The column was written as an EType ordinal by ConversationSchema.buildUpsertValue,
            // and its mapped value replaces result.type.
            i = c.getColumnIndex(ConversationSchema.TYPE);
            result.type = EType.toEnum(c.getInt(i));

            i = c.getColumnIndex(ConversationSchema.MSG_ID);
            result.message_id = c.getInt(i);
        }

        return result;
    }
}

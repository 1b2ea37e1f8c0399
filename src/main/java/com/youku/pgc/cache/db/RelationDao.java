/*
 * Caches RelationUser objects in a local SQLite table, using the static db inherited from
 * CacheDBHelper after open(). Inserts and lookups take their SQL text and values from
 * RelationSchema. Every read rebuilds objects with cursorToObject from the obj JSON column and the
 * type column. Deletes name the t_relation table and its sid and uid columns directly. Failures
 * are printed and returned as false or null.
 */
package com.youku.pgc.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.CommunityDefine.ERelationType;
import com.youku.pgc.cloudapi.community.CommunityResps.RelationUser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RelationDao extends CacheDBHelper {
    private RelationDao(Context context) { super(context); }
    private RelationDao(Context context, String dbNamePrefix) { super(context, dbNamePrefix); }

    public static boolean upsert(RelationUser rUser) {
        boolean success = false;
        if (rUser != null) {
            open();
            try {
                db.execSQL(RelationSchema.buildUpsertSql(),
                    RelationSchema.buildUpsertValue(rUser));

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }
    /**
     * Runs the same REPLACE as upsert, so it also inserts a missing row and replaces every column
     * of an existing one.
     */
    public static boolean update(RelationUser rUser) {
        boolean success = false;
        if (rUser != null) {
            open();
            try {
                db.execSQL(RelationSchema.buildUpsertSql(),
                    RelationSchema.buildUpsertValue(rUser));

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

	/**
	 * Unlike ConversationDao.addAll, statements run directly in the loop. The first failing
	 * element therefore throws out of it and skips setTransactionSuccessful, so endTransaction
	 * rolls back the rows already written and the result is false.
	 */
	public static boolean addAll(List<RelationUser> rUsers) {
        boolean success = false;
        if (rUsers != null) {
            open();
            try {
                db.beginTransaction();
                for (RelationUser rUser : rUsers) {
                    db.execSQL(RelationSchema.buildUpsertSql(),
                        RelationSchema.buildUpsertValue(rUser));
                }

                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        return success;
	}

    /**
     * Null ids or ids below 1 return null without a query. Null is also returned when nothing
     * matches or the obj JSON cannot be parsed.
     */
    public static RelationUser get(Long sid) {
        RelationUser result = null;
        if (sid != null && sid >= 1) {
            open();
            Cursor c = null;
            try {
                c = db.rawQuery(RelationSchema.buildGetSql(sid), new String[]{});
                // Returning here still runs the finally block, so the cursor is closed.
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
	 * A null or empty uid returns null; otherwise this returns the first row the query yields for
	 * that uid.
	 */
	public static RelationUser getByUid(String uid) {
        RelationUser result = null;
        if (!TextUtils.isEmpty(uid)) {
            open();
            Cursor c = null;
            try {
                c = db.rawQuery(RelationSchema.buildGetByUidSql(uid), new String[]{});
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
     * A null or negative limit becomes 20 before the SQL is built, while 0 is kept. minSid and
     * maxSid pass to RelationSchema.buildListSql unchanged. The result is null, not an empty list,
     * when no rows match, and rows whose JSON cannot be parsed are skipped.
     */
    public static List<RelationUser> list(Integer type, Long minSid, Long maxSid, Integer limit) {
        if (limit == null || limit < 0) {
            limit = 20;
        }

        open();
        List<RelationUser> result = null;
        Cursor c = null;
        try {
            c = db.rawQuery(RelationSchema.buildListSql(type, minSid, maxSid, limit), new String[]{});
            if (c.getCount() < 1) {
                return result;
            }

            result = new LinkedList<RelationUser>();
            while (c.moveToNext()) {
                RelationUser rUser = cursorToObject(c);
                if (rUser != null) {
                    result.add(rUser);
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
	 * The table and column names are literal here, so they must stay in step with RelationSchema.
	 * Returns true whenever the statement runs, even if no row had this sid.
	 */
	public static boolean delete(Long sid) {
        boolean result = false;
        if (sid != null && sid >= 1) {
            open();
            try {
                final String whereClause = "sid = ?";
                db.delete("t_relation", whereClause, new String[]{sid.toString()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Matches the uid column instead of sid; the uid is bound, not written into the SQL.
     */
    public static boolean delete(String uid) {
        boolean result = false;
        if (!TextUtils.isEmpty(uid)) {
            open();
            try {
                final String whereClause = "uid = ?";
                db.delete("t_relation", whereClause, new String[]{uid});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }



    /**
     * Returns null when obj is missing or not valid JSON. After parsing, the type column mapped
     * through ERelationType.getType replaces result.type.
     */
    private static RelationUser cursorToObject(Cursor c) throws Exception {
        RelationUser result = null;
        int i = c.getColumnIndex("obj");
        JSONObject obj = JSONUtils.stringToJSONObject(c.getString(i), null);
        if (obj != null) {
            result = new RelationUser().parseJSON(obj);
            i = c.getColumnIndex("type");
            int rType = c.getInt(i);
            result.type = ERelationType.getType(rType);
        }

        return result;
    }
}

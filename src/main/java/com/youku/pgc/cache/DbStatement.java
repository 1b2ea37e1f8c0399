/*
 * Builds the SQL strings for the cache tables and holds their short column names. Table creation,
 * query, replace and delete builders all use ? placeholders that DBHelper fills in a fixed order.
 * Each built statement is logged.
 */
package com.youku.pgc.cache;

import com.youku.framework.utils.Log;

public class DbStatement {
    /**
     * Column names stored in every cache table: u owner, k key, t create time, c content.
     */
    static final String _ID = "_id";
    static final String UID = "u";
    static final String CREATETIME = "t";
    static final String CONTENT = "c";
    static final String KEY = "k";
    static final String TAG = DbStatement.class.getSimpleName();

    /**
     * Text key; the create time defaults to the insert time, and the primary key on (u, k) makes a
     * replace overwrite the old row.
     */
    public static String buildStrKeySql(String table) {
        String sql = " CREATE TABLE IF NOT EXISTS " + table + " ( " + UID + " TEXT, " + KEY + " TEXT, " + CREATETIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " + CONTENT
                + " TEXT, " + "primary key (" + UID + "," + KEY + ")" + ") ";
        Log.i(TAG, sql);

        return sql;
    }

    /**
     * Same layout with an INTEGER key column.
     */
    public static String buildIntKeySql(String table) {
        String sql = " CREATE TABLE IF NOT EXISTS " + table + " ( " + UID + " TEXT, " + KEY + " INTEGER, " + CREATETIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + CONTENT + " TEXT, " + "primary key (" + UID + "," + KEY + ")" + ")";
        Log.i(TAG, sql);

        return sql;
    }

    /**
     * @param isWithUser adds a uid condition
     * @return sql
     */
    public static String buildQuerySql(String table, boolean isPoint, boolean isMax, boolean isMin, boolean isWithUser) {

        StringBuffer sb = new StringBuffer("SELECT * FROM " + table);
        // WHERE is added only if at least one condition follows; a limit placeholder is always
        // last, so callers must bind the limit as the final argument.
        if (isPoint || isMax || isMin || isWithUser) {
            sb.append(" WHERE ");
        }


        boolean appendAnd = false;
        // append key conditions
        if (isPoint) {
            sb.append(KEY);
            sb.append(" = ? ");
            appendAnd = true;
        } else {
            if (isMax) {
                sb.append(KEY);
                sb.append(" < ? ");
                appendAnd = true;
            }
            if (isMin) {
                if (appendAnd) {
                    sb.append(" and ");
                }
                sb.append(KEY);
                sb.append(" > ? ");
                appendAnd = true;
            }
        }
        // append uid where
        if (isWithUser) {
            if (appendAnd) {
                sb.append(" and ");
            }
            sb.append(UID);
            sb.append(" = ? ");
        }
        // append limit where
        sb.append(" limit  ? ");

        Log.i(TAG, sb.toString());

        return sb.toString();
    }


    /**
     * Values go through placeholders bound as uid, key, content; the parameters here are only
     * logged.
     */
    public static String buildReplaceSql(String table, String uid, String key, String content) {
        String sql = "replace into " + table + " ( " + UID + "," + KEY + "," + CONTENT + ") values( ?, ?, ?)";

        Log.d(TAG, "** put sql= " + sql);
        Log.d(TAG, "** put uid= " + uid);
        Log.d(TAG, "** put key= " + key);
        Log.d(TAG, "** put content= " + content);
        Log.d(TAG, "** put content.length= " + content.length());

        return sql;
    }


    /**
     * Binds uid first and key second, the same order DBHelper passes them.
     */
    public static String buildDeleteSql(String table, String uid, String key) {

        String sql = "delete from " + table + " where " + UID + " = ? and " + KEY + " = ?";

        Log.d(TAG, "** delete ql= " + sql);
        Log.d(TAG, "** delete uid= " + uid);
        Log.d(TAG, "** delete key= " + key);

        return sql;
    }
}

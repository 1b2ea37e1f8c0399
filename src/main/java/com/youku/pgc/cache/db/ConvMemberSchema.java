/*
 * Builds every SQL string used for the conversation-member table: table and index definitions,
 * insert and replace statements with their bound values, and select and count queries. The column
 * constants fix the names shared with the DAO. The JSON column holds the whole member, while id,
 * cid, uid, ctime and status are also kept in their own columns. Query values are concatenated
 * into the SQL, and only uid is quoted, through DatabaseUtils.sqlEscapeString.
 */
package com.youku.pgc.cache.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

public class ConvMemberSchema {

    /**
     * Public because CacheDBHelper uses it to drop the table on upgrade.
     */
    public static final String TABLE_NAME = "t_conv_member";
    static final String IDX_MEMBER_CID = "idx_member_cid";
    static final String IDX_MEMBER_UID = "idx_member_uid";
    static final String IDX_MEMBER_SID = "idx_member_sid";
    /**
     * Names the id column, which is indexed but not part of the primary key, so several rows may
     * share one id.
     */
    static final String SID = "id";
    static final String CID = "cid";
    static final String UID = "uid";
    static final String CTIME = "ctime";
    static final String STATUS = "status";
    static final String JSON_OBJ = "member";

    /**
     * build create table and index sql
     */
    public static String buildInitSql() {
        // Joins the create and index statements with a newline into one string, which callers pass
        // whole to execSQL.
        return buildCreateSql() + "\n" + buildIndexSql();
    }

    /**
     * build create table sql
     */
    public static String buildCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(" CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(SID + " INTEGER" + ", ");
        builder.append(CID + " INTEGER" + ", ");
        builder.append(UID + " VARCHAR" + ", ");
        builder.append(CTIME + " INTEGER" + ", ");
        builder.append(STATUS + " INTEGER" + ", ");
        builder.append(JSON_OBJ + " VARCHAR" + ", ");
        // Identifies a member by conversation plus user, which is what lets REPLACE INTO overwrite
        // that member's earlier row.
        builder.append(" PRIMARY KEY (" + CID + "," + UID + ")");
        builder.append("); ");
        return builder.toString();
    }

    public static String buildIndexSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(" CREATE INDEX IF NOT EXISTS ").append(IDX_MEMBER_CID).append(" ON ").append(TABLE_NAME)
                .append("(" + CID + ");");
        builder.append(" CREATE INDEX IF NOT EXISTS ").append(IDX_MEMBER_UID).append(" ON ").append(TABLE_NAME)
                .append("(" + UID + ");");
        builder.append(" CREATE INDEX IF NOT EXISTS ").append(IDX_MEMBER_SID).append(" ON ").append(TABLE_NAME)
                .append("(" + SID + ");");
        return builder.toString();
    }

    /**
     * build insert sql
     */
    public static String buildInsertSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ");
        builder.append(TABLE_NAME);
        builder.append(" ( ");
        builder.append(SID + " , ");//1
        builder.append(CID + " , ");//2
        builder.append(UID + " , ");//3
        builder.append(CTIME + " , ");//4
        builder.append(STATUS + " , ");//5
        builder.append(JSON_OBJ);//6
        builder.append(" ) VALUES");
        // A plain INSERT fails with a constraint error when the (cid, uid) pair already exists.
        builder.append(" ( ?, ?, ?, ?, ?, ? )");
        builder.append(" ");
        return builder.toString();
    }

    /**
     * build upsert sql
     */
    public static String buildUpsertSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("REPLACE INTO ");
        builder.append(TABLE_NAME);
        builder.append(" ( ");
        builder.append(SID + " , ");//1
        builder.append(CID + " , ");//2
        builder.append(UID + " , ");//3 
        builder.append(CTIME + " , ");//4
        builder.append(STATUS + " , ");//5
        builder.append(JSON_OBJ);//6
        builder.append(" ) VALUES");
        // The placeholders follow the column order above, the same order as the array from
        // buildUpsertValue.
        builder.append(" ( ?, ?, ?, ?, ?, ? )");
        builder.append(" ");
        return builder.toString();
    }

    /**
     * build upsert value
     * 
     * @param data
     */
    public static String[] buildUpsertValue(ConversationResps.Member data) {
        String[] result = null;
        if (data != null) {
            // The order must match the six placeholders: id, cid, uid, ctime, status, JSON. A null
            // cid binds as SQL NULL, and the numbers go in as strings.
            result = new String[] {
                String.valueOf(data.id),
                (data.cid == null) ? null : data.cid.toString(),
                        ((data.uid != null) ? data.uid  : null),
                        String.valueOf(data.create_time),
                        String.valueOf(data.status),
                        data.toJSON().toString(),
            };
        }
        return result;
    }

    /**
     * 插叙一个
     * 
     * @param sid
     */
    public static String buildGetSql(final Long sid) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT *");
        builder.append(" FROM ").append(TABLE_NAME);
        builder.append(" WHERE ");
        builder.append(" ( ");
        // Concatenates the value directly; a null sid gives "id = null", which matches no row.
        builder.append(SID + " = " + sid);
        builder.append(" )");
        return builder.toString();
    }

    /**
     * 插叙一个
     * 
     * @param cid
     * @param uid
     */
    public static String buildGetByUidSql(final Long cid, final String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT *");
        builder.append(" FROM ").append(TABLE_NAME);
        builder.append(" WHERE ");
        builder.append(" ( ");
        // sqlEscapeString quotes and escapes uid. A null uid becomes the text 'null' through
        // String.valueOf.
        builder.append(CID + " = " + cid + " AND " + UID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
        builder.append(" )");
        return builder.toString();
    }

    /**
     * 查询多个
     * 
     * @param cid
     * @param minid
     * @param maxid
     */
    public static String buildListSql(final Long cid, final Long minid, final Long maxid, final Integer limit) {
        // Joins conditions with AND only after an earlier one. For example, cid 5 and maxid 20
        // give "cid = 5 AND id < 20". With everything null, no WHERE clause is added.
        String where = "";
        if (cid != null) {
            where += CID + " = " + cid;
        }
        if (minid != null) {
            where += (TextUtils.isEmpty(where) ? "" : " AND ") + SID + " > " + minid;
        }
        if (maxid != null) {
            where += (TextUtils.isEmpty(where) ? "" : " AND ") + SID + " < " + maxid;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" SELECT *");
        builder.append(" FROM ").append(TABLE_NAME);
        if (!TextUtils.isEmpty(where)) {
            builder.append(" WHERE");
            builder.append(" ( ");
            builder.append(where);
            builder.append(" ) ");
        }

        builder.append(" ORDER BY ");
        builder.append(SID + " ASC ");
        // A null or negative limit leaves the result unbounded, and 0 returns no rows.
        if (limit != null && limit >= 0) {
            builder.append(" LIMIT " + limit);
        }
        return builder.toString();
    }

    /**
     * count 总数
     * 
     * @param cid
     */
    public static String buildCountSql(final Long cid) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*)");
        builder.append(" FROM ").append(TABLE_NAME);
        builder.append(" WHERE ");
        builder.append(" ( ");
        // Counts the rows of one conversation only; the cid is concatenated unquoted.
        builder.append(CID + " = " + cid);
        builder.append(" )");
        return builder.toString();
    }

}

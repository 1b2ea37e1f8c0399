/*
 * Holds the column names of the conversation cache table and builds the SQL text that
 * ConversationDao runs. The upsert statement and buildUpsertValue must list the same seven columns
 * in the same order, because values are bound by position. Ids, the type filter and paging numbers
 * are written into the SQL text directly, and the uid is placed inside a quoted literal. Only the
 * upsert uses bound parameters.
 */
package com.youku.pgc.cache.db;

import com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EType;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Conversation;

public class ConversationSchema {
    /**
     * Only the table name is public; ConversationDao uses the package-private column names for
     * updates and cursor reads.
     */
    public static final String TABLE_NAME    = "t_conversation";
    /**
     * As INTEGER PRIMARY KEY, cid decides which row REPLACE INTO replaces.
     */
    static final String CID         = "cid";
    static final String TUID        = "tuid";
	static final String MTIME       = "mtime";
    static final String TYPE        = "type";
    static final String MSG_ID      = "msg_id";
    static final String JSON_MSG    = "json_msg";
	static final String JSON_OBJ    = "json_obj";

	// Indexes
	static final String IDX_CONV_TUID  = "idx_conv_tuid";
	static final String IDX_CONV_MTIME = "idx_conv_mtime";

    /**
     * Joins the create statement and both index statements with a newline, so the result holds
     * three statements.
     */
    public static String buildInitSql() {
        return buildCreateSql() + "\n" + buildIndexSql();
    }

    public static String buildCreateSql() {
        return new StringBuilder()
            .append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
            .append(" (")
            	.append(CID).append(" INTEGER PRIMARY KEY")
                .append(", ").append(TUID).append(" VARCHAR")
                .append(", ").append(MTIME).append(" INTEGER")
                .append(", ").append(TYPE).append(" INTEGER") //EType
                .append(", ").append(MSG_ID).append(" INTEGER")
                .append(", ").append(JSON_MSG).append(" VARCHAR")
                .append(", ").append(JSON_OBJ).append(" VARCHAR")
            .append(" );")
            .toString();
    }

    /**
     * The tuid index serves lookups by uid, and the mtime index serves the default
     * mtime-descending list order.
     */
    public static String buildIndexSql() {
    	// t_conversation.tuid
    	// t_conversation.mtime

    	return new StringBuilder()
    		.append(" CREATE INDEX IF NOT EXISTS ").append(IDX_CONV_TUID)
    		.append(" ON ").append(TABLE_NAME)
    		.append("(").append(TUID).append(")").append(";\n")

    		.append(" CREATE INDEX IF NOT EXISTS ").append(IDX_CONV_MTIME)
    		.append(" ON ").append(TABLE_NAME)
    		.append("(").append(MTIME).append(")").append(";")

    		.toString();
    }

    /**
     * Every column is supplied because REPLACE removes the whole row with the same cid before
     * inserting.
     */
    public static String buildUpsertSql() {
    	StringBuilder builder = new StringBuilder();
    	builder. append("REPLACE INTO ").append(TABLE_NAME)
                .append(" (")
                    .append(" ").append(CID).append(" ")
                    .append(", ").append(TUID).append(" ")
                    .append(", ").append(MTIME).append(" ")
                    .append(", ").append(TYPE).append(" ")
                    .append(", ").append(MSG_ID).append(" ")
                    .append(", ").append(JSON_MSG).append(" ")
                    .append(", ").append(JSON_OBJ).append(" ")
                .append(") VALUES ( ")
                    .append("?")
                    .append(", ?")
                    .append(", ?")
                    .append(", ?")
                    .append(", ?")
                    .append(", ?")
                    .append(", ?")
                .append(" ) ");

        return builder.toString();
    }

    /**
     * Returns null instead of values when conv is null or its id is below 1. type is stored as its
     * ordinal, so reordering EType constants changes the meaning of rows already stored. A null
     * type or message is bound as SQL NULL.
     */
    public static String[] buildUpsertValue(Conversation conv) {
        String[] result = null;
        if (conv != null && conv.id >= 1) {
        	result = new String[] {
                conv.id.toString(),
                conv.tuid,
                String.valueOf(conv.all_active_time),
                conv.type == null ? null : String.valueOf(conv.type.ordinal()),
                String.valueOf(conv.message_id),
                conv.message != null ? conv.message.toJSON().toString() : null ,
                conv.toJSON().toString()
            };
		}

        return result;
    }

    /**
     * The cid is appended as text without binding, and a null cid throws here; the callers check
     * it first.
     */
    public static String buildGetSql(Long cid) {
        return new StringBuilder()
            .append("SELECT * FROM ").append(TABLE_NAME)
            .append(" WHERE ")
            .append(" ( ").append(CID).append(" = ").append(cid.toString()).append(" )")
            .toString();
    }

	public static String buildGetByUidSql(String uid) {
		// Embedded double quotes are doubled so the value cannot close the quoted literal
		return new StringBuilder()
			.append("SELECT * FROM ").append(TABLE_NAME)
			.append(" WHERE ")
			.append(" ( ").append(TUID).append(" = \"")
			.append(uid == null ? null : uid.replace("\"", "\"\""))
			.append("\" )")
			.toString();
	}

    public static String buildListSql(Integer type, Integer offset, Integer limit) {
        return buildListSql(type, offset, limit, false);
    }

    /**
     * type only chooses between two filters: equal to the LETTER ordinal gives type = LETTER, any
     * other value gives type <> LETTER, and null gives none. OFFSET is added only after a LIMIT,
     * and a null or negative limit drops both. For example, offset 40 and limit 20 end in ORDER BY
     * mtime DESC LIMIT 20 OFFSET 40.
     */
    public static String buildListSql(Integer type, Integer offset, Integer limit, boolean orderByCidAsc) {
        int letterType = EType.LETTER.ordinal();
        StringBuilder builder = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);

        if (type != null) {
            builder.append(" WHERE ")
                .append(" ( ").append(TYPE)
                    .append(type.equals(letterType) ? " = " : " <> ").append(letterType)
                    .append(" ) ");
        }

        if (orderByCidAsc) {
            builder.append(" ORDER BY ").append(CID).append(" ASC ");
        } else {
            builder.append(" ORDER BY ").append(MTIME).append(" DESC ");
        }

        if (limit != null && limit >= 0) {
            builder.append(" LIMIT ").append(limit);
            if (offset != null && offset >= 0) {
                builder.append(" OFFSET ").append(offset);
            }
        }

        return builder.toString();
    }

}

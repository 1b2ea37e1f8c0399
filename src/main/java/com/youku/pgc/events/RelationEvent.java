/*
 * Describes a change in this user's relation with another user identified by uid, with an action
 * and optional args. toEnum maps integer codes onto EAction by ordinal and falls back to SIZE when
 * a code is out of range.
 */
package com.youku.pgc.events;

import android.text.TextUtils;

public class RelationEvent {

	/**
	 * The uid must be non-empty, not just non-null, which is stricter than the cid check in
	 * ConversationEvent.
	 */
	public static boolean isValid(RelationEvent event) {
		return event != null && event.action != null && !TextUtils.isEmpty(event.uid);
	}

	public enum EAction {
		UPDATE,
		ADD,
		DELETE,
		SIZE;

		public boolean equals(EAction other) {
			return other != null && other.ordinal() == this.ordinal();
		}

		/**
		 * For example, 2 gives DELETE, while 3 and 7 both give SIZE.
		 */
		public static EAction toEnum(int action) {
			if (action >= 0 && action <= SIZE.ordinal()) {
				return EAction.values()[action];
			} else {
				return SIZE;
			}
		}
	}

	public String uid;
	public EAction action;
	public Object args;

	public RelationEvent(String uid) {
		this.uid = uid;
	}

	public RelationEvent(String uid, EAction action) {
		this.uid = uid;
		this.action = action;
	}
}

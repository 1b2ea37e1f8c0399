/*
 * Describes a change to the conversation identified by cid, with an action, an optional subtype
 * and free-form args. toEnum turns integer codes into enums by ordinal, so the declaration order
 * of each enum defines its codes.
 */
package com.youku.pgc.events;

public class ConversationEvent {

	/**
	 * Needs a non-null event with both action and cid set; type and args may still be null.
	 */
	public static boolean isValid(ConversationEvent event) {
		return event != null && event.action != null && event.cid != null;
	}

	public enum EAction {
		UPDATE,
		ADD,
		DELETE,
		KICKOUT,
		INTERNAL,
		DESTROY,//对话解散
		AUTODEL, //自动删除对话
		SUBJECT, //订阅不存在
		SIZE;

		/**
		 * Overloads rather than overrides Object.equals. It matches identity comparison for enum
		 * values and returns false for null.
		 */
		public boolean equals(EAction other) {
			return other != null && other.ordinal() == this.ordinal();
		}

		/**
		 * Maps by ordinal, so 1 gives ADD. Any value outside 0 to SIZE's ordinal, such as -1 or
		 * 99, falls back to SIZE.
		 */
		public static EAction toEnum(int action) {
			if (action >= 0 && action <= SIZE.ordinal()) {
				return EAction.values()[action];
			} else {
				return SIZE;
			}
		}
	}

	public enum ESubType {
		CHG_TITLE,
		CHG_NICK,
		CHG_AVATAR,
		DEL_MSG,
		CLR_MSG,
		SIZE;

		public boolean equals(ESubType other) {
			return other != null && other.ordinal() == this.ordinal();
		}

		public static ESubType toEnum(int subType) {
			if (subType >= 0 && subType <= SIZE.ordinal()) {
				return ESubType.values()[subType];
			} else {
				return SIZE;
			}
		}
	}

	public Long cid;
	public EAction action;
	public ESubType type;
	public Object args;

	/**
	 * True only for an UPDATE carrying the avatar-change subtype. Calling equals on the constants
	 * keeps this null-safe when action or type is unset.
	 */
	public boolean innerChange() {
		return EAction.UPDATE.equals(action) && ESubType.CHG_AVATAR.equals(type);
	}

	public ConversationEvent(Long cid) {
		this.cid = cid;
	}

	public ConversationEvent(Long cid, EAction action) {
		this.cid = cid;
		this.action = action;
	}
}

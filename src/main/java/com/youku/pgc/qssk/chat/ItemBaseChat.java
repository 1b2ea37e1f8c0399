/*
 * Base for chat rows that need a content view per message type. getSubView builds a view the first
 * time a type is asked for and returns that same instance afterwards, so each row keeps at most
 * one view per type. TEXT, IMAGE, VIDEO, AUDIO and SHARE get their own view classes, and any other
 * type gets ViewMsgUnsupport.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;

import com.youku.framework.base.BaseView;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;

import java.util.Hashtable;
import java.util.Map;

public abstract class ItemBaseChat extends BaseView {

	private Map<ConversationDefine.EMessageType, BaseView> mViewGroup = new Hashtable<ConversationDefine.EMessageType, BaseView>();

	public ItemBaseChat(Context context) {
		super(context);
	}

	/**
	 * type must not be null, since Hashtable.containsKey throws on a null key.
	 */
	protected final BaseView getSubView(ConversationDefine.EMessageType type) {
		BaseView target = null;
		if (mViewGroup.containsKey(type)) {
			target = mViewGroup.get(type);
		} else {
			switch (type) {
			case TEXT:
				target = new ViewMsgText(mmContext);
				break;
			case IMAGE:
				target = new ViewMsgImage(mmContext);
				break;
			case VIDEO:
				target = new ViewMsgVideo(mmContext);
				break;
			case AUDIO:
				target = new ViewMsgAudio(mmContext);
				break;
			case SHARE:
				target = new ViewMsgShare(mmContext);
				break;
			default:
				target = new ViewMsgUnsupport(mmContext);
				break;
			}
			if (target != null) {
				mViewGroup.put(type, target);
			}
		}

		return target;
	}

}

/*
 * Base view for one chat message, offering a long-press menu to delete the message, plus a copy
 * option for text messages. Subclasses inflate their layout and set mMessage in updateData.
 * Deleting removes the message from ConvMsgMgr and posts an internal DEL_MSG event for its
 * conversation.
 */
package com.youku.pgc.qssk.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.events.ConversationEvent;

import de.greenrobot.event.EventBus;

public abstract class ViewMsgBase extends BaseView{

	/**
	 * Set by subclasses in updateData; until it is set, a long press shows nothing.
	 */
	protected ConversationResps.Message mMessage;

	
	public ViewMsgBase(Context context) {
		super(context);
		// Every constructor installs the long-press listener, so every subclass view gets the
		// menu.
		initListener();
	}

	public ViewMsgBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public ViewMsgBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}
	
	private void initListener()
	{
		this.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showMyDialog();
				return true;
			}
		});
	}
	
	protected void showMyDialog() {
		if(mMessage != null){
			final AlertDialog dlg = new AlertDialog.Builder(
	                mmContext).create();
	        dlg.setCanceledOnTouchOutside(true);
	        // The content view is set after show(), because the alert installs its own layout when
	        // first shown and would otherwise replace it.
	        dlg.show();
	        Window window = dlg.getWindow();
	        window.setContentView(R.layout.dlg_alert_opt5);

	        TextView tvDel = (TextView) window.findViewById(R.id.tv_content1);
	        tvDel.setText("删除");
	        tvDel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                delItem();
	                dlg.dismiss();
	            }
	        });
	        
	        // Copy is offered only for text messages and puts the raw content field on the
	        // clipboard as plain text.
	        if(ConversationDefine.EMessageType.TEXT.equals(mMessage.type))
	        {
	        	window.findViewById(R.id.ll_content2).setVisibility(View.VISIBLE);
	        	TextView tvMenu2 = (TextView) window.findViewById(R.id.tv_content2);
	        	tvMenu2.setText("复制");
	        	tvMenu2.setOnClickListener(new View.OnClickListener() {
					
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) {
						ClipboardManager cm = (ClipboardManager) mmContext.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText(null, mMessage.content));
						dlg.dismiss();
					}
				});
	        }
     		}

   	
	}

	/**
	 * Removes the message from the local message cache. If its conversation is cached, it updates
	 * the last-active time when the message id is at or after my_msgid. It then posts an INTERNAL
	 * event of subtype DEL_MSG carrying the message. No event is sent when the conversation isn't
	 * cached.
	 */
	protected void delItem() {

		if (mMessage != null) {
					ConvMsgMgr.delete(mMessage.id);
					ConversationResps.Conversation conv = ConversationMgr.get(mMessage.cid);
					if (conv != null) {
						if (mMessage.id != null && mMessage.id >= conv.my_msgid) {
							ConversationMgr.updateLastActive(conv.id);
						}
						ConversationEvent event = new ConversationEvent(conv.id);
						event.action = ConversationEvent.EAction.INTERNAL;
						event.type = ConversationEvent.ESubType.DEL_MSG;
						event.args = mMessage;
						EventBus.getDefault().post(event);
					}
			}

	}

	
}

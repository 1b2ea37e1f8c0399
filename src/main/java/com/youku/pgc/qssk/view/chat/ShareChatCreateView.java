/*
 * Header view for the share-chat list that only inflates the share_chat_head_create layout into
 * itself. It binds no child views and adds no behavior of its own to BaseView.
 */
package com.youku.pgc.qssk.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class ShareChatCreateView extends BaseView {
    
    public ShareChatCreateView(Context context) {
        super(context);
    }

    public ShareChatCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareChatCreateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(Context context) {
        LayoutInflater.from(context).inflate(R.layout.share_chat_head_create, this);

    }

}

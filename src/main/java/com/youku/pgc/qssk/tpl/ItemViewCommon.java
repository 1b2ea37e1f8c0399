/*
 * Base for feed item views that show a community message with its author. It looks up the shared
 * avatar, nickname, share-block and verified-badge views, and sends taps on the share block and
 * the nickname to the matching screens. Subclasses fill data, shareMsg and userBaseInfo while
 * binding, and onClick reads those fields, so a tap only acts on whatever the last binding stored.
 * Any lookup may return null when a layout lacks that view, so listeners are attached only to
 * views that exist.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.utils.ContentTextUtils;

abstract public class ItemViewCommon extends ItemBaseView implements View.OnClickListener{
    ViewUserAvatar mImgVwUserAvatar;
    TextView mTtVwNickName;
    ViewGroup mShare;
    ImageView mImgUserVerified;

    CommunityDefine.UserBaseInfo userBaseInfo;
    CommunityResps.Message shareMsg;

    /**
     * The message currently bound. onClick dereferences it without a null check, so the share
     * block must not be tapped before a subclass has bound data.
     */
    CommunityResps.Message data;

    public ItemViewCommon(Context context) {
        super(context);
    }

    public ItemViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void findView() {
        mImgVwUserAvatar = (ViewUserAvatar)findViewById(R.id.vwGrpVwUserAvatar);
        mTtVwNickName = (TextView)findViewById(R.id.ttVwNickName);
        mShare = (ViewGroup)findViewById(R.id.incShare);
        mImgUserVerified = (ImageView)findViewById(R.id.imgUserVerified);
        if(mShare != null){
            mShare.setOnClickListener(this);
        }
    	if(mTtVwNickName != null){
    		mTtVwNickName.setOnClickListener(this);
    	}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.incShare: {
                // A subject opens the subject home, keyed by the source message id, and only when
                // a source subject is attached. Any other message opens the detail of shareMsg.
                if(data.isSubject()){
                    if(data.src_subject != null){
                        // The context is cast to Activity here, so the view must be hosted by an
                        // Activity.
                        SubjectHomeActivity.startMe((Activity) mmContext, Long.valueOf(data.src_msgid),true);
                    }
                }else{
                    ContentTextUtils.jumpDetail((Activity) mmContext, shareMsg);
                }
            }
            break;
            case R.id.ttVwNickName: {
            	if(userBaseInfo != null && userBaseInfo.isValid()){
            		UserHomeActivity.startMe((Activity)mmContext, userBaseInfo);
            	}
            }
            default:
            	break;
        }

    }

}

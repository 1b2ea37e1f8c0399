/*
 * Bottom-anchored share menu for a chat room, built and dismissed like the content share menu.
 * Either show overload fills the conversation field, one by taking a Conversation and the other by
 * building one from a subject and a room id, and both make sure it has a subject before the window
 * opens. onClick dismisses, then reads that conversation to open the in-site share screen, copy a
 * room link with a join text, or start the WeChat share activity. No share is reported through
 * CloudApi here.
 */
package com.youku.pgc.qssk.window;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.relaxtv.wxapi.WXEntryActivity;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.activity.ShareActivity;
import com.youku.pgc.qssk.ui.span.PgcCommonSpan;

public class ShareSubjectPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mMenuView;

    private final Button mBtnCancel;
    private final ViewGroup mLayoutInner;
    private final ViewGroup mLayoutWechat;
    private final View mLayoutShareLink;
    private final ViewGroup mLayoutVisible;

    private String mMsgId;
    private String mImgUrl;
    private String mDesc;
    private BaseMuDto mBaseMuDto;
    private Context mContext;

    /**
     * Shared by both show overloads and onClick; every onClick branch dereferences its id or
     * subject, so show must set it first.
     */
    ConversationResps.Conversation conversation;

    public ShareSubjectPopupWindow(final Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_subject_popup_window, null);

        mLayoutShareLink = mMenuView.findViewById(R.id.layoutShareLink);
        mBtnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);

        mLayoutInner = (ViewGroup) mMenuView.findViewById(R.id.layoutInner);
        mLayoutWechat = (ViewGroup) mMenuView.findViewById(R.id.layoutWechat);
        mLayoutVisible = (ViewGroup) mMenuView.findViewById(R.id.layoutVisible);

        //取消按钮
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置按钮监听
        mLayoutInner.setOnClickListener(this);
        mLayoutWechat.setOnClickListener(this);
        mLayoutShareLink.setOnClickListener(this);
        mMenuView.findViewById(R.id.layoutFriendCircle).setOnClickListener(this);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Same outside-tap rule as the content menu: only a release above mLayoutVisible's top
            // dismisses, and returning true keeps the event stream coming here.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mLayoutVisible.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * The conversation is stored before the subject check, so one without a subject still replaces
     * the previous value even though only a toast is shown and the window stays closed.
     */
    public void show(View parent, final ConversationResps.Conversation conversation) {
        if (conversation == null || parent == null) {
            return;
        }

        this.conversation = conversation;
        if (conversation.subject == null) {
            ToastUtils.show(parent.getContext(), "聊天室数据异常");
            return;
        }
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A null subject, parent or cid returns silently. Otherwise it builds a subject-type
     * conversation titled from the subject, e.g. cid 42 and a subject titled "Movies" give id 42
     * and title "Movies".
     */
    public void show(View parent, ConversationDefine.SubjectContent subject, Long cid) {
        if (subject == null || parent == null || cid == null) {
            return;
        }
        conversation = new ConversationResps.Conversation();
        conversation.id = cid;
        conversation.title = subject.title;
        conversation.type = ConversationDefine.EType.SUBJECT;
        conversation.subject = subject;
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The annotation covers android.content.ClipboardManager, which the platform offers from
     * Honeycomb on. Dismissal runs first so the menu closes before any screen opens.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        //隐藏弹出窗口
        dismiss();
        switch (v.getId()) {
            case R.id.layoutInner://站内信分享
                // The room id becomes a string by concatenation, e.g. 42 becomes "42", and is sent
                // with the SUBJECT content kind.
                ShareActivity.openActivity(mContext, conversation.id + "", conversation.subject.thumb_url, conversation.getTitle(), ShareActivity.EShareContent.SUBJECT);
                break;
            case R.id.layoutShareLink://分享链接
                // The copied text is the room link's toString followed by a join-room phrase with
                // the raw title field in brackets, whereas the other branches use getTitle().
                PgcCommonSpan.SubjectSpanData subjectSpanData = new PgcCommonSpan.SubjectSpanData();
                subjectSpanData.cid = conversation.id;

                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(subjectSpanData.toString() + "加入聊天室[" + conversation.title + "]");
                ToastUtils.show(mContext.getResources().getString(R.string.share_copy_addr_ok));
                break;

            case R.id.layoutFriendCircle://朋友圈
            // Both WeChat targets run this branch. The clicked id picks toFriend.
            case R.id.layoutWechat://微信

                // The room is shared by the link that "share link" copies; nothing sets
                // mBaseMuDto or mImgUrl here, so the room's own fields fill the rest.
                PgcCommonSpan.SubjectSpanData roomLink = new PgcCommonSpan.SubjectSpanData();
                roomLink.cid = conversation.id;
                WXEntryActivity.WxShareObject shareObj = new WXEntryActivity.WxShareObject();
                // trim strips surrounding whitespace from the link text before it becomes the URL;
                // the link share copies it untrimmed.
                shareObj.url = roomLink.toString().trim();
                shareObj.imgUrl = conversation.subject.thumb_url;
                shareObj.title = conversation.getTitle();
                shareObj.brief = conversation.subject.desc;
                shareObj.toFriend = (v.getId() == R.id.layoutFriendCircle ? true : false);

                Intent intent = new Intent(WXEntryActivity.ACTION_WX_SHARE);
                intent.setClass(mContext, WXEntryActivity.class);
                intent.putExtra(WXEntryActivity.EXTRA_IN_SHARE_OBJ, shareObj.toJson().toString());
                mContext.startActivity(intent);

                break;
        }
    }

}

/*
 * Bottom-anchored share menu for one content item, drawn over a translucent backdrop. The public
 * show keeps a BaseMuDto and passes its share id, thumbnail and title to the private show, which
 * checks them, stores them in fields and opens the window. A tap on a share item first dismisses
 * the window, then uses the stored fields and the DTO to open the in-site message or chat share
 * screen, copy the share URL, or start the WeChat share activity. onClick relies on show having
 * set the DTO first.
 */
package com.youku.pgc.qssk.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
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
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.activity.ShareActivity;
import com.youku.pgc.qssk.activity.ShareChatActivity;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Root of the inflated layout; it is both the window's content view and the view whose touch
     * listener handles outside taps.
     */
    private View mMenuView;

    private final Button mBtnCancel;
    private final ViewGroup mLayoutInner;
    private final ViewGroup mLayoutInnerChat;
    private final ViewGroup mLayoutWechat;
    private final View mLayoutShareLink;
    /**
     * Panel whose top edge splits the content view into the dismiss-on-tap area above it and the
     * menu below.
     */
    private final ViewGroup mLayoutVisible;

    private String mMsgId;
    private String mImgUrl;
    private String mDesc;
    /**
     * Set only by the public show; the chat, link and WeChat branches read from it directly
     * instead of the string fields.
     */
    private BaseMuDto mBaseMuDto;
    private Context mContext;

    public SharePopupWindow(final Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_popup_window, null);

        mLayoutShareLink = mMenuView.findViewById(R.id.layoutShareLink);
        mBtnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);

        mLayoutInner = (ViewGroup) mMenuView.findViewById(R.id.layoutInner);
        mLayoutInnerChat = (ViewGroup) mMenuView.findViewById(R.id.layoutInnerChat);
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
        mLayoutInnerChat.setOnClickListener(this);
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

            // Only a release (ACTION_UP) above the top of mLayoutVisible closes the window; e.g.
            // with that top at 600, lifting at y 400 dismisses while lifting at y 700 does not.
            // Returning true, including for ACTION_DOWN, is what lets the later ACTION_UP reach
            // this listener.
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
     * A null DTO or parent returns without showing or dismissing; the title is fetched with false,
     * the same flag the chat branch passes.
     */
    public void show(View parent, BaseMuDto baseMuDto) {
        if (baseMuDto == null || parent == null) {
            return;
        }
        mBaseMuDto = baseMuDto;
        show(parent, mBaseMuDto.getShareMsgId(), mBaseMuDto.getShareThumb(), mBaseMuDto.getShareTitle(false));
    }

    /**
     * A null share id dismisses instead of showing, so a window already on screen closes. An empty
     * or null description becomes a fixed default text; only mDesc, used by the in-site message
     * share, gets that default, since the chat branch reads the title from the DTO again.
     */
    private void show(View parent, String shareId, String imgUrl, String desc) {
        if (shareId == null || parent == null) {
            dismiss();
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            desc = "分享精彩内容";
        }

        this.mMsgId = shareId;
        this.mImgUrl = imgUrl;
        this.mDesc = desc;
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dismissal comes before the switch so the menu is gone before any share screen opens.
     */
    @Override
    public void onClick(View v) {
        //隐藏弹出窗口
        dismiss();
        switch (v.getId()) {
            case R.id.layoutInner://站内信分享
                ShareActivity.openActivity(mContext, mMsgId, mImgUrl, mDesc, ShareActivity.EShareContent.MESSAGE);
                break;
            case R.id.layoutInnerChat://聊天室分享
                // The chat share is packed as JSON from the stored id and thumbnail plus the DTO's
                // title and brief.
                ConversationResps.ShareItem shareItem = new ConversationResps.ShareItem();
                shareItem.type = ConversationDefine.EShareType.MESSAGE;
                shareItem.content = mMsgId;
                shareItem.cover = mImgUrl;
                shareItem.title = mBaseMuDto.getShareTitle(false);
                shareItem.desc = mBaseMuDto.getShareBrief();
                ShareChatActivity.openActivity(mContext, shareItem.toJSON());
                break;
            case R.id.layoutShareLink://分享链接
                // Copies the DTO's h5_share_url, confirms with a toast and reports the share
                // through CloudApi.sendMsgShare as COPYLINK.
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(mBaseMuDto.h5_share_url);
                ToastUtils.show(mContext.getResources().getString(R.string.share_copy_addr_ok));
                CloudApi.sendMsgShare(mBaseMuDto.getShareMsgId(), CommunityDefine.ETranType.COPYLINK);
                break;

            case R.id.layoutFriendCircle://朋友圈
            case R.id.layoutWechat://微信

                // Both WeChat targets run this branch, and the clicked id decides three things:
                // the flag given to getShareTitle (false for friend circle, true otherwise),
                // toFriend (true only for friend circle) and the ETranType reported at the end.
                WXEntryActivity.WxShareObject shareObj = new WXEntryActivity.WxShareObject();
                shareObj.url = mBaseMuDto.h5_share_url;
                shareObj.imgUrl = mImgUrl;
                shareObj.title = mBaseMuDto.getShareTitle(v.getId() == R.id.layoutFriendCircle ? false : true);
                shareObj.brief = mBaseMuDto.getShareBrief();
                shareObj.toFriend = (v.getId() == R.id.layoutFriendCircle ? true : false);

                // The share object reaches WXEntryActivity as a JSON string extra on an explicit
                // intent carrying ACTION_WX_SHARE.
                Intent intent = new Intent(WXEntryActivity.ACTION_WX_SHARE);
                intent.setClass(mContext, WXEntryActivity.class);
                intent.putExtra(WXEntryActivity.EXTRA_IN_SHARE_OBJ, shareObj.toJson().toString());
                mContext.startActivity(intent);

                if (v.getId() == R.id.layoutFriendCircle) {
                    CloudApi.sendMsgShare(mBaseMuDto.getShareMsgId(), CommunityDefine.ETranType.FRIENDCIRCLE);
                } else {
                    CloudApi.sendMsgShare(mBaseMuDto.getShareMsgId(), CommunityDefine.ETranType.WECHAT);
                }

                break;
        }
    }

}

/*
 * Drives a subject chat-room card. updateUIData fills title, description, counts, level, flag
 * icons and background from a SUBJECT conversation and chooses the enter button's label. A tap on
 * the enter button opens the chat when the user is already inside, or starts a join request
 * otherwise. Taps on the background or content open the subject's home page. doJoinSubject shows a
 * progress dialog and sends ConversationReqs.JoinSubject. On success it swaps the bound data for
 * the server's conversation, records it in ConversationMgr and opens the chat, and the dialog is
 * closed when the request finishes.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.ToastUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.view.ItemIconArrayView;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.apache.commons.lang3.StringUtils;

public class ItemViewSubjectConv extends ItemBaseView implements View.OnClickListener
{
    /**
     * The conversation now shown. onClick and the join callbacks read it, and a successful join
     * replaces it with the server's reply.
     */
    ConversationResps.Conversation data;
    TextView mTtVwChatTitle, mTtVwMemberCount, ttVwTodayMsg, ttVwDesc, ttVwTotalMsg;
    Button mEnterButton;
    ImageView imgBg;
    ViewGroup mContent;
    /**
     * Created lazily in doJoinSubject and set back to null by closeWaitDialog after a dismiss, so
     * a join after a closed dialog builds a new one.
     */
    ProgressDialog progressDialog;
    private TextView mTxtVwLevel;
    private ItemIconArrayView mIconArray;
    private View mLayoutTodayMessage;

    @Override
    public void inflater(Context context)
    {
        super.inflater(context);
    }

    public ItemViewSubjectConv(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSubjectConv(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ItemViewSubjectConv(Context context)
    {
        super(context);

    }

    @Override
    protected void findView()
    {
        imgBg = (ImageView) findViewById(R.id.imgBg);
        mContent = (ViewGroup) findViewById(R.id.ttVwContent);

        mTtVwChatTitle = (TextView) findViewById(R.id.ttVwChatTitle);
        mTtVwMemberCount = (TextView) findViewById(R.id.ttVwMemberCount);
        ttVwTodayMsg = (TextView) findViewById(R.id.ttVwTodayMsg);
        ttVwTotalMsg = (TextView) findViewById(R.id.ttVwTotalMsg);
        ttVwDesc = (TextView) findViewById(R.id.ttVwDesc);
        mEnterButton = (Button) findViewById(R.id.enterButton);
        mTxtVwLevel = (TextView) findViewById(R.id.txtVwLevel);
        mLayoutTodayMessage = findViewById(R.id.layoutTodayMessage);
        mIconArray = (ItemIconArrayView) findViewById(R.id.iconArray);

        // imgBg, mContent and mEnterButton are dereferenced without checks, so the layout must
        // provide all three.
        imgBg.setOnClickListener(this);
        mContent.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
    }

    @Override
    protected void updateUIData(Object obj)
    {
        if (obj instanceof ConversationResps.Conversation)
        {
            data = (ConversationResps.Conversation) obj;
            // A conversation that is not of type SUBJECT, or has no subject object, leaves the
            // card as it was.
            if (data.type.equals(ConversationDefine.EType.SUBJECT) && (data.subject != null))
            {
                // A non-empty button_text from the server always wins. Otherwise the label follows
                // membership: outside and full, e.g. member_limit 50 with member_count 50, gets
                // one label. Outside with room, e.g. 49 of 50, gets the enter label, and inside
                // gets the continue label.
                if (StringUtils.isEmpty(data.subject.button_text))
                {
                    if (!data.subject.inside)
                    {
                        if (data.subject.member_limit == data.member_count)
                        {
                            mEnterButton.setText("挤一挤");
                        }
                        else
                        {
                            mEnterButton.setText("进入聊天");
                        }
                    }
                    else
                    {
                        if (data.subject.inside)
                        {
                            mEnterButton.setText("继续聊天");
                        }
                    }
                }
                else
                {
                    mEnterButton.setText(data.subject.button_text);
                }

                setTextVwTextNOGone(mTtVwChatTitle, data.getTrimTitle());
                setTextVwTextNOGone(ttVwDesc, data.subject.desc);
                setTextVwTextNOGone(mTtVwMemberCount, PlayerUtils.convertCount(data.member_count, getContext()));

                // A zero or negative today_count hides the whole today-message layout instead of
                // showing 0.
                if (data.today_count > 0)
                {
                    ttVwTodayMsg.setText(PlayerUtils.convertCount(data.today_count, getContext()));
                    mLayoutTodayMessage.setVisibility(View.VISIBLE);
                }
                else
                {
                    mLayoutTodayMessage.setVisibility(View.GONE);
                }

                if (data.isSubject() && (data.subject != null))
                {
                    // dis_level 3 is shown as "LV3".
                    setTextVwTextNOGone(mTxtVwLevel, String.format("LV%d", data.subject.dis_level));
                    // Null or empty flags hide the icon array, so icons set by earlier data are
                    // not left visible.
                    if (data.subject.flags != null && data.subject.flags.length() > 0)
                    {
                        mIconArray.updateData(data.subject.flags);
                        mIconArray.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mIconArray.setVisibility(View.GONE);
                    }

                }
                setTextVwTextNOGone(ttVwTotalMsg, PlayerUtils.convertCount(data.message_count, getContext()));
                ImageDisplayHelper.displayImage(data.subject.image_url, imgBg, ImageDisplayHelper.EImageType.TYPE_SUBJECT_HOME_BACKGROUND_150);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.enterButton:
                // Joined users go straight to the chat by conversation id. Others must go through
                // the join request first.
                if (data.subject.inside)
                {
                    ChatActivity.startMe(getContext(), data.id);
                }
                else
                {
                    doJoinSubject();
                }
                break;
            default:
                // Every other view registered with this listener, the background image and the
                // content area, opens the subject home page. The cast requires an Activity
                // context.
                SubjectHomeActivity.startMe((Activity) getContext(), data.id, true);
                break;
        }
    }

    /**
     * Returns false rather than throwing when no data or subject has been bound yet.
     */
    protected boolean isJoinAll()
    {
        if (data == null || data.subject == null)
        {
            return false;
        }
        return data.subject.privilege == ConversationDefine.ESubjectJoin.JOIN_ALL;
    }

    private void doJoinSubject()
    {
        ConversationReqs.JoinSubject req = new ConversationReqs.JoinSubject();
        req.conv_id = data.id;

        if (progressDialog == null)
            progressDialog = ViewUtils.getHoloProgressDialog(getContext());
        // Subjects that need approval tell the user to wait for administrator verification.
        // JOIN_ALL ones show a plain waiting message.
        if (isJoinAll())
        {
            showWaitDialog("已发送申请,请等待...", true);
        }
        else
        {
            showWaitDialog("已发送申请,请等待管理员验证", true);
        }

        // OnRespData handles the parsed reply, onFailed reports errors with a toast, and onFinish
        // closes the wait dialog.
        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public ErrorCode OnRespData(JsonResponse response)
            {
                if (response.isSuccess())
                {
                    // The message thread is started with the conversation as it was bound, before
                    // the reply replaces data below.
                    CloudDataApi.ConvMessageThread runnable = new CloudDataApi.ConvMessageThread(1);
                    runnable.start(data);

                    // inside is set on the old object, and the button label is updated here
                    // directly. The reply object bound next does not go through updateUIData.
                    data.subject.inside = true;
                    if (StringUtils.isEmpty(data.subject.button_text))
                    {
                        mEnterButton.setText("继续聊天");
                    }

                    // The response's mResq must be a ConversationResps.Conversation, or this cast
                    // throws ClassCastException.
                    data = (ConversationResps.Conversation) response.mResq;
                    ConversationMgr.add(data);
                    ChatActivity.startMe(ItemViewSubjectConv.this.getContext(), data.id);
                }

                // Hands the response's error code back to BaseListener.
                return response.mErrorCode;
            }

            @Override
            public void onFinish(ErrorCode retCode)
            {
                super.onFinish(retCode);
                closeWaitDialog();
            }

            @Override
            public void onSuccess()
            {
                super.onSuccess();
            }

            @Override
            public void onFailed(ErrorCode retCode)
            {
                super.onFailed(retCode);
                // -142: the chat room no longer exists
                if (-142 == retCode.code)
                {
                    // The missing room is removed from ConversationMgr by id before the user is
                    // told.
                    ConversationMgr.delete(data.id);
                    ToastUtils.show(ItemViewSubjectConv.this.getContext(), "聊天室不存在");
                }
                else
                {
                    ToastUtils.show(ItemViewSubjectConv.this.getContext(), "加入聊天室失败");
                }
            }
        });
    }

    /**
     * Sets the message and cancelability and shows the dialog; taps outside never cancel it. Does
     * nothing when no dialog exists, and any exception from showing is printed and swallowed.
     */
    public void showWaitDialog(String message, boolean cancelable)
    {
        try
        {
            if (null != progressDialog)
            {
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void closeWaitDialog()
    {
        try
        {
            // Dismisses and drops the dialog only when it is showing; a dialog that exists but is
            // hidden is kept.
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

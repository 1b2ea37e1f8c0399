/*
 * Renders one user row from a CommunityDefine.UserInfo: findView looks up the avatar, nickname and
 * signature views, and updateUIData fills them. A tap on the nickname opens that user's home page
 * through UserHomeActivity. The user bound last is kept in userBaseInfo, so a nickname tap does
 * nothing until updateUIData has bound a valid user.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.activity.UserHomeActivity;

public class ItemViewSearch extends ItemBaseView implements View.OnClickListener
{
    CommunityDefine.UserInfo userBaseInfo;
    ViewUserAvatar mImgVwUserAvatar;
    TextView mTtVwNickName, mTtVwSign;

    public ItemViewSearch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSearch(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ItemViewSearch(Context context)
    {
        super(context);

    }

    @Override
    protected void findView()
    {
        mImgVwUserAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
        mTtVwNickName = (TextView) findViewById(R.id.ttVwNick);
        mTtVwSign = (TextView) findViewById(R.id.ttVwSign);
        // The listener is only attached when the layout has a nickname view, so layouts without it
        // still bind without error.
        if (null != mTtVwNickName)
        {
            mTtVwNickName.setOnClickListener(this);
        }
    }

    @Override
    protected void updateUIData(Object data)
    {
        // Data of any other type is ignored, and the row keeps whatever it showed before.
        if (data instanceof CommunityDefine.UserInfo)
        {
            userBaseInfo = (CommunityDefine.UserInfo) data;
            mImgVwUserAvatar.updateData(data);

            setTextVwText(mTtVwNickName, userBaseInfo.getShowNick());
            setTextVwText(mTtVwSign, userBaseInfo.signature);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ttVwNick:
                if ((null != userBaseInfo) && userBaseInfo.isValid())
                {
                    // mmContext is cast to Activity, so this view must be created with an Activity
                    // context or the tap throws ClassCastException.
                    UserHomeActivity.startMe((Activity) mmContext, userBaseInfo);
                }
                break;
        }
    }
}

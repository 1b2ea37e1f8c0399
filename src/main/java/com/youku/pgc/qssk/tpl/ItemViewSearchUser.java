/*
 * Renders a user found by search. updateUIData parses the SearchResult's obj into a new
 * CommunityDefine.UserInfo and feeds it to the avatar, nickname, signature and stats views that
 * findView looked up.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.view.ItemMessageStatView;

public class ItemViewSearchUser extends ItemBaseView implements View.OnClickListener
{
    CommunityDefine.UserInfo userBaseInfo;
    ViewUserAvatar mImgVwUserAvatar;
    TextView mTtVwNickName, mTtVwSign;
    private ItemMessageStatView mLayoutStat;

    public ItemViewSearchUser(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSearchUser(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ItemViewSearchUser(Context context)
    {
        super(context);

    }

    @Override
    protected void findView()
    {
        mImgVwUserAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
        mTtVwNickName = (TextView) findViewById(R.id.ttVwNick);
        mTtVwSign = (TextView) findViewById(R.id.ttVwSign);
        mLayoutStat = (ItemMessageStatView) findViewById(R.id.layoutStat);
        // Only layouts that contain the nickname view get this class as that view's click
        // listener.
        if (null != mTtVwNickName)
        {
            mTtVwNickName.setOnClickListener(this);
        }
    }

    @Override
    protected void updateUIData(Object data)
    {
        if (data instanceof CommunityDefine.SearchResult)
        {
            CommunityDefine.SearchResult result = (CommunityDefine.SearchResult) data;
            // This local has the same name as the field and hides it, so binding leaves the
            // userBaseInfo field as it was.
            CommunityDefine.UserInfo userBaseInfo = new CommunityDefine.UserInfo();
            userBaseInfo.parseJSON(result.obj);
            mImgVwUserAvatar.updateData(userBaseInfo);

            setTextVwText(mTtVwNickName, userBaseInfo.getShowNick());
            setTextVwText(mTtVwSign, userBaseInfo.signature);
            // The same parsed UserInfo instance goes to both the avatar view and the stats layout.
            mLayoutStat.updateData(userBaseInfo);
        }
    }

    @Override
    public void onClick(View arg0)
    {

    }
}

/*
 * Shows an article found by search. updateUIData parses the SearchResult's obj into a fresh
 * CommunityResps.Message. It then pushes the title, share brief and cover into the views found by
 * findView and hands the whole message to the stats layout. The parsed message stays in the
 * message field after binding.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.view.ItemMessageStatView;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewSearchMessage extends ItemBaseView implements View.OnClickListener
{
    public int availableTextWidth = 0;
    CommunityResps.Message message;
    ImageView articleImage;
    TextView articleTitle;
    private TextView articleText;
    private ItemMessageStatView mLayoutStat;

    public ItemViewSearchMessage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSearchMessage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ItemViewSearchMessage(Context context)
    {
        super(context);
    }

    @Override
    protected void findView()
    {
        articleImage = (ImageView) findViewById(R.id.ttVwArticleImage);
        articleTitle = (TextView) findViewById(R.id.ttVwArticleTitle);
        articleText = (TextView) findViewById(R.id.ttVwArticleText);
        mLayoutStat = (ItemMessageStatView) findViewById(R.id.layoutStat);
    }

    @Override
    protected void updateUIData(Object data)
    {
        if (data instanceof CommunityDefine.SearchResult)
        {
            CommunityDefine.SearchResult result = (CommunityDefine.SearchResult) data;
            // A new Message is built on every bind, so no parsed field from an earlier result
            // carries over into this one.
            message = new CommunityResps.Message();
            message.parseJSON(result.obj);

            setTextVwText(articleTitle, message.title);
            setTextVwText(articleText, message.getShareBrief());
            ImageDisplayHelper.displayImage(message.cover, articleImage, ImageDisplayHelper.EImageType.TYPE_DISCOVER);
            articleText.setText(message.getShareBrief());
            // articleText, articleImage and mLayoutStat are used without null checks, so the
            // layout must contain all of them for findView to have found them.
            mLayoutStat.updateData(message);
        }
    }

    @Override
    public void onClick(View arg0)
    {
    }
}

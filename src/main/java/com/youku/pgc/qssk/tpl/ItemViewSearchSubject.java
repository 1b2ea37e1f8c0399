/*
 * Binds a search result that stands for a chat subject. A fresh ConversationResps.Conversation is
 * parsed from the result's obj to supply the title and today's message count. The thumbnail URL
 * comes from the result's tmpl_data under "thumbs", not from the parsed conversation.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewSearchSubject extends ItemBaseView implements View.OnClickListener
{
    TextView subjectTitle, textCount;
    ImageView subjectImage;
    /**
     * Replaced on every bind; holds the conversation parsed for the row now shown, even when
     * parsing later fails.
     */
    ConversationResps.Conversation conversation;

    public ItemViewSearchSubject(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSearchSubject(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public ItemViewSearchSubject(Context context)
    {
        super(context);

    }

    @Override
    protected void findView()
    {
        subjectImage = (ImageView) findViewById(R.id.ttVwSubjectThumbs);
        subjectTitle = (TextView) findViewById(R.id.ttVwSubjectTitle);
        textCount = (TextView) findViewById(R.id.ttVwSubjectCount);
    }

    @Override
    protected void updateUIData(Object data)
    {
        if (data instanceof CommunityDefine.SearchResult)
        {
            CommunityDefine.SearchResult result = (CommunityDefine.SearchResult) data;
            conversation = new ConversationResps.Conversation();
            try
            {
                // Parsing and binding share one try block. If any step throws, the views are
                // cleared.
                conversation.parseJSON(result.obj);
                setTextVwText(subjectTitle, conversation.title);
                // Today's count is placed between a fixed prefix and suffix, so today_count 12
                // yields the prefix, then 12, then the suffix.
                setTextVwText(textCount, "今日聊天" + conversation.today_count + "条");
                ImageDisplayHelper.displayImage(result.tmpl_data.optString("thumbs"), subjectImage, ImageDisplayHelper.EImageType.TYPE_DISCOVER);
            }
            catch (Exception e)
            {
                Log.w("ItemViewSearchSubject", "failed to bind search result", e);
                setTextVwText(subjectTitle, "");
                setTextVwText(textCount, "");
                subjectImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onClick(View arg0)
    {

    }
}

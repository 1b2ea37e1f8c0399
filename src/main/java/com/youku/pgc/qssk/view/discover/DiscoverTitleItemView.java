/*
 * Renders the header row of a discover module: an optional template badge image, a title, a
 * divider line and a "more" arrow. inflater builds the layout and attaches one click listener to
 * both the arrow and the whole row. updateData unwraps either a raw JSONObject or a FeItem and
 * passes the JSON to updateBaseUIByData. That method stores the JSON in mModuleData, so a later
 * click opens MoreListActivity with the same module data.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;

import org.json.JSONObject;

public class DiscoverTitleItemView extends BaseView{
    private Context mContext;
    private View mRootView;

    protected View titleBlowLine;
    protected ImageView mImgMore;
    protected TextView mTvTitle;
    protected ImageView mTitleImg;

    /**
     * Last module JSON passed to updateBaseUIByData and read by the click listener; it stays null
     * until the first update.
     */
    private JSONObject mModuleData;

    public DiscoverTitleItemView(Context context) {
        super(context);
    }

    public DiscoverTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverTitleItemView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        inflater(context);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void inflater(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.discover_title_item, this);
        titleBlowLine = mRootView.findViewById(R.id.titleBelowLine);
        mImgMore = (ImageView) mRootView.findViewById(R.id.imgMore);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tvTitle);
        mTitleImg = (ImageView) mRootView.findViewById(R.id.titleImg);
        // The arrow and the row share this listener, so both open the same list; it reads
        // mModuleData at click time, not at inflate time.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreListActivity.openActivity(getContext(), mModuleData);
            }
        };
        mImgMore.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            updateBaseUIByData(data);
        }else if(obj instanceof CmsResps.FeItem){
            CmsResps.FeItem feItem = (CmsResps.FeItem) obj;
            updateBaseUIByData(feItem.data);
        }
    }

    private void updateBaseUIByData(JSONObject data){
        mModuleData = data;
        // A missing or empty module_tmpl hides the badge, as does any template other than the
        // hot-video and hot-user ones.
        String moduleTmpl = JSONUtils.getString(data, "module_tmpl","");
        if(!StringUtils.isEmpty(moduleTmpl)){
            if(TmplDefine.DiscoverHotVideoView == TmplDefine.getByResId(moduleTmpl)){
                mTitleImg.setVisibility(View.VISIBLE);
                mTitleImg.setBackgroundResource(R.drawable.hot_video_title);
            }else if(TmplDefine.DiscoverHotUserView == TmplDefine.getByResId(moduleTmpl)){
                mTitleImg.setVisibility(View.VISIBLE);
                mTitleImg.setBackgroundResource(R.drawable.hot_user_title);
            }else{
                mTitleImg.setVisibility(View.GONE);
            }
        }else{
            mTitleImg.setVisibility(View.GONE);
        }
        String title = JSONUtils.getString(data, "title", "");
        boolean showMore = JSONUtils.getBoolean(data, "show_more",false);
        boolean showTitle = JSONUtils.getBoolean(data, "show_title",false);
        // show_title and show_more default to false, so a module without these keys shows no
        // divider, no title and no arrow.
        titleBlowLine.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mImgMore.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // Disabling the row when show_more is false stops its click listener from firing, because
        // Android does not deliver clicks to disabled views.
        this.setEnabled(showMore);
        // Example: show_title true with title "Hot" shows "Hot"; show_title false with the same
        // title shows empty text.
        mTvTitle.setText(TextUtils.isEmpty(title) || !showTitle ? "":title);
    }


}

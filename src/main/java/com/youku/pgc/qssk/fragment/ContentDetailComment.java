/*
 * Shows a fragment whose entire view is a video comment list, fed with a post handed over through
 * the fragment arguments. getInstance serializes the post to a JSON string under "mu_data";
 * onCreateView creates the list view first, because parseArguments then posts that string straight
 * into it. The soft keyboard is set to stay hidden each time the view is created.
 */
package com.youku.pgc.qssk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseFragment;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;
import com.youku.pgc.qssk.view.content.VideoCommentListView;

public class ContentDetailComment extends BaseFragment {

    private BaseCommentListView     mRootView;
    private ViewGroup               mListHeaderView;
    private BaseMuDto               mMuDto;
    private ViewGroup				mLayoutUserInfo;
    private TextView				mTxtVwUserName;
    private TextView				mTxtVwPublishTime;
    private TextView				mTxtVwPublishFrom;
    private ImageView				mImgVwAvatar;
	
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list view must exist before parseArguments runs, since the argument data is posted
        // into it.
        mRootView = new VideoCommentListView(getActivity());

        parseArguments();
        initView();
        initListener();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return mRootView;
    }
    
    private void parseArguments() {
        Bundle args = getArguments();
        // When getInstance got a null post, no arguments are set, so the list receives no data.
        if(args!=null && args.containsKey("mu_data")) {
            mRootView.postMuData(args.getString("mu_data"));
        }
    }

    private void initView() {



    }

    private void initListener() {

    }

	public static ContentDetailComment getInstance(BaseMuDto baseMu) {
        ContentDetailComment fragment = new ContentDetailComment();
        if(baseMu!=null) { 
            Bundle bundle = new Bundle();
            // The post travels as its JSON text, so the receiving list view gets a string rather
            // than the object.
            bundle.putString("mu_data", baseMu.toJsonObject().toString());
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}

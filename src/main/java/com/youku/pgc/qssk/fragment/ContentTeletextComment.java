/*
 * Chooses which comment list view to show for a post, based on the post passed in the arguments.
 * getInstance stores the post's JSON text under EXTRA. parseArguments rebuilds a BaseMuDto from
 * that text, picks a list class from its is_transmit flag and its type, and posts the same raw
 * text into the chosen list. Without arguments an EmptyView is returned instead, and whichever
 * view is built becomes the fragment's root.
 */
package com.youku.pgc.qssk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseFragment;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.qssk.ui.EmptyView;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;
import com.youku.pgc.qssk.view.content.Html5CommentListView;
import com.youku.pgc.qssk.view.content.ShareCommentListView;
import com.youku.pgc.qssk.view.content.TeletextCommentListView;

import org.json.JSONObject;

public class ContentTeletextComment extends BaseFragment {

    /**
     * Bundle key written by getInstance and read back by parseArguments.
     */
    static final String EXTRA = "extra";
    View mRootView;
	BaseMuDto mBaseMuDto;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is built from the arguments, so they must be set before the view is
        // created.
        mRootView = parseArguments();

        initView();
        initListener();

        return mRootView;
    }
    
	private View parseArguments() {
		BaseView rootView = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA)) {
        	mBaseMuDto = BaseMuDto.getInstance(JSONUtils.parseJSONObjct(
        			args.getString(EXTRA), new JSONObject()));
        	// Forwarded posts always use ShareCommentListView, whatever their type; the type is
        	// still passed to it.
        	if (mBaseMuDto.is_transmit) {
        		BaseCommentListView listView = new ShareCommentListView(getActivity(), mBaseMuDto.type);
        		rootView = listView;
        		listView.postMuData(args.getString(EXTRA));
        	} else {
	        	// Text and photo posts share TeletextCommentListView, subject posts use the share
	        	// list, and every other type falls back to Html5CommentListView, which takes no
	        	// type.
	        	switch (mBaseMuDto.type) {
				case TYPE_TEXT:
				case TYPE_PHOTO:
					BaseCommentListView listView = new TeletextCommentListView(getActivity(), mBaseMuDto.type);
					rootView = listView;
					// The original argument string is posted, not a re-serialized copy of
					// mBaseMuDto.
					listView.postMuData(args.getString(EXTRA));
					break;
				case TYPE_SUBJECT:
					listView = new ShareCommentListView(getActivity(), mBaseMuDto.type);
					rootView = listView;
					listView.postMuData(args.getString(EXTRA));
					break;
				default:
					listView = new Html5CommentListView(getActivity());
					rootView = listView;
					listView.postMuData(args.getString(EXTRA));
					break;
				}
        	}
        } else {
        	// Reached when getInstance was given a null post and so set no arguments.
        	rootView = new EmptyView(getActivity());
        }

		return rootView;
	}

    private void initView() {



    }

    private void initListener() {

    }

	public static ContentTeletextComment getInstance(BaseMuDto baseMu) {
		ContentTeletextComment fragment = new ContentTeletextComment();
        if(baseMu!=null) { 
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA, baseMu.toJsonObject().toString());
            fragment.setArguments(bundle);
        }
        
        return fragment;
    }
}

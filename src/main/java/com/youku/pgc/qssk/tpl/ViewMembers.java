/*
 * Row of member avatars. As child layouts are added, each one whose first child is a
 * ViewUserAvatar is collected in order, and its avatar click is disabled. updateData then fills
 * those slots from a member list and makes unused slots invisible, so they keep their space.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class ViewMembers extends LinearLayout{
	List<ViewUserAvatar> imgUsers = new ArrayList<ViewUserAvatar>();
	public ViewMembers(Context context) {
		super(context);
	}

	public ViewMembers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewMembers(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} 

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof LinearLayout) {
			View view = ((LinearLayout)child).getChildAt(0);
			if(view instanceof ViewUserAvatar){
				ViewUserAvatar viewUserAvatar = (ViewUserAvatar) view;
				viewUserAvatar.setAvatarOnclick(null);
				imgUsers.add(viewUserAvatar);
			}
		} 
	}
	
	/**
	 * With 5 slots and 3 members, slots 0 to 2 show and bind data, and slots 3 and 4 become
	 * invisible. Null data hides every slot. Returns early when no slots exist.
	 */
	public void updateData(List<ConversationResps.Member> data){
		if(imgUsers.size() <=0) return ;
		int argLen = data!=null?data.size():0;
		int len = Math.min(imgUsers.size(), argLen);
		for(int i=0;i<imgUsers.size();i++){
			if(i<len){
				imgUsers.get(i).setVisibility(View.VISIBLE);
				imgUsers.get(i).updateData(data.get(i));
			} else {
				imgUsers.get(i).setVisibility(View.INVISIBLE);
			}
		} 
	}
}

package com.youku.pgc.notice;

import android.view.View;
import android.widget.TextView;

import com.youku.framework.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoticeData{
	private List<NoticeData> list =new ArrayList<NoticeData>();
	WeakReference<TextView> textViewRef;
	public int num = 0;
	public boolean isShowNum = true;
	public String key = "";
	public NoticeData root;
	public NoticeData parent;
	NoticeData(NoticeData root, NoticeData parent, boolean isShowNum) {
		this.root = root;
		if(parent != null){
			this.parent = parent;
			parent.addChild(this);
		}
		this.isShowNum = isShowNum;
	}
	NoticeData(NoticeData root, NoticeData parent) {
		this(root, parent, true);
	}
	void setTextView(TextView textView){
		textViewRef = new WeakReference<TextView>(textView);
		showNotice();
	}
	void addChild(NoticeData data){
		list.add(data);
	}
	void clear(){
		setNum(0, false);
		for(NoticeData data:list){
			if(data != null)
				data.clear();
		}
	}
	NoticeData setNum(int num, boolean isParentInc){
		Log.i("NoticeData", "setNum " + key + " " + num);
		if(num < 0)
			num = 0;

		if(this.num != num){
			int inc = num - this.num;
			this.num = num;
			showNotice();
			if(parent != null && isParentInc)
				parent.incrNum(inc);
		}
		return this;
	}
	int incrNum(int num){
		setNum(this.num + num, true);
		return this.num;
	}

	protected int count(){
		num = ((list.size() > 0) ? 0 : num);
		for(NoticeData data:list){
			if(data != null)
				num += data.count();
		}
		showNotice();
		
		return num;
	}

	protected void showNotice(){
		TextView textView = null;
		if(textViewRef != null)
			textView = textViewRef.get();
		if(textView != null){
			String notice = "";
			if(num > 0){
				if(isShowNum){
					if(num > 99)
						notice = "99";
					else 
						notice = num + "";
				}
			}else
				notice = "";
			
			final String notice2= notice;
			
			final TextView textView2 = textView;
			textView.post(new Runnable() {
				
				@Override
				public void run() {
					textView2.setText(notice2);
					if(num <= 0){
						textView2.setVisibility(View.GONE);
					}
					else{
						textView2.setVisibility(View.VISIBLE);
					}
				}
			});
			
		}
	}
}

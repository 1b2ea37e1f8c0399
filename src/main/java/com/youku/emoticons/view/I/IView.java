/*
 * Callbacks a view implements for an EmoticonBean being displayed or clicked, and for a change to
 * a page position.
 */
package com.youku.emoticons.view.I;

import com.youku.emoticons.bean.EmoticonBean;

public interface IView{
	 public abstract void onItemDisplay(EmoticonBean emoticonBean);
	    public abstract void onPageChangeTo(int position);
	    public abstract void onItemClick(EmoticonBean bean);
}

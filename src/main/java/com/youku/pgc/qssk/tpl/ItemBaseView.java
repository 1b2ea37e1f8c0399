/*
 * Base class for list row views that bind one data object to their child views. updateData first
 * runs the subclass's findView and then hands the object to updateUIData. The two-argument form
 * also stores the row position. The protected helpers set text, checked state, visibility and
 * click listeners and skip null views, so subclasses can call them for optional children.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.utils.ContentTextUtils;

public abstract class ItemBaseView extends BaseView {
	
	/**
	 * Stored by setOnViewClickListener only. Subclasses attach it to their children, for example
	 * through setViewOnClickListener.
	 */
	protected View.OnClickListener mListListener;
	protected  int positon;
	/**
	 * While this stays false, findView runs before every update, so findView must cope with
	 * repeated calls.
	 */
	boolean isFindView=false;
	public ItemBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItemBaseView(Context context) {
		this(context,null,0);
	}
	
	public ItemBaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void inflater(Context context) {

	}

	@Override
	public void updateData( Object obj){
		if(!isFindView){
			findView();
		}
		updateUIData(obj);
	}
	
	@Override
	public void updateData(Object obj, int position) {
		if(!isFindView){
			findView();
		}
		// Only the two-argument form updates positon; the one-argument form keeps the previous
		// value.
		positon=position;
		updateUIData(obj);
	}

	protected abstract void findView();
	protected abstract void updateUIData(Object obj) ;
	/**
	 * Null or empty text hides the view with GONE; any other text makes it visible.
	 */
	protected void setTextVwText(TextView textVwText, String text) {
		if(textVwText != null) {
			if (!StringUtils.isEmpty(text)) {
				textVwText.setVisibility(View.VISIBLE);
				ContentTextUtils.setTxtVwText(text, textVwText);
			} else {
				textVwText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Visibility is left alone, so empty text shows a blank but visible view.
	 */
	protected void setTextVwTextNOGone(TextView textVwText, String text) {
		if(textVwText != null) {
				textVwText.setText(text);
		}
	}

	protected void setCheckableCheck(Checkable v, boolean b) {
		if(v != null) {
			v.setChecked(b);
		}
	}
	
	protected void setTextVwHtmlText(TextView textVwText, String text) {
		if(textVwText != null) {
			if (!StringUtils.isEmpty(text)) {
				textVwText.setVisibility(View.VISIBLE);
				// Html.fromHtml drops the markup, so "<b>Hi</b>" displays as Hi.
				ContentTextUtils.setTxtVwText(Html.fromHtml(text).toString(), textVwText);
			} else {
				textVwText.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setViewVisibility(View v, boolean b) {
		if(b) {
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
		} else {
			if(v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * INVISIBLE keeps the view's layout space, unlike GONE in setViewVisibility.
	 */
	protected void setViewInVisibility(View v, boolean b) {
		if(b) {
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
		} else {
			if(v != null) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected void setViewOnClickListener(View v,View.OnClickListener l) {
		if(v != null) {
			v.setOnClickListener(l);
		}
	}
	
	@Override
	public void setOnViewClickListener(View.OnClickListener l) {
		this.mListListener = l;
	}
}

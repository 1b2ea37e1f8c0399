/*
 * Wraps every text this TextView shows with an optional prefix and suffix, taken from its styled
 * attributes or set through the setters. The one- and two-argument constructors chain into the
 * three-argument one, which reads the attributes and then reapplies the current text so the
 * affixes take effect.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;

public class SectinoTextView extends TextView {

	CharSequence mPreFix,mSubFix;
	
	public SectinoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
		// The superclass constructor has already set the text before the affixes were read, so the
		// text is set again to wrap it.
		setText(getText());
	}
	public SectinoTextView(Context context) {
		this(context,null);
		
	}
	public SectinoTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	private void initFromAttributes(Context context, AttributeSet attrs) {
		 TypedArray a = context.obtainStyledAttributes(attrs,
                 R.styleable.SectinoTextView);
		 
		 // Indexes 0 and 1 of the SectinoTextView styleable are the prefix and the suffix. A
		 // missing attribute gives null, and null means no affix.
		 setPreFix(a.getString(0));
		 setSubFix(a.getString(1));
		 a.recycle();
	}
	
	/**
	 * 设置前缀
	 * @param pre
	 */
	public void setPreFix(CharSequence pre){
		// Only stores the value. The shown text changes on the next setText.
		mPreFix = pre;
	}
	
	/**
	 * 设置后缀
	 * @param fix
	 */
	public void setSubFix(CharSequence fix){
		mSubFix =fix; ;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence temp = "";
		if(mPreFix != null)temp = mPreFix;
		// A null text counts as empty, and the leading "" forces String concatenation. For
		// example, prefix "¥", text "12" and suffix "元" give "¥12元".
		temp = "" + temp + (text == null ? "" : text);
		if(mSubFix!=null) temp = "" + temp + mSubFix;
		super.setText(temp, type);
	}

}

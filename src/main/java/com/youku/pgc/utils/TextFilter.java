package com.youku.pgc.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import com.youku.framework.utils.StringUtils;

/**
 *  Set the maximum length, and receive/filter characters. Sample usage: ET=(EditText)findViewById(R.id.editText);
 *  ET.setFilters(new InputFilter[] { new TextFilter(maxLength, TEXT_ACCEPT_NICKNAME).setFilterListener(this) });
 *  the maxLength value which including you desired, but the chinese character occupied 2 characters, minus 1 whenother characters.
 *  ET.setText(string); the string length must equals or less than maxLength.
 *  the value of flag includes: {@link TextFilter#FILTER_WHITE_SPACE}, {@link TextFilter#ACCEPT_CHINESE}, {@link TextFilter#ACCEPT_DIGIT}
 *  {@link TextFilter#ACCEPT_LETER}, {@link TextFilter#ACCEPT_UNDER_LINE}.
 */
public class TextFilter implements InputFilter {

	/**Filter values.*/
	/** Filter white space.*/
	public static final int FILTER_WHITE_SPACE = 1;
	
	/**Accepting values.*/
	/** Accept Chinese.*/
	public static final int ACCEPT_CHINESE = 1 << 20;
	/** Accept chinese sign.*/
	public static final int ACCEPT_CHINESE_SIGN = 1 << 21;
	/** Accept number.*/
	public static final int ACCEPT_DIGIT = 1 << 18;
	/** Accept letter.*/
	public static final int ACCEPT_LETER = 1 << 17;
	/** Accept _.*/
	public static final int ACCEPT_UNDER_LINE = 1 << 19;

	/**
	 * The low 16 bits hold filter flags and bits 16–27 hold accept flags. FLAG_MASK keeps those 28
	 * bits, so the sign bit is never set.
	 */
	private static final int FILTER_FLAG_MASK = 0xffff;
	private static final int ACCEPT_FLAG_MASK = 0xfff << 16;
	
	private static final int FLAG_MASK = 0xfffffff;
	
	/**Error code.*/
	/** Reach to max.*/
	public static final int ERR_REACH_MAX = -1;
	/** Character is filtered.*/
	public static final int ERR_IN_FILTER = -2;
	/** Character can't be accepted.*/
	public static final int ERR_CANNOT_ACCEPT = -3;
	/** First character is filtered.*/
	public static final int ERR_FIRST_CHAR_IN_FILTER = -4;
	/** First character can't be accepted.*/
	public static final int ERR_FIRST_CHAR_CANNOT_ACCEPT = -5;
	
	private int mMax;
	private int mFlag;
	private int mFirstFlag;
	private int mLen;
	private FilterListener mFilterListener;
	private boolean mFirst;
	
	public interface FilterListener{//filter
		/**
		 * 
		 * @param errCode
		 * one of the ERR_* codes.
		 * @param ch
		 * the rejected character.
		 */
		void onFilter(int errCode, char ch);
	}
	
	/**
	 * @param max
	 * max value to limite the length.
	 */
	public TextFilter(int max) {
		this(max, 0);
	}
	
	/**
	 *
	 * @param max
	 * max value to limite the length.
	 * @param flag
	 * flags to filte or accpet the charactor.
	 */
	public TextFilter(int max, int flag) {
		// A negative max or flag becomes 0. With flag 0, every character passes and only the
		// length limit applies.
		mMax    = max < 0 ? 0 : max;
		mFlag   = flag < 0 ? 0 : (FLAG_MASK & flag);
		mLen      = 0;
		mFirstFlag= mFlag;
		mFirst    = true;
	}
	
	/**
	 * @param flag
	 * flags applied to the first character.
	 */
	public TextFilter setFirstCharFlag(int flag) {
		// Used instead of mFlag when text is inserted at position 0. It defaults to mFlag, and 0
		// means no restriction.
		mFirstFlag = flag < 0 ? 0 : (FLAG_MASK & flag);
		return this;
	}
	
	public TextFilter setFilterListener(FilterListener filterListener){
		mFilterListener = filterListener;
		return this;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Only String and SpannableString sources are filtered; any other CharSequence passes
		// through unchanged.
		if(source instanceof String || source instanceof SpannableString) {
			if(source instanceof SpannableString){
				SpannableString ss = (SpannableString) source;
				UnderlineSpan[] list = ss.getSpans(start, end, UnderlineSpan.class);
				if(list != null && list.length > 0){
                    //if under line exists, can't filter
					return source;
				}
			}
			
			// Length counts chars up to 0xFF as 1 and others as 2: the whole text minus the range
			// being replaced. For example, "ab中" is 4, and replacing "b" leaves 3.
			mLen = computeLen(dest, 0, dest.length());
			mLen -= computeLen(dest, dstart, dend);
			// When the text is exactly at max, the whole insertion is dropped, and the listener
			// receives the first source char.
			if(mLen == mMax){
				if(mFilterListener != null)
					mFilterListener.onFilter(ERR_REACH_MAX, source.charAt(start));
				source = "";
				return source;
			}
			
			StringBuffer sb = new StringBuffer();
			for(int i = start; i < end; ++i){
				char ch = source.charAt(i);
				// With dstart 0, every char of this insertion is checked against the first-char
				// flags, not only the first one.
				if(isValidChar(ch, dstart == 0)){
					int tmp = getBytesCount(ch);
					// Stops at the first char that would exceed max, while invalid chars are
					// skipped without stopping. For example, with max 4 and len 3, inserting "中a"
					// adds nothing.
					if(mLen + tmp > mMax)
						break;
					else{
						sb.append(ch);
						mLen += tmp;
					}
				}else{
					continue;
				}
			}
			source = ContentProUtils.commentPro(sb.toString());
		}
		return source;
	}
	
	/**
	 * A char caught by a filter flag is rejected. Otherwise it passes if it matches an accept
	 * flag, or if no accept flag is set at all. The listener is called only when the relevant
	 * flags are set.
	 */
	private boolean isValidChar(char ch, boolean isFirst){
		boolean result = false;
		int srcFlag = isFirst ? mFirstFlag : mFlag;
		if(isInFlag(srcFlag, FILTER_FLAG_MASK) && checkFilter(srcFlag, ch)){
			if(mFilterListener != null)
					mFilterListener.onFilter(isFirst ? ERR_FIRST_CHAR_IN_FILTER : ERR_IN_FILTER, ch);
		}else{
			if(checkAccept(srcFlag, ch)){
				result = true;
			}else{
				boolean ret = isInFlag(srcFlag, ACCEPT_FLAG_MASK);
				if(ret && mFilterListener != null)
					mFilterListener.onFilter(isFirst ? ERR_FIRST_CHAR_CANNOT_ACCEPT : ERR_CANNOT_ACCEPT, ch);
				result = !ret;
			}
		}
		return result;
		
	}
	
	private boolean checkFilter(int srcFlag, char ch){
		return (isInFlag(srcFlag, FILTER_WHITE_SPACE) && Character.isWhitespace(ch));
	}
	
	private boolean checkAccept(int srcFlag, char ch){
		// isLetter() only accepts ASCII letters, unlike Character.isLetter()
		return (isInFlag(srcFlag, ACCEPT_CHINESE) && isChinese(ch)) 
				|| (isInFlag(srcFlag, ACCEPT_DIGIT) && Character.isDigit(ch))
				|| (isInFlag(srcFlag, ACCEPT_LETER) && isLetter(ch))
				|| (isInFlag(srcFlag, ACCEPT_UNDER_LINE) && ch == '_')
				;
	}
	
	public static boolean isLetter(char ch){
		int codePoint = ch;
		return ('A' <= codePoint && codePoint <= 'Z' || 'a' <= codePoint && codePoint <= 'z');
	}
	
	/**
	 * Chars in StringUtils.SIGN_MAP never count. Besides ideographs, general and CJK punctuation
	 * and half/full-width forms count.
	 */
	public static boolean isChinese(char c) {
		boolean result = false;  
		if(!StringUtils.SIGN_MAP.containsKey(c)){
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);  
	        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS  
	                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS  
	                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A  
	                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION  
	                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION  
	                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {  
	            result = true;  
	        }  
		}
        return result;  
    } 
	
	/**
	 * The > 0 test is valid because masked flags never reach the sign bit.
	 */
	private boolean isInFlag(int srcFlag, int flag){
		return (srcFlag & flag) > 0;
	}
		
	private int  computeLen(Spanned dest, int dstart, int dend) {
		int len = 0;
		for(int i = dstart; i < dend; ++i) {
			len += getBytesCount(dest.charAt(i));
		}
		return len;
	}
	
	private int getBytesCount(char ch) {
		return ch <= 0x00ff ? 1 : 2;
	}
}

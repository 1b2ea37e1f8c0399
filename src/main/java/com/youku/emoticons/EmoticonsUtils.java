package com.youku.emoticons;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.youku.emoticons.bean.EmoticonBean;
import com.youku.emoticons.bean.MediaBean;
import com.youku.emoticons.utils.EmoticonsKeyboardBuilder;
import com.youku.emoticons.utils.imageloader.ImageLoader;

public class EmoticonsUtils {
	/** The media panel's items, in the order of their ids. */
	private static final String[] MEDIAS = { "照片", "视频", "拍照", "语音" };
	/** Side of an emoticon drawn in text, in dp. */
	private static final int SPAN_SIZE_DP = 20;

	private static Context sContext;
	private static List<EmoticonBean> sEmoticons = new ArrayList<EmoticonBean>();

	/**
	 * Loads the emoticon set that ships with the app: the codes of R.array.emoticons_codes with the images of
	 * R.array.emoticons_icons at the same index.
	 */
	public static void initEmoticonsData(Context context) {
		sContext = context.getApplicationContext();
		Resources res = context.getResources();
		String[] codes = res.getStringArray(R.array.emoticons_codes);
		TypedArray icons = res.obtainTypedArray(R.array.emoticons_icons);
		List<EmoticonBean> list = new ArrayList<EmoticonBean>();
		for (int i = 0; i < codes.length; i++) {
			list.add(new EmoticonBean(0, ImageLoader.SCHEME_DRAWABLE + icons.getResourceId(i, 0), codes[i]));
		}
		icons.recycle();
		sEmoticons = list;
	}

	/** The loaded emoticon set and the media panel's items. */
	public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context) {
		List<List<EmoticonBean>> sets = new ArrayList<List<EmoticonBean>>();
		sets.add(sEmoticons);
		List<MediaBean> medias = new ArrayList<MediaBean>();
		for (int i = 0; i < MEDIAS.length; i++) {
			medias.add(new MediaBean(i, MEDIAS[i]));
		}
		return new EmoticonsKeyboardBuilder(sets, medias);
	}

	/**
	 * The emoticon's code with its image drawn over the whole code, so that a delete key removes the code at once;
	 * the plain code when the image does not load. A builder, not a SpannableString, which the inputs' TextFilter
	 * would flatten to plain text.
	 */
	public static CharSequence formatContent(EmoticonBean bean) {
		SpannableStringBuilder text = new SpannableStringBuilder(bean.content);
		Drawable drawable = ImageLoader.getDrawable(sContext, bean.iconUri);
		if (drawable != null) {
			int size = (int) (SPAN_SIZE_DP * sContext.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
}

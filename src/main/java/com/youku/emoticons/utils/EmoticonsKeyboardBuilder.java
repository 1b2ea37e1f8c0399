package com.youku.emoticons.utils;

import java.util.List;

import com.youku.emoticons.bean.EmoticonBean;
import com.youku.emoticons.bean.MediaBean;

/**
 * What an emoticon keyboard shows: its emoticon sets (one toolbar button and one run of pages each) and the items
 * of its media panel.
 */
public class EmoticonsKeyboardBuilder {
	public List<List<EmoticonBean>> mEmoticonSetList;
	public List<MediaBean> mMediaBeanList;

	public EmoticonsKeyboardBuilder(List<List<EmoticonBean>> emoticonSetList, List<MediaBean> mediaBeanList) {
		mEmoticonSetList = emoticonSetList;
		mMediaBeanList = mediaBeanList;
	}
}

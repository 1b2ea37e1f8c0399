/*
 * Declares one method through which an implementing keyboard is handed its
 * EmoticonsKeyboardBuilder.
 */
package com.youku.emoticons.view.I;

import com.youku.emoticons.utils.EmoticonsKeyboardBuilder;

public interface IEmoticonsKeyboard {
	void setBuilder(EmoticonsKeyboardBuilder builder);
}

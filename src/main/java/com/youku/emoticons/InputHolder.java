/*
 * A holder's views can be filled in two ways: findView looks them up by the default ids, or a
 * caller assigns the fields by hand and then calls addIdTag. With the tags in place, one shared
 * click listener can tell the buttons apart with getIdTag. Both listener setters skip null views,
 * so a holder that has only some of the buttons still works.
 */
package com.youku.emoticons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.youku.emoticons.view.EventTextView;

/**
 * The views of an EmoticonsRelativeLayout's input. findView takes them from the default input
 * (R.layout.view_input_defalut); a holder filled by hand gets the same ids as tags through addIdTag.
 */
public class InputHolder {
	/**
	 * These ids are the ones findView looks up and the ones addIdTag stores as tags. A click
	 * handler compares getIdTag against them.
	 */
	public static final int mImgVwFaceId = R.id.imgVwFaceDefault;
	public static final int mBtnSendId = R.id.btnSendDefault;
	public static final int mImgVwMediaId = R.id.imgVwMediaDefault;
	public static final int mImgVwVoiceTxtSwitchId = R.id.imgVwVoiceTxtSwitchDefault;
	public static final int mBtnVoiceId = R.id.btnVoiceDefault;

	public ViewGroup mVwGrpInput;
	public View mRLEditTxt;
	public EditText mEditTxt;
	public ImageView mImgVwFace;
	public ImageView mImgVwMedia;
	public ImageView mImgVwVoiceTxtSwitch;
	public View mBtnSend;
	public EventTextView mBtnVoice;

	public void findView(View root) {
		mVwGrpInput = (ViewGroup) root.findViewById(R.id.rLInputDefault);
		mRLEditTxt = root.findViewById(R.id.rLEditTxtDefault);
		mEditTxt = (EditText) root.findViewById(R.id.editTxtDefault);
		mImgVwFace = (ImageView) root.findViewById(mImgVwFaceId);
		mImgVwMedia = (ImageView) root.findViewById(mImgVwMediaId);
		mImgVwVoiceTxtSwitch = (ImageView) root.findViewById(mImgVwVoiceTxtSwitchId);
		mBtnSend = root.findViewById(mBtnSendId);
		mBtnVoice = (EventTextView) root.findViewById(mBtnVoiceId);
	}

	public void setEditTxt(EditText editTxt) {
		mEditTxt = editTxt;
	}

	/**
	 * This order must stay the same as the ids array in addIdTag, since the two are paired by
	 * index.
	 */
	private View[] buttons() {
		return new View[] { mImgVwFace, mBtnSend, mImgVwMedia, mImgVwVoiceTxtSwitch, mBtnVoice };
	}

	public void setOnClickListener(View.OnClickListener l) {
		for (View view : buttons()) {
			if (view != null) {
				view.setOnClickListener(l);
			}
		}
	}

	public void setOnVoiceEventListener(EventTextView.onEventListener l) {
		if (mBtnVoice != null) {
			mBtnVoice.setOnEventListener(l);
		}
	}

	/**
	 * Each tag is the Integer id and replaces any tag the view already had. Null views are
	 * skipped.
	 */
	public void addIdTag() {
		int[] ids = { mImgVwFaceId, mBtnSendId, mImgVwMediaId, mImgVwVoiceTxtSwitchId, mBtnVoiceId };
		View[] views = buttons();
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setTag(ids[i]);
			}
		}
	}

	/** The id that addIdTag gave the view, or 0. */
	public static int getIdTag(View view) {
		Object tag = view.getTag();
		// A null tag, or a tag of any type other than Integer, gives 0.
		return tag instanceof Integer ? (Integer) tag : 0;
	}
}

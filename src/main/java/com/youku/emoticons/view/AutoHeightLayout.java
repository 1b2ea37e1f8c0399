package com.youku.emoticons.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A layout whose panel (the auto view) takes the soft keyboard's place: it watches the keyboard open, close and
 * change height (OnSoftPop, OnSoftClose, OnSoftChanegHeight) and shows the panel at the keyboard's last height.
 */
public class AutoHeightLayout extends RelativeLayout {
	/** Neither the keyboard nor the panel shows. */
	public static final int KEYBOARD_STATE_NONE = 100;
	/** The panel shows. */
	public static final int KEYBOARD_STATE_FUNC = 102;
	/** The soft keyboard shows. */
	public static final int KEYBOARD_STATE_SOFT = 103;
	/** The panel's height until the keyboard has shown once, in dp. */
	private static final int DEFAULT_HEIGHT_DP = 220;

	protected Context mContext;
	/** Set by subclasses from their attributes: with 2, onAddView runs once the layout's own children are inflated. */
	protected int mAdjustType;
	protected int mKeyboardState = KEYBOARD_STATE_NONE;
	/** Set when the layout itself closes the keyboard to show the panel instead. */
	protected boolean isSelfClose;
	private View mAutoView;
	private int mAutoViewHeight;
	private int mSoftHeight;

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAutoViewHeight = (int) (DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkSoftKeyboard();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mAdjustType == 2) {
			onAddView();
		}
	}

	/** Subclasses add their views here. */
	public void onAddView() {
	}

	public void setAutoHeightLayoutView(View view) {
		mAutoView = view;
	}

	public void showAutoView() {
		if (mAutoView != null) {
			ViewGroup.LayoutParams params = mAutoView.getLayoutParams();
			params.height = mAutoViewHeight;
			mAutoView.setLayoutParams(params);
			mAutoView.setVisibility(View.VISIBLE);
			mKeyboardState = KEYBOARD_STATE_FUNC;
		}
	}

	public void hideAutoView() {
		if (mAutoView != null) {
			mAutoView.setVisibility(View.GONE);
		}
		mKeyboardState = mSoftHeight > 0 ? KEYBOARD_STATE_SOFT : KEYBOARD_STATE_NONE;
	}

	/** The keyboard takes what the window's visible frame leaves free at the bottom (a quarter of the screen at least). */
	private void checkSoftKeyboard() {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int screen = getRootView().getHeight();
		int height = screen - frame.bottom;
		if (height < screen / 4) {
			height = 0;
		}
		int old = mSoftHeight;
		if (height == old) {
			return;
		}
		mSoftHeight = height;
		if (old == 0) {
			OnSoftPop(height);
		} else if (height == 0) {
			OnSoftClose(old);
		} else {
			OnSoftChanegHeight(height);
		}
	}

	public void OnSoftPop(int height) {
		mAutoViewHeight = height;
		if (mAutoView != null) {
			mAutoView.setVisibility(View.GONE);
		}
		mKeyboardState = KEYBOARD_STATE_SOFT;
	}

	public void OnSoftClose(int height) {
		mKeyboardState = mAutoView != null && mAutoView.getVisibility() == View.VISIBLE ? KEYBOARD_STATE_FUNC
				: KEYBOARD_STATE_NONE;
	}

	public void OnSoftChanegHeight(int height) {
		mAutoViewHeight = height;
	}
}

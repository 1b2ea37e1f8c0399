package com.youku.framework.ui.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.R;

public class ProgressDialogView extends Dialog {

	/**
	 * This is a single shared instance that each createDialog call replaces. onWindowFocusChanged
	 * and setMessage act on the newest dialog, not necessarily on this one.
	 */
	private static ProgressDialogView progressDialogView = null;
	private Context context = null;

	public ProgressDialogView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This constructor leaves the context field null.
	 */
	public ProgressDialogView(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialogView createDialog(Context context) {
		try {
			progressDialogView = new ProgressDialogView(context, R.style.ProgressDialogView);
			progressDialogView.setContentView(R.layout.progressdialog);
			WindowManager.LayoutParams wl = progressDialogView.getWindow().getAttributes();
			wl.gravity = Gravity.CENTER;
		} catch (Exception e) {
			// If construction throws, the previous shared instance, or null, is returned.
			e.printStackTrace();
		}
		return progressDialogView;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			if (progressDialogView == null) {
				return;
			}
			ImageView imageView = (ImageView) progressDialogView.findViewById(R.id.imgVv_toast_logo);
			// The image background must be an AnimationDrawable. Otherwise the cast fails and the
			// exception is only printed.
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProgressDialogView setTitile(String strTitle) {
		return progressDialogView;
	}

	public ProgressDialogView setMessage(String strMessage) {
		// createDialog must have run first, because the shared instance is dereferenced here.
		TextView tvMsg = (TextView) progressDialogView.findViewById(R.id.tv_toast_text);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return progressDialogView;
	}
}

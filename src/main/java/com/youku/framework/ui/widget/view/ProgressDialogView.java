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
	 * This field is not assigned; createDialog returns a new instance each time. onWindowFocusChanged
	 * and setMessage act on the dialog they are called on.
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
		ProgressDialogView dialog = null;
		try {
			dialog = new ProgressDialogView(context, R.style.ProgressDialogView);
			dialog.setContentView(R.layout.progressdialog);
			WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
			wl.gravity = Gravity.CENTER;
		} catch (Exception e) {
			// If construction throws, null is returned.
			e.printStackTrace();
		}
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			ImageView imageView = (ImageView) findViewById(R.id.imgVv_toast_logo);
			// The image background must be an AnimationDrawable. Otherwise the cast fails and the
			// exception is only printed.
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProgressDialogView setTitile(String strTitle) {
		return this;
	}

	public ProgressDialogView setMessage(String strMessage) {
		// The text is looked up in this dialog's own content view.
		TextView tvMsg = (TextView) findViewById(R.id.tv_toast_text);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}

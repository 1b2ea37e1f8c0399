/*
 * Asks the user to confirm sharing an item, showing its cover, title and description plus a text
 * field for an attached message. showShareDialog maps a share item onto show(), with cancel on the
 * left and send on the right. Each button's listener receives the dialog, the tapped view and the
 * field's current text, and must dismiss the dialog itself. Whenever the dialog is dismissed, the
 * soft keyboard is hidden if the context is an Activity.
 */
package com.youku.pgc.qssk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.KeyboardUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ShareConfirmDialog {
	public static class NoticeButton {
		String text;
		NoticeButtonOnClickListener onClickListener;

		public NoticeButton(String text,
				NoticeButtonOnClickListener onClickListener) {
			this.text = text;
			this.onClickListener = onClickListener;
		}
	}

	/**
	 * The third argument is the attach field's text at the moment of the tap; an untouched field
	 * gives an empty string.
	 */
	public interface NoticeButtonOnClickListener {
		void onClick(AlertDialog dlg, View view, String attach);
	}

	public static void showShareDialog(final Context context,
			final ConversationResps.ShareItem item, NoticeButtonOnClickListener okListener,
			NoticeButtonOnClickListener cancelListener) {
		// Nothing is shown for a null context or item; null listeners still give labelled buttons
		// that do nothing when tapped.
		if (context == null || item == null)
			return;
		show(context, item.cover, item.title, item.desc, new NoticeButton("取消",
				cancelListener), new NoticeButton("发送", okListener));
	}

	public static void show(final Context context, String cover, String title,
			String desc, NoticeButton buttonLeft, NoticeButton buttonRight) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setView(LayoutInflater.from(context).inflate(
				R.layout.share_confirm_dlg, null));
		dlg.show();
		Window window = dlg.getWindow();
		// The layout is set again after show(), and the views looked up below come from this
		// content.
		window.setContentView(R.layout.share_confirm_dlg);
		final ImageView imgVwCover = (ImageView) window
				.findViewById(R.id.imgVwCover);
		final TextView txtVwTitle = (TextView) window
				.findViewById(R.id.txtVwTitle);
		final TextView txtVwDesc = (TextView) window
				.findViewById(R.id.txtVwDesc);
		final EditText edtVwAttach = (EditText) window
				.findViewById(R.id.edtAttach);
		final TextView txtVwLeft = (TextView) window
				.findViewById(R.id.txtVwLeft);
		final TextView txtVwRight = (TextView) window
				.findViewById(R.id.txtVwRight);

		// An empty or null cover falls back to the bundled share-link thumbnail instead of loading
		// an image.
		if (TextUtils.isEmpty(cover)) {
			imgVwCover.setImageResource(R.drawable.thumbsharelink);
		} else {
			ImageDisplayHelper.displayImage(cover, imgVwCover,
					ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
		}

		if (title != null) {
			txtVwTitle.setText(title);
		}
		if (desc != null) {
			txtVwDesc.setText(desc);
		}
		setButtonAction(dlg, edtVwAttach, txtVwLeft, buttonLeft);
		setButtonAction(dlg, edtVwAttach, txtVwRight, buttonRight);

		// Runs for every way the dialog closes, including a button listener calling dismiss(), so
		// the keyboard opened for the attach field does not stay up.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(context instanceof Activity){
					KeyboardUtils.hideSoftKeyBoard((Activity)context);//隐藏键盘
					KeyboardUtils.hideSoftKeyBoard((Activity)context, edtVwAttach); 
				}
			}
		});
	}

	static void setButtonAction(final AlertDialog dlg,
			final EditText edtVwAttach, final TextView textView,
			final NoticeButton noticeButton) {
		if (textView == null || noticeButton == null) {
			return;
		}
		if (noticeButton.text != null) {
			textView.setText(noticeButton.text);
		}
		if (noticeButton.onClickListener != null) {
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read on each tap, not when the button is wired, so it holds what
					// the user has typed so far.
					noticeButton.onClickListener.onClick(dlg, textView,
							edtVwAttach.getText().toString());
				}
			});
		}
	}
}

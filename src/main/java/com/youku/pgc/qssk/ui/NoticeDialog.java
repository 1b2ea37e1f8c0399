/*
 * Shows a notice dialog as soon as it is constructed. It puts the popupwindow_notice layout into a
 * holo-styled AlertDialog, sets the given notice text, and cancels the dialog when the confirm
 * view is tapped.
 */
package com.youku.pgc.qssk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;

/**
 * 公告框
 *
 */
public class NoticeDialog implements View.OnClickListener{
	public AlertDialog mAlertDialog;
	public TextView txtVwNotice;
	public TextView txtVwConfirm;
	
	public NoticeDialog(Context context, String notice) {
		// 获取自定义布局实例
		View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_notice, null);
		mAlertDialog = ViewUtils.getHoloDialog(context).create();
		// Shown before setContentView, because AlertDialog installs its own content on first show
		// and would otherwise replace this layout.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(view);
		
		txtVwNotice = (TextView) (mAlertDialog.getWindow().findViewById(R.id.txtVwNotice));
		// Both views are looked up by id in the dialog window, and each is null-checked before
		// use.
		if (txtVwNotice != null){
			txtVwNotice.setText(notice);
		}
		
		txtVwConfirm = (TextView) mAlertDialog.getWindow().findViewById(R.id.txtVwConfirm);
		if (txtVwConfirm != null){
			txtVwConfirm.setOnClickListener(this);
		}

		// 注意要清空 FLAG_ALT_FOCUSABLE_IM,
		// 否则无法接收键盘消息
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	public void onClick(View v) {
		// Cancelling closes the dialog, so the confirm tap is the only dismissal wired up here.
		if (mAlertDialog != null){
			mAlertDialog.cancel();
		}
	}
}

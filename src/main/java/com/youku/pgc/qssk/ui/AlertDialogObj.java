/*
 * Builds a custom dialog from the framework's holo dialog builder, shows it at once and swaps in
 * the popupwindow layout. It then exposes that layout's title, content text, edit field, edit
 * container and two buttons as public fields for the caller to fill and wire. Init must run before
 * any field is read, since every field stays null until then.
 */
package com.youku.pgc.qssk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;

public class AlertDialogObj {
	public AlertDialog mAlertDialog;
	public TextView mTitle;
	public EditText mEdit;
	public Button mCancleBt;
	public Button mOkBt;
	public TextView mContent;
	public RelativeLayout mEditlayout;
	/**
	 * 初始化界面控件
	 * 
	 * @param context
	 */
	public void Init(Context context) {
		// 获取自定义布局实例
		View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow, null);
		mAlertDialog = ViewUtils.getHoloDialog(context).create();
		// The dialog is shown before setContentView because AlertDialog installs its own content
		// on first show, which would replace a view set earlier.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(view);

		// Lookups go through the dialog window and only find these ids after the custom content
		// view is set.
		mEdit = (EditText) (mAlertDialog.getWindow().findViewById(R.id.editText));
		mTitle = (TextView) (mAlertDialog.getWindow().findViewById(R.id.titleText));
		mContent = (TextView) (mAlertDialog.getWindow().findViewById(R.id.contentText));
		mEditlayout = (RelativeLayout) (mAlertDialog.getWindow().findViewById(R.id.editlayout));
		mCancleBt = (Button) (mAlertDialog.getWindow().findViewById(R.id.canclebutton));
		mOkBt = (Button) (mAlertDialog.getWindow().findViewById(R.id.okbutton));
		mEdit.setFocusable(true);

		// 注意要清空 FLAG_ALT_FOCUSABLE_IM,
		// 否则无法接收键盘消息
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}

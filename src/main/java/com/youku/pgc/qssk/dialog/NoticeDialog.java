/*
 * Builds a two-button notice dialog with a title and a description, where each button's text and
 * click action come from a NoticeButton. show() sets the layout and hands each button to
 * setButtonAction. That method wires the button's listener with the dialog, so the caller decides
 * whether the dialog closes. showUrlNotice is a preset that asks the user to confirm before a link
 * is opened in an external viewer.
 */
package com.youku.pgc.qssk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youku.pgc.R;

public class NoticeDialog
{
    public static class NoticeButton
    {
        String                      text;
        /**
         * The action receives the dialog as well as the view, so it must dismiss the dialog itself
         * if the dialog should close.
         */
        NoticeButtonOnClickListener onClickListener;

        public NoticeButton(String text, NoticeButtonOnClickListener onClickListener)
        {
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }

    public interface NoticeButtonOnClickListener
    {
        void onClick(AlertDialog dlg, View view);
    }

    public static void showUrlNotice(final Context context, final String url)
    {
        // The warning becomes the title and the raw url the description, so the user sees the
        // exact link before choosing to open it.
        NoticeDialog.show(context, "可能存在风险，是否打开此链接？", url, new NoticeButton("取消", new NoticeButtonOnClickListener()
        {
            @Override
            public void onClick(AlertDialog dlg, View view)
            {
                dlg.dismiss();
            }
        }), new NoticeButton("打开链接", new NoticeButtonOnClickListener()
        {
            @Override
            public void onClick(AlertDialog dlg, View view)
            {
                dlg.dismiss();
                Uri uri = Uri.parse(url);
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                // Tagging the intent with this app's package lets a browser reuse one window for
                // links coming from this app.
                in.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(in);
            }
        }));
    }

    public static void show(Context context, String title, String desc, NoticeButton buttonLeft, NoticeButton buttonRight)
    {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.notice_dlg);
        TextView txtVwTitle = (TextView) window.findViewById(R.id.txtVwTitle);
        TextView txtVwDesc = (TextView) window.findViewById(R.id.txtVwDesc);
        TextView txtVwLeft = (TextView) window.findViewById(R.id.txtVwLeft);
        TextView txtVwRight = (TextView) window.findViewById(R.id.txtVwRight);
        // A null title or description keeps whatever text the layout defines.
        if (title != null) {
            txtVwTitle.setText(title);
        }
        if (desc != null) {
            txtVwDesc.setText(desc);
        }
        setButtonAction(dlg, txtVwLeft, buttonLeft);
        setButtonAction(dlg, txtVwRight, buttonRight);
    }

    static void setButtonAction(final AlertDialog dlg, final TextView textView, final NoticeButton noticeButton)
    {
        // A null button or a missing view leaves that slot as laid out; without a listener, a tap
        // does nothing and the dialog stays open.
        if (textView == null || noticeButton == null) {
            return;
        }
        if (noticeButton.text != null) {
            textView.setText(noticeButton.text);
        }
        if (noticeButton.onClickListener != null) {
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    noticeButton.onClickListener.onClick(dlg, textView);
                }
            });
        }
    }
}

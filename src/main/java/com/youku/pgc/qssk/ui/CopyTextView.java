package com.youku.pgc.qssk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.pgc.qssk.ui.span.PgcCommonSpan;
import com.youku.pgc.qssk.ui.span.PgcURLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that turns the links in its text into tappable spans (web links open in
 * WebViewActivity, upgc:/// links show their span text and open what they name) and, when copy is
 * enabled, copies its text on a long press.
 */
public class CopyTextView extends TextView {
	private static final Pattern URL = Pattern.compile("(upgc:///|https?://)\\S+",
			Pattern.CASE_INSENSITIVE);

	/** False by default, so text set while the TextView is built is linked too. */
	private boolean mNoReplaceUrl;

	public CopyTextView(Context context) {
		super(context);
	}

	public CopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReplaceUrlEnable(boolean enable) {
		mNoReplaceUrl = !enable;
	}

	public void setCopyEnable(boolean enable) {
		if (!enable) {
			setOnLongClickListener(null);
			setLongClickable(false);
			return;
		}
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The span under the finger skips the click that ends this press (see the spans).
				setTag(Boolean.TRUE);
				ClipboardManager cm = (ClipboardManager) getContext().getSystemService(
						Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText(null, getText().toString()));
				Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTag(null);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (mNoReplaceUrl || text == null) {
			super.setText(text, type);
			return;
		}
		Matcher m = URL.matcher(text);
		if (!m.find()) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int last = 0;
		do {
			builder.append(text, last, m.start());
			String url = m.group();
			int start = builder.length();
			Object span;
			if (PgcCommonSpan.SpanDataUtils.isMatch(url)) {
				PgcCommonSpan common = new PgcCommonSpan(url);
				// A link of an unknown kind stays plain text.
				builder.append(common.getText().length() > 0 ? common.getText() : url);
				span = common.getText().length() > 0 ? common : null;
			} else {
				builder.append(url);
				span = new PgcURLSpan(url);
			}
			if (span != null) {
				builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			last = m.end();
		} while (m.find());
		builder.append(text, last, text.length());
		if (!(getMovementMethod() instanceof LinkMovementMethod)) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		super.setText(builder, BufferType.SPANNABLE);
	}
}

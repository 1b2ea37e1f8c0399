/*
 * Builds a HeadView header plus a content block: a grid of nine image cells and a text view whose
 * URL-like substrings are colored and made clickable. inflater adds the content layout into the
 * inherited layoutParents and stores the context. initView then finds the grid and text inside
 * contentView, so it relies on inflater having run first. The text is a fixed literal string, and
 * the grid shows the same drawable in every cell.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.qssk.ui.DiscoverScrollGridView;
import com.youku.pgc.qssk.ui.HeadView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Layout9pictureView extends HeadView {
	private View contentView;
	/**
	 * Saved by inflater so initView can hand it to the adapter.
	 */
	private Context context;
	private TextView tvFindTabCont;

	public Layout9pictureView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		super.inflater(context);
		this.context = context;
		// Inflated with a null root, so the XML root's layout_ attributes are not applied when it
		// is added to layoutParents.
		contentView = LayoutInflater.from(context).inflate(R.layout.discover_list_speak9pic, null, false);
		layoutParents.addView(contentView);
	}

	@Override
	protected void initView() {
		super.initView();
		DiscoverScrollGridView gridview = (DiscoverScrollGridView) contentView.findViewById(R.id.gridview);
		tvFindTabCont = (TextView) contentView.findViewById(R.id.tvFindTabCont);
		Pic9Adapter pic9Adapter = new Pic9Adapter(context);
		gridview.setAdapter(pic9Adapter);
		String str = "我觉得有限顺序与无线书http://www.youku.com的关系不是啊按时的房价阿尔瓦水电费http://www.baidu.com欧文范德萨发哪的考试内容";
		Pattern pattern = Pattern.compile("(((file|gopher|news|nntp|telnet|http|ftp|https|ftps|sftp)://)|(www\\.))+(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(/[a-zA-Z0-9\\&amp;%_\\./-~-]*)?");
		Matcher matcher = pattern.matcher(str);
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		while (matcher.find()) {
			String urlStr = matcher.group();
			Log.d("Log",urlStr);
			String[] s = str.split(urlStr);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#cc3333"));
			// The URLSpan makes the range clickable and the ForegroundColorSpan colors the same
			// range.
			builder.setSpan(new URLSpan(urlStr), s[0].length(), s[0].length() + urlStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(span, s[0].length(), s[0].length() + urlStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		tvFindTabCont.setText(builder);
		// Without a LinkMovementMethod, taps on the URLSpans would not open the links.
		tvFindTabCont.setMovementMethod(LinkMovementMethod.getInstance());// add url link
	}

	/**
	 * Feeds the grid one cell per entry in imgs. It caches each inflated cell by position in
	 * mListItem and does not use convertView, so every position keeps its own view for the
	 * adapter's lifetime.
	 */
	class Pic9Adapter extends BaseAdapter {
		private HashMap<Integer, View> mListItem = new HashMap<Integer, View>();
		/**
		 * Nine entries, so getCount returns 9 and the grid shows nine cells.
		 */
		private Integer[]	imgs	= { R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon,
				R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon, R.drawable.app_icon };
		private Context context;

		public Pic9Adapter(Context c) {
			context = c;
		}

		public int getCount() {
			return imgs.length;
		}

		public Object getItem(int position) {
			return imgs[position];
		}

		/**
		 * The position doubles as the item id, since the entries have no id of their own.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = mListItem.get(position);
			if (view == null) {
				holder = new ViewHolder();
				// Inflated against parent without attaching, so the grid later adds the returned
				// view itself.
				view = LayoutInflater.from(context).inflate(R.layout.discover_grid_item, parent, false);
				holder.imgGridItem = (ImageView) view.findViewById(R.id.imgGridItem);
				view.setTag(holder);
				mListItem.put(position, view);
			} else
				holder = (ViewHolder) view.getTag();
			holder.imgGridItem.setImageResource(imgs[position]);
			return view;
		}

		class ViewHolder {
			ImageView imgGridItem;
		}
	}

}

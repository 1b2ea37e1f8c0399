/*
 * Icon button that opens a dropdown list menu. The icon, icon array, text array and popup layout
 * come from ViewMenu styleable attributes or from setters. The first click, or the first click
 * after an array changes, builds MenuItem entries into the shared list and creates the popup;
 * later clicks reuse it to show or dismiss. The popup's ListView is backed by an adapter that
 * reads the list. Item clicks dismiss the popup and then go to the listener set by setListener.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.pgc.R;

import java.util.ArrayList;
import java.util.List;

public class ViewMenu extends LinearLayout implements View.OnClickListener {
	private ImageView mImgVwMenu;
	private int mMenuImage;
	private int mListImage;
	private int mListTxt;
	private int mMenuLayout;

	/**
	 * Set when the icon or text array resource changes, so the next click rebuilds the list and
	 * the popup.
	 */
	boolean isReset = false;

	public ViewMenu(Context context) {
		this(context, null, 0);
	}

	public ViewMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(11)
	public ViewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
		// Must be set before any AddPopWindow is created, because its field initializer inflates
		// through it.
		inflater = LayoutInflater.from(context);
		initFromAttributes(context, attrs);
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ViewMenu);
		// Attributes are read by index in styleable order. A missing icon or array gives -1, so
		// the icon is set only when positive. The popup layout defaults to popupwindow_menu.
		mMenuImage = typedArray.getResourceId(0, -1);
		mListImage = typedArray.getResourceId(1, -1);
		mListTxt = typedArray.getResourceId(2, -1);
		mMenuLayout = typedArray.getResourceId(3, R.layout.popupwindow_menu);
		typedArray.recycle();
		// This ImageView is the view's only content and the anchor the popup drops down from.
		mImgVwMenu = new ImageView(getContext());
		addView(mImgVwMenu);
		if (mMenuImage > 0)
			mImgVwMenu.setImageResource(mMenuImage);
	}

	public void setMenuImage(int resid) {
		if (resid > 0)
			mImgVwMenu.setImageResource(resid);
	}

	public void setMenuIconList(int resid) {
		if (mListImage != resid)
			isReset = true;
		mListImage = resid;
	}

	public void setMenuTextList(int resid) {
		if (mListTxt != resid)
			isReset = true;
		mListTxt = resid;
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (addPopWindow == null || isReset) {
			TypedArray icons = getContext().getResources().obtainTypedArray(
					mListImage);
			String[] texts = getContext().getResources().getStringArray(
					mListTxt);
			// Stops when there are no texts, or when icons exist but their count differs. For
			// example, 3 texts with 0 icons builds items without icons, while 3 texts with 2 icons
			// returns without showing anything.
			if (texts.length == 0 || icons.length() != texts.length
					&& icons.length() > 0) {
				icons.recycle();
				return;
			}

			list.clear();
			int k = 0;
			for (String str : texts) {
				MenuItem item = new MenuItem();
				if (icons.length() > 0)
					item.imgResid = icons.getResourceId(k++, 0);
				item.txt = str;
				list.add(item);
			}
			icons.recycle();
			addPopWindow = new AddPopWindow((Activity) getContext());
			isReset = false;
		}
		addPopWindow.showPopupWindow(mImgVwMenu);
	}

	/**
	 * The adapter reads this list directly. A click that rebuilds the menu clears it and refills
	 * it from the resource arrays.
	 */
	public void setMenuItemlist(List<MenuItem> list) {
		this.list = list;
	}

	AddPopWindow addPopWindow;
	AdapterView.OnItemClickListener listener;

	class AddPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
		/**
		 * The layout must contain a ListView with id listVwMenu, which the constructor looks up.
		 */
		private View conentView = inflater.inflate(mMenuLayout, null);

		@SuppressLint("InflateParams")
		public AddPopWindow(Activity context) {
			this.setContentView(conentView);
			this.setWidth(LayoutParams.WRAP_CONTENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a background drawable set, so touches outside
			// the popup and the back key dismiss it.
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.update();
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setAnimationStyle(R.style.AnimationPreview);

			ListView listView = (ListView) conentView
					.findViewById(R.id.listVwMenu);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
		}

		/**
		 * Toggles: a second click on the icon while the popup is showing closes it.
		 */
		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAsDropDown(parent, 0, 0);
			} else {
				this.dismiss();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// addPopWindow is this same instance, so the popup closes before the listener runs.
			addPopWindow.dismiss();
			if (listener != null)
				listener.onItemClick(parent, view, position, id);
		}

	}

	List<MenuItem> list = new ArrayList<MenuItem>();
	LayoutInflater inflater;
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; listeners should identify the item by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_menu, null);
			}
			MenuItem item = list.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.imgIcon1);
			TextView txt = (TextView) convertView.findViewById(R.id.ttVwAcess1);

			// imgResid stays null when the menu has no icon array, and the icon is then hidden.
			if (item.imgResid != null && item.imgResid > 0) {
				img.setImageResource(item.imgResid);
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.txt)) {
				txt.setText(item.txt);
			} else {
				// Falls back to a string resource only when txt is empty.
				txt.setText(item.txtResid);
			}
			return convertView;
		}
	};

	static class MenuItem {
		public Integer imgResid;
		public Integer txtResid;
		public String txt;
	}
}

/*
 * Hosts four tabs in a ViewPager: three FriendsActivityFragment lists for friends, subscriptions
 * and followers, plus a ChatGroupFragment. initData fills fragmentList by ETabPage ordinal and
 * initUI hands that list to MenuAdapter, so ordinals, list indices and pager positions must stay
 * aligned. TABPAGER holds the current index and is updated both by tab taps and by swipes, each of
 * which repaints the tab highlight. An optional intent extra picks the first tab by simulating a
 * tap.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Scroller;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友界面，包括四个子界面：好友、订阅、粉丝、群组
 */
public class FriendsMenuActivity extends BaseActivity {
	/**
	 * Serves pages straight from the shared list by index, so the page count is the list size.
	 */
	class MenuAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MenuAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);

			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Scroller that ignores any duration passed in and always uses animTime, 1000 ms unless
	 * setmDuration changes it, so each scroll started through it takes the same time once
	 * setViewPagerScroller installs it.
	 */
	public class ViewPagerScroller extends Scroller {

		private int animTime = 1000;

		public ViewPagerScroller(Context context) {
			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		public void setmDuration(int time) {
			animTime = time;
		}
	}

	/**
	 * Each tab has three clickable views (radio button, label and surrounding layout) that all map
	 * to the same tab; the handler clears every tab, highlights the chosen one, records its index
	 * and moves the pager there. An id matching no tab leaves all tabs cleared and re-selects the
	 * current TABPAGER page.
	 */
	class tabOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			initTabStatus();
			int id = v.getId();
			if (id == R.id.radioBtnFriends || id == R.id.tvFriends || id == R.id.layoutFriends) {
				radioBtnFriends.setChecked(true);
				tvFriends.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = ETabPage.FRIENDS.ordinal();
			} else if (id == R.id.radioBtnSubscribe || id == R.id.tvSubscribe || id == R.id.layoutSubscribe) {
				radioBtnSubscribe.setChecked(true);
				tvSubscribe.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = ETabPage.SUBSCRIBE.ordinal();
			} else if (id == R.id.radioBtnFollowers || id == R.id.tvFollowers || id == R.id.layoutFollowers) {
				radioBtnFollowers.setChecked(true);
				tvFollowers.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = ETabPage.FOLLOWERS.ordinal();
			} else if (id == R.id.radioBtnGroup || id == R.id.tvGroup || id == R.id.layoutGroup) {
				radioBtnGroup.setChecked(true);
				tvGroup.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = ETabPage.FAVOR_GROUP.ordinal();
			}
			viewPagerFriendsMenu.setCurrentItem(TABPAGER);
		}
	}

	private class menuPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps TABPAGER in step with swipes; after a tap that changes the page the pager
			// reports it here too, so changeTabStatus repeats the highlight the click already set.
			TABPAGER = position;
			changeTabStatus(TABPAGER);
		}
	}


	/**
	 * Tab indices in pager order; SIZE is not a page but the tab count (4), used to size
	 * fragmentList and as the out-of-range result of toEnum.
	 */
	public enum ETabPage {
		FRIENDS, SUBSCRIBE, FOLLOWERS, FAVOR_GROUP, SIZE;

		public static ETabPage toEnum(int code) {
			// Negative codes and codes above 4 give SIZE, and code 4 itself maps to SIZE through
			// values(); for example toEnum(2) is FOLLOWERS and toEnum(9) is SIZE.
			if (code < 0 || code > SIZE.ordinal())
				return SIZE;

			return values()[code];
		}
	}

	public static final String EXTRA_IN_SELECTED_TAB = "selected_tab";

	private ViewPager viewPagerFriendsMenu;
	private List<Fragment> fragmentList = new ArrayList<Fragment>(ETabPage.SIZE.ordinal());
	private int TABPAGER = 0;
	private LinearLayout tabLinearlayout0, tabLinearlayout1, tabLinearlayout2, tabLinearlayout3;

	private TextView tvFriends, tvSubscribe, tvFollowers, tvGroup;
	private RadioButton radioBtnFriends, radioBtnSubscribe, radioBtnFollowers, radioBtnGroup;

	private TextView tvTitle;

	public int getCurrentTabIndex() {
		return TABPAGER;
	}

	public Fragment getCurrentTabFragment() {
		if (fragmentList == null) {
			return null;
		}

		// TABPAGER stays within 0–3 because it is set only from tab ordinals and pager positions,
		// so the index is valid for the four-entry list.
		return fragmentList.get(TABPAGER);
	}

	@Override
	@TargetApi(15)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_tab_activity);

		// initData must run before initUI because initUI gives fragmentList to the pager adapter.
		initData();
		initUI();

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_IN_SELECTED_TAB)) {
				// Values 0–3 click the matching label, which runs the same path as a user tap; any
				// other value is ignored and the pager stays on its first page with TABPAGER at 0.
				int tab = intent.getIntExtra(EXTRA_IN_SELECTED_TAB, 0);
				switch (tab) {
					case 0:
						tvFriends.callOnClick();
						break;
					case 1:
						tvSubscribe.callOnClick();
						break;
					case 2:
						tvFollowers.callOnClick();
						break;
					case 3:
						tvGroup.callOnClick();
						break;
				}
			}
		}
	}

	private void initData() {
		FriendsActivityFragment fiendsFragment = new FriendsActivityFragment(RelationReqs.RELATION_TYPE.FRIENDS);// 构造朋友列表的fragment
		FriendsActivityFragment subscribeFragment = new FriendsActivityFragment(RelationReqs.RELATION_TYPE.SUBSCRIBE);// 构造订阅列表（关注列表）的fragment
		FriendsActivityFragment followFragment = new FriendsActivityFragment(RelationReqs.RELATION_TYPE.FOLLOWER);// 构造粉丝列表的fragment
		ChatGroupFragment groupFragment = new ChatGroupFragment();// 构造聊天群组列表的fragment

		// ArrayList.add(index, element) requires index to be at most the current size, so these
		// inserts work only in ascending ordinal order 0, 1, 2, 3.
		fragmentList.add(ETabPage.FRIENDS.ordinal(), fiendsFragment);
		fragmentList.add(ETabPage.SUBSCRIBE.ordinal(), subscribeFragment);
		fragmentList.add(ETabPage.FOLLOWERS.ordinal(), followFragment);
		fragmentList.add(ETabPage.FAVOR_GROUP.ordinal(), groupFragment);
	}

	private void initUI() {
		viewPagerFriendsMenu = (ViewPager) findViewById(R.id.viewPagerFriendsMenu);
		tabLinearlayout0 = (LinearLayout) findViewById(R.id.layoutFriends);
		tabLinearlayout1 = (LinearLayout) findViewById(R.id.layoutSubscribe);
		tabLinearlayout2 = (LinearLayout) findViewById(R.id.layoutFollowers);
		tabLinearlayout3 = (LinearLayout) findViewById(R.id.layoutGroup);

		tvFriends = (TextView) findViewById(R.id.tvFriends);
		tvSubscribe = (TextView) findViewById(R.id.tvSubscribe);
		tvFollowers = (TextView) findViewById(R.id.tvFollowers);
		tvGroup = (TextView) findViewById(R.id.tvGroup);

		radioBtnFriends = (RadioButton) findViewById(R.id.radioBtnFriends);
		radioBtnSubscribe = (RadioButton) findViewById(R.id.radioBtnSubscribe);
		radioBtnFollowers = (RadioButton) findViewById(R.id.radioBtnFollowers);
		radioBtnGroup = (RadioButton) findViewById(R.id.radioBtnGroup);

		tvTitle = (TextView) findViewById(R.id.txtVwTitle);

		tvFriends.setOnClickListener(new tabOnClickListener());
		tvSubscribe.setOnClickListener(new tabOnClickListener());
		tvFollowers.setOnClickListener(new tabOnClickListener());
		tvGroup.setOnClickListener(new tabOnClickListener());

		radioBtnFriends.setOnClickListener(new tabOnClickListener());
		radioBtnSubscribe.setOnClickListener(new tabOnClickListener());
		radioBtnFollowers.setOnClickListener(new tabOnClickListener());
		radioBtnGroup.setOnClickListener(new tabOnClickListener());

		tabLinearlayout0.setOnClickListener(new tabOnClickListener());
		tabLinearlayout1.setOnClickListener(new tabOnClickListener());
		tabLinearlayout2.setOnClickListener(new tabOnClickListener());
		tabLinearlayout3.setOnClickListener(new tabOnClickListener());

		tvTitle.setText(R.string.strFriendTitle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		MenuAdapter adapter = new MenuAdapter(fragmentManager, fragmentList);
		viewPagerFriendsMenu.setAdapter(adapter);
		viewPagerFriendsMenu.setOnPageChangeListener(new menuPageChangeListener());
        // A limit of 4 is more than the three other pages, so every tab fragment stays created
        // while swiping instead of being torn down and rebuilt.
        viewPagerFriendsMenu.setOffscreenPageLimit(4);
	}

	// 初始化tab的文字颜色和选中状态
	private void initTabStatus() {
		tvFriends.setTextColor(getResources().getColor(R.color.text_normal));
		tvSubscribe.setTextColor(getResources().getColor(R.color.text_normal));
		tvFollowers.setTextColor(getResources().getColor(R.color.text_normal));
		tvGroup.setTextColor(getResources().getColor(R.color.text_normal));

		radioBtnFollowers.setChecked(false);
		radioBtnSubscribe.setChecked(false);
		radioBtnFriends.setChecked(false);
		radioBtnGroup.setChecked(false);
	}

	// 切换tab,修改页面时激活
	private void changeTabStatus(int tabStatus) {
		initTabStatus();

		if (tabStatus == ETabPage.FRIENDS.ordinal()) {
			radioBtnFriends.setChecked(true);
			tvFriends.setTextColor(getResources().getColor(R.color.text_press));
		}

		if (tabStatus == ETabPage.SUBSCRIBE.ordinal()) {
			radioBtnSubscribe.setChecked(true);
			tvSubscribe.setTextColor(getResources().getColor(R.color.text_press));
		}

		if (tabStatus == ETabPage.FOLLOWERS.ordinal()) {
			radioBtnFollowers.setChecked(true);
			tvFollowers.setTextColor(getResources().getColor(R.color.text_press));
		}

		if (tabStatus == ETabPage.FAVOR_GROUP.ordinal()) {
			radioBtnGroup.setChecked(true);
			tvGroup.setTextColor(getResources().getColor(R.color.text_press));
		}

		// tabStatus indexes fragmentList directly, so callers must pass 0–3; pager positions and
		// tab ordinals both do.
		Fragment fragment = fragmentList.get(tabStatus);
		if (fragment != null) {
			if (fragment.isDetached())
				fragment.onResume();
		}

	}

	@SuppressWarnings("unused")
	private void setViewPagerScroller() {
		Field mScroller = null;
		try {
			// mScroller是ViewPager的私有变量
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			Field scrollerInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
			scrollerInterpolator.setAccessible(true);

			Interpolator interpolator = (Interpolator) scrollerInterpolator.get(null);
			Scroller scroller = new ViewPagerScroller(this, interpolator);
			mScroller.set(viewPagerFriendsMenu, scroller); // mScroller为private，所以需要通过反射将其设置为自定义的scroller
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentTabTitle() {
		String str = "";
		// Only the first three tabs have a title; FAVOR_GROUP and SIZE fall to default and return
		// an empty string.
		switch (ETabPage.toEnum(TABPAGER)) {
			case FRIENDS:
				str = getString(R.string.strFriends);
				break;
			case SUBSCRIBE:
				str = getString(R.string.strFollow);
				break;
			case FOLLOWERS:
				str = getString(R.string.strFans);
				break;
			default:
				break;
		}
		return str;
	}
}

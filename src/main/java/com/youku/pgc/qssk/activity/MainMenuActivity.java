/*
 * Hosts the app's main screen: a ViewPager of five fragments driven by four bottom tab buttons,
 * plus a publish button. Tab clicks, swipes, broadcasts and launch intents all funnel into the
 * shared TABPAGER index. Clicks set the page and refresh it, and onPageSelected keeps TABPAGER and
 * the tab highlighting in step with the pager. The chat tab maps to page 2 or page 3, so five
 * pages share four buttons. onCreate must build the fragments before the pager and the tab views
 * before parsing intent extras, because extras act by simulating clicks on those views.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseEventActivity;
import com.youku.framework.events.ActivityResultEvent;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.splash.SplashDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.upgrade.UpdateManager;
import com.youku.pgc.utils.BarCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends BaseEventActivity implements View.OnClickListener {
    private ViewPager viewPagerMainMenu;
    private ImageView radioBtnFind;
    private ImageView radioBtnOrder;
    private ImageView radioBtnTalk;
    private ImageView radioBtnMySelf;
    private TextView tvContFind;
    private TextView tvContOrdrt;
    private TextView tvContTalk;
    private TextView tvContMySelf;
    private ViewGroup tabLinearlayout0;
    private ViewGroup tabLinearlayout1;
    private ViewGroup tabLinearlayout2;
    private ViewGroup tabLinearlayout3;

    private ImageView imgVwPublish;

    /**
     * Index of the current pager page, 0 to 4; pages 2 and 3 both belong to the chat tab button.
     */
    private int TABPAGER = 0;

    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long mExitTime = 0;
    /**
     * Records which of the two chat pages, 2 or 3, was last requested or shown.
     */
    private int lastTalkTab=3;
    /**
     * Refers to this activity, whose onClick handles every tab switch.
     */
    View.OnClickListener tabClickListener=this;

    public ImageView imgTemp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_activity);
        // initData must run first, because initUI hands fragmentList to the pager adapter.
        initData();
        initUI();

        // Unregistered in onDestroy together with messagePublish.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Broadcast.USER_LOGOUT));
        initNotice();

        // Runs after initUI, since a selected-tab extra is handled by calling callOnClick on the
        // tab layouts created there.
        parseExtra(getIntent());

        registerReceiver(messagePublish, new IntentFilter(Broadcast.USER_PUBLISH_MESSAGE));

        // A launch URI may carry a content id in its "data" query parameter; when present and
        // non-empty, that content's detail screen opens on top of this one.
        Uri uri=getIntent().getData();
        if(uri!=null){
            String msgid= uri.getQueryParameter("data");
            if(!TextUtils.isEmpty(msgid)){
                ContentDetailActivity.openActivity(this,msgid);
            }
        }

    }

    private void initNotice(){
        // Three tabs get notice badges (order, chat and me); the discover tab has none.
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ORDER,null,(TextView)findViewById(R.id.ttVwNoticeOrder));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_CHAT,null,(TextView)findViewById(R.id.ttVwNoticeChat));
        NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME,null,(TextView)findViewById(R.id.ttVwNoticeMe));
    }

    private void initData() {
        DiscoverActivityFragment finderFragment = new DiscoverActivityFragment();
        MainActivityOrderFragment orderFragment = new MainActivityOrderFragment();
        // Page order is fixed: 0 discover, 1 order, 2 chat, 3 subject, 4 me; onClick,
        // changeTabStatus and refreshData all rely on these positions.
        ChatActivityFragment talkFragment = new ChatActivityFragment().setTabInfo(2);
        MainActivitySubjectFragment subjectFragment =new MainActivitySubjectFragment();
        MeActivityFragment myFragment = new MeActivityFragment();
        fragmentList.add(finderFragment);
        fragmentList.add(orderFragment);
        fragmentList.add(talkFragment);
        fragmentList.add(subjectFragment);
        fragmentList.add(myFragment);
    }

    private void initUI() {
        viewPagerMainMenu = (ViewPager) findViewById(R.id.viewPagerMainMenu);
        tvContFind = (TextView) findViewById(R.id.tvDiscover);
        tvContOrdrt = (TextView) findViewById(R.id.tvContOrder);
        tvContTalk = (TextView) findViewById(R.id.tvContTalk);
        tvContMySelf = (TextView) findViewById(R.id.tvContMySelf);

        radioBtnFind = (ImageView) findViewById(R.id.radioBtnDiscover);
        radioBtnOrder = (ImageView) findViewById(R.id.radioBtnOrder);
        radioBtnTalk = (ImageView) findViewById(R.id.radioBtnTalk);
        radioBtnMySelf = (ImageView) findViewById(R.id.radioBtnMySelf);

        tabLinearlayout0 = (ViewGroup) findViewById(R.id.layoutDiscover);
        tabLinearlayout1 = (ViewGroup) findViewById(R.id.layoutOrder);
        tabLinearlayout2 = (ViewGroup) findViewById(R.id.layoutChat);
        tabLinearlayout3 = (ViewGroup) findViewById(R.id.layoutMySelf);
        imgVwPublish = (ImageView) findViewById(R.id.imgVwPublish);

        tabLinearlayout0.setOnClickListener(this);
        tabLinearlayout1.setOnClickListener(this);
        tabLinearlayout2.setOnClickListener(this);
        tabLinearlayout3.setOnClickListener(this);

        imgVwPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishMainActicity.startMe(MainMenuActivity.this,null);
            }
        });

        imgVwPublish.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A missing cache entry counts as false, so the test screen opens only when the
                // flag is explicitly true.
                Boolean isTest = CacheMgr.get(ECacheList.IS_TEST,Boolean.class);
                if(isTest != null && isTest){
                    TestConfigActivity.startMe(MainMenuActivity.this);
                }
                // Returning true consumes the long press, so the normal publish click does not
                // also fire.
                return true;
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        MenuAdapter adapter = new MenuAdapter(fragmentManager, fragmentList);
        viewPagerMainMenu.setAdapter(adapter);
        // With five pages, a limit of 5 keeps every other page alive, so switching tabs never
        // destroys a fragment's view.
        viewPagerMainMenu.setOffscreenPageLimit(5);
        viewPagerMainMenu.setOnPageChangeListener(new menuPageChangeListener());

        // Highlights the discover tab by hand, because onPageSelected is not called for the
        // pager's initial page 0.
        radioBtnFind.setBackgroundResource(R.drawable.tabbar_homehl);
        tvContFind.setTextColor(getResources().getColor(R.color.text_press));
        viewPagerMainMenu.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unhandled here, so the pager still processes
                // swipes normally.
                return false;
            }
        });
    }

    /**
     * Resets all four tab buttons to their unselected icon and text colour; callers then highlight
     * one.
     */
    private void initTabStatus() {
        radioBtnFind.setBackgroundResource(R.drawable.tabbar_home);
        radioBtnOrder.setBackgroundResource(R.drawable.tabbar_rss);
        radioBtnTalk.setBackgroundResource(R.drawable.tabbar_talk);
        radioBtnMySelf.setBackgroundResource(R.drawable.tabbar_me);

        tvContFind.setTextColor(getResources().getColor(R.color.text_normal));
        tvContOrdrt.setTextColor(getResources().getColor(R.color.text_normal));
        tvContTalk.setTextColor(getResources().getColor(R.color.text_normal));
        tvContMySelf.setTextColor(getResources().getColor(R.color.text_normal));
    }

    /**
     * Request code matched in onEventMainThread to route barcode scan results.
     */
    public static final int REQ_CODE_BARCODE = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two ids only set the page; their highlighting comes from onPageSelected once
            // the pager moves.
            case R.id.tvTitleLeft: // 左侧按钮
                TABPAGER = 2;
                break;
            case R.id.tvTitleRight: // 右侧按钮
                TABPAGER = 3;
                break;

            case R.id.layoutDiscover:// 发现
                initTabStatus();
                radioBtnFind.setBackgroundResource(R.drawable.tabbar_homehl);
                tvContFind.setTextColor(getResources().getColor(R.color.text_press));
                TABPAGER = 0;
                break;

            case R.id.layoutOrder:// 关注
                initTabStatus();
                radioBtnOrder.setBackgroundResource(R.drawable.tabbar_rsshl);
                tvContOrdrt.setTextColor(getResources().getColor(R.color.text_press));
                TABPAGER = 1;
                break;

            case R.id.layoutChat:// 私信
                // If the user is not logged in, the method returns before changing the page or the
                // highlighting.
                if(!User.checkAndLoginIn()){
                    return;
                }

                initTabStatus();
                radioBtnTalk.setBackgroundResource(R.drawable.tabbar_talkhl);
                tvContTalk.setTextColor(getResources().getColor(R.color.text_press));

                // A non-empty result selects page 2 (chat); an empty one selects page 3 (subject
                // fragment). Either way the chat button is highlighted.
                List<ConversationResps.Conversation> listC =
                        ConversationMgr.list(ConversationDefine.EType.LETTER.ordinal()+10,1,1);

                if(listC!=null && listC.size()>0){
                    TABPAGER = 2;
                }else{
                    TABPAGER = 3;
                }
                break;
            case R.id.layoutMySelf:// 我
                if(!User.checkAndLoginIn()){
                    return;
                }
                initTabStatus();
                radioBtnMySelf.setBackgroundResource(R.drawable.tabbar_mehl);
                tvContMySelf.setTextColor(getResources().getColor(R.color.text_press));
                TABPAGER = 4;
                break;
        }
        // Page 1 is skipped here; messagePublish refreshes it itself. An id not listed above
        // leaves TABPAGER unchanged, so the current page is refreshed and re-selected.
        if(TABPAGER!=1)
            refreshData(TABPAGER);
        viewPagerMainMenu.setCurrentItem(TABPAGER);
    }

    /**
     * Out-of-range indices are ignored. Only the order, subject and me fragments are refreshed;
     * discover and chat pages are left as they are.
     */
    public void refreshData(int tabIdx){
        if(tabIdx>=0 && tabIdx<fragmentList.size()){
            Fragment fragment=fragmentList.get(tabIdx);
            if(fragment instanceof MainActivityOrderFragment){
               ((MainActivityOrderFragment)fragment).refreshData();
            }else if (fragment instanceof MeActivityFragment){
               ((MeActivityFragment)fragment).refreshData();
            }else if (fragment instanceof MainActivitySubjectFragment){
                ((MainActivitySubjectFragment)fragment).refreshData();
            }
        }
    }

    public int getTabIndex(){
        return TABPAGER;
    }

    /**
     * On logout, simulates a discover tab click, returning the user to page 0.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // callOnClick needs API level 15, which this annotation declares.
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            tabLinearlayout0.callOnClick();
        }
    };

    public BroadcastReceiver messagePublish = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the order page unconditionally, then switches to it only if it is not
            // already showing; onClick does not refresh page 1 again.
            refreshData(1);
            if(TABPAGER!=1)
                tabLinearlayout1.callOnClick();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(messagePublish);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. Example: with mExitTime 0, the first press
            // always shows the toast, consumes the key and stores its time; a second press 1500 ms
            // later falls through to the default back handling.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.show(R.string.continue_to_exit, 100);
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                // A changed config logs the user out before the activity exits.
                if (Config.isConfigChanged) {
                    User.userLogOut();
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面切换监听
     *
     */
    private class menuPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int pageIndex) {
            // Swipes and setCurrentItem both land here, so TABPAGER always follows the page
            // actually shown.
            TABPAGER = pageIndex;
            if(pageIndex == 2 || pageIndex == 3){
               lastTalkTab = pageIndex;
            }
            changeTabStatus(TABPAGER);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Serves the activity's own fragmentList, so pages are the same instances that refreshData and
     * changeTabStatus reach.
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

    public static final  String EXTRA_IN_RESOURCE="resource";
    public static final  String EXTRA_IN_SELECTED_TAB="selected_tab";

    /**
     * Reuses parseExtra so a new intent delivered to the running activity can also select a tab or
     * open a resource.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseExtra(intent);
    }


    /**
     * Highlights the button for the given page, with both pages 2 and 3 mapping to the chat
     * button. Status must be 0 to 4, since it also indexes fragmentList.
     */
    private void changeTabStatus(int status){
        initTabStatus();
        if(status==0){
            radioBtnFind.setBackgroundResource(R.drawable.tabbar_homehl);
            tvContFind.setTextColor(getResources().getColor(R.color.text_press));
        }
        if(status==1){
            radioBtnOrder.setBackgroundResource(R.drawable.tabbar_rsshl);
            tvContOrdrt.setTextColor(getResources().getColor(R.color.text_press));
        }
        if(status==2||status==3){
            radioBtnTalk.setBackgroundResource(R.drawable.tabbar_talkhl);
            tvContTalk.setTextColor(getResources().getColor(R.color.text_press));
        }
        if(status==4){
            radioBtnMySelf.setBackgroundResource(R.drawable.tabbar_mehl);
            tvContMySelf.setTextColor(getResources().getColor(R.color.text_press));
        }

        Fragment fragment=fragmentList.get(status);
        // A detached fragment gets onResume called directly after the switch.
        if(fragment!=null && fragment.isDetached()){
           fragment.onResume();
        }
    }

    /**
     * A selected-tab extra takes precedence: when it is present, any resource extra is ignored.
     */
    private void parseExtra(Intent intent){
        if(parseExtraSelectedTab(intent)){
            return;
        }

        if(parseExtraResource(intent)){
            return;
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private boolean parseExtraSelectedTab(Intent intent){
        // Returns true whenever the extra was present, even for an unknown tab value, which blocks
        // resource parsing.
        if(!intent.hasExtra(EXTRA_IN_SELECTED_TAB)){
            return false;
        }

        int selectedTab = intent.getIntExtra(EXTRA_IN_SELECTED_TAB, 0);
        // Removing the extra stops a later parse of the same Intent object from switching tabs
        // again.
        intent.removeExtra(EXTRA_IN_SELECTED_TAB);

        switch (selectedTab) {
            case 0:
                tabLinearlayout0.callOnClick();
                break;
            case 1:
                tabLinearlayout1.callOnClick();
                break;
            case 2:
            // The requested chat page is only recorded; the chat click itself then chooses page 2
            // or 3 from the conversation list.
            case 3:
                lastTalkTab = selectedTab;
                tabLinearlayout2.callOnClick();
                break;
            case 4:
                tabLinearlayout3.callOnClick();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean parseExtraResource(Intent intent) {
        if(!intent.hasExtra(EXTRA_IN_RESOURCE)){
            return false;
        }
        Log.d(MainMenuActivity.class.getSimpleName(), "imgVwSplash" + intent);
        // The extra holds a JSON string that is parsed into a resource, and jumpDetail then opens
        // the screen it describes.
        SplashDefine.Resource res=new SplashDefine.Resource().parseJSON(JSONUtils.parseJSONObjct(intent.getStringExtra(EXTRA_IN_RESOURCE),null));
        SplashDefine.jumpDetail(MainMenuActivity.this,res);
        return true;
    }

    //--------------------------------onActivityResult----------------------------------------------------
    public void onEventMainThread(ActivityResultEvent event){
        Log.d(DiscoverActivityFragment.class.getSimpleName(), "" + event);
        // Only events whose hash equals this activity's hashCode are handled, so results meant for
        // other screens are ignored.
        if(event.hash==hashCode()){
            switch (event.action){
                case REQ_CODE_BARCODE:
                    onActionBarcode(event.data);
                    break;
                default:
                    break;
            }
        }
    }

    private void onActionBarcode(Intent data){
        // Null data is ignored; otherwise the "barcode" string extra is passed to BarCodeUtils.
        if(data!=null){
            BarCodeUtils.handleBarCode(this, data.getStringExtra("barcode"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at launch, so the update check and keep-alive repeat each
        // time the screen returns to the foreground.
        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkUpdate();
        User.sendKeepAlive();
    }

}

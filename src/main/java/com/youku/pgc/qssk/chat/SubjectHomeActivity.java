/*
 * Shows a chat room's subject settings and lets the user edit them. onCreate binds the views,
 * reads the conversation id from the intent, loads the cached conversation, members and own member
 * record, then sends a GetSubject request. Each successful response has initInfoData rebuild
 * `list`, the rows that SubjectHomeAdapter renders, and each row's overridden effect() sends its
 * own change request. onItemClick routes taps by row type. Changing the background runs as a
 * chain: imgReSetBg opens the photo selector, onActivityResult makes a thumbnail and sets curStep
 * to 1, the IMAGE row's effect calls doUploadBg, and doUploadBg uploads both files and then calls
 * doUpdateSubject.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.cloudapi.CloudUploader.EUploadType;
import com.youku.pgc.cloudapi.CloudUploader.UploadData;
import com.youku.pgc.cloudapi.CloudUploader.UploadListener;
import com.youku.pgc.cloudapi.CloudUploader.UploadSet;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine.EMemberRole;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine.ESubjectJoin;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine.SubjectContent;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.DelMembers;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.DestroySubject;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.GetSubject;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.JoinSubject;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.UpdateMember;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs.UpdateSubject;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Conversation;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps.Member;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.activity.GroupBarcodeActivity;
import com.youku.pgc.qssk.activity.ReportActivity;
import com.youku.pgc.qssk.adapter.ListVwBaseAdapter;
import com.youku.pgc.qssk.tpl.ItemViewSubjectInfo;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.window.ShareSubjectPopupWindow;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.TextFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubjectHomeActivity extends BaseActivity implements OnClickListener, OnItemClickListener  {
	/**
	 * Intent extra keys. EXTRA_CID carries the conversation id as a long. For EXTRA_CHAT only its
	 * presence matters, because parseIntent reads it with hasExtra.
	 */
	static final String EXTRA_CID = "id";
	static final String EXTRA_CHAT = "chat";

	
	/**
	 * Row kinds. Each ordinal doubles as the adapter's view type, and MAX's ordinal is the view
	 * type count, so MAX must stay last and new kinds must go before it.
	 */
	public enum EInfoType{
		TEXT,
		IMAGE,
		USERS,
		OP,
		QUIT,
		LIST,
		CHECKBOX,
		DIVIDER_AREA,
		DIVIDER_LINE,
		DIVIDER_LINE_PADDING,
		NODATA,
		BARCODE,
		MAX,
	}
	
	/**
	 * One settings row. value holds the shown text: "true"/"false" for CHECKBOX and the privilege
	 * ordinal for LIST. list carries image paths, members or choice names. isCanClick gates
	 * onItemClick, and effect() is overridden per row to apply a change; the base version only
	 * shows a toast.
	 */
	public class SubjectInfoData<T> {
		public String name = "";
		public String value = "";
		public EInfoType type;
		public List<T> list;
		public boolean isCanClick = false;
		public InputFilter[] filters;
		public SubjectInfoData(EInfoType type){
			this.type = type;
		}
		
		public SubjectInfoData(String name, EInfoType type, String value){
			this.name = name;
			this.value = value;
			this.type = type;
		}
		
		public SubjectInfoData(String name, EInfoType type, String value, boolean isCanEdit){
			this.name = name;
			this.value = value;
			this.type = type;
			this.isCanClick = isCanEdit;
		}

		public SubjectInfoData setList(List<T> l){
			this.list = l;
			return this;
		}
		
		public void effect(){
			ToastUtils.show("effect");
		}
		
		/**
		 * Boolean.valueOf gives false for any text other than "true" (ignoring case), so a
		 * non-boolean value becomes "true".
		 */
		public void reverseBolean(){
			Boolean b = !Boolean.valueOf(value);
			value = b.toString();
		}
		
		/**
		 * These filters are put on the edit box by doEditText.
		 */
		public SubjectInfoData setFilters(InputFilter[] filters){
			this.filters = filters;
			return this;
		}
	}
	
	TextView ttVwTitle;
	TextView ttVwFunc;
	ImageView imgHeadImg;
	ViewGroup vwGrpBg;
	ViewGroup llFunc;
	ListView listVwGroupInfo;
	BaseAdapter adapter;
	/**
	 * Starts as the cached copy from ConversationMgr, is replaced by server responses, and stays
	 * null when nothing was cached and no response has arrived yet.
	 */
	ConversationResps.Conversation conversation;
	
	private boolean showChatBn = false; //如果显示直接进入聊天按钮
	Handler handler = new Handler();
	Integer curStep = 0; //0:未选择；1：生成；2：上传完毕  
	/**
	 * Local file paths after selection and thumbnailing. After a successful upload they hold
	 * download URLs, so a retry at curStep 2 resends the URLs without uploading again.
	 */
	String newImgBg; 
	String newThumbBg; 
	/**
	 * Rows shown by the adapter, rebuilt in full by initInfoData and initNodataView.
	 * onActivityResult relies on index 0 being the IMAGE row.
	 */
	List<SubjectInfoData> list = new ArrayList<SubjectHomeActivity.SubjectInfoData>();
	/**
	 * The current user's member record, from the cache or the placeholder made by initMySelf.
	 * doUpdateGroupNick compares against its nick.
	 */
	ConversationResps.Member mySelf;
	Long cid;
	ShareSubjectPopupWindow mSharePopupWindow;
	/**
	 * Passed to the photo selector. onActivityResult checks only the result code, not this value.
	 */
	private final static int REQ_CODE_BARCODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before parseIntent, because the request started there leads to
		// callbacks that touch the views. The list-building methods null-check the adapter, since
		// initAdapter runs last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_home);
		initView();
		parseIntent();
		initListener();
		initAdapter();
	}
	@Override
	protected void onResume() {
		// Refreshes from the server each time the screen returns to the foreground, once a
		// conversation with a subject is known.
		super.onResume();
		if(conversation!= null && conversation.subject != null)
			this.initConvData();
	}
	protected void initView() {
		ttVwTitle = (TextView)findViewById(R.id.tvTitleTitle);
		ttVwFunc = (TextView)findViewById(R.id.ttVwFunc);
		vwGrpBg = (ViewGroup)findViewById(R.id.vwGrpBg);
		llFunc = (ViewGroup)findViewById(R.id.llFunc);
		imgHeadImg = (ImageView)findViewById(R.id.imgHeadImg);
		listVwGroupInfo = (ListView)findViewById(R.id.listVwGroupInfo);
		ttVwTitle.setText("聊天室信息");
		imgHeadImg.setImageResource(R.drawable.tabbar_share_white);
	}
	public void parseIntent(){
		// An id of 0 counts as missing, as getLongExtra defaults to 0.
		if(getIntent()==null || !getIntent().hasExtra(EXTRA_CID)) {
			this.finish();
		} 
		cid = getIntent().getLongExtra(EXTRA_CID, 0);
		showChatBn = getIntent().hasExtra(EXTRA_CHAT);
		if (cid == 0)
			finish();
		this.conversation = ConversationMgr.get(cid);
		if(conversation!= null){
			// A non-empty cached member list replaces member_array. Otherwise an existing array is
			// kept and a missing one becomes empty, so the USERS row does not get a null list from
			// here.
			List<ConversationResps.Member> members = ConvMemberMgr.list(cid, null, null, 10);
			if(members != null && members.size() > 0)
				conversation.setMemberArray(members);
			else if(conversation.member_array == null)
				conversation.member_array = new ArrayList<ConversationResps.Member>();
			mySelf = ConvMemberMgr.get(cid, User.getUserId());
			if(mySelf == null)
				initMySelf();
		}
		// The request is sent even without a cached conversation; its response then supplies one.
		initConvData();
	}
	/**
	 * Loads the subject for cid while a wait dialog is shown. A successful response replaces
	 * `conversation` and rebuilds the rows through initData. onFinish closes the dialog.
	 */
	protected void initConvData(){
		this.showWaitDialog("数据加载中...", true);
		GetSubject get = new GetSubject();
		get.conv_id = cid;
		CloudApi.sendReq(get, new BaseListener(){

			@Override
			public void onSuccess() {
				super.onSuccess();
			}

			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if(response.isSuccess()){
					Conversation conv = (ConversationResps.Conversation) response.mResq;
					// The message thread is started only when the screen had no cached
					// conversation before this response.
					if(SubjectHomeActivity.this.conversation == null){
						CloudDataApi.ConvMessageThread runnable = new CloudDataApi.ConvMessageThread(1);
						runnable.start(conv);
					}
					SubjectHomeActivity.this.conversation = conv;
					if(SubjectHomeActivity.this.conversation.subject == null){
						finish();
					}
					SubjectHomeActivity.this.initData();
				}
				return response.mErrorCode;
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				// On other errors the screen closes only when nothing was cached, so cached rows
				// stay visible after, for example, a network failure.
				if(-142 == retCode.code){ //会话不存在
					initNodataView();
				}
				else{
					if(conversation == null)
						finish();
				}
			}

			@Override
			public void onFinish(ErrorCode retCode) {
				SubjectHomeActivity.this.closeWaitDialog();
				super.onFinish(retCode);
			}
			
		});
	}
	protected void initListener() {
		listVwGroupInfo.setOnItemClickListener(this);
		ttVwFunc.setOnClickListener(this);
		imgHeadImg.setOnClickListener(this);
	}
	protected void initAdapter() {
		adapter = new SubjectHomeAdapter(this,this);
		listVwGroupInfo.setAdapter(adapter);
	}
	
	/**
	 * True when there is no conversation or its status is not NORMAL; initInfoData then disables
	 * the join button.
	 */
	protected boolean isBlocked(){
		return conversation == null || !ConversationDefine.EStatus.NORMAL.equals(conversation.status);
	}
	
	/**
	 * Relies on the server's subject.inside flag, not on the member list.
	 */
	protected boolean isJoined(){
		if(conversation != null && conversation.subject != null)
			return conversation.subject.inside;
		return false;
	}
	
	protected boolean isManager(){
		if(conversation != null)
			return conversation.isManager(User.getUserId());
		return false;
	}
	
	protected boolean isCreator(){
		if(conversation != null)
			return conversation.isBoss(User.getUserId());
		return false;
	}
	
	/**
	 * doJoinSubject uses this to choose the waiting text shown after a join request.
	 */
	protected boolean isJoinAll(){
		return conversation != null && conversation.subject != null 
				&& conversation.subject.privilege == ConversationDefine.ESubjectJoin.JOIN_ALL;
	}
	
	protected void initData() {
		// The else chain keeps initInfoData from running after finish() is called, since finish
		// does not return from this method.
		if(conversation == null)
			finish();
		else if (conversation.subject == null)
			finish();
		else
			initInfoData();
	}
	/**
	 * Placeholder built from the logged-in user with the MEMBER role, for when the member cache
	 * has no entry. doJoinSubject also calls it after a successful join.
	 */
	private void initMySelf() {
		mySelf = new ConversationResps.Member();
		mySelf.uid = User.getUserId();
		mySelf.nick = User.getUserName();
		mySelf.avatar = User.getUserAvatarUrl();
		mySelf.role = EMemberRole.MEMBER;
	}
	/**
	 * Hides the action bar and replaces every row with a single NODATA row.
	 */
	void initNodataView(){
		llFunc.setVisibility(View.GONE);
		list.clear();
		list.add(new SubjectInfoData(EInfoType.NODATA));
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	protected void initInfoData() {
		ttVwFunc.setClickable(true);
		ttVwTitle.setText(conversation.getTitle());
		boolean isMember = isJoined();
		// The action bar is hidden only for members who did not ask for the chat button. Otherwise
		// members see the enter-chat label, and non-members see the join label, enabled only when
		// the conversation is not blocked.
		if(!showChatBn && isMember){ //用户是成员不显示按钮
			llFunc.setVisibility(View.GONE);
		}else{
			if(isJoined()){
				ttVwFunc.setText("进入聊天");
				ttVwFunc.setEnabled(true);
			}else{
				ttVwFunc.setText("加入聊天室");
				ttVwFunc.setEnabled(!isBlocked());
			}
			llFunc.setVisibility(View.VISIBLE);
		}
		
		list.clear();
		// Order matters: full image first, thumbnail second; onActivityResult refills the list in
		// the same order.
		List<String> images = new ArrayList<String>();
		images.add(conversation.subject.image_url);
		images.add(conversation.subject.thumb_url);
		// Clickable only for managers, yet onItemClick ignores IMAGE taps; this effect runs from
		// onActivityResult once a new photo is ready.
		list.add(new SubjectInfoData<String>("IMAGE",EInfoType.IMAGE,"",isManager()){//背景图
			@Override
			public void effect(){
				doUploadBg();
			}
		}.setList(images));
		
		list.add(new SubjectInfoData(EInfoType.DIVIDER_AREA));
		
		// Title row, editable by managers. effect sends a SubjectContent with only the title set.
		list.add(new SubjectInfoData<String>("名称",EInfoType.TEXT,conversation.title,isManager()){
			@Override
			public void effect() {
				SubjectContent update = new  SubjectContent();
				update.title = value;
				doUpdateSubject(update);
			}
		}.setFilters(new InputFilter[]{ new TextFilter(32, 65535)}));
		list.add(new SubjectInfoData<String>("简介",EInfoType.TEXT,conversation.subject.desc,isManager()){
			@Override
			public void effect() {
				SubjectContent update = new  SubjectContent();
				update.desc = value;
				doUpdateSubject(update);
			}
		}.setFilters(new InputFilter[]{ new TextFilter(200)}));

		// Value is the conversation id as text; this row is clickable for everyone.
		list.add(new SubjectInfoData("二维码",EInfoType.BARCODE,String.valueOf(conversation.id),true){
			@Override
			public void effect() {
				GroupBarcodeActivity.openActivity(SubjectHomeActivity.this, conversation);
			}
		});
		
		String name = "成员";
		List<Member> members = conversation.member_array;
		// Shown as count over limit, e.g. member_count 12 and member_limit 50 give "12/50".
		String users = conversation.member_count + "/" + conversation.subject.member_limit;
		// The last argument passed to SubjectMemberActivity is true when the user has not joined.
		list.add(new SubjectInfoData<Member>(name,EInfoType.USERS,users,true){// 成员
			@Override
			public void effect() {
				if(User.checkAndLoginIn())
					SubjectMemberActivity.startMe(SubjectHomeActivity.this, conversation, !isJoined());
			}
		}.setList(members));
		
		// Value is the privilege ordinal as text, e.g. "0"; effect turns it back with
		// ESubjectJoin.get(Integer.valueOf(value)).
		list.add(new SubjectInfoData<String>("加入权限",EInfoType.LIST,""+conversation.subject.privilege.ordinal(),isManager()){//加入权限
			@Override
			public void effect() {
				SubjectContent update = new  SubjectContent();
				update.privilege = ESubjectJoin.get(Integer.valueOf(value));
				doUpdateSubject(update);
			}
		}.setList(ConversationDefine.ESubjectJoin.getCnNames()));
		
		
		Member creator = conversation.getBoss();
		// Read-only, since the three-argument constructor leaves isCanClick false; shows an empty
		// name when getBoss returns null.
		list.add(new SubjectInfoData("创建人",EInfoType.TEXT,creator == null ? "" : creator.nick));//创建人
		// The nickname and do-not-disturb rows appear only for joined, logged-in users.
		if(isJoined() && User.isUserLogin()){
			this.list.add(new SubjectInfoData(EInfoType.DIVIDER_AREA));
			
			if(mySelf != null){
				// 昵称
				String s = conversation.isSubject() && !TextUtils.isEmpty(conversation.subject.nick) ? conversation.subject.nick : mySelf.getNick();
				list.add(new SubjectInfoData<String>("聊天昵称",EInfoType.TEXT,s,true){
					@Override
					public void effect(){
						if(User.checkAndLoginIn())
							doUpdateGroupNick(value);
					}
				}.setFilters(new InputFilter[]{ new TextFilter(32, 65535)}));
			}
			// Passes this row to doSubjectSilent so that a failed request can flip the row back.
			list.add(new SubjectInfoData<String>("消息免打扰", EInfoType.CHECKBOX, Boolean.valueOf(conversation.silent).toString(),true){//消息免打扰
				@Override
				public void effect(){
					if(User.checkAndLoginIn())
						doSubjectSilent(this);
				}
			});
		}
		this.list.add(new SubjectInfoData(EInfoType.DIVIDER_AREA));
		if(User.isUserLogin()){
			// 举报
			list.add(new SubjectInfoData("举报",EInfoType.OP,"",true){
				@Override
				public void effect() {
					if(User.checkAndLoginIn())
						ReportActivity.openActivity(SubjectHomeActivity.this, cid+"", CommunityDefine.EReportType.REPORT_SUBJECT);
				}
			});
			
		}
		this.list.add(new SubjectInfoData(EInfoType.DIVIDER_AREA));
		if(isJoined() && User.isUserLogin()){
			// Creators see the dissolve label and others the quit label. The OK handler checks
			// isCreator again to pick destroy or quit.
			list.add(new SubjectInfoData(isCreator() ? "解散聊天室" : "退出聊天室",EInfoType.QUIT,"",true){//退出聊天室
				@Override
				public void effect() {
					if(User.checkAndLoginIn()){
						final AlertDialogObj alertObj = new AlertDialogObj();
						alertObj.Init(SubjectHomeActivity.this);
						alertObj.mContent.setVisibility(View.VISIBLE);
						alertObj.mEditlayout.setVisibility(View.GONE);
						alertObj.mTitle.setText("提示");
						alertObj.mContent.setText("确认"+this.name + "吗？");
						alertObj.mOkBt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertObj.mAlertDialog.dismiss();
								if(isCreator())
									doDestorySubject();
								else
									doQuitSubject();
							}
						});
						alertObj.mCancleBt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertObj.mAlertDialog.dismiss();
							}
						});
					}
				}
			});
			this.list.add(new SubjectInfoData(EInfoType.DIVIDER_AREA));
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	
	/**
	 * Builds a new popup on each call and shows it over vwGrpBg for the current conversation.
	 */
	public void doShowShareWin(){
		mSharePopupWindow = new ShareSubjectPopupWindow(this);
		new JSONObject();
		mSharePopupWindow.show(vwGrpBg,conversation);
	}
	private void doUpdateGroupNick(String newName){
		// Returns early when the edited nick equals mySelf's nick, so no request is sent.
		if(newName.equals(mySelf.getNick()))
			return;
		final String newNick = newName;
		Member member = ConvMemberMgr.get(conversation.id, User.getUserId());
		final String oldNick = member != null ? member.getNick() : User.getUserName();
		UpdateMember update = new UpdateMember();
		
		update.conv_id = conversation.id;
		update.memberid = User.getUserId();
		update.nick = newNick;
		SubjectHomeActivity.this.showWaitDialog("更新数据中...", true);
		CloudApi.sendReq(update, new BaseListener(){
			@Override
			public void onSuccess() {
				super.onSuccess();
				// On success the cached member nick is updated and the top members are refreshed
				// before the list redraws.
				Member.updateNick(conversation.id, User.getUserId(), newNick);
				conversation.refreshTopMember();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				ToastUtils.show("修改失败");
			}
			@Override
			public void onFinish(ErrorCode retCode){
				super.onFinish(retCode);
				closeWaitDialog();
			}
		});
	}
	
	/**
	 * Optimistic toggle: conversation.silent is flipped and cached before the request is sent.
	 * Example: silent false gives setting 1, silent becomes true, and a failure restores false and
	 * flips the row value back. No wait dialog is shown.
	 */
	private void doSubjectSilent(final SubjectInfoData data){
		UpdateMember req = new UpdateMember();
		req.memberid = User.getUserId();
		req.setting = conversation.silent ? 0 : 1;
		req.conv_id = conversation.id;
		conversation.silent = !conversation.silent;
		ConversationMgr.add(conversation);
		CloudApi.sendReq(req, new BaseListener(){
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				conversation.silent = !conversation.silent;
				ConversationMgr.add(conversation);
				ToastUtils.show(SubjectHomeActivity.this,"修改失败");
				data.reverseBolean();
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFinish(ErrorCode retCode){
				super.onFinish(retCode);
			}
		});
		
	}
	
	/**
	 * Does nothing at curStep 0. At step 1 it uploads both local files, and at step 2 it resends
	 * the stored URLs through doUpdateSubject.
	 */
	private void doUploadBg(){
		if(curStep >= 1){
			this.showWaitDialog("请求数据中...", true);
			if(curStep < 2 ){
				UploadSet uploadSet = new UploadSet();
				// Add order fixes the indices: image is file 0 and thumbnail is file 1, as read in
				// onSuccess.
				uploadSet.addFile(newImgBg, EUploadType.UPLOAD_PUBLISH_PHOTO);
				uploadSet.addFile(newThumbBg, EUploadType.UPLOAD_PUBLISH_PHOTO);
				CloudUploader uploader = new CloudUploader(uploadSet);
				uploader.setListener(new  UploadListener(){
					@Override
					public void onStart(UploadData uploadData) {}
					@Override
					public void onSuccess(UploadData uploadData) {
						uploadData.saveToCache();
						UploadSet set = (UploadSet) uploadData;
						newImgBg = set.getFile(0).getDownLoadUrl();
						newThumbBg = set.getFile(1).getDownLoadUrl();
					}
					@Override
					public boolean onFailed(UploadData uploadData) {return false;}
					@Override
					public void onAllDone(final int success, final int fail) {
						// The handler was created on the thread that built the activity, so the
						// follow-up request and the UI work run there.
						handler.post (new Runnable() {
							@Override
							public void run() {
								// Any failed file stops the chain; curStep stays 1, so the next
								// effect call uploads again.
								if(fail == 0)
								{
									curStep = 2;
									SubjectContent update = new SubjectContent();
									update.image_url = newImgBg;
									update.thumb_url = newThumbBg;
									SubjectHomeActivity.this.doUpdateSubject(update);
								}
								else{
									ToastUtils.show(SubjectHomeActivity.this,"上传文件失败");
									closeWaitDialog();
								}
							}
						});
					}
				}).start();
			}else{
				SubjectContent update = new SubjectContent();
				update.image_url = newImgBg;
				update.thumb_url = newThumbBg;
				doUpdateSubject(update);
			}
		}
	}
	
	/**
	 * Sends only the fields set in update. On success the returned conversation is cached and the
	 * title text is updated; the rows are rebuilt only by a later initConvData.
	 */
	protected void doUpdateSubject(final SubjectContent update){
		UpdateSubject updateSubject =  new ConversationReqs.UpdateSubject();
		updateSubject.conv_id = conversation.id;
		updateSubject.content = update;
		this.showWaitDialog("更新数据中...", true);
		CloudApi.sendReq(updateSubject, new BaseListener(){
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if(response.isSuccess()){
					Conversation newCon = (Conversation) response.mResq;
					ConversationMgr.add(newCon);
					ttVwTitle.setText(newCon.getTitle());
				}
				return response.mErrorCode;
			}
			@Override
			public void onFinish(ErrorCode retCode) {
				super.onFinish(retCode);
				closeWaitDialog();
			}
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				ToastUtils.show(SubjectHomeActivity.this,"修改失败");
			}
			
		});
	}
	
	/**
	 * Shows waiting text and blocks further clicks before sending. On success the new conversation
	 * is cached, its message thread starts, mySelf becomes a placeholder, and initConvData reloads
	 * the rows.
	 */
	private void doJoinSubject(){
		JoinSubject req = new ConversationReqs.JoinSubject();
		req.conv_id = conversation.id;
		this .showWaitDialog("发送请求中...", true);
		if(isJoinAll()){
			ttVwFunc.setText("已发送申请,请等待...");
		}else{
			ttVwFunc.setText("已发送申请,请等待管理员验证");
		}
		ttVwFunc.setClickable(false);
		CloudApi.sendReq(req, new BaseListener(){
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if(response.isSuccess()){
					conversation = ((Conversation) response.mResq);
					ConversationMgr.add(conversation);
					CloudDataApi.ConvMessageThread runnable = new CloudDataApi.ConvMessageThread(1);
					runnable.start(conversation);
					initMySelf();
					initConvData();
				}
				return response.mErrorCode;
			}
			@Override
			public void onFinish(ErrorCode retCode) {
				super.onFinish(retCode);
				closeWaitDialog();
				ttVwFunc.setClickable(true);
			}
			@Override
			public void onSuccess() {
				super.onSuccess();
				// When joining is not open to all, the button stays unclickable with the
				// approval-pending text.
				if(!isJoinAll()){
					ttVwFunc.setText("已发送申请,请等待管理员验证");
					ttVwFunc.setClickable(false);
				}
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				// Other failures restore the join label and re-register this activity as the click
				// listener.
				if(-142 == retCode.code){ //会话不存在
					ConversationMgr.delete(conversation.id);
					ToastUtils.show(SubjectHomeActivity.this,"会话不存在" );
					finish();
				}
				else{
					ToastUtils.show(SubjectHomeActivity.this,"加入失败" );
					ttVwFunc.setText("加入聊天室");
					ttVwFunc.setOnClickListener(SubjectHomeActivity.this);
				}
			}
			
		});
	}

	/**
	 * On success or code -142 the cached conversation is deleted and the screen closes; other
	 * failures only show a toast.
	 */
	private void doDestorySubject(){
		DestroySubject req = new ConversationReqs.DestroySubject();
		req.conv_id = conversation.id;
		this.showWaitDialog("发送请求中...", true);
		CloudApi.sendReq(req, new BaseListener(){
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if(response.isSuccess()){
					ConversationMgr.delete(conversation.id);
					SubjectHomeActivity.this.finish();
				}
				return response.mErrorCode;
			}
			@Override
			public void onFinish(ErrorCode retCode) {
				super.onFinish(retCode);
				closeWaitDialog();
			}
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				if(-142 == retCode.code){ //会话不存在
					ConversationMgr.delete(conversation.id);
					SubjectHomeActivity.this.finish();
				}
				else
					ToastUtils.show(SubjectHomeActivity.this,"解散失败" );
			}
			
		});
	}
	/**
	 * Removes the current user from the conversation. On success the cache entry is deleted,
	 * `conversation` is cleared and the screen closes.
	 */
	private void doQuitSubject(){
		DelMembers req = new ConversationReqs.DelMembers();
		req.conv_id = conversation.id;
		req.memberid = User.getUserId();
		this.showWaitDialog("发送请求中...", true);
		CloudApi.sendReq(req, new BaseListener(){
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if(response.isSuccess()){
					ConversationMgr.delete(conversation.id);
					conversation = null;
					SubjectHomeActivity.this.finish();
				}
				return response.mErrorCode;
			}
			@Override
			public void onFinish(ErrorCode retCode) {
				super.onFinish(retCode);
				closeWaitDialog();
			}
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
			
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				// Codes -144 and -142 both delete the cached conversation and close the screen;
				// only -142 also shows a toast.
				if(-144 == retCode.code)
				{
					ConversationMgr.delete(conversation.id);
					SubjectHomeActivity.this.finish();
				}
				else if(-142 == retCode.code){ //会话不存在
					ConversationMgr.delete(conversation.id);
					ToastUtils.show(SubjectHomeActivity.this,"会话不存在" );
					finish();
				}
				else
					ToastUtils.show(SubjectHomeActivity.this,"退出失败" );
			}
			
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position >= 0 || position < list.size()){
			final SubjectInfoData data =  list.get(position);
			if(data.isCanClick == false )
				return;
			if(data.type == EInfoType.TEXT){
				doEditText(data);
			}
			else if(data.type == EInfoType.LIST){
				((ItemViewSubjectInfo) view).spinnerCallOnClick(data);
			}
			else if(data.type == EInfoType.IMAGE ){
			}
			else
				data.effect();
		}
	}
	/**
	 * Prefills the dialog with the row value, applies the row's filters and puts the cursor at the
	 * end.
	 */
	private void doEditText(final SubjectInfoData data){
		final AlertDialogObj alertObj = new AlertDialogObj();
		alertObj.Init(this);
		alertObj.mContent.setVisibility(View.GONE);
		alertObj.mEditlayout.setVisibility(View.VISIBLE);
		alertObj.mTitle.setText("提示");
		alertObj.mEdit.setText(data.value);
		alertObj.mEdit.requestFocus();
		if(data.filters != null)
			alertObj.mEdit.setFilters(data.filters);
		alertObj.mEdit.setSelection(data.value.length());
		alertObj.mOkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
				// Input is trimmed, and effect runs only on a real change: e.g. "  abc " against a
				// current "abc" sends nothing.
				String value = alertObj.mEdit.getText().toString().trim();
				if(!data.value.equals(value)){
					data.value = value;
					adapter.notifyDataSetChanged();
					data.effect();
				}
			}
		});
		alertObj.mCancleBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click first passes the login check; nothing happens if it fails.
		if(User.checkAndLoginIn())
		switch (v.getId()) {
			case R.id.ttVwFunc:
				if(!isJoined())
					doJoinSubject();
				else{
					// Members go to the chat screen and this one closes; non-members send a join
					// request.
					ChatActivity.startMe(this, conversation);
					finish();
				}
				break;
			case R.id.imgHeadImg:
				doShowShareWin();
				break;
			case R.id.imgReSetBg:
				// Restarts the background flow at step 0 with a fresh target path, which
				// onActivityResult later checks for a written file.
				curStep =  0;
				newImgBg = PathUtils.getUploadMediaPath(EUploadType.UPLOAD_PUBLISH_PHOTO);
				PhotoSelectorActivity.startMeForResult(this, REQ_CODE_BARCODE, null, 0, 0,
						getResources().getDimensionPixelSize(R.dimen.subject_bg_width),getResources().getDimensionPixelSize(R.dimen.subject_bg_height),newImgBg);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(!TextUtils.isEmpty(newImgBg) && FileUtils.isFileExist(newImgBg)){
				newThumbBg = PathUtils.generateUploadThumbPath(newImgBg, false);
				if(!CloudUploader.thumbUploadPhoto(newImgBg, newThumbBg, false)){
					ToastUtils.show(this, "生成缩略图失败");
				}
				else{
					curStep = 1;
					SubjectInfoData subject =  list.get(0); 
					subject.list.clear();
					subject.list.add(newImgBg);
					subject.list.add(newThumbBg);
					adapter.notifyDataSetChanged();
					subject.effect();
				}
			}
		}
	}
	
	/**
	 * Serves `list` directly and picks each row's layout by type; TEXT and unknown types use the
	 * text layout.
	 */
	public class SubjectHomeAdapter extends ListVwBaseAdapter{
		public SubjectHomeAdapter(Context context,OnClickListener ls) {
			super(context,ls);
		}
		
		@Override
		public int getCount() {
			return SubjectHomeActivity.this.list.size();
		}
		@Override
		public Object getItem(int position) {
			return SubjectHomeActivity.this.list.get(position);
		}
		
		@Override
		public int getViewTypeCount() {
			// MAX's ordinal is 12, covering TEXT (0) through BARCODE (11).
			return EInfoType.MAX.ordinal();
		}
		@Override
		public int getItemViewType(int position) {
			Object obj = getItem(position);
			if(obj != null && obj instanceof SubjectInfoData){
				return ((SubjectInfoData)obj).type.ordinal();
			}
			// Falls back to view type 0, the TEXT type.
			return 0;
		}
		
		@Override
		protected int findLayoutId(Object mData, int type) {
			int layoutId = R.layout.item_subject_text;
			if(mData == null || !(mData instanceof SubjectInfoData))
				return layoutId;
			SubjectInfoData data = (SubjectInfoData)mData; 
			switch (data.type) {
			case IMAGE:
				layoutId = R.layout.item_subject_bg;
				break;
			case USERS:
				layoutId = R.layout.item_subject_users;
				break;
			case OP:
				layoutId = R.layout.item_subject_op;
				break;
			case QUIT:
				layoutId = R.layout.item_subject_quit;
				break;
			case LIST:
				layoutId = R.layout.item_subject_list;
				break;
			case CHECKBOX:
				layoutId = R.layout.item_subject_checkbox;
				break;
			case DIVIDER_AREA:
				layoutId = R.layout.divider_area_subject;
				break;
			case DIVIDER_LINE:
				layoutId = R.layout.divider_item;
				break;
			case DIVIDER_LINE_PADDING:
				layoutId = R.layout.divider_item_padding;
				break;
			case BARCODE:
				layoutId = R.layout.item_subject_barcode;
				break;
			case NODATA:
				layoutId = R.layout.item_subject_nodata;
				break;
			default:
				break;
			}
			return layoutId;
		}
		
	}
	
	/**
	 * Hides the keyboard, then starts the screen. EXTRA_CHAT is added only when true, since the
	 * receiver checks only its presence.
	 */
	public static void startMe(Activity act, Long conv_id, boolean showChatBn){
		KeyboardUtils.hideSoftKeyBoard(act);
        Intent intent = new Intent(act,SubjectHomeActivity.class);
        intent.putExtra(EXTRA_CID, conv_id);
        if (showChatBn)
        	intent.putExtra(EXTRA_CHAT, showChatBn);
        act.startActivity(intent);
	}
	
	/**
	 * Builds the same intent as startMe without hiding the keyboard or starting it.
	 */
	public static Intent makeIntent(Activity act, Long conv_id, boolean showChatBn){
        Intent intent = new Intent(act,SubjectHomeActivity.class);
        intent.putExtra(EXTRA_CID, conv_id);
        if (showChatBn)
        	intent.putExtra(EXTRA_CHAT, showChatBn);
        return intent;
	}
}

/*
 * Collects a chat room name, description and background photo, then creates the room on the server
 * in steps that can be resumed. Tapping the background opens a photo selector that writes to the
 * local path held in image. The result handler and every name edit call checkContent to decide
 * whether confirm is enabled. Confirm runs createSubject, which uses curStep to skip finished
 * work: 0 is nothing done, 1 is thumbnail generated, 2 is both files uploaded. doCreateSubject
 * then sends the create request and, on success, opens the chat, queues a publish task and
 * finishes.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.AsyncPublishMessageTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.activity.PublishMainActicity;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.TextFilter;

public class SubjectCreateStep1Activity extends BaseActivity implements View.OnClickListener {

    EditText   edTxtName;
    ImageView  imgSubjectBg;
    EditText   edTxtDesc;
    Spinner    spinner;
    TextView   ttVwConfirm;
    Handler    handler = new Handler();
    /**
     * Progress marker for createSubject: a retry skips every step below the stored value, so after
     * a failed create request the uploaded URLs are reused instead of uploading again.
     */
    Integer    curStep = 0;
    /**
     * Holds a local file path until the upload succeeds, then the download URL; thumb follows the
     * same pattern.
     */
    String     image;
    String     thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_create_1);
        initView();
        initListener();
        initAdapter();
    }

    protected void initView() {
        ((TextView) findViewById(R.id.tvTitleTitle)).setText("创建聊天室");
        ttVwConfirm = (TextView) findViewById(R.id.txtVwConfirm);
        // Stays disabled until checkContent sees a name of at least two characters and an image.
        ttVwConfirm.setEnabled(false);
        ttVwConfirm.setText("确定");
        edTxtName = (EditText) findViewById(R.id.edTxtName);
        imgSubjectBg = (ImageView) findViewById(R.id.imgSubjectBg);
        edTxtDesc = (EditText) findViewById(R.id.edTxtDesc);
        spinner = (Spinner) findViewById(R.id.spType);
        edTxtName.setFilters(new InputFilter[] {
                                 new TextFilter(32, 0xFFFF)
                             });
        edTxtDesc.setFilters(new InputFilter[] {
                                 new TextFilter(200)
                             });
    }

    protected void initListener() {
        ttVwConfirm.setOnClickListener(this);
        imgSubjectBg.setOnClickListener(this);
        edTxtName.addTextChangedListener(nameTextWatcher);
    }

    protected void initAdapter() {
        // Items come from ESubjectJoin.getCnNames(), with the first one selected by default.
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_text, android.R.id.text1, ConversationDefine.ESubjectJoin.getCnNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before the switch dispatches on the view id.
        KeyboardUtils.hideSoftKeyBoard(this);
        switch (v.getId()) {
            case R.id.imgSubjectBg:
                // Choosing a new picture resets progress, so the next confirm regenerates the
                // thumbnail and uploads again. image gets a fresh upload path for the selector to
                // write to.
                curStep = 0;
                image = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
                PhotoSelectorActivity.startMeForResult(this, 1, null, 0, 0, getResources().getDimensionPixelSize(R.dimen.subject_bg_width), getResources().getDimensionPixelSize(R.dimen.subject_bg_height), image);
                break;
            case R.id.txtVwConfirm:
                // Disabled to block double submits; each failure branch and the request's onFinish
                // enable it again.
                ttVwConfirm.setEnabled(false);
                createSubject();
                break;
            default:
                break;
        }
    }

    private void createSubject() {
        // Closed on the thumbnail and upload failure branches, or in the request listener's
        // onFinish.
        showWaitDialog("请求数据中...", true);
        if (curStep < 1) {
            // The thumb path is derived from image. A false result from thumbUploadPhoto leaves
            // curStep at 0, so the next confirm tries again.
            thumb = PathUtils.generateUploadThumbPath(image, false);
            if (CloudUploader.thumbUploadPhoto(image, thumb, false)) {
                curStep = 1;
            } else {
                ToastUtils.show(this, "生成缩略图失败");
                closeWaitDialog();
                ttVwConfirm.setEnabled(true);
                return;
            }
        }
        if (curStep < 2) {
            // Both files go up as one set: image at index 0, thumb at index 1, the same indices
            // onSuccess reads back.
            CloudUploader.UploadSet uSet = new CloudUploader.UploadSet();
            uSet.addFile(image, CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
            uSet.addFile(thumb, CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
            CloudUploader uploader = new CloudUploader(uSet);
            uploader.setListener(new CloudUploader.UploadListener() {

                @Override
                public void onStart(CloudUploader.UploadData data) {
                }

                @Override
                public void onSuccess(CloudUploader.UploadData data) {
                    // Replaces the local paths with download URLs, which are what the create
                    // request sends.
                    data.saveToCache();
                    CloudUploader.UploadSet uSet = (CloudUploader.UploadSet) data;
                    image = uSet.getFile(0).getDownLoadUrl();
                    thumb = uSet.getFile(1).getDownLoadUrl();
                }

                @Override
                public boolean onFailed(CloudUploader.UploadData data) {
                    return false;
                }

                @Override
                public void onAllDone(final int success, final int fail) {

                    // Posted through handler, which was created with the activity on its looper,
                    // so the UI updates and doCreateSubject run on that thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Step 2 is reached only when no file failed. Otherwise curStep stays
                            // 1, so a retry skips thumbnail generation but uploads both files
                            // again.
                            if (fail == 0) {
                                curStep = 2;
                                doCreateSubject();
                            } else {
                                ToastUtils.show(SubjectCreateStep1Activity.this, "上传文件失败");
                                closeWaitDialog();
                                ttVwConfirm.setEnabled(true);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // curStep is already 2 or more, so the upload finished on an earlier attempt and the
            // request is sent directly.
            doCreateSubject();
        }
    }

    public void doCreateSubject() {
        // By this point curStep is at least 2, so image and thumb hold download URLs. Privilege,
        // level and group are fixed values, not read from the screen.
        ConversationReqs.CreateSubject r = new ConversationReqs.CreateSubject();
        r.content.title = edTxtName.getText().toString();
        r.content.desc = edTxtDesc.getText().toString();
        r.content.image_url = image;
        r.content.thumb_url = thumb;
        r.content.privilege = ConversationDefine.ESubjectJoin.JOIN_ALL;
        r.content.level = ConversationDefine.ESubjectLevel.LEVEL_1;
        r.content.group.add(1000000L);

        CloudApi.sendReq(r, new BaseListener() {

            @Override
            public ErrorCode OnRespData(JsonResponse resp) {
                // On success the conversation and its members are cached, the chat screen opens, a
                // publish task for the new room is queued, and a broadcast is sent before this
                // screen finishes. The error code is always returned to the listener.
                if (resp.isSuccess()) {
                    ConversationResps.Conversation c = (ConversationResps.Conversation) resp.mResq;
                    ConversationMgr.add(c);
                    ConvMemberMgr.addAll(c.member_array);
                    ChatActivity.startMe(SubjectCreateStep1Activity.this, c);

                    // 发布创建聊天室的消息
                    AsyncPublishMessageTask task = new AsyncPublishMessageTask();
                    task.publishData = new PublishMainActicity.PublishData();
                    task.publishData.type = CommunityDefine.EContentType.TYPE_SUBJECT;
                    task.publishData.sub_type = CommunityDefine.EMessageSubject.SUBJECT_CREATE;
                    task.publishData.src_subject = c.subject;
                    // The conversation id is sent as a string.
                    task.publishData.did = "" + c.id;
                    AsyncTaskMgr.addTask(EApi.MESSAGE_POST.ACTION, task);

                    Intent intent = new Intent(Broadcast.USER_PUBLISH_MESSAGE);
                    SubjectCreateStep1Activity.this.sendBroadcast(intent);
                    SubjectCreateStep1Activity.this.finish();
                }
                return resp.mErrorCode;
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Marks the whole flow as complete.
                curStep = 3;
                SubjectCreateStep1Activity.this.finish();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                super.onFailed(retCode);
                ToastUtils.show(SubjectCreateStep1Activity.this, "创建聊天室失败");
            }

            @Override
            public void onFinish(ErrorCode retCode) {
                super.onFinish(retCode);
                closeWaitDialog();
                // Runs after success or failure, so the dialog always closes and the button is
                // enabled again.
                ttVwConfirm.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ImageDisplayHelper.displayImage("file:///" + image, imgSubjectBg, ImageDisplayHelper.EImageType.TYPE_SUBJECT_HOME_BACKGROUND_150);
            checkContent();
        }
    }

    protected void checkContent() {
        // The name needs at least 2 characters, and the image must name a file that exists or,
        // once both files are uploaded, hold its download URL.
        boolean enabled = edTxtName.getText().length() > 1 && !TextUtils.isEmpty(image) && (curStep >= 2 || FileUtils.isFileExist(image));
        ttVwConfirm.setEnabled(enabled);
    }

    /**
     * Only afterTextChanged acts: it re-checks the name length and the image on every edit.
     */
    TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkContent();
        }
    };


    /**
     * Starts the screen with no extras; all of its input comes from the user.
     */
    public static void startMe(Activity activity) {
        activity.startActivity(new Intent(activity, SubjectCreateStep1Activity.class));
    }
}

/*
 * Keeps the signed-in user's cloud data in local caches and uploads profile images and crash logs,
 * all through static methods and shared static state. Background work goes through BaseRunnable:
 * start posts a check to the main Handler, which re-posts itself every 300 ms while the same
 * instance is still running and then hands it to a pool of five threads. The paging loops
 * listRelation, listConversation, listMember and listMessageNew each send a request, store each
 * page in a cache manager, move to the next page and retry failures after 500 ms sleeps.
 * syncAllConvMessage starts one ConvMessageThread per cached conversation and blocks on a shared
 * two-count latch that the letter pass and the conversation pass each count down once. Results are
 * announced as Intents through CloudDataService.postServiceAction, and the static syncing flags
 * keep a second pull of the same kind from being scheduled.
 */
package com.youku.pgc.cloudservice;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityReqs;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.cloudapi.hlog.HLogReqs;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.events.UserInfoChangeEvent;
import com.youku.pgc.qssk.database.UserDatabaseApi;
import com.youku.pgc.qssk.database.UserDatabaseStatement;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudDataApi {
    /**
     * One minute in milliseconds: the wait before the crash-log check runs again when Wi-Fi is off
     * or a send has failed.
     */
    private static final int CHECK_CRASH_LOG_DELAY = 1000 * 60;
    /**
     * Created lazily and then reused, so a second upload started while the first is still running
     * waits in BaseRunnable's 300 ms re-post loop until the first finishes.
     */
    private static UploadThread mUploadThread;

    private static PullRunable mFriendsThread;
    private static PullRunable mSubscribesThread;
    private static PullRunable mConvThread;
    private static PullRunable mLetterThread;
    private static BaseRunnable mSyncAllConvThread;
    /**
     * Letter conversations of the current pass whose ConvMessageThread has not yet finished;
     * ConvMessageThread decrements it under the class lock, and reaching zero counts the latch
     * down once.
     */
    private static int mSyncLetterTotal;
    /**
     * Same count as mSyncLetterTotal, for the non-letter pass.
     */
    private static int mSyncConvTotal;
    /**
     * Reset at the start of every syncAllConvMessage pass and incremented by each failed
     * listMember call.
     */
    private static int mSyncConvFailed;

    /**
     * Checked by flushConversations before it schedules the full conversation pull;
     * listConversation clears it when its pass ends, and resetTask clears it too.
     */
    private static boolean mIsConvSyncing;
    private static boolean mIsLetterSyncing;
    /**
     * Set by flushSubscribes as soon as the pull is scheduled and cleared on each exit of
     * listRelation, so calls made while a pull is pending or running schedule nothing.
     */
    private static boolean mIsRelationSyncing;

    /**
     * Cleared at the end of syncAllConvMessage, once its wait on the latch is over.
     */
    public static boolean mIsFlushing = false;

    /**
     * Shared by every BaseRunnable: at most five tasks run at once, and the rest queue in the
     * executor.
     */
    private static ExecutorService mThreadPoolExecutor = Executors.newFixedThreadPool(5);
    /**
     * Created when the class loads, so it is tied to the Looper of the thread that loads it; it
     * serializes the BaseRunnable start checks and the delayed crash-log rechecks.
     */
    private static Handler mHandler = new Handler();

    /**
     * Replaced only after it has reached zero. It needs two count-downs, one from the letter pass
     * and one from the conversation pass of syncAllConvMessage. Once at zero, the next pass to
     * start replaces it with a fresh latch.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(2);

    /**
     * Handles background uploads as well, because uploadUserInfo chooses avatar or background from
     * the intent's "Extra" value; the intent reaches uploadUserInfo as argv on a pool thread.
     */
    public static void upLoadingAvatar(Intent intent) {
        if (mUploadThread == null) {
            mUploadThread = new UploadThread();
        }
        mUploadThread.start(intent);
    }

    /**
     * Runs on a pool thread and does nothing unless the device is online, "Extra" is present and
     * "userid" equals the current user. It reads local file names from the listener, uploads them
     * synchronously and reports the download URLs back through the same listener.
     */
    private static void uploadUserInfo(Intent intent) {
        if (NetWorkUtils.hasInternet() && intent != null && intent.getStringExtra("Extra") != null
                && intent.getStringExtra("userid") != null && intent.getStringExtra("userid").equals(User.getUserId())) {
            // The listener is null for any "Extra" other than the avatar or background attribute,
            // and then nothing is uploaded.
            final UserUploadListener listener = createUploadListener(intent.getStringExtra("Extra"));

            if (listener != null) {
                String mFileName = listener.getFileName();
                if (mFileName != null) {
                    List<String> uploadFileNameList = new ArrayList<String>();
                    if (UserDatabaseStatement.EUserInfoAttr.AVATAR_URL.name().equals(intent.getStringExtra("Extra"))) {
                        String[] filelist = mFileName.split(",");
                        if (filelist.length >= 2) {
                            uploadFileNameList.add(filelist[0]);
                            uploadFileNameList.add(filelist[1]);
                        } else if (filelist.length >= 1) {
                            uploadFileNameList.add(filelist[0]);
                        } else {
                            return;
                        }
                    } else if (UserDatabaseStatement.EUserInfoAttr.BACKGROUND_URL.name().equals(intent.getStringExtra("Extra"))) {
                        // The background value is uploaded whole, as a single file.
                        uploadFileNameList.add(mFileName);
                    } else {
                        return;
                    }
                    CloudUploader.UploadSet mUploadSet = new CloudUploader.UploadSet();
                    for (String fileName : uploadFileNameList) {
                        fileName = fileName.substring("FILE:///".length());
                        CloudUploader.UploadFile uploadFile = new CloudUploader.UploadFile();
                        uploadFile.file = ".png";
                        uploadFile.type = CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO;
                        // Every stripped path goes into the set as a publish photo, in list order,
                        // so index 0 is the first avatar entry.
                        mUploadSet.addFile(fileName, CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
                    }

                    new CloudUploader(mUploadSet).setListener(new CloudUploader.UploadListener() {
                        @Override
                        public void onStart(CloudUploader.UploadData uploadData) {

                        }

                        @Override
                        public void onSuccess(CloudUploader.UploadData uploadData) {
                        }

                        @Override
                        public boolean onFailed(CloudUploader.UploadData uploadData) {
                            // listener.onFailure, which writes the local file name back as the
                            // user's stored URL, runs only when file 0 of the set has an empty
                            // name.
                            String failedFileName = ((CloudUploader.UploadSet) uploadData).getFile(0).file;
                            if (TextUtils.isEmpty(failedFileName)) {
                                listener.onFailure();
                            }
                            return true;
                        }

                        @Override
                        public void onAllDone(int result, int remainingFileNum) {
                            // The listener is told nothing unless every file has finished; with
                            // files remaining, the local copies are also kept.
                            if (remainingFileNum == 0) {
                                if (UserDatabaseStatement.EUserInfoAttr.AVATAR_URL.name().equals(intent.getStringExtra("Extra"))) {
                                    // The avatar result always holds two URLs joined by a comma.
                                    // With one file the same URL is repeated, e.g. "u1,u1".
                                    if (mUploadSet.getSize() == 2) {
                                        listener.onSuccess(mUploadSet.getFile(0).getDownLoadUrl() + "," + mUploadSet.getFile(1).getDownLoadUrl());
                                    } else {
                                        listener.onSuccess(mUploadSet.getFile(0).getDownLoadUrl() + "," + mUploadSet.getFile(0).getDownLoadUrl());
                                    }
                                } else {
                                    listener.onSuccess(mUploadSet.getFile(0).getDownLoadUrl());
                                }
                                // After the result is reported, each uploaded file is stored in
                                // the image disk cache under "fid=" plus its fid, and then its
                                // local copy is deleted.
                                for (int i = 0; i < mUploadSet.getSize(); i++) {
                                    String mFileName = mUploadSet.getFile(i).file;
                                    ImageDisplayHelper.saveToDiskCache("fid=" + mUploadSet.getFile(i).fid, mFileName);
                                    FileUtils.deleteFile(mFileName);
                                }
                            }
                        }
                    }).startSync();
                }
            }
        }

    }

    /**
     * Maps an attribute name to a listener that saves the new URL in the user database and
     * announces the change through EventBus and a USER_INFO_CHANGE service action. Any other flag
     * returns null.
     */
    public static UserUploadListener createUploadListener(final String flag) {
        if (UserDatabaseStatement.EUserInfoAttr.AVATAR_URL.name().equals(flag)) {
            return new UserUploadListener() {
                @Override
                public void onSuccess(String downloadurl) {
                    UserDatabaseApi.setUserAvatarUrlSync(downloadurl);
                    EventBus.getDefault().post(new UserInfoChangeEvent());
                    CloudDataService.postServiceAction(new Intent(Broadcast.USER_INFO_CHANGE));
                }

                @Override
                public String getFileName() {
                    // The avatar source is the comma-separated list of local files that
                    // uploadUserInfo splits.
                    return User.getUploadedUserAvatar();
                }

                @Override
                public void onFailure() {
                    // On failure the local file name is written back as the avatar URL.
                    User.setUserAvatarUrl(getFileName());
                }
            };
        } else if (UserDatabaseStatement.EUserInfoAttr.BACKGROUND_URL.name().equals(flag)) {
            return new UserUploadListener() {
                @Override
                public void onSuccess(String downloadurl) {
                    UserDatabaseApi.setUserHomeBackgroundUrlSync(downloadurl);
                    EventBus.getDefault().post(new UserInfoChangeEvent());
                    CloudDataService.postServiceAction(new Intent(Broadcast.USER_INFO_CHANGE));
                }

                @Override
                public String getFileName() {
                    return User.getUserHomeBackgroundUrl();
                }

                @Override
                public void onFailure() {
                    User.setUserHomeBackgroundUrl(getFileName());
                }
            };
        } else {
            return null;
        }
    }

    /**
     * getFileName gives the upload source, onSuccess receives the joined download URL or URLs, and
     * onFailure runs on the upload failure path.
     */
    interface UserUploadListener {
        void onSuccess(String fileName);

        String getFileName();

        void onFailure();
    }

    /**
     * Clears the task references and all three syncing flags, so the next flush schedules every
     * pull again. Tasks already handed to the pool keep running, and the latch and counters are
     * not reset.
     */
    public static void resetTask() {
        mFriendsThread = null;
        mSubscribesThread = null;
        mConvThread = null;
        mLetterThread = null;
        mSyncAllConvThread = null;
        mIsConvSyncing = false;
        mIsLetterSyncing = false;
        mIsRelationSyncing = false;
    }

    /**
     * Schedules the letter list, the conversation list and the subscribe list, then returns
     * without waiting for any of them.
     */
    public static void flushAllUserData() {
        flushConversations();
        flushSubscribes(true);
    }

    public static void flushConversations() {
        if (!mIsLetterSyncing) { // first pull letters
            // A fresh BaseRunnable on every call, so its isAlive check never delays it; the letter
            // and conversation pulls can run in parallel on the pool.
            new BaseRunnable() {
                @Override
                public void run(Object argv) {
                    listConversation(ConversationDefine.EType.LETTER);
                }
            }.start();

        }

        if (!mIsConvSyncing) {
            new BaseRunnable() {
                @Override
                public void run(Object argv) {
                    listConversation(null);
                }
            }.start();
        }
    }

    /**
     * Pulls only the subscribe relation list.
     */
    public static void flushSubscribes(boolean bRecur) {
        if (!mIsRelationSyncing) {
            new BaseRunnable() {
                @Override
                public void run(Object argv) {
                    listRelation(RelationReqs.RELATION_TYPE.SUBSCRIBE);
                }
            }.start();
            // The flag is set on the caller's thread before the task runs, so repeated calls made
            // before the pull starts are ignored as well.
            mIsRelationSyncing = true;
        }
    }

    /**
     * Runs the blocking overload on a new plain thread, so the caller does not wait on the latch.
     */
    public static void syncAllConvMessage(final Object argv, boolean bNewThread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncAllConvMessage(argv);
            }
        }).start();
    }

    /**
     * argv LETTER syncs letter conversations, and any other value, null included, passes a null
     * type to listById. The calling thread then blocks until the latch reaches zero, which needs
     * both a letter pass and a conversation pass to count down.
     */
    public static void syncAllConvMessage(Object argv) {
        // A spent latch is replaced under the class lock; a pass that starts while the current
        // latch still has a count shares it with the pass already running.
        synchronized (CloudDataApi.class) {
            if (countDownLatch.getCount() == 0) {
                countDownLatch = new CountDownLatch(2);
            }
        }
        Integer val = null;
        if (null != argv && argv instanceof ConversationDefine.EType) {
            val = ((ConversationDefine.EType) argv).ordinal();
        }

        boolean isLetter = val != null && ConversationDefine.EType.LETTER.ordinal() == val.intValue();
        if (isLetter) {
            // Only the counter for this pass's kind is reset, so a concurrent pass of the other
            // kind keeps its count.
            mSyncLetterTotal = 0;
        } else {
            mSyncConvTotal = 0;
        }
        mSyncConvFailed = 0;
        List<ConversationResps.Conversation> convList = ConversationMgr.listById(val, null, null);
        if (null != convList && !convList.isEmpty()) {

            if (isLetter) {
                // The total is set before any thread starts, and each ConvMessageThread takes one
                // off when it finishes.
                mSyncLetterTotal = convList.size();
            } else {
                mSyncConvTotal = convList.size();
            }

            for (ConversationResps.Conversation conversation : convList) {
                ConvMessageThread runnable = new ConvMessageThread();
                if (false == runnable.start(conversation)) {
                    if (isLetter) {
                        --mSyncLetterTotal;
                    } else {
                        --mSyncConvTotal;
                    }
                }
            }

            Log.d("#dbg#", String.format("isLetter=%b, mSyncLetterTotal=%d, mSyncConvTotal=%d",
                    isLetter, mSyncLetterTotal, mSyncConvTotal));

        } else {
            // With no conversations, no ConvMessageThread will count down for this pass, so it
            // counts down here.
            countDownLatch.countDown();
        }

        try {
            // For example, a letter pass over 3 conversations: the third thread to finish takes
            // the counter to 0 and brings the latch to 1, and this thread keeps waiting until a
            // conversation pass counts down too.
            countDownLatch.await();
        } catch (InterruptedException e) {
            countDownLatch.notifyAll();
            e.printStackTrace();
        }

        // Cleared whether the wait ended through release or through an interrupt.
        mIsFlushing = false;
    }

    /**
     * Drives one CloudApiDataSource until it reports no more data. The listener chains page loads
     * on success and flags a retry on other failures, while run polls those flags every 100 ms.
     */
    static class PullRunable extends BaseRunnable {
        CloudApiDataSource mDataset;
        boolean mIsFinish = false;
        boolean mIsRetry = false;
        boolean mIsReset = true;

        CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {
            @Override
            public void onLoadDataSuccess(EApi eApi) {
                // Each successful page asks straight away for the next one, so paging continues
                // without the polling loop.
                mDataset.loadMoreData();
            }

            @Override
            public void onLoadDataFailed(EApi eApi, CloudApiDataset.DataSourceError dataSourceError) {
                // No data and no more data both finish the pull and post the finish broadcast that
                // matches the API.
                if (dataSourceError.equals(CloudApiDataset.DataSourceError.NODATA)
                        || dataSourceError.equals(CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR)) {
                    mIsFinish = true;
                    if (eApi.ordinal() == EApi.CONVERSATION_LIST.ordinal()) {
                        CloudDataService.postServiceAction(new Intent(Broadcast.CONV_LIST_FINISH));
                    } else if (eApi.ordinal() == EApi.CONVERSATION_LIST_LETTER.ordinal()) {
                        CloudDataService.postServiceAction(new Intent(Broadcast.LETTER_LIST_FINISH));
                    } else if (eApi.ordinal() == EApi.RELATION_SUBSCRIBES.ordinal()) {
                        CloudDataService.postServiceAction(new Intent(Broadcast.RELATION_CHANGE));
                    }
                } else { // retry ...
                    mIsRetry = true;
                }

            }
        };

        /**
         * The listener is attached here, so its callbacks drive this dataset for as long as this
         * PullRunable exists.
         */
        PullRunable(CloudApiDataSource dataset) {
            mDataset = dataset;
            mDataset.setListener(mDataSourceListener);
        }

        public void reset() {
            mIsFinish = false;
            mIsRetry = false;
            mIsReset = true;
        }

        @Override
        public void run(Object argv) {
            // run resets the flags itself, so every run begins with a refresh whatever the
            // previous run left behind.
            mIsFinish = false;
            mIsRetry = false;
            mIsReset = true;
            while (!mIsFinish) {
                if (mIsReset) {
                    mDataset.refresh(true);
                    mIsReset = false;
                }

                // No limit applies to retries: the loop ends only when the listener reports no
                // data.
                if (mIsRetry) {
                    sleep(Config.SRV_GONE_RETRY_INTERVAL);
                    mDataset.loadMoreData();
                    mIsRetry = false;
                }

                sleep(100); // prevent busy-waiting
            }
        }
    }

    /**
     * Passes an Intent argv to uploadUserInfo and ignores any other argv.
     */
    static class UploadThread extends BaseRunnable {
        public void run(Object argv) {
            if (argv instanceof Intent) {
                uploadUserInfo((Intent) (argv));
            }
        }
    }

    /**
     * Syncs the members and then the messages of one conversation. With flag 0 it then reports its
     * completion to syncAllConvMessage's counters.
     */
    public static class ConvMessageThread extends BaseRunnable {
        /**
         * 0 when started by syncAllConvMessage, the only value that touches the counters and
         * latch; listMessageNew posts its first page as an event only for 1.
         */
        private int mFlag;

        public ConvMessageThread() {
            this(0);
        }

        public ConvMessageThread(int flag) {
            this.mFlag = flag;
        }

        @Override
        public void run(Object argv) {
            if (argv instanceof ConversationResps.Conversation) {
                ConversationResps.Conversation conv = (ConversationResps.Conversation) argv;

                // bOk stays true for SUBJECT conversations, because no member pull happens for
                // them.
                boolean bOk = true;
                if (!ConversationDefine.EType.SUBJECT.equals(conv.type)) { // SUBJECT no need to pull member
                    bOk = listMember(conv, mFlag);
                }
                // A failed member pull skips the message pull, but the conversation is still
                // counted as done below.
                if (bOk) {
                    listMessageNew(conv, mFlag);
                }

                boolean isLetter = ConversationDefine.EType.LETTER.equals(conv.type);
                if (0 == mFlag) {
                    // Several pool threads decrement the same counters, and syncAllConvMessage
                    // replaces the latch under this same lock.
                    synchronized (CloudDataApi.class) {
                        if (isLetter) {
                            // Because the test is <= 0, any thread that takes the counter to zero
                            // or below posts the finish broadcast and counts down.
                            if (--mSyncLetterTotal <= 0) {
                                CloudDataService.postServiceAction(new Intent(Broadcast.LETTER_MSG_LIST_FINISH));
                                countDownLatch.countDown();
                            }
                        } else {
                            if (--mSyncConvTotal <= 0) {
                                CloudDataService.postServiceAction(new Intent(Broadcast.CONV_MSG_LIST_FINISH));
                                countDownLatch.countDown();
                            }
                        }
                    }
                }

                Log.d("#dbg#", "processed conv " + conv.id);
                Log.d("#dbg#", String.format("[left]isLetter=%b, mSyncLetterTotal=%d, mSyncConvTotal=%d",
                        isLetter, mSyncLetterTotal, mSyncConvTotal));
            }
        }
    }

    /**
     * Holds the argument for run(Object) and a per-instance isAlive flag, which the start methods
     * use to run each instance once at a time on the shared pool.
     */
    abstract static class BaseRunnable implements Runnable {
        Object argv;
        /**
         * Written on the handler and pool threads and read on the handler thread.
         */
        boolean isAlive = false;

        public abstract void run(Object argv);

        @Override
        public void run() {
            isAlive = true;
            run(argv);
            isAlive = false;
        }

        /**
         * The check re-posts itself every 300 ms while this instance runs. isAlive is set before
         * execute, so a second start's check sees the task as running even before the pool picks
         * it up. Returns true in every case.
         */
        public boolean start() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        mHandler.postDelayed(this, 300);
                    } else {
                        // Drops any other pending post of this same check Runnable.
                        mHandler.removeCallbacks(this);
                        isAlive = true;
                        mThreadPoolExecutor.execute(BaseRunnable.this);
                    }
                }
            };

            mHandler.post(runnable);
            return true;
        }

        /**
         * argv is stored only once the previous run has finished, so a running task never has its
         * argument replaced mid-run.
         */
        public boolean start(final Object argv) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        mHandler.postDelayed(this, 300);
                    } else {
                        BaseRunnable.this.argv = argv;
                        isAlive = true;
                        mThreadPoolExecutor.execute(BaseRunnable.this);
                    }
                }
            };

            mHandler.post(runnable);
            return true;
        }
    }

    /**
     * Pages through the relation list of the given type and adds each page to RelationMgr,
     * stopping on no data or on a page with no relation users.
     */
    private static void listRelation(RelationReqs.RELATION_TYPE type) {
        CommunityReqs req = new RelationReqs.Friends(type);
        JsonResponse resp;

        int maxRetry = 5;
        while (true) {
            resp = CloudApi.sendReq(req);

            // A null response or a payload that is not an array counts as DEFAULT_FAILED and goes
            // to the retry branch.
            ErrorCode errorCode = (resp == null || !(resp.mResq instanceof BaseRespArray)) ? ErrorCode.DEFAULT_FAILED
                    : resp.mErrorCode;

            if (ErrorCode.isNoData(errorCode)) {
                break;
            } else if (ErrorCode.isSuccess(errorCode)) {
                // The retry budget is restored after each success, so the limit applies to
                // consecutive failures only.
                maxRetry = 5;

                List<CommunityResps.RelationUser> lstItems = new LinkedList<CommunityResps.RelationUser>();
                for (BaseRespObj obj : ((BaseRespArray) resp.mResq).values()) {
                    if (obj instanceof CommunityResps.RelationUser) {
                        CommunityResps.RelationUser userInfo = (CommunityResps.RelationUser) obj;

                        lstItems.add(userInfo);
                    }
                }
                if (lstItems.isEmpty()) {
                    break;
                } else {
                    req.OnPageNext(resp);
                    RelationMgr.addAll(lstItems);
                }

            } else {
                // retry on failure unless the request itself is invalid
                if (ErrorCode.isParamErr(errorCode) || --maxRetry < 0) {
                    // Starting at 5, failures 1 to 5 take the budget to 4 through 0 and sleep, and
                    // the sixth makes it -1 and gives up. This early return clears the flag but
                    // posts no RELATION_CHANGE.
                    mIsRelationSyncing = false;
                    return;
                } else {
                    sleep(500);
                }
            }
        }
        // Reached only on no data or an empty page.
        mIsRelationSyncing = false;
        CloudDataService.postServiceAction(new Intent(Broadcast.RELATION_CHANGE));
    }

    /**
     * Pulls letter conversations, or all conversations when type is not LETTER, and stores every
     * page in ConversationMgr.
     */
    private static void listConversation(ConversationDefine.EType type) {
        ConversationReqs.List req = new ConversationReqs.List();
        JsonResponse resp;
        boolean isLetter = ConversationDefine.EType.LETTER.equals(type);

        if (isLetter) {
            req.type = ConversationReqs.List.EListType.LETTER;
        }
        int maxRetry = 5;
        while (true) {
            resp = CloudApi.sendReq(req);

            ErrorCode errorCode = (resp == null || !(resp.mResq instanceof BaseRespArray)) ? ErrorCode.DEFAULT_FAILED
                    : resp.mErrorCode;

            if (ErrorCode.isNoData(errorCode)) {
                break;
            } else if (ErrorCode.isSuccess(errorCode)) {
                maxRetry = 5;

                List<ConversationResps.Conversation> lstItems = new ArrayList<ConversationResps.Conversation>();
                for (BaseRespObj obj : ((BaseRespArray) resp.mResq).values()) {
                    if (obj instanceof ConversationResps.Conversation) {
                        ConversationResps.Conversation conv = (ConversationResps.Conversation) obj;

                        // has_title is only ever set to true here, never cleared.
                        if (!TextUtils.isEmpty(conv.title)) {
                            conv.has_title = true;
                        }
                        // The embedded message is dropped before the conversation is stored.
                        conv.message = null;

                        lstItems.add(conv);
                    }
                }

                // Unlike listRelation, an empty page does not stop the loop; only a no-data code
                // or giving up ends it.
                req.OnPageNext(resp);

                if (!lstItems.isEmpty()) {
                    ConversationMgr.addAll(lstItems);
                }

            } else {
                // Giving up also leaves the loop by break, so the finish broadcast below is still
                // posted after a failure.
                if (ErrorCode.isParamErr(errorCode) || --maxRetry < 0) {
                    if (isLetter) {
                        mIsLetterSyncing = false;
                    } else {
                        mIsConvSyncing = false;
                    }
                    break;
                } else {
                    sleep(500);
                }
            }
        }

        String strNoticy;
        if (isLetter) {
            strNoticy = Broadcast.LETTER_LIST_FINISH;
            mIsLetterSyncing = false;
        } else {
            strNoticy = Broadcast.CONV_LIST_FINISH;
            mIsConvSyncing = false;
        }
        CloudDataService.postServiceAction(new Intent(strNoticy));
    }

    /**
     * Fetches members 50 per page starting at page 1 and stores them in ConvMemberMgr. Returns
     * true on no data or an empty page, and false on a parameter error, -142, -144 or once the
     * retries run out.
     */
    public static boolean listMember(ConversationResps.Conversation conv, int flag) {
        ConversationReqs.ListMember req = new ConversationReqs.ListMember();
        JsonResponse resp;

        // Set before any request, whatever the outcome.
        conv.latest = true;
        req.conv_id = conv.id;
        req.page = 1;
        req.page_length = 50;
        int maxRetry = 5;
        while (true) {
            resp = CloudApi.sendReq(req);

            ErrorCode errorCode = (resp == null || !(resp.mResq instanceof BaseRespArray)) ? ErrorCode.DEFAULT_FAILED
                    : resp.mErrorCode;

            if (ErrorCode.isNoData(errorCode)) {
                return true;
            } else if (ErrorCode.isSuccess(errorCode)) {
                maxRetry = 5;

                List<ConversationResps.Member> lstItems = new ArrayList<ConversationResps.Member>();
                for (BaseRespObj obj : ((BaseRespArray) resp.mResq).values()) {
                    if (obj instanceof ConversationResps.Member) {
                        ConversationResps.Member member = (ConversationResps.Member) obj;

                        lstItems.add(member);
                    }
                }
                if (lstItems.isEmpty()) {
                    return true;
                } else {
                    ConvMemberMgr.addAll(lstItems);
                    ++req.page;
                }

            } else {
                // -142 / -144: no retry for these server errors; -144 means the user is not in the conversation
                if (ErrorCode.isParamErr(errorCode) || errorCode.code == -142
                        || errorCode.code == -144 || --maxRetry < 0) {
                    // The status changes only from NORMAL, and the conversation is saved with its
                    // new status.
                    if (errorCode.code == -144 && ConversationDefine.EStatus.NORMAL.equals(conv.status)) {
                        conv.status = ConversationDefine.EStatus.USER_NOT_IN;
                        ConversationMgr.add(conv);
                    }

                    // A false return makes ConvMessageThread skip the message pull for this
                    // conversation.
                    ++mSyncConvFailed;

                    return false;
                } else {
                    sleep(500);
                }
            }
        }
    }

    /**
     * Fetches messages 50 at a time. The first message of a page is treated as the newest and the
     * last as the oldest, and each next request is capped at the oldest id seen. With min 20, max
     * 50 and message_id 5, it first fills ids between 5 and 20. No data then moves both ids to 50
     * and pulls from 50 upward with no cap.
     */
    public static void listMessageNew(ConversationResps.Conversation conv, int flag) {
        if (null == conv || conv.id < 0) {
            return;
        }

        // When min_msgid equals max_msgid there is no gap to fill, so the pull starts directly in
        // the uncapped phase.
        boolean bPullBackward = conv.max_msgid - conv.min_msgid == 0;

        JsonResponse resp;
        ConversationResps.Message lastMsg = null;
        ConversationReqs.ListMessage req = new ConversationReqs.ListMessage();
        req.conv_id = conv.id;
        req.count = 50;

        req.min_msgid = conv.message_id;
        req.max_msgid = null;
        if (!bPullBackward) {
            req.max_msgid = conv.min_msgid;
        }

        int nReqCount = 0;
        int maxRetry = 5;
        while (true) {
            resp = CloudApi.sendReq(req);

            ErrorCode errorCode = (resp == null || !(resp.mResq instanceof ConversationResps.MessageListReturn)) ? ErrorCode.DEFAULT_FAILED
                    : resp.mErrorCode;

            if (ErrorCode.isNoData(errorCode)) {
                // On no data, the stored range collapses to max_msgid before the uncapped phase
                // starts or the loop ends.
                conv.message_id = conv.max_msgid;
                conv.min_msgid = conv.max_msgid;
                if (bPullBackward) {
                    break;
                }
                bPullBackward = true;
                req.min_msgid = conv.message_id;
                req.max_msgid = null;
            } else if (ErrorCode.isSuccess(errorCode)) {
                ++nReqCount;
                maxRetry = 5;

                List<ConversationResps.Message> lstItems = ((ConversationResps.MessageListReturn) resp.mResq).messages;
                if (lstItems != null && !lstItems.isEmpty()) {
                    lastMsg = lstItems.get(lstItems.size() - 1);
                    ConversationResps.Message firstMsg = lstItems.get(0);
                    // max_msgid only ever rises, for example from 10 to 60 when a page starts at
                    // 60.
                    if (firstMsg != null && firstMsg.id > conv.max_msgid) {
                        conv.max_msgid = firstMsg.id;
                    }
                    conv.min_msgid = lastMsg.id;
                    req.max_msgid = lastMsg.id;

                    ConvMsgMgr.addAll(lstItems, false, false);
                    // Only the first successful page of a flag 1 pull is posted as an ADD event.
                    if (1 == flag && 1 == nReqCount) {
                        ConversationEvent conversationEvent = new ConversationEvent(conv.id);
                        conversationEvent.action = ConversationEvent.EAction.ADD;
                        conversationEvent.args = lstItems;
                        EventBus.getDefault().post(conversationEvent);
                    }
                } else {
                    // An empty page ends the whole pull in either phase, without switching phase.
                    break;
                }
            } else {
                // Same give-up rule as listMember. Returning here skips the save and the broadcast
                // below, except for the -144 status update.
                if (ErrorCode.isParamErr(errorCode) || errorCode.code == -142 || errorCode.code == -144 || --maxRetry < 0) {
                    if (errorCode.code == -144 && ConversationDefine.EStatus.NORMAL.equals(conv.status)) {
                        conv.status = ConversationDefine.EStatus.USER_NOT_IN;
                        ConversationMgr.add(conv);
                    }
                    return;
                } else {
                    sleep(500);
                }
            }
        }

        // Saves the range that the loop updated.
        ConversationMgr.add(conv);

        // lastMsg is set only when at least one page held messages; the broadcast action is the
        // list-finish name with the conversation id appended.
        if (lastMsg != null) {
            boolean isLetter = conv.type.equals(ConversationDefine.EType.LETTER) ? true : false;
            String actionName = isLetter ? Broadcast.LETTER_MSG_LIST_FINISH : Broadcast.CONV_MSG_LIST_FINISH;

            conv.refreshTopMember();
            ConversationMgr.updateLastActive(conv.id, false);
            CloudDataService.postServiceAction(new Intent(actionName + conv.id));
        }
    }

    /**
     * The interrupt is logged and swallowed, so the retry loops that call this keep going after an
     * interrupt.
     */
    public static void sleep(int milliSecond) {
        try {
            Thread.sleep(milliSecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens unless at least 300000 ms (five minutes) have passed since the last
     * crash-log send. Off Wi-Fi the check re-posts itself every minute. On Wi-Fi it starts a task
     * and passes the check itself as argv, so a failed send can schedule it again.
     */
    public static void checkCrashLog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - UserDatabaseApi.getLastSendCrashLogTime() >= 300000L) {
                    if (!NetWorkUtils.isWifi()) {
                        mHandler.postDelayed(this, CHECK_CRASH_LOG_DELAY);
                    } else {
                        new BaseRunnable() {
                            @Override
                            public void run(Object argv) {
                                checkCrashLog(argv);
                            }
                        }.start(this);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless argv is a Runnable. It reads the newest crash log as UTF-8 and sends its
     * text as a CrashPush. If no log exists or the read returns null, nothing is sent and nothing
     * is re-posted.
     */
    public static void checkCrashLog(Object argv) {
        if (argv instanceof Runnable) {
            final FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    // Matches names such as "crash_1.log".
                    return fileName.startsWith("crash_") && fileName.endsWith(".log");
                }
            };

            File crashLogFile = FileUtils.getLatestFile(PathUtils.getCrashPath(), fileFilter);
            if (crashLogFile != null) {
                StringBuilder crashLogBuilder = FileUtils.readFile(crashLogFile.getAbsolutePath(), "UTF-8");
                if (crashLogBuilder != null) {
                    HLogReqs.CrashPush crash = new HLogReqs.CrashPush();
                    crash.detail = crashLogBuilder.toString();
                    CloudApi.sendReq(crash, new BaseListener() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            // Removes every matching log in the crash directory, including older
                            // ones that were not sent.
                            FileUtils.removeFiles(PathUtils.getCrashPath(), fileFilter);
                        }

                        @Override
                        public void onFailed(ErrorCode errorCode) {
                            super.onFailed(errorCode);
                            // Re-posting the original check tests the five-minute and Wi-Fi
                            // conditions again before the next attempt.
                            mHandler.postDelayed((Runnable) argv, CHECK_CRASH_LOG_DELAY);
                        }
                    });
                }
            }
        }
    }

}

/*
 * Checks a cloud service for a newer build of this app and walks the user through updating it. The
 * public checkUpdate sends a request, and the response goes to the private checkUpdate, which
 * compares version codes and may open the notice dialog (and, for forced updates, a follow-up
 * force dialog). Choosing to update opens a progress dialog and starts downloadApkThread, which
 * saves the APK to external storage and posts messages to mHandler; the handler updates the bar,
 * reports failure or calls installApk. mLatestRes must be set before any dialog or download runs,
 * and the static throttle fields are shared by every instance.
 */
package com.youku.pgc.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine;
import com.youku.pgc.cloudapi.upgrade.UpgradeReqs;
import com.youku.pgc.cloudapi.upgrade.UpgradeResps;
import com.youku.pgc.qssk.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	private Context mContext;
	private String mPackageName;
	private Callback mCallback;
	/* 下载进度 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/* 下载包安装路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private String mApkName;
	private boolean mForceUpdate = false;
	private boolean mAutoCheck = true;
	private EState mCheckState;
	/**
	 * Set by the private checkUpdate; later read for the dialog text and for the download's
	 * apk_name, url and md5.
	 */
	UpgradeResps.Latest mLatestRes;
	private LayoutInflater mInflater;
	
	/**
	 * Epoch seconds of the last request sent. It is static, so the 300-second throttle applies
	 * across all instances; the initial 0 lets the first check through.
	 */
	private static int last_check_update_time = 0;
	private static int check_update_period = 5*60; //300秒间隔
	/**
	 * While true, checkUpdate sends nothing. It is set when the notice dialog opens and cleared by
	 * "later" or when a download starts.
	 */
	public static boolean notice_dialog_is_showing = false;
	
	public enum EState
	{
		FAILED, INIT, CHECKING, NOTICING, DOWNLOADING, INSTALLING,DONE,
	}

	/**
	 * Message codes posted from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED=3;
	
	/**
	 * Every call in this class passes false to onSuccess, including the path where an update is
	 * declined or deferred.
	 */
	public interface Callback
	{
		public void onSuccess(boolean upgrade);

		public void onFailure();
	}

	public UpdateManager(Context context)
	{
		this(context, null);
	}
	public UpdateManager(Context context, Callback callback)
	{
		this(context, callback, true);
	}
	/**
	 * autoCheck picks the AUTO or MAN check type and decides whether a user's deferral time is
	 * honoured.
	 */
	public UpdateManager(Context context, Callback callback, boolean autoCheck)
	{
		this.mContext = context;
		this.mPackageName = mContext.getPackageName();
		this.mCallback = callback;
		mInflater = LayoutInflater.from(mContext);
		mAutoCheck = autoCheck;
		mCheckState = EState.INIT;
	}

	public EState getCheckState()
	{
		return this.mCheckState;
	}

	public void checkUpdate()
	{
		// A manual check clears the shared flag, so a flag left set cannot block an explicit
		// request.
		if(mAutoCheck == false){
			notice_dialog_is_showing = false;
		}
		
		// Strictly greater: with the last check at 1000 s, a call at 1300 is skipped and one at
		// 1301 proceeds.
		if(System.currentTimeMillis()/1000 - last_check_update_time > check_update_period && !notice_dialog_is_showing){
			// Stored before the reply arrives, so repeated calls inside the window are refused
			// even if this request later fails.
			last_check_update_time = new Integer((int) (System.currentTimeMillis()/1000));

			UpgradeReqs.Latest latestReq = new UpgradeReqs.Latest();
			latestReq.package_name = mPackageName;
			latestReq.check_type = (mAutoCheck) ? UpgradeDefine.ECheckType.AUTO : UpgradeDefine.ECheckType.MAN;
			mCheckState = EState.CHECKING;
			CloudApi.sendReq(latestReq, new BaseListener()
			{
				@Override
				public ErrorCode OnRespData(JsonResponse jsonResponse)
				{
					if (jsonResponse.mResq instanceof UpgradeResps.Latest)
					{
						UpdateManager.this.checkUpdate(((UpgradeResps.Latest) jsonResponse.mResq));
					}
					else if (ErrorCode.isSuccess(jsonResponse.mErrorCode))
					{
						mCheckState = EState.FAILED;
						if (mCallback != null)
						{
							mCallback.onFailure();
						}
					}
					return jsonResponse.mErrorCode;
				}

				@Override
				public void onFailed(ErrorCode retCode)
				{
					super.onFailed(retCode);
					// Network or API failure ends the check as FAILED.
					mCheckState = EState.FAILED;
					if (mCallback != null)
					{
						mCallback.onFailure();
					}
				}
			});
		}else{			
			// A throttled or blocked check is reported as "no upgrade".
			if(mCallback != null){
				mCallback.onSuccess(false);
			}
		}
	}

	private void checkUpdate(UpgradeResps.Latest latestRes)
	{
		this.mLatestRes = latestRes;
		int versionCode = getVersionCode(mContext);
		if (mLatestRes.version_code > versionCode)
		{
			// A FORCE update skips the user's deferral and always shows the notice.
			mForceUpdate = (mLatestRes.version_type == UpgradeDefine.EUpgradeType.FORCE);
			if (mForceUpdate)
			{
				showNoticeDialog();
			}
			else
			{
				// Deferral deadline stored by the ignore checkbox. If it was set at t=1,000,000,
				// automatic checks stay silent until 1,604,800; manual checks show the dialog
				// anyway.
				int time = User.getUserNextUpdateNoticeTime();
				if (time <= System.currentTimeMillis() / 1000 || !mAutoCheck)
				{
					showNoticeDialog();
				}
				else
				{
					mCheckState = EState.DONE;
					if (mCallback != null)
					{
						mCallback.onSuccess(false);
					}
				}
			}
		}
		else
		{
			mCheckState = EState.DONE;
			if (mCallback != null)
			{
				mCallback.onSuccess(false);
			}
		}
	}

	/**
	 * Returns 0 if the package is not found, so any positive server version_code counts as newer.
	 */
	public int getVersionCode(Context context)
	{
		int versionCode = 0;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(mPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showNoticeDialog()
	{
		// Set first so that other checkUpdate calls are refused while this dialog is up.
		notice_dialog_is_showing = true;
		mCheckState = EState.NOTICING;
		final AlertDialog noticeDialog = new AlertDialog.Builder(mContext).create();
		// The custom layout is applied to the window after show(), and views are then looked up in
		// that window.
		noticeDialog.show();
		((AlertDialog) noticeDialog).getWindow().setContentView(R.layout.upgrade_window);
		Window root = noticeDialog.getWindow();
		final Button btnUpdateLater = (Button) root.findViewById(R.id.btnUpdateLater);
		final Button btnUpdateNew = (Button) root.findViewById(R.id.btnOk);
		final CheckBox chkIgnoreUpdate = (CheckBox) root.findViewById(R.id.chkIgnoreUpdate);

		// A forced update hides the ignore option.
		if (mForceUpdate)
		{
			root.findViewById(R.id.layoutIgnoreUpdate).setVisibility(View.GONE);
		}
		else
		{
			// Tapping the label or its row toggles the checkbox.
			View.OnClickListener onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					chkIgnoreUpdate.setChecked(!chkIgnoreUpdate.isChecked());					
				}
			};
			root.findViewById(R.id.txtVwIgnoreUpdate).setOnClickListener(onClickListener);
			root.findViewById(R.id.layoutIgnoreUpdate).setOnClickListener(onClickListener);
		}
		TextView txtVwConfirmTips = (TextView) root.findViewById(R.id.txtVwConfirmTips);
		txtVwConfirmTips.setText(mLatestRes.desc);
		btnUpdateNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				noticeDialog.dismiss();
				mCheckState = EState.DOWNLOADING;
				showDownloadDialog();
			}
		});
		btnUpdateLater.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For a forced update, "later" leads only to a second choice between updating and
				// exiting.
				if (mForceUpdate)
				{
					noticeDialog.dismiss();
					showForceUpdateDialog();
				}
				else
				{
					noticeDialog.dismiss();
					if (chkIgnoreUpdate.isChecked())
					{
						// Defers notices by 7*24*3600 = 604,800 seconds, one week.
						int next_notice_time = new Long(System.currentTimeMillis() / 1000).intValue() + 7 * 24 * 3600;
						User.setUserNextUpdateNoticeTime(next_notice_time);
					}
					notice_dialog_is_showing = false;
					mCheckState = EState.DONE;
					if (mCallback != null)
					{
						mCallback.onSuccess(false);
					}
				}
			}
		});
		// The Back key cannot dismiss it, so the user has to pick a button.
		noticeDialog.setCancelable(false);
	}

	private void showForceUpdateDialog()
	{
		final AlertDialog forceUpdateDialog = new AlertDialog.Builder(mContext).create();
		forceUpdateDialog.show();
		forceUpdateDialog.getWindow().setContentView(R.layout.upgrade_force_window);
		Window root = forceUpdateDialog.getWindow();
		final Button later = (Button) root.findViewById(R.id.btnUpdateLater);
		final Button ok = (Button) root.findViewById(R.id.btnOk);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				forceUpdateDialog.dismiss();
				 mCheckState = EState.DOWNLOADING;
				showDownloadDialog();				
			}			
		});
		later.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				forceUpdateDialog.dismiss();
				// Declining a forced update ends the process.
				System.exit(0);
			}	
		});
	}

	private void showDownloadDialog()
	{
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.upgrade_progress);
		mProgress = (ProgressBar) window.findViewById(R.id.update_progress);
		mDownloadDialog = dlg;
		// The download starts after mProgress is assigned, so the first DOWNLOAD message finds the
		// bar.
		downloadApk();
	}

	private void downloadApk()
	{
		new downloadApkThread().start();
		notice_dialog_is_showing = false;
	}

	/**
	 * Keeps only the last path element; "a/b/app.apk" becomes "app.apk", so the file lands
	 * directly in mSavePath.
	 */
	private static String baseName(String name)
	{
		return name == null ? null : new File(name).getName();
	}

	/**
	 * Returns the text after "filename=" up to the next ";", unchanged. For "attachment;
	 * filename=app.apk; size=1" this gives "app.apk". Returns null if the header or parameter is
	 * missing.
	 */
	private String getFileName(HttpURLConnection conn)
	{
		String s = null;
		String contentDisp = conn.getHeaderField("Content-Disposition");
		if (contentDisp != null)
		{
			int index = contentDisp.indexOf("filename=");
			if (index >= 0)
			{
				int start = index + ("filename=").length();
				int end = contentDisp.indexOf(";", start);
				s = end < 0 ? contentDisp.substring(start) : contentDisp.substring(start, end);
			}
		}
		return s;
	}

	/**
	 * 下载apk
	 */

	private class downloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				String sdStatus = Environment.getExternalStorageState();
				// When storage is not mounted, nothing is downloaded and the dialog is just
				// dismissed.
				if (sdStatus.equals(Environment.MEDIA_MOUNTED))
				{
					String sdPath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdPath + "download/apk";
					mApkName = baseName(mLatestRes.apk_name);
			
					// If a file with the expected MD5 is already saved, the network is skipped and
					// installation starts.
					if (MD5Utils.md5file(mSavePath + "/" + mApkName).equals(mLatestRes.md5))
					{
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						// 取消下载对话框显示
						mDownloadDialog.dismiss();
						return;
					}
					URL url = new URL(mLatestRes.url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					// Name order: server apk_name, then Content-Disposition, then the URL path.
					if (mApkName == null)
					{
						mApkName = baseName(getFileName(conn));
						if (mApkName == null)
							mApkName = baseName(url.getFile());
					}
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists())
					{
						file.mkdirs();
					}
					File apkFile = new File(mSavePath, mApkName);
					FileOutputStream fos = null;
					boolean finished = false;
					try
					{
						fos = new FileOutputStream(apkFile);
						int count = 0;
						byte buf[] = new byte[1024];
						// Each read updates progress and posts DOWNLOAD. Example: with length 2048
						// and two 1024-byte reads, progress reaches 100. A read of 0 or less marks
						// the download finished. Setting cancelUpdate ends the loop with finished
						// still false.
						do
						{
							int numread = is.read(buf);
							count += numread;
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWNLOAD);
							if (numread <= 0)
							{
								finished = true;
								break;
							}
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);
					} finally
					{
						// Nested finally blocks close the stream and disconnect even if closing
						// the file throws.
						try
						{
							if (fos != null)
								fos.close();
						} finally
						{
							is.close();
							conn.disconnect();
						}
					}
					// A cancelled download sends no message. A finished one installs if md5 is
					// null or matches, ignoring case; otherwise the file is deleted and failure is
					// reported.
					if (finished)
					{
						// 下载完成通知安装
						if (mLatestRes.md5 == null || mLatestRes.md5.equalsIgnoreCase(MD5Utils.md5file(apkFile.getPath())))
						{
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						}
						else
						{
							apkFile.delete();
							mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
						}
					}
				}
			} catch (Exception e)
			{
				// Any exception is reported as a failed download.
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk()
	{
		// Runs on the handler's thread after DOWNLOAD_FINISH.
		mCheckState = EState.INSTALLING;
		File apkFile = new File(mSavePath, mApkName);
		if (!apkFile.exists())
		{
			mCheckState = EState.FAILED;
			if (mCallback != null)
			{
				mCallback.onFailure();
			}
			return;
		}

		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
		mCheckState = EState.DONE;
		// After a forced update launches the installer, the process exits.
		if(mForceUpdate){
			System.exit(0);
		}
		
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mCheckState = EState.FAILED;
				if (mCallback != null)
				{
					mCallback.onFailure();
				}
			default:
				break;
			}
		};
	};

	/**
	 * Fire-and-forget report whose empty listener ignores the reply.
	 */
	public static void pushDataReportAlive()
	{
		BaseReq p = new UpgradeReqs.Alive();
		CloudApi.sendReq(p, new BaseListener()
		{
		});
	}
}

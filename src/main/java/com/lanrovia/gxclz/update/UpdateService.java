/*
 * Background service that downloads the package named by the "downloadUrl" extra to external
 * storage and then launches its installation. onStartCommand checks the extra, resolves the target
 * file, posts notification 1 and starts UpdateRunnable on a new thread. HttpUtils reports progress
 * by updating that notification directly from the worker thread. Finish and failure go to
 * updateHandler instead, which runs on the main thread. On finish the handler installs the file
 * and stops the service.
 */
package com.lanrovia.gxclz.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.utils.Utils;

import java.io.File;

public class UpdateService extends Service {
	private static final boolean DEBUG = true;
	private static final String TAG = "UpdateService";

	private static final int MSG_DOWNLOAD_FINISH = 0;
	private static final int MSG_DOWNLOAD_FAIL = 1;


	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	private String downloadUrl;
	private String appName;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there is no URL to fetch, so the service stops itself.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		downloadUrl = intent.getStringExtra("downloadUrl");
		appName = getString(R.string.app_name);

		if (DEBUG) {
			Log.d(TAG, "onStartCommand: " + downloadUrl);
		}
		if (TextUtils.isEmpty(downloadUrl)) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// Without mounted external storage, updateDir and updateFile keep their earlier values,
		// which are null on a first start. The worker's first access then throws, and the catch
		// reports this as a failure.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), SystemConfig.DOWNLOAD_PATH);
			updateFile = new File(updateDir.getPath(), SystemConfig.DOWNLOAD_NAME);
		}

		updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(this, MainTabActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.download_notification_icon;
		updateNotification.tickerText = getString(R.string.download_start);
		updateNotification.setLatestEventInfo(this, appName, null, updatePendingIntent);
		// Id 1 is used for every later update, so progress, success and failure all replace this
		// same notification.
		updateNotificationManager.notify(1, updateNotification);

		new Thread(new UpdateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Any old file is deleted and recreated empty before each download.
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (updateFile.exists()) {
					updateFile.delete();
				}
				updateFile.createNewFile();
				// 下载函数
				downloadUpdateFile(downloadUrl, updateFile);
			} catch (Exception ex) {
				if (DEBUG)
					ex.printStackTrace();
				// Setup errors, such as failing to create the file, produce the same failure
				// notification as download errors.
				updateHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the creating thread. A service is constructed
	 * on the main thread, so these messages run there rather than on the worker.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH:
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.setLatestEventInfo(UpdateService.this, appName, getString(R.string.download_apk_success_install_msg), updatePendingIntent);
				updateNotificationManager.notify(1, updateNotification);
				
				Toast.makeText(getApplicationContext(), R.string.update_download_finish, Toast.LENGTH_LONG).show();
				Utils.installApk(getApplicationContext(), updateFile);
				// The notification is cancelled right after the install is launched, and the
				// service then stops.
				updateNotificationManager.cancel(1);
				
				UpdateService.this.stopSelf();
				break;
			case MSG_DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(UpdateService.this, appName, getString(R.string.download_failed_generic_msg), updatePendingIntent);
				// Failure leaves the service running with the error shown in the notification.
				// Only the finish case and unknown messages stop the service.
				updateNotificationManager.notify(1, updateNotification);
				break;
			default:
				UpdateService.this.stopSelf();
				break;
			}
		}
	};

	/**
	 * 下载更新文件
	 */
	public void downloadUpdateFile(String url, File saveFile) {
		HttpUtils.downloadFile(this, url, saveFile, new HttpUtils.DownloadCallback() {
			@Override
			public void onDownloadStart() {
				if (DEBUG) {
					Log.d(TAG, "onDownloadStart");
				}
			}

			@Override
			public void onDownloadProcess(int downloadPercent) {
				// This runs on the worker thread, so progress updates the notification directly
				// instead of going through updateHandler.
				updateNotification.setLatestEventInfo(UpdateService.this, new StringBuilder(getString(R.string.downloading_apk_msg, appName, downloadPercent)).append("%").toString(), null, updatePendingIntent);
				updateNotificationManager.notify(1, updateNotification);
			}

			@Override
			public void onDownloadFinish() {
				if (DEBUG) {
					Log.d(TAG, "onDownloadFinish");
				}
				updateHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
			}

			@Override
			public void onDownloadFail() {
				updateHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			}

		});

	}

}

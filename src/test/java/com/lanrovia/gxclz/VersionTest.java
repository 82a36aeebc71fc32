/*
 * Drives the My tab's version check against the version ShopServer reports: no newer version, an
 * optional update that UpdateService downloads and hands to the installer, a forced update that
 * downloads inside NewVersionActivity, and downloads that fail. Services do not run by themselves
 * in these tests, so runService starts the one the app requested and returns the notification
 * shadow. The wait helpers poll dialogs and notification 1 until the expected text appears.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.NewVersionActivity;
import com.lanrovia.gxclz.update.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.ShopServer;

/** My tab, "check version": latest, optional update through UpdateService, forced update, dead download URL. */
public class VersionTest extends AppTestBase {

	/**
	 * APK and DEAD differ only in port, and DEAD is the URL whose download fails.
	 */
	private static final String APK = "http://www.shop.example:8810/download/gxclz.apk";
	private static final String DEAD = "http://www.shop.example:8811/download/gxclz.apk";
	private static final String FAILED = "文件下载失败！";

	/**
	 * The download is written to external storage, so storage must be reported as mounted.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void sameVersionSaysLatest() {
		ShopServer.setVersion("1.0", "无", false, APK);
		checkVersion();
		idleUntil(dialogSays("您当前安装的已是最新版本"));
	}

	@Test
	public void olderVersionWithMoreDigitsSaysLatest() {
		// A three-part version that is lower must still count as no update.
		ShopServer.setVersion("0.9.9", "无", false, APK);
		checkVersion();
		idleUntil(dialogSays("您当前安装的已是最新版本"));
	}

	@Test
	public void optionalUpdateDownloadsThroughTheServiceAndInstalls() throws Exception {
		ShopServer.setVersion("1.1", "修复已知问题", false, APK);
		Activity page = follow(checkVersion());
		assertTrue(page instanceof NewVersionActivity);
		assertTrue(texts(page.getWindow().getDecorView()).contains(app().getString(R.string.app_name) + " V1.1"));
		assertTrue(texts(page.getWindow().getDecorView()).contains("修复已知问题"));
		page.findViewById(R.id.btn_update).performClick();
		final ShadowNotificationManager nm = runService();
		// Notification id 1 is the one the service posts and updates while downloading.
		assertEquals(app().getString(R.string.download_start), nm.getNotification(1).tickerText);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return nm.size() == 0; // the finished notification gives way to the installer
			}
		});
		// The installer is started with NEW_TASK from the application context, for the downloaded
		// file and with the package-archive type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "gxclz/gxclz.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The file on storage must hold exactly the bytes ShopServer serves.
		assertArrayEquals("stand-in apk".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
		assertEquals(app().getString(R.string.update_download_finish), latestToast());
	}

	@Test
	public void forcedUpdateDownloadsAtOnceAndRefusesAForeignFile() {
		ShopServer.setVersion("1.1", "必须更新", true, APK);
		Activity main = checkVersion();
		idleUntil(dialogSays("发现新版本，APP需要更新才能继续使用，按确定立即下载更新，按取消退出程序"));
		// Confirming starts UpdateService with the URL and opens NewVersionActivity with its
		// update button hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(APK, service.getStringExtra("downloadUrl"));
		Activity page = follow(main);
		assertTrue(page instanceof NewVersionActivity);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_update).getVisibility());
		// The download inside the page ends with the failure dialog, and no installer activity is
		// started.
		idleUntil(dialogSays(FAILED));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void deadDownloadUrlFails() {
		// The service: its failed notification.
		ShopServer.setVersion("1.1", "修复已知问题", false, DEAD);
		// The service path: it is run by hand and must end with the failure text on notification
		// 1.
		follow(checkVersion()).findViewById(R.id.btn_update).performClick();
		idleUntilFailed(runService());
		// The forced download inside NewVersionActivity: its failure message.
		Intent intent = new Intent(app(), NewVersionActivity.class);
		// isForce makes the activity download by itself, so the failure shows as a dialog instead.
		intent.putExtra("version", "1.1").putExtra("url", DEAD).putExtra("isForce", true);
		launch(intent);
		idleUntil(dialogSays(FAILED));
	}

	@Test
	public void downloadThatBreaksOffFails() {
		ShopServer.setVersion("1.1", "修复已知问题", false, APK);
		// The server cuts the download short, so the service must report failure.
		ShopServer.setDownloadCut(true);
		follow(checkVersion()).findViewById(R.id.btn_update).performClick();
		idleUntilFailed(runService());
	}

	/** Starts the app, opens the My tab and taps the version row; returns the main screen. */
	private static Activity checkVersion() {
		Activity main = startApp();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tab);
		// Tabs are found by their label, not by position.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("我的".equals(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		settle();
		main.findViewById(R.id.layout_my_version).performClick();
		// The wait ends on either outcome: a started activity, such as the new-version page, or a
		// dialog with a message.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || d != null && d.findViewById(R.id.message) != null;
			}
		});
		return main;
	}

	/** Idles until the service's notification says the download failed. */
	private static void idleUntilFailed(final ShadowNotificationManager nm) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The notification may not exist yet, so null keeps the wait going.
				Notification n = nm.getNotification(1);
				return n != null && app().getString(R.string.download_failed_generic_msg)
						.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
		});
	}

	/** Runs the service the app asked for, as the system would; returns the notification manager. */
	private static ShadowNotificationManager runService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1) runs the service with no flags and start id 1, as the system would.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
	}

	private static Callable<Boolean> dialogSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A missing or hidden dialog, or one without a TextView message, never matches.
				View m = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
				return m instanceof TextView && text.equals(((TextView) m).getText().toString());
			}
		};
	}
}

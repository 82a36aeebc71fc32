/*
 * Decides whether a newer app version exists and, if so, asks the user to update through a dialog
 * that cannot be dismissed. The installed version name is read in the constructor and compared
 * part by part with the offered one. The positive button starts UpdateService with the download
 * URL and, for a forced update, also opens NewVersionActivity. Declining a forced update ends the
 * process. When no newer version is found, a message is shown only for manual checks.
 */
package com.lanrovia.gxclz.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanrovia.gxclz.activity.NewVersionActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.CustomDialog;

public class UpdateHelper {
	private Activity mContext;
	private String mDownloadUrl;
	private String mNewVersion;
	private String mCurrentVersion;
	private String mDescri;
	private boolean isForceUpdate = false;

	public UpdateHelper(Activity context,String newVersion,String downloadUrl,boolean isForceUpdate,String descri) {
		mContext = context;
		mDownloadUrl = downloadUrl;
		mNewVersion = newVersion;
		mDescri = descri;
		this.isForceUpdate = isForceUpdate;
		mCurrentVersion=getVersionName(mContext);
	}

	public void checkUpdate(boolean autoCheck) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					downloadApk();
					if (isForceUpdate) {
						NewVersionActivity.startActivity(mContext, mNewVersion, mDescri,mDownloadUrl,isForceUpdate);
					}
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					if(isForceUpdate){
						System.exit(0);
					}
				}
				dialog.dismiss();
			}
		};
		// A positive result means mNewVersion is newer. Equal or older versions fall to the else
		// branch.
		if (compareVersion(mCurrentVersion,mNewVersion) > 0) {
			// Records in a static flag that a newer version was found, before the dialog is shown.
			SystemConfig.hasNewVersion = true;
			String msg = "发现新版本，立即去更新";
			if (isForceUpdate) {
				msg = "发现新版本，APP需要更新才能继续使用，按确定立即下载更新，按取消退出程序";
			}
			CustomDialog dialog = new CustomDialog.Builder(mContext).setTitle("").setMessage(msg)
					.setPositiveButton("确定", listener).setNegativeButton("取消", listener)
					.create();
			// Neither outside touches nor the back key close the dialog, so the user must pick one
			// of the two buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}else{
			if(!autoCheck){
				Utils.showMessage(mContext, "", "您当前安装的已是最新版本");
			}
		}
	}

	private void downloadApk() {
		Intent updateIntent = new Intent(mContext, UpdateService.class);
		updateIntent.putExtra("downloadUrl",mDownloadUrl);
		mContext.startService(updateIntent);
	}
	
	public static String getVersionName(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null)
			return info.versionName;
		// This fallback applies when package info cannot be read. compareVersion then treats any
		// offered version above zero as newer.
		return "0.0.0";
	}

	public int getVersionCode() {
		int versionCode = 0;
		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null)
			return info.versionCode;
		return versionCode;
	}
	
	/** Compares part by part ("1.10" is newer than "1.9"); a part counts by the digits it starts with. */
	public static final int compareVersion(String oldVersion,String newVersion){
		String[] oldParts=oldVersion.trim().split("\\.");
		String[] newParts=newVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(oldParts.length, newParts.length); i++) {
			int oldCode=i < oldParts.length ? versionPart(oldParts[i]) : 0;
			int newCode=i < newParts.length ? versionPart(newParts[i]) : 0;
			if (newCode != oldCode) {
				// Returns the difference of the first unequal parts. Missing parts count as 0, so
				// "2" and "2.0" compare equal.
				return newCode-oldCode;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		// Keeps only the leading digits: "3beta" gives 3 and "beta" gives 0. More digits than an
		// int holds make Integer.valueOf throw NumberFormatException.
		String digits = part.replaceFirst("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.valueOf(digits);
	}

}

/*
 * Shows the newest version's number and description and downloads the update package.
 * startActivity passes the version, description, download URL and force flag as extras, which init
 * reads back. Normally the update button hands the URL to UpdateService. When the update is
 * forced, the button is hidden and updateApk downloads on a background thread while a progress
 * dialog tracks it. It then checks that the package has the same name and signing certificates as
 * the installed app, and only then asks Utils to install it. Failures reach the main-thread
 * Handler as message 2, which closes the dialog and shows an error.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.update.UpdateService;
import com.lanrovia.gxclz.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 新版本下载
 */
public class NewVersionActivity extends Activity implements OnClickListener{

	private ImageButton ib_back;
	// 最新版本
	private String newest_version = "";
	// 最新版本描述
	private String version_descri = "";
	// 更新下载地址
	private String downLoad_Url;
	// 是否强制升级
	private boolean isForceUpdate = false;
	
	// 版本控件
	private TextView version_name;
	// 版本描述控件
	private TextView version_detail;
	// 更新按钮
	private Button btn_update;
	
	private ProgressDialog pd; // 进度条对话框用于显示文件下载进度条   
	private File updateDir = null; // 文件存放路径
	private File updateFile = null; // 下载的文件
	// 下载失败提示Handler
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_version);
        
        init();
	}
	
	private void init(){
		Intent intent = getIntent();
		newest_version = intent.getStringExtra("version");
		version_descri = intent.getStringExtra("version_descri");
		downLoad_Url = intent.getStringExtra("url");
		isForceUpdate = intent.getBooleanExtra("isForce", false);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);		
		ib_back.setOnClickListener(this);
		
		version_name = (TextView) findViewById(R.id.version_name);
		version_detail = (TextView) findViewById(R.id.version_detail);
		
		version_name.setText(getResources().getString(R.string.app_name) + " V" + newest_version);
		version_detail.setText(version_descri);
		
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(NewVersionActivity.this,UpdateService.class);
				updateIntent.putExtra("downloadUrl", downLoad_Url);
		        startService(updateIntent);
			}
		});
		
		// Created on the main thread during onCreate, so handleMessage runs there. The download
		// thread posts to it so the failure dialog is shown from the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 2 is the only case handled; both the download thread and
				// getFileFromServer post it.
				case 2:
					if(pd.isShowing()){
						pd.dismiss();   // 结束掉进度条对话框
					}
					Utils.showMessage(NewVersionActivity.this, "提示", "文件下载失败！");
					break;
				}
			}
		};
		
		pd = new ProgressDialog(this); // 进度条，在下载的时候实时更新进度    
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
	    pd.setMessage("下载新版本");   
	    // Since the maximum is 100, progress reads as a percentage such as 50/100.
	    pd.setProgressNumberFormat("%1d/%2d");
	    pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		
		// A forced update starts downloading at once and hides the button, so UpdateService is not
		// started as well.
		if(isForceUpdate){
			btn_update.setVisibility(View.INVISIBLE);
			updateApk();
		}
	}
	
	protected void updateApk() {
		// updateDir and updateFile are assigned only when external storage is mounted.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), SystemConfig.DOWNLOAD_PATH);
			updateFile = new File(updateDir.getPath(), SystemConfig.DOWNLOAD_NAME);
		}     
		pd.setMax(100);   
		pd.setProgress(0);
		pd.show();
		// 开启一个新线程下载
		new Thread() {
			public void run() {      
				try {       
					if (!updateDir.exists()) {       
						updateDir.mkdirs();       
					}   
					// Any earlier file is removed and a new empty one is created before the
					// download writes into it.
					if (updateFile.exists()){
						updateFile.delete();
					}
					 
					updateFile.createNewFile();      
					if (getFileFromServer(downLoad_Url, pd, updateFile)) {
						sleep(3000);
						// Installation is attempted only when the downloaded archive passes
						// hasOwnSignature; otherwise message 2 reports failure.
						if (hasOwnSignature(updateFile)) {
							Utils.installApk(NewVersionActivity.this.getApplicationContext(), updateFile);
						}
						else {
							// 发送文件下载失败提示
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
					pd.dismiss();    // 结束掉进度条对话框
				}catch (Exception e) {      
					// 发送文件下载失败提示
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Reads the signing certificates of the archive and of the installed package. Returns false if
	 * the archive cannot be parsed, has no signatures or this package is not found. Otherwise
	 * returns true only when the package names match and both signature arrays are equal in order
	 * and content.
	 */
	private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public boolean getFileFromServer(String strUrl, ProgressDialog pd, File updateFile) throws Exception{
		URL url = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(60000);
		// getContentLength returns -1 when the server sends no length, and the checks below allow
		// for that.
		int apkLength = conn.getContentLength();
		pd.setMax(100);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(updateFile);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50. The long multiply
			// keeps total*100 from overflowing int on large files. With an unknown length the bar
			// stays at 0.
			int downloadPercent = apkLength > 0 ? (int) (total * 100L / apkLength) : 0;
			pd.setProgress(downloadPercent);
		}
		fos.close();
		bis.close();
		is.close();
		// A download more than 100 bytes short of the announced length counts as failed. With
		// 1024000 announced, 1023800 received fails and 1023950 passes. With a length of -1, any
		// size passes.
		if (total < apkLength - 100) {
			// 发送文件下载失败提示
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Packs the four values into the extras that init reads under the same keys.
	 */
	public static void startActivity(Activity from, String version, String version_descri, String url, boolean isForce) {
		Intent intent = new Intent(from, NewVersionActivity.class);
		intent.putExtra("version", version);
		intent.putExtra("version_descri", version_descri);
		intent.putExtra("url", url);
		intent.putExtra("isForce", isForce);
		from.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		}
	}
}

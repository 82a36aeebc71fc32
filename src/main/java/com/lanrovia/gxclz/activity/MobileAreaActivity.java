/*
 * Shows a menu screen of five tappable rows and a back button. Each row opens WebActivity on a
 * link taken from SystemConfig, and the back button closes the screen. init wires every row and
 * the back button to the single onClick, which dispatches on the view id. The OnReceiveJSON
 * callbacks handle replies from Net for requests made with this activity as the callback. They
 * dismiss the loading dialog and report data or network errors as toasts.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无线专区
 */
public class MobileAreaActivity extends Activity implements OnClickListener, OnReceiveJSON, Url{

	private ImageButton ib_back;

	private RelativeLayout layout_mobile_4gfxtc;
	private RelativeLayout layout_mobile_4gllw;
	private RelativeLayout layout_mobile_llkc;
	private RelativeLayout layout_mobile_lltc;
	private RelativeLayout layout_mobile_lldjb;
	// 网络访问类
	private Net net;
	// 等待圈
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; asking for a window feature after
		// content is added makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_area);
        
        init();
	}
	
	private void init(){
		net = Net.getInstance();
		// Created once and reused; both JSON callbacks dismiss it, so they rely on init having
		// run.
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);		
		ib_back.setOnClickListener(this);
		
		layout_mobile_4gfxtc = (RelativeLayout) findViewById(R.id.layout_mobile_4gfxtc);
		layout_mobile_4gllw = (RelativeLayout) findViewById(R.id.layout_mobile_4gllw);
		layout_mobile_llkc = (RelativeLayout) findViewById(R.id.layout_mobile_llkc);
		layout_mobile_lltc = (RelativeLayout) findViewById(R.id.layout_mobile_lltc);
		layout_mobile_lldjb = (RelativeLayout) findViewById(R.id.layout_mobile_lldjb);
		
		
		layout_mobile_4gfxtc.setOnClickListener(this);
		layout_mobile_4gllw.setOnClickListener(this);
		layout_mobile_llkc.setOnClickListener(this);
		layout_mobile_lltc.setOnClickListener(this);
		layout_mobile_lldjb.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed reach default and are ignored.
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.layout_mobile_4gfxtc:
			WebActivity.startActivity(MobileAreaActivity.this, SystemConfig.MOBILE_4G);
			break;
		case R.id.layout_mobile_4gllw:
			WebActivity.startActivity(MobileAreaActivity.this, SystemConfig.MOBILE_4G);
			break;
		case R.id.layout_mobile_llkc:
			WebActivity.startActivity(MobileAreaActivity.this, SystemConfig.MOBILE_LLKC);
			break;
		case R.id.layout_mobile_lltc:
			WebActivity.startActivity(MobileAreaActivity.this, SystemConfig.MOBILE_LLTC);
			break;
		case R.id.layout_mobile_lldjb:
			WebActivity.startActivity(MobileAreaActivity.this, SystemConfig.MOBILE_LLDJB);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts this screen from any Context with an explicit Intent that carries no extras.
	 */
	public static void startActivity(Context from) {
		Intent intent = new Intent(from, MobileAreaActivity.class);
		from.startActivity(intent);
	}
	
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			// getString throws JSONException when the key is absent. That lands in the catch and
			// shows the data-error toast rather than reaching the null check below.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:"+requestRef);
			if(requestRef == null){
				Log.e("test", "no requestRef");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();;
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Dismisses the spinner first so it does not stay on screen over the network-error toast.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}
}

/*
 * Shows a splash screen for six seconds while asking the server whether the shop is closed, then
 * opens either the close-message screen or the main tab screen. The reply only sets isClose and
 * close_msg, which the delayed task reads when it fires. A reply after the timer, or a failed
 * request, leads to the main screen.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements OnReceiveJSON, Url{

	private Net net;
	private String close_msg;
	// 闪屏页面的停留时间
	private int SPLISH_DISPLAY_LENGTH = 6000;
	/**
	 * Set only by a status -40 reply and false otherwise, so failures open the main screen.
	 */
	private boolean isClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
	}

	// 初始化闪屏的界面
	protected void initView() {
		net = Net.getInstance();
		net.doCheckShopClose(this);
		
		// 这个是创建这个类的一个实例的方法，在这里就是一个匿名的类
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// the user left the splash with Back: open nothing
				if (isFinishing()) {
					return;
				}
				if(isClose){
					ShopCloseMsgActivity.startActivity(SplashActivity.this, close_msg);
					finish();
				}else{
				    Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();	
				}
				
			}

		}, SPLISH_DISPLAY_LENGTH);
		// 第一个参数是一个Runnable对象，第二个参数是一个毫秒值
	}
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if(requestRef!=null){
				//检查商家是否关店
            	if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close")){
            		// Any other status leaves isClose false.
            		if(json.optInt("status")==-40){
            			isClose = true;
            			close_msg = json.optString("data");
            		}
            	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(SplashActivity.this,
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		Toast.makeText(SplashActivity.this,
				getResources().getString(R.string.net_error), Toast.LENGTH_LONG)
				.show();
	}

}

/*
 * Shows the shop-closed message passed in the msg extra, and lets the back key finish the screen
 * only on a second press within two seconds.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ShopCloseMsgActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature( Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_shop_close);
		
		TextView tv_shop_close_msg= (TextView)findViewById(R.id.tv_shop_close_msg);
		String msg=getIntent().getStringExtra("msg");
		// When msg is null or empty, the layout's own text stays.
		if(!StringUtils.isEmpty(msg))
			tv_shop_close_msg.setText(msg);

	}
	
	/**
	 * Static, so it is shared by every instance. The first back press sets it and a timer clears
	 * it.
	 */
	private static boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			flag = true;
			
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The first call sets isExit, shows a toast and schedules a reset 2000 ms later on the Timer's
	 * background thread. A second call before that reset finishes the activity.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			finish();
		}
	}
		/**
		 * 启动店铺关闭提示页面
		 * @param from 发起跳转的页面
		 * @param msg 关闭提示信息
		 */
		public static void startActivity(Activity from, String msg){
			//跳转
			Intent intent = new Intent(from,ShopCloseMsgActivity.class);
			// Together these flags clear any activities above an existing instance on the stack
			// and reuse that instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("msg", msg); 
			from.startActivity(intent);
		}
}

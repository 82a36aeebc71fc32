/*
 * Resets a forgotten password in two steps on one screen. In step one, getVCode asks the server to
 * text a code to the phone number, and next sends the number and the typed code for checking; a
 * success reply to the check hides layout_step1 and shows layout_step2. In step two, confirm
 * validates the new password, typed twice, and sends it with the phone number. All three requests
 * report to onReceiveJSON, which closes the loading dialog first and then tells the requests apart
 * by the requestRef field. A successful code request starts a background thread that posts a tick
 * to UIhandler every second to count the button down, and clearing isRun ends that loop, both when
 * the count reaches zero and in onDestroy.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码找回
 *
 */
public class ForgetPswActivity extends Activity implements OnClickListener, OnReceiveJSON, Url {

	private Net net;
	private LoadingDialog mLoadingDialog;//加载框
	private ImageButton ib_back;//返回按钮
	private EditText et_psw;//密码
	private EditText et_psw_repeat;//重复密码
	private EditText et_vcode;//验证码
	private EditText et_mobile;//手机号
	private Button btn_get_vcode;//获取验证码按钮
	private Button btn_confirm;//确定按钮
	private Button btn_next;//下一步
	private LinearLayout layout_step1;//第一步
	private LinearLayout layout_step2;//第二步
	/**
	 * These four copies are refreshed from the EditTexts by the validation methods just before
	 * each request and are what the Net calls receive.
	 */
	private String psw = "";//密码
	private String psw_repeat = "";//重复密码
	private String vcode = "";//验证码
	private String mobile = "";//手机
	/**
	 * Countdown length in seconds, 120; it is reset to this value when a countdown ends, so the
	 * next one starts full.
	 */
	private int seconds = 60*2;//秒数
	private Handler UIhandler;//UI控制Handler
	/**
	 * The timer thread loops while this is true; the handler clears it at zero and onDestroy
	 * clears it on exit.
	 */
	private boolean isRun = false;//是否运行计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_psw_forget);
		init();		
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_psw = (EditText) findViewById(R.id.et_new_psw);
		et_psw_repeat = (EditText) findViewById(R.id.et_new_psw_repeat);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
		btn_get_vcode.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		layout_step1 = (LinearLayout) findViewById(R.id.layout_step1);
		layout_step2 = (LinearLayout) findViewById(R.id.layout_step2);
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
        });

		// Created on the main thread in init, so its messages run there; the timer thread can
		// change the button only by sending message 1, one per tick.
		UIhandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					// With seconds at 120, successive ticks disable the button and label it with
					// the count 120, 119, ... 1; the tick that sees 0 restores the label, colours
					// and enabled state, clears isRun and resets the count to 120.
					if (seconds == 0) {
						btn_get_vcode.setText(getResources().getString(
								R.string.register_vcode_get));
						btn_get_vcode.setEnabled(true);
						btn_get_vcode.setTextColor(getResources().getColor(R.color.white));
	    				btn_get_vcode.setBackgroundResource(R.drawable.btn_fukuan);
						isRun = false;
						seconds = 60*2;
					} else {
						btn_get_vcode.setEnabled(false);
						btn_get_vcode.setTextColor(getResources().getColor(R.color.gray));
	    				btn_get_vcode.setBackgroundResource(R.color.lightgray);
						btn_get_vcode.setText(getResources().getString(
								R.string.register_vcode_get)
								+ seconds);
						seconds--;
					}
					break;
				}
			}
		};

	}

	/**
	 * Starts one timer thread per successful code request; it sends a tick at once and then about
	 * every second until isRun is false.
	 */
	private void freshGetVcodeBtn() {
		isRun = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
					UIhandler.sendEmptyMessage(1);
					try {
						// Interruption is only logged; the loop keeps going while isRun is true.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN && this.getCurrentFocus()!=null){
			if (this.getCurrentFocus().getWindowToken()!=null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		case R.id.btn_get_vcode:
			getVCode();
			break;
		case R.id.btn_next:
			next();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVCode() {
		// The empty check comes before the format check via NetUtils.isMobileNumber, and only a
		// number that passes both shows the dialog and sends the request.
		mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
			
		} else{
			if (!NetUtils.isMobileNumber(mobile)) {
				Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
			}else {
				mLoadingDialog.show();
				net.doForgetPswGetVCode(this, mobile);
			}
		}
	}
	
	/**
	 * 下一步
	 */
	private void next() {
		// On success, mobile and vcode hold the trimmed values that are sent for checking.
		if (isValidate1()) {
			mLoadingDialog.show();
			net.doForgetPswCheckVCode(this, mobile, vcode);
		}
	}
	
	/**
	 * Order of checks: mobile empty, mobile format, code empty; the first failure shows a toast
	 * and returns false.
	 */
	private boolean isValidate1() {
		boolean isValid = false;
		vcode = et_vcode.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		
		if(StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(vcode)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_vcode), Toast.LENGTH_SHORT).show();
		} else{
			 isValid = true;
		}
		return isValid;
	}
	
	
	/**
	 * 确定
	 */
	private void confirm() {
		// Sends only the mobile and the new password; the code must be non-empty to pass
		// validation but is not part of this request.
		if (isValidate2()) {
			mLoadingDialog.show();
			net.doForgetPswSetPsw(this, mobile, psw);
		} 
	}

	/**
	 * Order of checks: password empty, password pattern via Utils.isMeetPswReg, mobile empty,
	 * mobile format, code empty, repeat mismatch. Both passwords are trimmed before comparing, so
	 * "abc123 " and "abc123" count as equal.
	 */
	private boolean isValidate2() {
		boolean isValid = false;
		psw = et_psw.getText().toString().trim();
		vcode = et_vcode.getText().toString().trim();
		psw_repeat = et_psw_repeat.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		
		if(StringUtils.isEmpty(psw)) {
			Toast.makeText(this, getResources().getString(R.string.login_input_psw), Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMeetPswReg(psw)) {
			Toast.makeText(this, "密码只能由数字、字母、下划线组成，6-16位", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(vcode)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_vcode), Toast.LENGTH_SHORT).show();
		} else if(!psw.equals(psw_repeat)) {
			Toast.makeText(this, getResources().getString(R.string.register_psw_error), Toast.LENGTH_SHORT).show();
		}else{
			 isValid = true;
		}
		return isValid;
	}


	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ForgetPswActivity.class);
		from.startActivity(intent);
	}


	/**
	 * Each branch handles one of the three requests by its requestRef, and a missing or
	 * non-numeric key ends in the data-error toast.
	 */
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_modify")) {//重置密码
				if (json.getInt("status") == 1) {
					// The dialog's button closes this screen, returning to whichever activity
					// started it.
					Utils.showMessage(ForgetPswActivity.this, "", "密码设置成功，马上去登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
					
				} else {
					//通用错误处理方法
					if (!NetUtils.showResultMsg(ForgetPswActivity.this, json)) {
						// Shown only when NetUtils.showResultMsg returns false; the message
						// appends the numeric status.
						Utils.showMessage(ForgetPswActivity.this, "", "设置密码失败，错误码"+json.getInt("status"));
					}
					
				}
			}  else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_vcode")) {//短信验证码获取
				if (json.getInt("status") == 1) {
					// The countdown starts only after the server reports the code as sent, so a
					// failed request leaves the button enabled.
					freshGetVcodeBtn();
					Utils.showMessage(ForgetPswActivity.this, "", "验证码已发送，请留意查收你的手机短信");
					
				} else {
					//通用错误处理方法
					if (!NetUtils.showResultMsg(ForgetPswActivity.this, json)) {
						Utils.showMessage(ForgetPswActivity.this, "", "验证码获取失败，错误码"+json.getInt("status"));
					}
					
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_check")) {//校验短信验证码
				if (json.getInt("status") == 1) {
					// Moves to step two only after the server accepts the code; step one's fields
					// stay filled, and confirm reads them again.
					layout_step1.setVisibility(View.GONE);
					layout_step2.setVisibility(View.VISIBLE);
				} else {
					//通用错误处理方法
					if (!NetUtils.showResultMsg(ForgetPswActivity.this, json)) {
						Utils.showMessage(ForgetPswActivity.this, "", "验证码验证失败，错误码"+json.getInt("status"));
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// On network failure the current step and any running countdown stay as they were, so the
		// user can retry.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// stops the code countdown with the screen
		isRun = false;
		// isRun is cleared before the superclass call, so the timer thread leaves its loop at its
		// next check instead of ticking for a destroyed screen.
		super.onDestroy();
	}
}

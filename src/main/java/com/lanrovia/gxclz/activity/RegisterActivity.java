/*
 * Runs the sign-up form: it checks the inputs locally, asks the server for an SMS verification
 * code, submits the registration, and locks the form if the server reports registration closed.
 * onCreate sends the closed-check request right after binding the views. All three server replies
 * come back through onReceiveJSON, which tells them apart by the requestRef in the JSON. A
 * confirmed code request starts a background thread that posts one tick per second to UIhandler.
 * UIhandler counts down on the code button and ends the loop by clearing isRun at zero.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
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

public class RegisterActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {

	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private EditText et_account, et_psw, et_psw_repeat, et_mobile, et_vcode, et_name;
	private TextView tv_agreement;
	private Button btn_register, btn_get_vcode;
	/**
	 * Last values read from the form; getVCode and isValidate overwrite them just before each
	 * request, and these are what doRegister sends.
	 */
	private String account = "", psw = "", psw_repeat = "", vcode = "", mobile = "", name = "";
	/**
	 * Seconds left in the code countdown; freshGetVcodeBtn resets it to 120 and UIhandler lowers
	 * it by one per tick.
	 */
	private int seconds = 120;
	/**
	 * Loop flag shared between the ticker thread, which reads it, and the UI thread, which sets it
	 * in freshGetVcodeBtn and clears it at zero and in onDestroy.
	 */
	private boolean isRun = false;
	private Handler UIhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		init();
		// Sent after init so that net exists. No loading dialog is shown for this check, and its
		// reply is handled in the register_close branch of onReceiveJSON.
		net.doCheckRegClose(RegisterActivity.this);
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_psw = (EditText) findViewById(R.id.et_psw);
		et_psw_repeat = (EditText) findViewById(R.id.et_psw_repeat);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
		btn_get_vcode.setOnClickListener(this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// after the keyboard is hidden.
				return false;
			}
		});
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// change the button even though the ticks come from a worker thread.
		UIhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Worked example: starting from 120, the first tick shows the label plus 120
					// and drops seconds to 119, and the 120th tick shows 1 and drops it to 0. The
					// 121st tick, about two minutes in, restores the button and clears isRun, and
					// the worker then leaves its loop after its current sleep.
					if (seconds == 0) {
						btn_get_vcode.setText(getResources().getString(R.string.register_vcode_get));
						btn_get_vcode.setEnabled(true);
						btn_get_vcode.setTextColor(getResources().getColor(R.color.white));
						btn_get_vcode.setBackgroundResource(R.drawable.btn_fukuan);
						isRun = false;
					} else {
						btn_get_vcode.setEnabled(false);
						btn_get_vcode.setTextColor(getResources().getColor(R.color.gray));
						btn_get_vcode.setBackgroundResource(R.color.lightgray);
						btn_get_vcode.setText(getResources().getString(R.string.register_vcode_get) + seconds);
						seconds--;
					}
					break;
				}

			}

		};
	}

	private void freshGetVcodeBtn() {
		// restart the countdown for every new code request
		seconds = 120;
		isRun = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker only posts messages and sleeps; all view changes and the decision to
				// stop happen in UIhandler.
				while (isRun) {
					UIhandler.sendEmptyMessage(1);
					try {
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
		// Tapping an area no child view consumes hides the keyboard, but only when some view has
		// focus and a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_get_vcode:
			getVCode();
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.btn_register:
			register();
			break;
		default:
			break;
		}
	}

	private void getVCode() {
		// Only the mobile field is read here, checked first for emptiness and then for format, and
		// the code request goes out only when both pass.
		mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		} else {
			mLoadingDialog.show();
			net.doGetVcode(this, mobile);
		}
	}

	private void register() {
		// The request uses the fields isValidate has just refreshed, and the loading dialog is
		// shown only when validation passes.
		if (isValidate()) {
			mLoadingDialog.show();
			net.doRegister(this, mobile, account, psw, vcode, name);
		}
	}

	/**
	 * All fields are read first, then checked in a fixed order that stops at the first failure
	 * with a single toast. Only vcode and name are trimmed, so spaces in the account, passwords or
	 * mobile count as typed.
	 */
	private boolean isValidate() {
		boolean result = false;
		account = et_account.getText().toString();
		psw = et_psw.getText().toString();
		vcode = et_vcode.getText().toString().trim();
		psw_repeat = et_psw_repeat.getText().toString();
		mobile = et_mobile.getText().toString();
		name = et_name.getText().toString().trim();
		if (StringUtils.isEmpty(account)) {
			Toast.makeText(this, getResources().getString(R.string.login_input_account), Toast.LENGTH_SHORT).show();
		} else if (Utils.isOnlyNumber(account)) {
			Toast.makeText(this, "账号不能由纯数字组成", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMeetReg(account)) {
			Toast.makeText(this, "用户名必须以字母开头，由数字、字母、下划线组成，4-16位", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(psw)) {
			Toast.makeText(this, getResources().getString(R.string.login_input_psw), Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMeetPswReg(psw)) {
			Toast.makeText(this, "密码只能由数字、字母、下划线组成，6-16位", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(psw_repeat)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!psw.equals(psw_repeat)) {
			Toast.makeText(this, getResources().getString(R.string.register_psw_error), Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
		}else if (!Utils.isMeetRealName(name) || name.length() > 5) {
			Toast.makeText(this, "真实姓名必须为汉字且长度不能超过5位", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(vcode)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_vcode), Toast.LENGTH_SHORT).show();
		}
		else {
			result = true;
		}
		return result;
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, RegisterActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Register&a=register")) {
				int status = json.getInt("status");
				// On status 1 the dialog's button finishes this screen, returning the user to the
				// previous one.
				if (status == 1) {
					Utils.showMessage(this, "", "注册成功！马上去登录！", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
				} else if (!NetUtils.showResultMsg(this, json)) {
					Utils.showMessage(this, "", "注册失败，错误码" + json.getInt("status"));
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Register&a=vcode")) {
				int status = json.getInt("status");
				if (status == 1) {
					// The countdown starts only after the server confirms the code was sent, so a
					// failed request leaves the button usable.
					freshGetVcodeBtn();
					Utils.showMessage(this, "", "验证码已发送，请留意查收你的手机短信");
				} else if (!NetUtils.showResultMsg(this, json)) {
					Utils.showMessage(this, "", "获取验证码失败，错误码" + json.getInt("status"));
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=register_close")) {
				// optInt returns 0 instead of throwing when status is missing or not a number, so
				// such a reply leaves the form open.
				int status = json.optInt("status");
				if (status == -41) {// -41（注册关闭）
					Utils.showMessage(this, "", "注册功能暂时关闭");
					closeReg();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		Toast.makeText(RegisterActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

	/**
	 * Disables and greys every input and both buttons. The code in this class never re-enables
	 * them, except that a countdown still running will reset btn_get_vcode when it reaches zero.
	 */
	private void closeReg() {
		et_name.setEnabled(false);
		et_account.setEnabled(false);
		et_psw.setEnabled(false);
		et_psw_repeat.setEnabled(false);
		et_mobile.setEnabled(false);
		et_vcode.setEnabled(false);
		btn_register.setEnabled(false);
		btn_register.setTextColor(getResources().getColor(R.color.gray));
		btn_register.setBackgroundResource(R.color.lightgray);
		btn_register.setText(getResources().getString(R.string.register));
		btn_get_vcode.setEnabled(false);
		btn_get_vcode.setTextColor(getResources().getColor(R.color.gray));
		btn_get_vcode.setBackgroundResource(R.color.lightgray);
		btn_get_vcode.setText(getResources().getString(R.string.register_vcode_get));
	}

	@Override
	protected void onDestroy() {
		// stops the code countdown with the screen
		isRun = false;
		super.onDestroy();
	}
}

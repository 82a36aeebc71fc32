/*
 * Lets the signed-in user replace their account mobile number in two server round trips through
 * the shared Net instance. A valid number first requests a verification code. Once the server
 * accepts, a background thread posts one tick per second to a main-thread Handler, which disables
 * the get-code button and counts it down from 120. Confirm sends the number and code. Every reply
 * arrives in onReceiveJSON and is routed by its requestRef. On success the in-memory user model is
 * updated, and so is the saved account when that account is a mobile number.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetMobileActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {

	private ImageButton ib_back;
	private EditText et_mobile;
	private LoadingDialog mLoadingDialog;
	private Net net;
	private Button btn_get_vcode,btn_confirm;
	private EditText et_vcode;
	/**
	 * Both strings are overwritten from the input fields on every code request and every confirm;
	 * the success branch stores whatever mobile holds at that moment.
	 */
	private String vcode = "";
	private String mobile = "";
	/**
	 * The tick handler decrements seconds, and freshGetVcodeBtn resets it to 120; isRun keeps the
	 * tick thread looping until the handler or onDestroy clears it.
	 */
	private int seconds=120;
	private boolean isRun=false;
	/**
	 * Created in init on the main thread, so handleMessage runs there and may touch the button
	 * even though ticks are sent from a background thread.
	 */
	private Handler UIhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_reset);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
		btn_get_vcode.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		ScrollView sv = (ScrollView) findViewById(R.id.sv_flag);
		// Any touch on the scroll area hides the keyboard; returning false leaves the touch
		// unconsumed so the view still scrolls.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		// Message 1 is one tick of the verification code countdown
		UIhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Worked example: with seconds at 120, the first tick shows the label plus 120
					// and drops seconds to 119. After 120 ticks seconds is 0, so the 121st tick
					// restores the button and clears isRun, which ends the thread loop.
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
						btn_get_vcode.setText(getResources().getString(R.string.register_vcode_get)+ seconds);
						seconds--;
					}
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Called only after the server confirms a code was sent. The thread sends its first tick
	 * before sleeping, so the button disables at once instead of a second later.
	 */
	private void freshGetVcodeBtn() {
		isRun=true;
		seconds=120;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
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
		// Only touches that no child view consumed reach this method; on a press it hides the
		// keyboard for the focused view, and both null checks cover the case where nothing has
		// focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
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
		case R.id.btn_confirm:
			confirm();
			break;
		case R.id.btn_get_vcode:
			getVCode();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order (empty, then format), and only input that passes shows the loading
	 * dialog; the dialog is dismissed when the reply or failure comes back through onReceiveJSON
	 * or onPostException.
	 */
	private void getVCode() {
		mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		} else {
			mLoadingDialog.show();
			net.doResetMobileVCode(this, mobile);
		}
	}
	
	/**
	 * Rereads both fields into mobile and vcode, shows a toast for the first rule that fails, and
	 * returns true only when all three checks pass.
	 */
	private boolean isValidate() {
		boolean flag = false;
		vcode = et_vcode.getText().toString();
		mobile = et_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isMobileNumber(mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(vcode)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_vcode), Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void confirm() {
		if (isValidate()) {
			mLoadingDialog.show();
			net.doResetMobile(this, mobile,vcode);
		}
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ResetMobileActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Dismisses the loading dialog before anything else so every reply, matched or not, frees the
	 * screen. A reply without requestRef or status makes getString or getInt throw, which ends in
	 * the data-error toast.
	 */
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String ref = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + ref);
			if (ref == null) {
				Log.e("test", "no requestRef");
			} else if (ref.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_phone")) {
				int status = json.getInt("status");
				// Status 1 means success. Any other status goes first to NetUtils.showResultMsg,
				// and the generic dialog with the code appears only when that call returns false.
				if (status == 1) {
					SystemConfig.loginUserModel.setMobilePhone(mobile);
					SharedPreferences sp = getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
					String account = sp.getString(SystemConfig.ACCOUNT, "");
					// The saved account is replaced only when it currently passes the
					// mobile-number check, so an account saved in any other form is left
					// unchanged.
					if (NetUtils.isMobileNumber(account)) {
						SharedPreferences.Editor spe = sp.edit();
						spe.putString(SystemConfig.ACCOUNT, mobile);
						spe.commit();
					}
					// The dialog's button closes this screen, which also stops any running
					// countdown through onDestroy.
					Utils.showMessage(this, "", "手机号码已成功修改", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							finish();
							dialog.dismiss();
						}});
				} else {
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(this, "", "重置手机号码失败，错误码" + status);
				}	
			}		
			else if(ref.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_phone_vcode")){
				int status = json.getInt("status");
				if (status == 1) {
					// The countdown starts only on an accepted request, so a failed request leaves
					// the button enabled for another try.
					freshGetVcodeBtn();
					Utils.showMessage(this, "", "验证码已发送，请留意查收你的手机短信");
				} else {
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(this, "", "验证码获取失败，错误码" + status);	
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Network failure on either request; dismissing the dialog keeps the screen usable for a
		// retry.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// stops the code countdown with the screen
		isRun = false;
		super.onDestroy();
	}
}

/*
 * Signs a user in. onCreate wires the views and prefills the fields from the preferences, login
 * validates and sends the credentials through the shared Net instance, and onReceiveJSON handles
 * the reply. On status 1 the user data is parsed into SystemConfig, which marks the app as logged
 * in, and the activation key is derived from the uid and the IMEI. The screen then closes so the
 * caller resumes. Other screens, such as GoodsDetailActivity, open this one through the static
 * startActivity when SystemConfig.isLogin is false.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.model.LoginUserModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		OnReceiveJSON, Url {

	/**
	 * Set by isValidate from the fields. parseUserJson then saves account to the preferences and
	 * stores psw in the user model.
	 */
	private String account = "";
	private String psw = "";
	private Net net;
	private LoadingDialog mLoadingDialog;

	private TextView tv_register, tv_forget_psw;
	private ImageButton ib_back;
	private Button btn_login;
	private EditText et_account, et_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		init();
		loadLoginInfo();
	}

	private void init() {
		net = Net.getInstance();

		mLoadingDialog = LoadingDialog.create(this, getResources().getString(
				R.string.loading));
		tv_register = (TextView) findViewById(R.id.tv_register);

		tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_psw.setOnClickListener(this);

		et_account = (EditText) findViewById(R.id.et_account);
		et_psw = (EditText) findViewById(R.id.et_psw);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) LoginActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	/**
	 * The locals shadow the account and psw fields, so those fields stay empty until isValidate
	 * runs. Missing keys fall back to empty strings. This activity removes the password key after
	 * each successful login.
	 */
	private void loadLoginInfo() {
		SharedPreferences sharePreferences = this.getSharedPreferences(
				SystemConfig.PREFERENCES_NAME, MODE_PRIVATE);
		String account = sharePreferences.getString(SystemConfig.ACCOUNT, "");
		String psw = sharePreferences.getString(SystemConfig.PSW, "");
		et_account.setText(account);
		et_psw.setText(psw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (LoginActivity.this.getCurrentFocus() != null) {
				if (LoginActivity.this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) LoginActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(LoginActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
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
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			RegisterActivity.startActivity(LoginActivity.this);
			break;
		case R.id.tv_forget_psw:
			ForgetPswActivity.startActivity(LoginActivity.this);
			break;
		default:
			break;
		}
	}

	private void login() {
		if (isValidate()) {
			mLoadingDialog.show();
			// Net calls back onReceiveJSON or onPostException on this activity, and both close the
			// dialog shown just before.
			net.doLogin(this, account, psw);
		}
	}

	private boolean isValidate() {
		// Values are not trimmed, so spaces are sent as typed. A blank account is reported before
		// a blank password.
		account = et_account.getText().toString();
		psw = et_psw.getText().toString();
		if (StringUtils.isEmpty(account)) {
			Toast.makeText(this,
					getResources().getString(R.string.login_input_account),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (StringUtils.isEmpty(psw)) {
			Toast.makeText(this,
					getResources().getString(R.string.login_input_psw),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static void startActivity(Context from) {
		Intent intent = new Intent(from, LoginActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// The dialog is closed first so that it goes away even if the parsing below throws.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef
					.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Login&a=index")) {
				if (json.getInt("status") == 1) {
					// optJSONObject returns null for a missing data key; in that case the stored
					// user model is not replaced.
					JSONObject user = json.optJSONObject("data");
					if (user != null) {
						parseUserJson(user);
					}
					// Reads the uid from SystemConfig.loginUserModel, so it depends on
					// parseUserJson having set the model for this login, or on a model already
					// present.
					SystemConfig.ACTKEY = NetUtils.getActKey(
							SystemConfig.loginUserModel.getUid(),
							SystemConfig.IMEI);
					// Finishing returns to the screen that opened login, which can now see
					// SystemConfig.isLogin as true.
					this.finish();
				} else {
					// On a failed status, NetUtils.showResultMsg may show the server's message.
					// Otherwise a generic failure with the status code is shown, and the screen
					// stays open.
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(
								this,
								"",
								"登录失败，错误码"
										+ json.getInt("status"));
				}
			}

		} catch (JSONException e) {
			// Missing required keys, including those read in parseUserJson, end here, and the
			// activity stays open for another try.
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}

	}

	private void parseUserJson(JSONObject user) throws JSONException {
		// All required keys are read before anything is changed, so a missing key throws before
		// SystemConfig is touched.
		String uid = user.getString("user_id");
		String email = user.getString("email");
		String user_name = user.getString("user_name");
		String mobile_phone = user.getString("mobile_phone");
		String prepay_card = user.getString("prepay_card");
		// optString gives an empty string when bank_card is absent, so this field never fails the
		// login.
		String brand_card = user.optString("bank_card");
		SystemConfig.loginUserModel = new LoginUserModel();
		SystemConfig.loginUserModel.setMobilePhone(mobile_phone);
		SystemConfig.loginUserModel.setMoneyAccount(prepay_card);
		SystemConfig.loginUserModel.setUid(uid);
		SystemConfig.loginUserModel.setUserName(user_name);
		SystemConfig.loginUserModel.setEmail(email);
		SystemConfig.loginUserModel.setPsw(psw);
		SystemConfig.loginUserModel.setBrandCard(brand_card);
		// Set only after the model is fully filled.
		SystemConfig.isLogin = true;
		SharedPreferences sharePreferences = this.getSharedPreferences(
				SystemConfig.PREFERENCES_NAME, MODE_PRIVATE);
		// 保存当前用户的帐号；密码不保存，也清掉以前存下的
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString(SystemConfig.ACCOUNT, account);
		editor.remove(SystemConfig.PSW);
		// commit writes synchronously, so the saved account is on disk before onReceiveJSON
		// finishes the activity.
		editor.commit();
	}

	@Override
	public void onPostException(Exception e) {
		// A network failure leaves the login state unchanged and the fields filled, so the user
		// can retry.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
}

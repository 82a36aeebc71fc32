/*
 * Lets the user submit a new email address. confirm() checks the input locally and, when it
 * passes, shows the loading dialog and sends doResetEmail, whose reply arrives in onReceiveJSON.
 * Only the reply tagged with the email-edit requestRef is acted on. Status 1 shows a dialog whose
 * button closes the screen, and any other status is passed to NetUtils.showResultMsg, with a
 * status-code dialog as fallback. Touches on the scroll view or the activity background hide the
 * soft keyboard.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ResetEmailActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {

	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private EditText et_email;
	private Button btn_confirm;
	/**
	 * The address last read by isValidate, which confirm then sends.
	 */
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email_reset);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_email = (EditText) findViewById(R.id.et_email);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false lets the scroll view still handle the touch after the keyboard
				// is hidden.
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only on ACTION_DOWN and only when a focused view with a window
		// token exists.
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
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Empty input is checked before format, and the text is not trimmed, so leading or trailing
	 * spaces reach NetUtils.isEmail as typed.
	 */
	private boolean isValidate() {
		boolean result = false;
		email = et_email.getText().toString();
		if (StringUtils.isEmpty(email)) {
			Toast.makeText(this, getResources().getString(R.string.input_new_email), Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void confirm() {
		// The request is sent only after validation passes; the dialog shown here is dismissed in
		// whichever callback the network layer calls.
		if (isValidate()) {
			mLoadingDialog.show();
			net.doResetEmail(this, email);
		}
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ResetEmailActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissing first closes the spinner whatever the reply holds. A reply without
			// requestRef makes getString throw, which leads to the data_error toast.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=home&c=Personinfo&a=emailedit")) {
				int status = json.getInt("status");
				// Success only shows the dialog. This method does not change
				// SystemConfig.loginUserModel, so the email text on the info screen is not updated
				// from here.
				if (status == 1) {
					Utils.showMessage(this, "", "验证邮件已发出，请留意你的邮箱", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
				} else if (!NetUtils.showResultMsg(this, json)) {
					Utils.showMessage(this, "", "服务器异常，错误码" + json.getInt("status"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ResetEmailActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// A network failure closes the spinner and shows the generic net_error toast, with no
		// retry.
		mLoadingDialog.dismiss();
		Toast.makeText(ResetEmailActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

}

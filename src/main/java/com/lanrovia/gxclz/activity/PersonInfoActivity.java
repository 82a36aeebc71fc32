/*
 * Shows the logged-in user's account, mobile, email and password text, and opens the screens that
 * edit the mobile number, email and password. init() binds the views once in onCreate. onResume
 * refills them from the shared SystemConfig.loginUserModel every time the screen comes back, so a
 * value changed on an edit screen appears when the user returns here. The class implements the
 * network callbacks and dismisses the loading dialog in both, but no request is sent from this
 * screen.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {

	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private TextView tv_account, tv_mobile, tv_email, tv_psw;
	private ImageView iv_edit_mobile, iv_edit_email, iv_edit_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_psw = (TextView) findViewById(R.id.tv_psw);
		iv_edit_mobile = (ImageView) findViewById(R.id.iv_edit_mobile);
		iv_edit_email = (ImageView) findViewById(R.id.iv_edit_email);
		iv_edit_psw = (ImageView) findViewById(R.id.iv_edit_psw);
		iv_edit_mobile.setOnClickListener(this);
		iv_edit_email.setOnClickListener(this);
		iv_edit_psw.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each field is written only when both the model value and its view are non-null. A
		// missing value therefore leaves whatever the view already shows: the layout default, or
		// the text from an earlier resume.
		if (SystemConfig.loginUserModel != null) {
			if (SystemConfig.loginUserModel.getUserName() != null) {
				if (tv_account != null) {
					tv_account.setText(SystemConfig.loginUserModel.getUserName());
				}
			}
			if (SystemConfig.loginUserModel.getMobilePhone() != null) {
				if (tv_mobile != null) {
					tv_mobile.setText(SystemConfig.loginUserModel.getMobilePhone());
				}
			}
			if (SystemConfig.loginUserModel.getEmail() != null) {
				if (tv_email != null) {
					tv_email.setText(SystemConfig.loginUserModel.getEmail());
				}
			}
			if (SystemConfig.loginUserModel.getPsw() != null) {
				if (tv_psw != null) {
					tv_psw.setText(SystemConfig.loginUserModel.getPsw());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are dispatched by id, and any id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_edit_mobile:
			ResetMobileActivity.startActivity(this);
			break;
		case R.id.iv_edit_email:
			ResetEmailActivity.startActivity(this);
			break;
		case R.id.iv_edit_psw:
			ResetPswActivity.startActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Static launcher, so callers start this screen without building the Intent themselves.
	 */
	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, PersonInfoActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			// org.json's getString throws JSONException when the key is absent. A reply without
			// requestRef therefore goes to the catch and shows the data_error toast, not the null
			// branch below.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("")) {
				int status = json.getInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// The dialog is dismissed before the toast, so a failed request never leaves the spinner
		// on screen.
		mLoadingDialog.dismiss();
		Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

}

/*
 * Lets the signed-in user change their password. Three fields (old, new and repeat) are checked
 * locally. Valid input is sent as old and new password through Net.doResetPsw while a loading
 * dialog shows. The reply comes back in onReceiveJSON, matched on requestRef. On success the
 * in-memory user model takes the new password, the stored password entry is removed from
 * preferences, and a dialog closes the screen.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

public class ResetPswActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {

	private ImageButton ib_back;
	private EditText et_psw,et_psw_repeat,et_old_psw;
	private LoadingDialog mLoadingDialog;
	private Net net;
	private Button btn_confirm;
	/**
	 * Filled by isValidate on every confirm; psw is still read after a successful reply to update
	 * the user model.
	 */
	private String psw = "";
	private String psw_repeat = "";
	private String psw_old = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_psw_reset);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		et_psw = (EditText) findViewById(R.id.et_new_psw);
		et_psw_repeat = (EditText) findViewById(R.id.et_new_psw_repeat);
		et_old_psw = (EditText) findViewById(R.id.et_old_psw);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		ScrollView sv = (ScrollView) findViewById(R.id.sv_flag);
		// Touching the scroll area hides the keyboard; returning false keeps the touch for
		// scrolling.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child consumed land here; the null checks cover the case where no
		// view holds focus.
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
		default:
			break;
		}

	}

	
	private void confirm() {
		if (isValidate()) {
			mLoadingDialog.show();
			net.doResetPsw(this, psw_old, psw);
		}
	}
	
	/**
	 * Rules run in a fixed order and the first failure shows its toast and stops. Worked example:
	 * old "abc123" with new and repeat both "abc123" passes the empty, format and match checks,
	 * then fails the last one because new equals old. The format rule itself lives in
	 * Utils.isMeetPswReg.
	 */
	private boolean isValidate(){
		boolean  flag = false;
		psw = et_psw.getText().toString();
		psw_old = et_old_psw.getText().toString();
		psw_repeat = et_psw_repeat.getText().toString();

		if (StringUtils.isEmpty(psw_old)) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(psw)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMeetPswReg(psw)) {
			Toast.makeText(this, "密码只能由数字、字母、下划线组成，6-16位", Toast.LENGTH_SHORT).show();
		} else if (!psw.equals(psw_repeat)) {
			Toast.makeText(this, getResources().getString(R.string.register_psw_error), Toast.LENGTH_SHORT).show();
		}else if(psw.equals(psw_old)){
			Toast.makeText(this, "新密码与原密码一致", Toast.LENGTH_SHORT).show();	
		}else {
			flag = true;
		}
		return flag;
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ResetPswActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// The dialog is dismissed before parsing, so even a malformed reply, which ends in the
			// data-error toast, frees the screen.
			mLoadingDialog.dismiss();
			String ref = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + ref);
			if (ref == null) {
				Log.e("test", "no requestRef");
			} else if (ref.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_password")) {
				int status = json.getInt("status");
				// Status 1 is success; for any other status NetUtils.showResultMsg gets the first
				// chance to show a message, and the generic failure dialog with the code appears
				// only when it returns false.
				if (status == 1) {
					SystemConfig.loginUserModel.setPsw(psw);
					SharedPreferences sp = getSharedPreferences(SystemConfig.PREFERENCES_NAME,Context.MODE_PRIVATE);
					SharedPreferences.Editor spe = sp.edit();
					// Removes the entry under SystemConfig.PSW rather than writing the new value,
					// so the old password no longer stays in preferences; commit writes it
					// synchronously before the dialog shows.
					spe.remove(SystemConfig.PSW);
					spe.commit();
					Utils.showMessage(this, "", "密码修改成功", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							finish();
							dialog.dismiss();
						}});
				} else {
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(this, "", "密码修改失败，错误码" + status);
				}	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Network failure; hides the dialog so the user can press confirm again.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

}

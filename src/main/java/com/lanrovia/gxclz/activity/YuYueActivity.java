/*
 * Shows a form for a contact name, phone number and installation address, checks that none of them
 * is empty, and then shows a success dialog that closes the screen. init wires the back and
 * confirm buttons to onClick, which routes to finish or confirm. confirm depends on isValidate,
 * which copies the three inputs into member strings before checking them. Touches on the scroll
 * view or on blank window space hide the soft keyboard. The two network callbacks both dismiss the
 * loading dialog and show a toast on failure.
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
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYueActivity extends Activity implements View.OnClickListener,
		OnReceiveJSON,Url {

	/**
	 * Created in init; both network callbacks call dismiss on it, so they must not run before
	 * onCreate has finished.
	 */
	private LoadingDialog mLoadingDialog;
	private Net net;
	private ImageButton ib_back;
	private Button btn_confirm;
	private EditText et_name, et_mobile, et_address;
	/**
	 * Overwritten by each isValidate call; they start empty so they are never null.
	 */
	private String mobile = "", name = "", address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuyue);
		init();
	}

	/**
	 * Looks up views in activity_yuyue, so it must run after setContentView.
	 */
	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(
				YuYueActivity.this,
				getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		// Declared final so the anonymous touch listener can reach its window token.
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// after the keyboard hides.
				return false;
			}
		});
	}

	/**
	 * Only touches that no view consumed arrive here, so this covers taps on empty space; both the
	 * focused view and its token are null-checked before hiding the keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// 点击空白处键盘消失
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and are ignored.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		}
	}

	/**
	 * The first empty field decides which toast appears and the rest are not reported: with the
	 * name filled in and both phone and address empty, only the phone prompt shows and false is
	 * returned.
	 */
	private boolean isValidate() {
		boolean isValid = false;
		// 获取电话、姓名、地址
		mobile = et_mobile.getText().toString();
		name = et_name.getText().toString();
		address = et_address.getText().toString();
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(YuYueActivity.this, "请输入联系人姓名！", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(YuYueActivity.this, "请输入联系电话！！", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(address)) {
			Toast.makeText(YuYueActivity.this, "请输入报装地址！", Toast.LENGTH_SHORT)
					.show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Does nothing beyond the toast when validation fails; otherwise the dialog's button both
	 * dismisses it and finishes the activity.
	 */
	private void confirm() {
			if (isValidate()) {
				Utils.showMessage(YuYueActivity.this, "",
				"你的报装申请资料已提交成功！",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// Runs after dismiss, so the dialog is closed before its host activity
						// goes away.
						finish();
					}
				});
			}
	}

	/**
	 * Launches this screen without extras, so callers need not build the Intent themselves.
	 */
	public static void startActivity(Context from) {
		Intent intent = new Intent(from, YuYueActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Dismisses the loading dialog before parsing, so it closes even when parsing fails. A missing
	 * requestRef key makes getString throw, which lands in the catch and shows the data-error
	 * text.
	 */
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			String requestRef;
			int status;
			mLoadingDialog.dismiss();
			requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null)
				Log.e("test", "no requestRef");
			else {
				if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=app_change")) {
					status = json.getInt("status");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(
					YuYueActivity.this,
					getResources().getString(
							R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		Toast
				.makeText(
						YuYueActivity.this,
						getResources().getString(
								R.string.net_error), Toast.LENGTH_LONG)
				.show();
	}
}

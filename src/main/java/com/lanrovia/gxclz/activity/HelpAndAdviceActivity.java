/*
 * Collects a feedback text and submits it through the shared Net instance, with this activity as
 * the JSON callback. confirm validates first, shows the loading dialog and sends. onReceiveJSON or
 * onPostException then closes the dialog and reports the outcome. After a successful submit, the
 * screen closes once the user taps the message button. Touches on the scroll view or on empty
 * space hide the soft keyboard.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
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

/**
 * 帮助与反馈界面
 * 
 */
public class HelpAndAdviceActivity extends Activity implements View.OnClickListener,
		OnReceiveJSON, Url {
	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private EditText et_help_advice;
	private Button btn_confirm;

	/**
	 * Filled by isValidate with the trimmed input. confirm sends this field, so validation must
	 * run before the send.
	 */
	private String advice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_advice);
		init();

	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(
				R.string.loading));

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		et_help_advice = (EditText) findViewById(R.id.et_help_advice);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			// Returning false lets the scroll view still handle the touch after the keyboard is
			// hidden.
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) HelpAndAdviceActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here. On a finger-down, the keyboard of
		// whichever view has focus is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (HelpAndAdviceActivity.this.getCurrentFocus() != null) {
				if (HelpAndAdviceActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) HelpAndAdviceActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(HelpAndAdviceActivity.this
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
			net.doSubmitAdvice(this, advice);
		}
	}

	private boolean isValidate() {
		advice = et_help_advice.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected with a toast, so no request is
		// sent.
		if (StringUtils.isEmpty(advice)) {
			Toast.makeText(this,
					getResources().getString(R.string.input_advice),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, HelpAndAdviceActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissed before parsing so that the dialog closes even when the JSON is malformed.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			// Replies for any other requestRef are ignored apart from closing the dialog.
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef
					.equals("http://www.shop-api.example:8810/index.php?m=home&c=Personinfo&a=user_feed")) {
				// Status 1 means the feedback was accepted; the activity finishes only when the
				// user taps the message button.
				if (json.getInt("status") == 1) {
					Utils.showMessage(this, "",
							"您的意见已提交，我们会认真处理，感谢您对我们的支持！",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									HelpAndAdviceActivity.this.finish();
									dialog.dismiss();
								}
							});
				} else {
					// NetUtils.showResultMsg gets the first chance to report the error. The
					// generic message with the status code appears only when it returns false.
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(
								this,
								"",
								"反馈内容提交失败，错误码"
										+ json.getInt("status"));
				}
			}

		} catch (JSONException e) {
			// A missing requestRef or status key lands here and shows the data error toast.
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onPostException(Exception e) {
		// Transport failures close the dialog and show the network error; the typed text stays so
		// the user can retry.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
}

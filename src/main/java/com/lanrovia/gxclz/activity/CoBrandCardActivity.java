/*
 * Lets the logged-in user bind a co-branded card to a bank card, or shows the card that is already
 * bound. init builds the views. When SystemConfig.loginUserModel already carries a brand card,
 * init swaps the entry layout for a read-only text view. The confirm button runs isValidate, which
 * copies both EditText values into co_brandcard_no and bankcard_no; it then shows the loading
 * dialog and passes those fields to Net.doBindCard with this activity as the callback. The reply
 * arrives in onReceiveJSON or onPostException, and both close the dialog. A success status stores
 * the card number on the shared login model and switches the screen to the bound view.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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

/**
 * 联名卡绑定
 */
public class CoBrandCardActivity extends Activity implements OnClickListener,
		OnReceiveJSON, Url {

	/**
	 * Shared network client fetched once in init; its results come back to this activity through
	 * the OnReceiveJSON methods.
	 */
	private Net net;
	private LoadingDialog mLoadingDialog;// 加载框
	private ImageButton ib_back;// 返回按钮
	private Button btn_confirm;// 确定按钮,下一步
	private LinearLayout layout_tv;
	private LinearLayout layout_et;
	private TextView tv_brand_card;
	private EditText et_bankcard_no;
	private EditText et_co_brandcard_no;

	/**
	 * Filled by isValidate just before the request is sent; onReceiveJSON reads co_brandcard_no on
	 * success, so it must hold the submitted value until the reply arrives.
	 */
	private String co_brandcard_no = "";
	private String bankcard_no = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_co_brandcard);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this,
				getResources().getString(R.string.loading));

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_bankcard_no = (EditText) findViewById(R.id.et_bankcard_no);
		et_co_brandcard_no = (EditText) findViewById(R.id.et_co_brandcard_no);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

		// Touching the scroll area hides the keyboard; returning false leaves the touch to the
		// ScrollView, so scrolling still works.
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		scrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏键盘
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		layout_tv = (LinearLayout) findViewById(R.id.layout_tv);
		layout_et = (LinearLayout) findViewById(R.id.layout_et);
		tv_brand_card = (TextView) findViewById(R.id.tv_brand_card);
		// When no user is logged in or no card is bound, the entry layout keeps the visibility set
		// in the layout file.
		if (SystemConfig.loginUserModel != null) {
			if (!StringUtils.isEmpty(SystemConfig.loginUserModel.getBrandCard())) {
				layout_tv.setVisibility(View.VISIBLE);
				layout_et.setVisibility(View.GONE);
				tv_brand_card.setText(SystemConfig.loginUserModel.getBrandCard());
			}
		}
	}

	/**
	 * Hides the keyboard on a down touch that reached the activity, but only when some view has
	 * focus and is attached to a window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: bank number
	 * empty, bank number not 19 digits, co-brand number empty, co-brand number not 6 digits. For
	 * example, a 19-digit bank number with "123456" passes, while a 16-digit bank number fails at
	 * the second check even when the co-brand field is empty.
	 */
	private boolean isValidate() {
		boolean isValid = false;
		co_brandcard_no = et_co_brandcard_no.getText().toString();
		bankcard_no = et_bankcard_no.getText().toString();
		if (StringUtils.isEmpty(bankcard_no)) {
			Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
		} else {
			if (Utils.isOnlyNumber(bankcard_no) && bankcard_no.length() == 19) {
				if (StringUtils.isEmpty(co_brandcard_no)) {
					Toast.makeText(this, "请输入联名卡号", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isOnlyNumber(co_brandcard_no)
							&& co_brandcard_no.length() == 6) {
						isValid = true;
					} else {
						Toast.makeText(this, "联名卡号格式不正确", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(this, "银行卡号格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
		return isValid;
	}

	/**
	 * 确定
	 */
	private void confirm() {
		// The dialog is shown only after validation passes, so each show is matched by the dismiss
		// in one of the two callbacks.
		if (isValidate()) {
			mLoadingDialog.show();
			net.doBindCard(this, bankcard_no, co_brandcard_no);
		}
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, CoBrandCardActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Branches on the requestRef echoed in the reply, and replies for any other request only close
	 * the dialog. A missing or non-numeric key throws JSONException and ends in the data-error
	 * toast.
	 */
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=curl_post")) {// 通用请求
				if (json.getInt("status") == 1) {
					// The shared model is updated before the dialog appears, because the dialog's
					// button reads the bound number back from it.
					SystemConfig.loginUserModel.setBrandCard(co_brandcard_no);
					Utils.showMessage(CoBrandCardActivity.this, "", "联名卡绑定成功！",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									layout_tv.setVisibility(View.VISIBLE);
									layout_et.setVisibility(View.GONE);
									tv_brand_card.setText(SystemConfig.loginUserModel.getBrandCard());
									dialog.dismiss();
								}
							});
				} else {
					// 通用错误处理方法
					if (!NetUtils.showResultMsg(CoBrandCardActivity.this, json)) {
						// Shown only when NetUtils.showResultMsg returns false; the message
						// appends the numeric status.
						Utils.showMessage(CoBrandCardActivity.this, "",
								"绑卡失败，银行卡号或联名卡号为空，请重新绑定，错误码"
										+ json.getInt("status"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Closes the dialog opened by confirm and keeps the typed numbers, so pressing confirm
		// again retries.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}

}

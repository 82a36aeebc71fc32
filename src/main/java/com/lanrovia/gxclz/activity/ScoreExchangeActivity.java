/*
 * Collects a mobile number, a verification code and a money amount, checks them, and submits a
 * score exchange through the shared Net instance. Confirm runs isValidate, which copies the three
 * inputs into fields. confirm then shows the loading dialog and passes those fields to
 * doScoreExchange. The result comes back through onReceiveJSON or onPostException, and both
 * dismiss the dialog. The amount field allows at most two digits after the dot and ten characters,
 * and touching the scroll view or the bare activity hides the soft keyboard.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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

public class ScoreExchangeActivity extends Activity implements
		View.OnClickListener, OnReceiveJSON, Url {
	private ImageButton ib_back;
	private EditText et_vcode, et_mobile, et_money;
	private Button btn_confirm;
	private LoadingDialog mLoadingDialog;
	private Net net;
	/**
	 * Hold the input read by the last isValidate call; confirm sends these values, not a fresh
	 * read of the fields.
	 */
	private String mobile = "", vcode = "", money = "";
	private static final int DECIMAL_DIGITS = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score_exchange);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		et_vcode = (EditText)findViewById(R.id.et_vcode);
		et_mobile = (EditText)findViewById(R.id.et_mobile);
		et_money = (EditText)findViewById(R.id.et_money);
		// Caps the fraction at DECIMAL_DIGITS using the digits already after the dot in the
		// current text. For dest "12.34" the fraction has 2 digits, so diff = 2 + 1 - 2 = 1, and a
		// typed "5" becomes subSequence(0, 0), which is empty and rejected. For "12.3", diff = 0
		// and null is returned, so the edit is kept.
		InputFilter decimalFilter = new InputFilter() {
           public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
               // 删除等特殊字符，直接返回 
        	   CharSequence sequence = null;
               // Returning null tells the framework to accept the edit unchanged.
               if ("".equals(source.toString())) { 
            	   return sequence;
               }
               String dValue = dest.toString();
               String[] splitArray = dValue.split("\\.");
               if (splitArray.length > 1) { 
                   String dotValue = splitArray[1];
                   int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                   if (diff > 0) {
                	   sequence = source.subSequence(start, end - diff); 
                   }
               }
               return sequence;
           }
       };
       // Both filters run on each edit; LengthFilter(10) caps the whole text at ten characters.
       et_money.setFilters(new InputFilter[] {decimalFilter, new InputFilter.LengthFilter(10)});
       btn_confirm = (Button)findViewById(R.id.btn_confirm);
       btn_confirm.setOnClickListener(this);
       final ScrollView scrollView = (ScrollView)findViewById(R.id.sv_flag);
       scrollView.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Returning false lets the scroll view still handle the touch and scroll after the
			// keyboard is hidden.
			return false;
		}
       }
       );
	}
	
	/**
	 * The activity only receives touches that no view consumed, so a tap on empty space hides the
	 * keyboard of the focused view.
	 */
	public boolean onTouchEvent(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
	 * Checks run in order and only the first failure shows a toast. Returns true only when all
	 * pass; the amount is only checked for being non-empty.
	 */
	private boolean isValidate(){
		boolean result = false;
		mobile = et_mobile.getText().toString();
		vcode = et_vcode.getText().toString();
		money = et_money.getText().toString();
		if(StringUtils.isEmpty(mobile)){
			Toast.makeText(ScoreExchangeActivity.this, getResources().getString(R.string.register_input_mobile), Toast.LENGTH_SHORT).show();
		}else if(!NetUtils.isMobileNumber(mobile)){
			Toast.makeText(ScoreExchangeActivity.this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(vcode)){
			Toast.makeText(ScoreExchangeActivity.this, getResources().getString(R.string.register_input_vcode), Toast.LENGTH_SHORT).show();
		}else if(!Utils.isOnlyNumber(vcode)){
			Toast.makeText(ScoreExchangeActivity.this, "请输入正确的验证码格式", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(money)){
			Toast.makeText(ScoreExchangeActivity.this, getResources().getString(R.string.score_money_empty), Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	private void confirm(){
		if(isValidate()){
			// The dialog stays up until one of the two network callbacks dismisses it.
			mLoadingDialog.show();
			net.doScoreExchange(this, mobile, vcode, money);
		}
	}
	
	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ScoreExchangeActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissed before parsing so a JSONException still leaves the dialog closed.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if(requestRef == null){
				//没有请求
				Log.e("test", "no requestRef");
			}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=app_change")){
				// Status 1 shows a dialog whose button closes this activity. Any other status
				// first goes to NetUtils.showResultMsg, and only if that returns false is the
				// generic message with the status code shown.
				if(json.getInt("status")==1){
					Utils.showMessage(this, "", "积分兑换申请成功，请耐心等待处理结果！", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							ScoreExchangeActivity.this.finish();
							dialog.dismiss();
						}});
				}else{
					if(!NetUtils.showResultMsg(this, json)){
						Utils.showMessage(this, "", "服务器异常，错误码" + json.getInt("status") );
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Missing or mistyped keys, including status, end here with a data error toast.
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}
}

/*
 * Shows a company description fetched from the server. init builds the views, shows a loading
 * dialog and asks the shared Net instance for the about-us content. The reply comes back through
 * onReceiveJSON, or through onPostException on a network failure, and both dismiss the dialog. The
 * reply's requestRef field is compared with the about-us request address, so only that response
 * updates the text.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity implements OnClickListener,OnReceiveJSON,Url{
	private Net net;
	private LoadingDialog mLoadingDialog;
	
	private ImageButton ib_back;
	private TextView tv_about_us;  //公司简介
	private RelativeLayout layout_copyright;   //版权所有
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		init();
	}
	

	private void init(){
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(
				R.string.loading));
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		
		layout_copyright = (RelativeLayout) findViewById(R.id.layout_copyright);
		layout_copyright.setOnClickListener(this);
		
		mLoadingDialog.show();
		net.doGetAboutUs(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		}

	}

	/**
	 * Opens this screen from any activity without passing extras.
	 */
	public static void startActivity(Activity from){
		Intent intent = new Intent(from, AboutUsActivity.class);
		from.startActivity(intent);
	}


	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
		mLoadingDialog.dismiss();
		
			// getString throws JSONException when requestRef is absent, so that case lands in the
			// catch and shows the data-error toast.
			String requestRef = json.getString("requestRef");
			Log.e("test","kKey_requestRef:"+requestRef);
			if (requestRef == null) {
				Log.e("test","no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=aboutus")) {

				// Only status 1 fills the text. Any other status, a missing data object or empty
				// content leaves the layout's own text and shows no message.
				if (json.getInt("status") == 1) {//OK
					JSONObject json_data = json.optJSONObject("data");
					if (json_data != null) {
						String str_about_us = json_data.optString("content");
						if (!StringUtils.isEmpty(str_about_us)) {
							tv_about_us.setText(str_about_us);
						}
					}
				} 
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
		
	}


	@Override
	public void onPostException(Exception e) {
		// The dialog is closed before the toast so the screen is usable again after a failed
		// request.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error),Toast.LENGTH_LONG).show();
	}
}

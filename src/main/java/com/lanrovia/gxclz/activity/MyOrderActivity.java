/*
 * Hosts five order lists as child activities inside a TabHost and switches between them from a
 * RadioGroup. init adds the tabs under the TAB_ tags, maps each radio button id to one tag, and
 * then checks the first button. A static reference to the running instance lets close() finish
 * this screen from other code; onDestroy clears that reference.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lanrovia.gxclz.R;

/**
 * 我的订单
 */
public class MyOrderActivity extends TabActivity implements OnClickListener {	
	
	private ImageButton ib_back;
	private RadioGroup group;
	private TabHost tabHost;  
	
	public static final String TAB_0 = "order_all";
	public static final String TAB_1 = "order_topay";
	public static final String TAB_2 = "order_sending";
	public static final String TAB_3 = "order_sended";
	public static final String TAB_4 = "order_complete"; 

	static Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_my_order);
		
		// Kept in a static so close() can reach this instance; onDestroy clears it again.
		activity = this;
		init();
	}
	
	private void init(){
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		group = (RadioGroup) findViewById(R.id.main_radio);
		tabHost = getTabHost();
        
		
		// Each tag also serves as its indicator label. setCurrentTabByTag in the listener below
		// finds tabs by these same strings, so the two must stay equal.
		tabHost.addTab(tabHost.newTabSpec(TAB_0).setIndicator(TAB_0).setContent(new Intent(this, OrderAllActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_1).setIndicator(TAB_1).setContent(new Intent(this, OrderToPayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_2).setIndicator(TAB_2).setContent(new Intent(this, OrderSendingActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_3).setIndicator(TAB_3).setContent(new Intent(this, OrderSendedActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_4).setIndicator(TAB_4).setContent(new Intent(this, OrderCompleteActivity.class)));
        		
		
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button_0:
					tabHost.setCurrentTabByTag(TAB_0);
					break;
				case R.id.radio_button_1:
					tabHost.setCurrentTabByTag(TAB_1);
					break;
				case R.id.radio_button_2:
					tabHost.setCurrentTabByTag(TAB_2);
					break;
				case R.id.radio_button_3:
					tabHost.setCurrentTabByTag(TAB_3);
					break;
				case R.id.radio_button_4:
					tabHost.setCurrentTabByTag(TAB_4);
					break;
				default:
					break;
				}
			}
		});
		// Called after the listener is attached, so this selection goes through the same
		// setCurrentTabByTag path as a user tap.
		group.check(R.id.radio_button_0); 
	}
	
	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, MyOrderActivity.class);
		from.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing when no instance is alive, since onDestroy nulls the field.
	 */
	public static void close() {
		if (activity != null) {
			activity.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the field before super lets close() no longer reach an activity that is being
		// destroyed.
		activity = null;
		super.onDestroy();
	}
	
}

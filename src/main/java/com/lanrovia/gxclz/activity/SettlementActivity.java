/*
 * Drives the checkout screen. On start it requests the settlement data, then fills the goods list,
 * totals, receiver address and one checkbox per delivery slot from the reply. Every server reply
 * arrives in onReceiveJSON and is told apart by its requestRef field. The flow runs from
 * settlement info, to a shop-closed check when pay is tapped, to order creation, and ends with a
 * hand-off to PayActivity carrying the returned order number. The address can be replaced through
 * AddressManageActivity, whose result comes back in onActivityResult.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.AddressModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lanrovia.gxclz.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends Activity implements View.OnClickListener,OnReceiveJSON, Url{
	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private RelativeLayout layout_address;
	private EditText et_word;
	private TextView receive_people_name,receive_people_mobile,receive_people_address,
					tv_total_money,tv_actual_pay;
	/**
	 * Holds the note typed in et_word. It is read only when pay is tapped and sent with the order
	 * request.
	 */
	private String word = "";
	private Button btn_pay;
	
	/**
	 * The settlement total as text. It is set by parseInfo and passed to doPay.
	 */
	private String total_money;
	private NoScrollListView lv_goods;
	private GoodItemAdapter adapter;
	private LayoutInflater mLayoutInflater;
	private LinearLayout layout_delivery_time;
	private AddressModel address;
	/**
	 * These two lists run in parallel: index i of the display names matches index i of the ids,
	 * and also index i of checkbox_list. pay relies on this to turn the checked box into its id.
	 */
	private List<String> delivery_time_list;
	private List<String> delivery_time_listid;
	private String  addr_id;//地址id
	private String time_id;//配送时间id
	private List<CheckBox> checkbox_list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		super.requestWindowFeature( Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_settlement);
		init();
	}

	private void init(){
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		mLayoutInflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		receive_people_name = (TextView)findViewById(R.id.receive_people_name);
		receive_people_mobile = (TextView)findViewById(R.id.receive_people_mobile);
		receive_people_address = (TextView)findViewById(R.id.receive_people_address);
		tv_total_money = (TextView)findViewById(R.id.tv_total_money);
		tv_actual_pay = (TextView)findViewById(R.id.tv_actual_pay);
		
		layout_address = (RelativeLayout)findViewById(R.id.layout_address);
		layout_delivery_time = (LinearLayout)findViewById(R.id.layout_delivery_time);
		et_word = (EditText)findViewById(R.id.et_word);
		lv_goods = (NoScrollListView)findViewById(R.id.lv_goods);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		btn_pay = (Button)findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		final ScrollView scrollView=(ScrollView)findViewById(R.id.sv_flag);
		// Any touch on the scroll area hides the soft keyboard, so the note field loses its
		// keyboard as soon as the user scrolls.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returning false leaves the touch for the view to handle, so scrolling still works.
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		// The goods list gets its own listener because it handles its own touches rather than
		// passing them up to the scroll view's listener.
		lv_goods.setOnTouchListener(new View.OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(lv_goods.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		adapter = new GoodItemAdapter();
		lv_goods.setAdapter(adapter);
		address=new AddressModel();
		delivery_time_list = new ArrayList<String>();
		delivery_time_listid = new ArrayList<String>();
		checkbox_list = new ArrayList<CheckBox>();
		//调用接口
		net.doGetInfo(this);
		// The dialog stays open until onReceiveJSON or onPostException dismisses it.
		mLoadingDialog.show();
	}
	/**
	 * This list backs GoodItemAdapter and is rebuilt on each settlement reply.
	 */
	private ArrayList<GoodItem> list_goodItem = new ArrayList<GoodItem>();
	
	/**
	 * Expects a data object holding goods_info, total_count and a time array. If any of these is
	 * missing, a JSONException is thrown and caught in onReceiveJSON, leaving the later fields
	 * unfilled.
	 */
	private void parseInfo(JSONObject json) throws JSONException{
		JSONObject data = json.getJSONObject("data");
		JSONArray goods_info = data.getJSONArray("goods_info");
		if(list_goodItem.size()>0){
			list_goodItem.clear();
		}
		for(int i=0;i<goods_info.length();i++){
			JSONObject good_json = goods_info.getJSONObject(i);
			GoodItem item = new GoodItem();
			item.name = good_json.getString("goods_name");
			// Numbers are turned into text through a double, so 12 becomes "12.0" and 12.5 stays
			// "12.5". total_count is handled the same way.
			item.price = good_json.getDouble("goods_total")+"";
			item.amount = good_json.getString("goods_number");
			list_goodItem.add(item);
		}
		adapter.notifyDataSetChanged();
		
		total_money = data.getDouble("total_count")+"";
		tv_total_money.setText(data.getDouble("total_count")+"元");
		tv_actual_pay.setText(data.getDouble("total_count")+"元");
		// The address block is optional. When it is absent, the address field keeps its earlier
		// values, and pay reads those.
		JSONObject addr_json = data.optJSONObject("address");
		if(addr_json!=null){
		address.setAddress(addr_json.getString("address"));
		address.setMobile(addr_json.getString("mobile"));
		address.setName(addr_json.getString("consignee"));
		address.setId(addr_json.getString("address_id"));
		setAddress(address);
		}
		
		// The lists are cleared before they are refilled so that a repeated reply does not append
		// duplicate slots.
		if(delivery_time_list.size()>0){
			delivery_time_list.clear();
		}
		if(delivery_time_listid.size()>0){
			delivery_time_listid.clear();
		}
		
		JSONArray times_info = data.getJSONArray("time");
		for(int i=0;i<times_info.length();i++){
			JSONObject time_json = times_info.getJSONObject(i);
			delivery_time_list.add(time_json.getString("best_time_name"));
			delivery_time_listid.add(time_json.getString("best_time"));
			
		}
		setDeliveryTime();
	}
	
		/**
		 * Blanks all three receiver fields when the model is null, and blanks each field whose
		 * value is null.
		 */
		private void setAddress(AddressModel address){
		if(address == null){
			receive_people_name.setText("");
			receive_people_mobile.setText("");
			receive_people_address.setText("");
			
		} else {
			if(address.getName()!=null)
			receive_people_name.setText(address.getName());
			else
			receive_people_name.setText("");
			if(address.getMobile()!=null)
			receive_people_mobile.setText(address.getMobile());
			else
			receive_people_mobile.setText("");
			if(address.getAddress()!=null)
			receive_people_address.setText(address.getAddress());
			else
			receive_people_address.setText("");
			
		}
	}

	/**
	 * Inflates one checkbox item per delivery slot into layout_delivery_time, in list order, then
	 * checks the first box so a slot is always chosen.
	 */
	private void setDeliveryTime(){
		if(checkbox_list.size()>0){
			checkbox_list.clear();
		}
		for(int i=0;i<delivery_time_list.size();i++){
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.layout_delivery_time_item, layout_delivery_time, false);
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.delivery_time);
			checkbox.setText(delivery_time_list.get(i));
			layout_delivery_time.addView(view);
			// Makes the boxes act like radio buttons. Take boxes A and B with A checked: tapping B
			// fires true for B and unchecks A, then A's own callback fires false, finds B checked
			// and does nothing. Tapping the already-checked A fires false, finds no box checked,
			// and checks A again.
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						for(int i=0;i<checkbox_list.size();i++){
							if(checkbox_list.get(i).isChecked() && !checkbox_list.get(i).equals(buttonView)){
								checkbox_list.get(i).setChecked(false);
							}
						}
					} else {
						boolean flag = false;
						for(int i=0;i<checkbox_list.size();i++){
							if(checkbox_list.get(i).isChecked()){
								flag = true;
								break;
							}
						}
						if(!flag){
							buttonView.setChecked(true);
						}
					}
				}
			};
			checkbox.setOnCheckedChangeListener(listener);
			checkbox_list.add(checkbox);
		}
		if(checkbox_list.size()>0){
			// Checking the first box runs its listener, which makes the first slot the default
			// choice.
			checkbox_list.get(0).setChecked(true);
		}
	}
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Runs only for touches no child view consumed. On a press it hides the keyboard of
			// whichever view has focus.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			return super.onTouchEvent(event);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1002 is read, and its data must carry an "address" extra.
		// requestCode is not checked.
		if(resultCode == 1002){
			address = (AddressModel)data.getSerializableExtra("address");
			setAddress(address);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			//返回
			finish();
			break;
			
		case R.id.layout_address:
			//触发修改地址事件
			AddressManageActivity.startActivity(this,2);
			break;
		case R.id.btn_pay:
			pay();
			break;
		}
	}
	
	/**
	 * Takes the id of the first checked box by index. When address is null, addr_id keeps its
	 * previous value. Only a valid request goes on to the shop-closed check; the order itself is
	 * sent from onReceiveJSON.
	 */
	private void pay(){
		if(address!=null){
			addr_id=address.getId();
		}
		for(int i=0;i<checkbox_list.size();i++){
			if(checkbox_list.get(i).isChecked()){
				time_id=delivery_time_listid.get(i);
				break;
			}
		}
		word = et_word.getText().toString();
		if(isValidate()){
			mLoadingDialog.show();
			net.doCheckShopClose(this);
		}
	}
	
	/**
	 * Returns true only when both ids are non-empty. Otherwise it shows a toast for the first
	 * missing one, checking the address before the delivery time.
	 */
	private boolean isValidate(){
		boolean validate = false;
		if(StringUtils.isEmpty(addr_id)){
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			
		} else if(StringUtils.isEmpty(time_id)){
			Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
			
		} else {
			validate = true;
		}
		return validate;
	}
	
	
	/**
	 * Opens the checkout screen. It needs no extras, because all data is loaded from the server in
	 * init.
	 */
	public static void startActivity(Activity from){
		//跳转
		Intent intent = new Intent(from,SettlementActivity.class);
		from.startActivity(intent);
	}
	/**
	 * Holds the display strings for one goods row. Its defaults are used only if a field is never
	 * assigned.
	 */
	class GoodItem{
		String name = "";
		String price = "0";
		String amount = "0";
	}
	
	class GoodItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list_goodItem.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the GoodItem.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and its text is overwritten below.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.list_settlement_item, parent, false);
			}
			TextView mName = (TextView)convertView.findViewById(R.id.tv_goods_name);
			TextView mPrice = (TextView)convertView.findViewById(R.id.tv_goods_price);
			// For example, name "Tea", amount "2" and price "12.0" show as "Teax2" and "¥12.0元".
			mName.setText(list_goodItem.get(position).name+"x"+list_goodItem.get(position).amount);
			mPrice.setText("¥"+list_goodItem.get(position).price+"元");
			return convertView;
		}
	}

	
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// The dialog is dismissed before any reply is parsed. Branches that send a follow-up
			// request show it again.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:"+requestRef);
			if(requestRef==null){
				Log.e("test", "no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close")) {
				// optInt returns 0 when status is missing, so only -40 stops the payment. In that
				// case it opens the closed-shop message, finishes this screen and calls
				// MainTabActivity.close().
				if(json.optInt("status")==-40){
					String close_msg=json.optString("data");
					ShopCloseMsgActivity.startActivity(SettlementActivity.this, close_msg);
					finish();
					MainTabActivity.close();
				}else{
					//网络请求
					mLoadingDialog.show();
					net.doPay(this, addr_id, time_id, total_money,word);
				}
			} else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=build_order")){
				// getInt throws when status is missing, and the catch below then shows the
				// data_error toast.
				if(json.getInt("status")==1){
					//下单成功
					JSONObject data =json.getJSONObject("data");
					String order_no=data.getString("order_sn");
					// This local shadows the field, so PayActivity receives the total returned by
					// the server.
					String total_money=data.getString("total_money");
					PayActivity.startActivity(this, order_no,total_money);
					finish();
				} else {
					// The generic dialog with the status code appears only when showResultMsg
					// returns false.
					if(!NetUtils.showResultMsg(this, json)){
						//下单失败提示
						Utils.showMessage(this, "", "订单生成失败，错误码"+json.getInt("status"));
					}
				}
			} else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=ready_order")){
				if(json.getInt("status")==1){
					//获取结算信息成功
					parseInfo(json);
				} else {
					if(!NetUtils.showResultMsg(this, json)){
						//结算信息获取失败提示
						Utils.showMessage(this, "", "结算信息获取失败，错误码"+json.getInt("status"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Every parse failure, from any branch, ends here with the same toast.
			Toast.makeText(this,getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onPostException(Exception e) {
		// Clears the loading dialog on any network failure so the screen is not left blocked.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}
}

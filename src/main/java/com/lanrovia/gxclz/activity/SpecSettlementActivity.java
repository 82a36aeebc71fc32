/*
 * Shows a checkout screen for goods picked in the special shopping cart and submits them as an
 * order. init reads the goods JSON, total and delivery date from the launching Intent, lists the
 * items from SpecShopCartActivity.buyList, builds the morning/afternoon choices and asks the
 * server for the consignee address. Tapping pay collects the address id, time id and message into
 * fields, validates them, then first checks whether the shop is closed. Every server reply arrives
 * in onReceiveJSON, which branches on the echoed requestRef, so the order submission only happens
 * after the shop check returns.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算界面
 */
public class SpecSettlementActivity extends Activity implements View.OnClickListener,OnReceiveJSON,Url
{
	private ImageButton ib_back;
	private TextView receive_people_name;		// 收货人姓名
	private TextView receive_people_mobile;		// 收货人手机号
	private TextView receive_people_address;	// 收货人地址
	private TextView tv_total_money;			// 总价
	private TextView tv_actual_pay;				// 实际支付
	private TextView tv_best_date;				// 指定日期
	private NoScrollListView lv_goods;			// 商品列表
	private RelativeLayout layout_address;		// 收货人显示布局
	private LinearLayout layout_delivery_time;	// 配送时间布局
	private EditText et_word;					// 订单留言
	private Button btn_pay;
	
	/**
	 * Starts as an empty model that parseInfo fills from the settlement reply, and is replaced
	 * wholesale by the address picked in onActivityResult; pay reads only its id.
	 */
	private AddressModel address;				// 地址类对象
	/**
	 * delivery_time_list, delivery_time_listid and checkbox_list are parallel: index i in one
	 * matches index i in the others, e.g. index 1 is "下午", id "2" and the second checkbox.
	 */
	private List<String> delivery_time_list;	// 配送时间列表
	private List<String> delivery_time_listid;	// 时间类型所对应的ID
	private List<CheckBox> checkbox_list;		// 配送时间所对应的选项列表
	
	/**
	 * addr_id and time_id are written only in pay() and read later, when the shop-close reply
	 * arrives, to build the order request.
	 */
	private String addr_id;						// 地址ID
	private String time_id;						// 时间类型所对应的ID
	private String total_money;					// 总价
	private String word = "";					// 留言内容
	/**
	 * Passed through unchanged from the Intent to doSpecGoPay; it is only checked for emptiness
	 * here.
	 */
	private String goodsList = null;			// 订单中的货物（Json格式）
	private String best_date;					// 指定配送日期
	
	private Net net;
	private LoadingDialog mLoadingDialog;
	private LayoutInflater mLayoutInflater;
	private GoodItemAdapter adapter;
	/**
	 * Filled once in init from the cart's buy list and read by GoodItemAdapter.
	 */
	private ArrayList<GoodItem> list_goodItem = new ArrayList<GoodItem>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_settlement);
		
		init();
	}

	/**
	 * Must run after setContentView, since every findViewById here depends on the inflated layout.
	 */
	private void init()
	{
		// 获取数据
		Intent intent = getIntent();
		goodsList = intent.getStringExtra("goodsList");
		total_money = intent.getStringExtra("money");
		best_date = intent.getStringExtra("best_date");
		
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		mLayoutInflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		receive_people_name = (TextView) findViewById(R.id.receive_people_name);
		receive_people_mobile = (TextView) findViewById(R.id.receive_people_mobile);
		receive_people_address = (TextView) findViewById(R.id.receive_people_address);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_actual_pay = (TextView) findViewById(R.id.tv_actual_pay);
		tv_best_date = (TextView) findViewById(R.id.tv_best_date);
		tv_best_date.setVisibility(View.VISIBLE);
		layout_address = (RelativeLayout) findViewById(R.id.layout_address);
		layout_delivery_time = (LinearLayout) findViewById(R.id.layout_delivery_time);
		et_word = (EditText) findViewById(R.id.et_word);
		lv_goods = (NoScrollListView) findViewById(R.id.lv_goods);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		
		//隐藏键盘
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_flag);
		// Returning false hides the keyboard without consuming the touch, so scrolling still
		// works; the list gets the same treatment below.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
			}
		});
		lv_goods.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(lv_goods.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
			}
		});
		
		adapter = new GoodItemAdapter();
	    lv_goods.setAdapter(adapter);
	    address = new AddressModel();
	    
		delivery_time_list = new ArrayList<String>();
		delivery_time_listid = new ArrayList<String>();
		checkbox_list = new ArrayList<CheckBox>();

		// 获取结算信息
		mLoadingDialog.show();
		// Asynchronous; the reply is handled in the ready_order branch of onReceiveJSON, which
		// fills the address.
		net.doSpecSettlement(this);
		// 设置总价以及实际支付
		tv_total_money.setText(total_money + "元");
		tv_actual_pay.setText(total_money + "元");
		// 加载购物车中选中的商品
		for(int i = 0; i < SpecShopCartActivity.buyList.size(); i++)
		{
			GoodItem item = new GoodItem();
			item.name = SpecShopCartActivity.buyList.get(i).getName();
			item.price = SpecShopCartActivity.buyList.get(i).getPrice();
			item.amount = SpecShopCartActivity.buyList.get(i).getAmount();
			
			list_goodItem.add(item);
		}
		adapter.notifyDataSetChanged();
		// 设置配送日期
		if(StringUtils.isEmpty(best_date) || best_date.length() != 8)
		{
			tv_best_date.setText("");
		}
		else
		{
			// Inserting at 4 and then at 7 (the first dash shifts the rest right by one) turns
			// "12345678" into "1234-56-78".
			StringBuffer date = new StringBuffer(best_date);
			date.insert(4, "-");
			date.insert(7, "-");
			tv_best_date.setText(date);
		}
		// 固定的配送时间类型(1.上午，2.下午）
		delivery_time_list.add("上午");
		delivery_time_listid.add("1");
		delivery_time_list.add("下午");
		delivery_time_listid.add("2");
		setDeliveryTime();
	}
	
	private void parseInfo(JSONObject json) throws JSONException
	{
		// optJSONObject yields null when "data" is missing, leaving the address untouched; a
		// missing key inside it makes getString throw, which onReceiveJSON turns into a data-error
		// toast.
		JSONObject addr_json = json.optJSONObject("data");
		if(addr_json != null)
		{
			address.setAddress(addr_json.getString("address"));
			address.setMobile(addr_json.getString("mobile"));
			address.setName(addr_json.getString("consignee"));
			address.setId(addr_json.getString("address_id"));
			setAddress(address);
		}
	}
	
	/**
	 * A null model or a null field shows as empty text rather than "null".
	 */
	private void setAddress(AddressModel address)
	{
		if(address == null)
		{
			receive_people_name.setText("");
			receive_people_mobile.setText("");
			receive_people_address.setText("");
		}
		else
		{
			if(address.getName() != null)
			{
				receive_people_name.setText(address.getName());
			}
			else
			{
				receive_people_name.setText("");
			}
			if(address.getMobile() != null)
			{
				receive_people_mobile.setText(address.getMobile());
			}
			else
			{
				receive_people_mobile.setText("");
			}
			if(address.getAddress() != null)
			{
				receive_people_address.setText(address.getAddress());
			}
			else
			{
				receive_people_address.setText("");
			}
		}
	}
	
	/**
	 * Inflates one checkbox row per entry of delivery_time_list into layout_delivery_time and
	 * records each checkbox in the same order, so its index maps to delivery_time_listid.
	 */
	private void setDeliveryTime()
	{
		if(checkbox_list.size() > 0)
		{
			checkbox_list.clear();
		}
		for(int i = 0; i < delivery_time_list.size(); i++)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(SpecSettlementActivity.this);
			View view = layoutInflater.inflate(R.layout.layout_delivery_time_item, layout_delivery_time, false);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.delivery_time);
			checkbox.setText(delivery_time_list.get(i));
			layout_delivery_time.addView(view);
			// 单选：选中一项时取消其他项，且不允许全部取消
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
					if(isChecked)
					{
						for(int i = 0; i < checkbox_list.size(); i++)
						{
							if(checkbox_list.get(i).isChecked() && !checkbox_list.get(i).equals(buttonView))
							{
								checkbox_list.get(i).setChecked(false);
							}
						}
					}
					else
					{
						boolean flag = false;
						for(int i = 0; i < checkbox_list.size(); i++)
						{
							if(checkbox_list.get(i).isChecked())
							{
								flag = true;
								break;
							}
						}
						if(!flag)
						{
							buttonView.setChecked(true);
						}
					}
				}
			};
			checkbox.setOnCheckedChangeListener(listener);
			checkbox_list.add(checkbox);
		}
		if(checkbox_list.size() > 0)
		{
			// Fires the listener with isChecked true, so "上午" (id "1") is the default and pay
			// always finds a checked box.
			checkbox_list.get(0).setChecked(true);
		}
	}
	
	/**
	 * Only sees touches that no child view consumed; it hides the keyboard for whichever view has
	 * focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN) 
		{     
		    if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
		    { 
		        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		    } 
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1002 is acted on, whatever the request code; the returned model replaces
		// the current address even if it comes back null.
		if(resultCode == 1002)
		{
			address = (AddressModel) data.getSerializableExtra("address");
			setAddress(address);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_pay:
			pay();
			break;
		case R.id.layout_address:
			AddressManageActivity.startActivity(this, 2);
			break;
		}
	}
	
	/**
	 * A null address leaves addr_id at its previous value; time_id comes from the first checked
	 * box, found by index.
	 */
	private void pay()
	{
		if(address != null)
		{
			addr_id = address.getId();
		}
		for(int i = 0; i < checkbox_list.size(); i++)
		{
			if(checkbox_list.get(i).isChecked())
			{
				time_id = delivery_time_listid.get(i);
				break;
			}
		}
		word = et_word.getText().toString();
		// On success the order is not sent yet: the shop-close check goes first and its reply in
		// onReceiveJSON triggers submission.
		if(isValidate())
		{
			// 先检查店铺是否关闭，再提交订单
			mLoadingDialog.show();
			net.doCheckShopClose(this);
		}
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast, e.g. a missing address hides a
	 * missing date.
	 */
	private boolean isValidate()
	{
		boolean validate = false;
		if(StringUtils.isEmpty(addr_id))
		{
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
		}
		else if(StringUtils.isEmpty(time_id))
		{
			Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
		}
		else if(StringUtils.isEmpty(goodsList))
		{
			Toast.makeText(this, "商品参数出错", Toast.LENGTH_SHORT).show();
		}
		else if(StringUtils.isEmpty(best_date))
		{
			Toast.makeText(this, "配送日期出错", Toast.LENGTH_SHORT).show();
		}
		else
		{
			validate = true;
		}
		return validate;
	}
	
	/**
	 * Carries the three extras that init reads back under the same keys.
	 */
	static public void startActivity(Activity from, String goodsList, String money, String best_date)
	{
		Intent intent = new Intent(from, SpecSettlementActivity.class);
		intent.putExtra("goodsList", goodsList);
		intent.putExtra("money", money);
		intent.putExtra("best_date", best_date);
		
		from.startActivity(intent);
	}
	
	/**
	 * Display-only row; price and amount stay strings as read from the cart, defaulting to "0".
	 */
	class GoodItem
	{
		String name = "";
		String price = "0";
		String amount = "0";
	}
	
	class GoodItemAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return list_goodItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses convertView when given; name "apple", amount "3", price "5" render as "applex3"
		 * and "¥5元".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.list_settlement_item, parent, false);
			}
			TextView mName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			TextView mPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
			mName.setText(list_goodItem.get(position).name + "x" + list_goodItem.get(position).amount);
			mPrice.setText("¥" + list_goodItem.get(position).price + "元");
			
			return convertView;
		}
	}
	
	/**
	 * The dialog is dismissed before branching; a reply without "requestRef" makes getString throw
	 * and ends in the data-error toast.
	 */
	@Override
	public void onReceiveJSON(JSONObject json) 
	{
		try
		{
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if(requestRef == null)
			{
				Log.e("test","no requestRef");
			}
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close"))
			{
				// Status -40 is treated as the shop being closed: its message is shown and this
				// screen, the cart and the main tab are all closed.
				if (json.optInt("status") == -40)
				{
					String close_msg = json.optString("data");
					ShopCloseMsgActivity.startActivity(this, close_msg);
					finish();
					SpecShopCartActivity.close();
					MainTabActivity.close();
				}
				else
				{
					// 提交订单	
					mLoadingDialog.show();
					// Uses the values pay() stored, so they reflect the moment pay was tapped.
					net.doSpecGoPay(this, addr_id, time_id, total_money, word, goodsList, best_date);
				}
			}
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=activity_build_order"))
			{
				// On status 1 the order number and the total come from the server reply, not the
				// locally passed total, and go to PayActivity.
				if(json.getInt("status") == 1)
				{
					JSONObject data = json.getJSONObject("data");
					String order_no = data.getString("order_sn");
					String total_money = data.getString("total_money");
					PayActivity.startActivity(this, order_no, total_money);
					finish();
				}
				else 
				{
					// The generic message with the status code is shown only when
					// NetUtils.showResultMsg reports it did not display one itself.
					if (!NetUtils.showResultMsg(this, json))
					{
						Utils.showMessage(this, "", "订单生成失败，错误码"+json.getInt("status"));
					}
				}
			}
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=acticity_ready_order"))
			{
				if(json.getInt("status") == 1)
				{
					parseInfo(json);
				}
				else 
				{
					if (!NetUtils.showResultMsg(this, json))
					{
						Utils.showMessage(this, "", "结算信息获取失败，错误码"+json.getInt("status"));
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called instead of onReceiveJSON when a request fails, so the dialog is dismissed here as
	 * well.
	 */
	@Override
	public void onPostException(Exception e) 
	{
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}
	
}

/*
 * Shows a tabbed list of one promotion's goods, lets the user set a quantity for each item, and
 * pays for the chosen ones. At startup it asks the server for the tabs. parseTabItems builds one
 * TabItem per category, and initTabItem turns those into radio buttons whose check listener loads
 * or reuses that tab's goods. Every server reply arrives in onReceiveJSON and is routed by its
 * requestRef. Goods replies fill the tab's own cache and are copied into mGoodsList, which the
 * adapter shows. Quantity buttons edit mGoodsList in place and recount the total. Paying collects
 * the nonzero lines, then checks whether the shop is closed before settlement opens.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshBase;
import org.wavefar.lib.widget.pulltorefresh.PullToRefreshListView;

public class SpecShopCartActivity extends Activity implements OnReceiveJSON,Url,View.OnClickListener{
    /**
     * True when the next goods reply should replace the tab's cache and false when it should
     * append a further page. The refresh and last-item listeners set it before they request.
     */
    private boolean isRefresh = true;
	private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
	
    private ImageButton ib_back;
    private TextView tv_money;
    private Button btn_pay;
    private TextView tv_activity_title, tv_delivery_time; 

    /**
     * Goods currently shown, copied from the selected tab's cache. The adapter holds this same
     * list object, so it is cleared and refilled, never reassigned.
     */
    private ArrayList<GoodsModel> mGoodsList;
	private CartGoodsAdapter mGoodsAdapter;
	/**
	 * Goods with an amount above zero, rebuilt by goSettlement on each pay tap. It is static, so
	 * it is shared by all instances and replaced with a new empty list whenever an instance runs
	 * init.
	 */
	public static ArrayList<GoodsModel> buyList;
	
	private LayoutInflater mLayoutInflater;
	private View emptyView;
	private LoadingDialog mLoadingDialog;
	
	
	private RadioGroup group;
	private List<TabItem> tab_list;
	/**
	 * Index into tab_list of the selected tab, taken from the checked radio button's ID minus
	 * OFFSET.
	 */
	private int currentTab = 0;
	/**
	 * Settlement string from goSettlement, kept so the shop-close reply can hand it to the
	 * settlement screen.
	 */
	private String goods_msg;
	/**
	 * Cart total recomputed by countMoney, also passed to settlement as text.
	 */
	private Double money = 0.0;
	/**
	 * Added to each tab index to make its radio button ID and subtracted again in the check
	 * listener. For example, tab 2 gets ID 6309, and 6309 - 6307 gives index 2.
	 */
	private final int OFFSET = 6307;
	
	private Net net;
	
	
	/**
	 * Latest created instance, kept so the static close() can finish it; onDestroy clears it.
	 */
	static Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spec_shopcart);
		activity = this;
		init();
	}

	private void init() {
		tab_list = new ArrayList<TabItem>();
		mGoodsList = new ArrayList<GoodsModel>();
		buyList = new ArrayList<GoodsModel>();
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		group = (RadioGroup) findViewById(R.id.main_radio);
		 
		tv_money = (TextView) findViewById(R.id.tv_money); 
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this); 
		tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
		 
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
		listView = mPullRefreshListView.getRefreshableView();
		
		mGoodsAdapter = new CartGoodsAdapter(this, mGoodsList, this);
		listView.setAdapter(mGoodsAdapter);
		
		// mGoodsList is still empty here, so the label starts at 0.0元.
		countMoney();

	    // Shown by the list whenever a reply or a tab switch leaves mGoodsList empty.
	    emptyView = mLayoutInflater.inflate(R.layout.list_empty_data,null);
	    
	    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 0 makes getBookGoods ask for page 1, and isRefresh makes the
				// reply replace the cache.
				if(tab_list!=null && currentTab<tab_list.size() && currentTab>=0){
					isRefresh = true;
					tab_list.get(currentTab).page = 0;
					getBookGoods(currentTab);
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end requests the next page of the current tab, and the reply is
				// appended.
				mPullRefreshListView.loadingFooterView(true, false, "数据加载中...");
				isRefresh = false;
				getBookGoods(currentTab);
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener's position is one ahead of mGoodsList: position 1 maps to index 0.
				GoodsModel good = mGoodsList.get(position-1);
				Intent intent = new Intent(SpecShopCartActivity.this,SpecGoodsDetailActivity.class);
				int goods_id = Integer.valueOf(good.getId());
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			}
		});
	    
	    getTabItems();
	}
    /**
     * The check listener is set before the buttons are added, so checking the first button fires
     * it and loads tab 0.
     */
    private void initTabItem() {
		// RadioGroup选中状态改变监听器：
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// IDs that fall outside tab_list once OFFSET is removed are ignored.
				if(tab_list!=null && (checkedId-OFFSET)<tab_list.size() && (checkedId-OFFSET)>=0){
					Log.e("test", "checkedId=" + checkedId);
					currentTab = checkedId-OFFSET;
					TabItem tabItem = tab_list.get(currentTab);
					// An 8-character best_date gets dashes after its 4th and 6th characters, so
					// 12345678 becomes 1234-5678 and then 1234-56-78. Any other length clears the
					// label.
					if(!StringUtils.isEmpty(tabItem.best_date) && tabItem.best_date.length()==8){
						StringBuffer date = new StringBuffer(tabItem.best_date);
						date.insert(4, "-").insert(7, "-");
						tv_delivery_time.setText(date);
					}else{
						tv_delivery_time.setText("");
					}
					// A null good_list means this tab has never had a goods reply, so page 1 is
					// fetched. Otherwise the cache is shown without a request.
					if(tabItem.good_list==null){
						mLoadingDialog.show();
						getBookGoods(currentTab);
					}else{
						//显示缓存的GoodList数据
						if(mGoodsList.size()>0) mGoodsList.clear();
						mGoodsList.addAll(tabItem.good_list);
						mGoodsAdapter.notifyDataSetChanged(); 
						countMoney();
						if(mGoodsList.size()==0){
						    mPullRefreshListView.setEmptyView(emptyView);
						}
					}
				}
			}
		});
		// Buttons follow tab_list order and get ID i + OFFSET.
		for (int i = 0; i < tab_list.size(); i++) {
			View view = mLayoutInflater.inflate(R.layout.layout_shopcart_tab, group, false);
			RadioButton radio_button = (RadioButton) view;
			radio_button.setId(i + OFFSET);
			radio_button.setText(tab_list.get(i).name);
			group.addView(view);
			if (i == 0)
				radio_button.setChecked(true);
		}
	}

    private void getTabItems(){
    	// The reply is handled by the tab branch of onReceiveJSON, which calls parseTabItems.
    	mLoadingDialog.show();
    	net.doSpecGetTab(this);
    }	
    /**
     * Requests page + 1, so a counter of 0 asks for page 1. The counter only advances when the
     * reply is handled, and an out-of-range tab sends nothing.
     */
    private void getBookGoods(int tab){
    	if(tab_list!=null && tab>=0 && tab<tab_list.size())
    	net.doSpecShopCart(SpecShopCartActivity.this, tab_list.get(tab).id, (tab_list.get(tab).page+1));
    }
	/**
	 * Sums price × amount, both parsed from strings, and rounds the running total half-up to 2
	 * decimals after each item. For example, price 2.5 with amount 3 plus price 1.2 with amount 1
	 * gives 7.5, then 8.7, shown as 8.7元.
	 */
	public void countMoney(){
		money = 0.00; 
		for(int i=0; i<mGoodsList.size(); i++){
			GoodsModel good = mGoodsList.get(i);
			money += Double.valueOf(good.getPrice()) * Double.valueOf(good.getAmount());
			money = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		tv_money.setText(money + "元");
	}
	
	/**
	 * Starts the screen with no extras, because all of its data is fetched after it starts.
	 */
	public static void startActivity(Context from){
		Intent intent = new Intent(from, SpecShopCartActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_back:
				this.finish();
				break;
			// Paying needs a login; without one, a dialog leads to the login screen. With a login,
			// the nonzero lines are collected and the shop-close check runs, and its reply decides
			// whether settlement opens.
			case R.id.btn_pay:
				if(!SystemConfig.isLogin){
					Utils.showMessage(
							SpecShopCartActivity.this, "",
							"你还未登录，请先登录",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									LoginActivity.startActivity(SpecShopCartActivity.this); 
									dialog.dismiss();
								}
							});
					
				}else{
					//判断购物的值不为空并且购物车里面不为空
					goods_msg = goSettlement();
					// goSettlement returns null exactly when no line has an amount above zero, so
					// both tests agree.
					if(goods_msg != null && buyList.size()>0){
						mLoadingDialog.show();
						net.doCheckShopClose(this);
					}
					else{
						 Utils.showMessage(SpecShopCartActivity.this, "", "你没有选择任何商品");
					}
				}
				break;
		}
	}
	/**
	 * Rebuilds buyList from goods with an amount above zero and joins them as id_amount pairs
	 * separated by commas. For example, goods 12 × 2 and 15 × 1 give "12_2,15_1". It returns null
	 * when no item qualifies.
	 */
	private String goSettlement(){
		if(buyList.size()>0) buyList.clear();
		String goods_msg = null;
		for(int i=0; i<mGoodsList.size(); i++){
			GoodsModel good = mGoodsList.get(i);
			if(good != null && Integer.parseInt(good.getAmount())>0){
				
				//对于数量不为零的商品
				buyList.add(good);
				if(goods_msg == null){
	    			goods_msg = good.getId() + "_" + good.getAmount();
	    		}else{
	    			goods_msg += "," + good.getId() + "_" + good.getAmount();
	    		}
				
			}
		}
		
		return goods_msg;
	}
	
		
	
	@Override
	public void onReceiveJSON(JSONObject json) { 
		try {
			mLoadingDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			String requestRef = json.getString("requestRef");
			if (requestRef != null) {
            	if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close")){
            		// Status -40 shows the close message from data and finishes both this screen
            		// and the main tab screen. Any other status opens settlement with goods_msg,
            		// the total and the selected tab's best_date.
            		if(json.optInt("status")==-40){ 
            			//商家关店
            			String close_msg = json.optString("data");
            			ShopCloseMsgActivity.startActivity(this, close_msg);
            			finish();
            			MainTabActivity.close();
            		}else{
            			//商家还没关店
            			//可以结算，商家还没关店的情况下
						SpecSettlementActivity.startActivity(
								SpecShopCartActivity.this, goods_msg,
								money + "", tab_list.get(currentTab).best_date);//调到结算界面
            		}
            	}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Index&a=activ_goods")){
            	 	int status = json.getInt("status");  
            		if(status==1){
            			JSONObject data = json.optJSONObject("data");
            			if(data!=null){
	             			// 是属于哪个tab的数据
	         				String tabId = data.getString("cat_id");
	         				TabItem tabItem = null;
	         				if (!StringUtils.isEmpty(tabId)){
	         					for(int i=0; i<tab_list.size(); i++){
	         						if (tabId.equals(tab_list.get(i).id)){
	         							tabItem = tab_list.get(i);
	         							break;
	         						} 
	         					}
	         				}
	         				ArrayList<GoodsModel> list_good_sub = new ArrayList<GoodsModel>();
	         				parseGoodList(data,list_good_sub);
	         				if(tabItem.good_list == null) tabItem.good_list = new ArrayList<GoodsModel>();
	         				// A refresh replaces the cache and a further page is appended. The
	         				// page counter rises by one either way, so after a refresh it is back
	         				// to 1.
	         				if(isRefresh && tabItem.good_list.size()>0) tabItem.good_list.clear();
	         				tabItem.good_list.addAll(list_good_sub);
	         				tabItem.page = tabItem.page+1;
	         				
	         				// The list shows the tab's whole cache, not only the page just
	         				// received, and only while that tab is the one selected.
	         				if(tabItem == tab_list.get(currentTab)){
	         				if(mGoodsList.size()>0) mGoodsList.clear();
	         	    		mGoodsList.addAll(tabItem.good_list);
	         	    		mGoodsAdapter.notifyDataSetChanged();
	         	    		
	                        countMoney();
	         				// An empty page tells the footer that there is no more data.
	         				if(list_good_sub.size()==0){
	         					mPullRefreshListView.loadingFooterView(true, true, "没有数据啦");
	         				}
	         				}
                        }
            		}else{
            			// The status code is toasted only when NetUtils.showResultMsg returns
            			// false.
            			if(!NetUtils.showResultMsg(this, json))
            			Toast.makeText(this, "获取商品失败，错误码"+json.getInt("status"), Toast.LENGTH_SHORT).show();
            		}
            	}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Index&a=activ_cate")){
            		int status = json.getInt("status");  
            		if(status==1){
            			parseTabItems(json);
            		}else{
            			if(!NetUtils.showResultMsg(this, json))
            			Toast.makeText(this, "获取类名失败，错误码"+json.getInt("status"), Toast.LENGTH_SHORT).show();
            		}
            	}
				
				// Runs after every kind of reply, so the empty view appears whenever nothing is
				// listed.
				if (mGoodsList.size() == 0) {
					mPullRefreshListView.setEmptyView(emptyView);
				}
			}
		} catch (JSONException e) {
			// A malformed or incomplete reply ends here with a data-error toast.
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// A failed request stops the dialog and spinner so the screen is not left waiting.
		mLoadingDialog.dismiss();
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(this, getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Drops the old tabs, sets the title (or a default), and builds one TabItem per cate entry. It
	 * then calls initTabItem, which adds the buttons and checks the first. A missing key throws a
	 * JSONException to onReceiveJSON.
	 */
	private void parseTabItems(JSONObject json) throws JSONException{
		if(tab_list.size()>0) tab_list.clear();
		
		JSONObject data = json.optJSONObject("data");
		if(data!=null){
			String title = data.optString("title");
			if(!StringUtils.isEmpty(title))
				tv_activity_title.setText(title);
			else tv_activity_title.setText("供销菜篮子");
			JSONArray jsonArray = data.optJSONArray("cate");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tab_json = jsonArray.getJSONObject(i);

					TabItem tabItem = new TabItem();
					tabItem.id = tab_json.getString("cat_id");
					tabItem.name = tab_json.getString("cat_name");
					tabItem.best_date = tab_json.getString("best_date");
					tab_list.add(tabItem); 
					
				}
			}
		}
		initTabItem();
	}
	/**
	 * Every item starts at amount "0", so nothing is in the cart until the add button raises it. A
	 * missing key throws a JSONException to the caller.
	 */
	private void parseGoodList(JSONObject json,ArrayList<GoodsModel> list_good) throws JSONException {
		JSONArray array_good = json.optJSONArray("goods");
		if(list_good.size()>0) list_good.clear();
		if (array_good != null) {
			for (int i = 0; i < array_good.length(); i++) {
				JSONObject good_json = array_good.getJSONObject(i);
				
				 	GoodsModel model = new GoodsModel(); 
	                model.setId(good_json.getString("goods_id")); 
	                model.setName(good_json.getString("goods_name"));
	                model.setPrice(good_json.getString("shop_price"));
	                model.setAmount("0");
	                model.setPlace(good_json.getString("place"));
	                model.setSize(good_json.getString("goods_specifications")); 
	                model.setImagesUrl(good_json.getString("goods_thumb")); 
	                list_good.add(model); 
				 
			}
		}
	}
	/**
	 * Per-category state: server ID, label, the last page loaded (0 for none), the delivery date,
	 * and cached goods. good_list stays null until the first goods reply, which the tab listener
	 * uses to decide whether to fetch.
	 */
	class TabItem {
		String id;
		String name;
		int page = 0;
		String best_date;
		ArrayList<GoodsModel> good_list;

	}
	
	/**
	 * Renders the shared mGoodsList; edits made through either reference show after
	 * notifyDataSetChanged.
	 */
	class CartGoodsAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<GoodsModel> mDatas;
		private LayoutInflater mInflater;

		public CartGoodsAdapter(Context context, ArrayList<GoodsModel> datas,OnReceiveJSON onRece) {
			mContext = context;
			mDatas = datas; 
			mInflater = LayoutInflater.from(mContext); 
		}
		
		@Override
		public int getCount() {
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: views are looked up once and kept in the tag, and every field and
			// listener below is reset for the current position.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_cart_goods_item, parent, false);

				holder = new ViewHolder(); 
				holder.mName = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_name);
				holder.mPrice = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_price);
				holder.mPlace = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_place);
				holder.mSize = (TextView) convertView
						.findViewById(R.id.tv_cart_goods_size);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.cart_goods_select);
				holder.mAddIb = (ImageButton) convertView
						.findViewById(R.id.ib_cart_goods_add);
				holder.mReduceIb = (ImageButton) convertView
						.findViewById(R.id.ib_cart_goods_reduce);
				holder.mNum = (EditText) convertView
						.findViewById(R.id.et_cart_goods_count);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.iv_cart_goods); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			holder.mName.setText(mDatas.get(position).getName());
			holder.mPrice.setText(mDatas.get(position).getPrice());
			holder.mPlace.setText(mDatas.get(position).getPlace());
			holder.mNum.setText(mDatas.get(position).getAmount());
			holder.mSize.setText(mDatas.get(position).getSize());
			ImageLoader.getInstance().displayImage(mDatas.get(position).getImagesUrl(), holder.mIcon);
			holder.mCheckBox.setVisibility(View.GONE);
			int tempPosition = position;
			holder.vId = tempPosition;
			// Each tap raises the amount by one, recounts the total and redraws. The model is
			// changed in place, so set() stores the same object back.
			holder.mAddIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsModel goods = mDatas.get(tempPosition);
					goods.setAmount(String.valueOf((Integer.parseInt(goods.getAmount())+1)));
					mDatas.set(tempPosition, goods); 
					countMoney();
					notifyDataSetChanged();
				}
			});
			holder.mReduceIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsModel goods = mDatas.get(tempPosition);
					// Reduce stops at zero, so these buttons never make an amount negative.
					if(Integer.parseInt(goods.getAmount())>0){
						goods.setAmount(String.valueOf((Integer.parseInt(goods.getAmount())-1)));
						mDatas.set(tempPosition, goods);
						countMoney();
						notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView mName;
			public TextView mPrice;
			public TextView mPlace;
			public TextView mSize;
			public CheckBox mCheckBox;
			public EditText mNum;
			public ImageButton mAddIb;
			public ImageButton mReduceIb;
			public ImageView mIcon; 
			public int vId; 

		}
	}
	
	/**
	 * Finishes the latest instance if one exists; after onDestroy there is none to finish.
	 */
	public static void close(){
		if(activity!=null){
			activity.finish();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared here so close() never acts on a destroyed activity.
		activity = null;
		super.onDestroy();
	}
}

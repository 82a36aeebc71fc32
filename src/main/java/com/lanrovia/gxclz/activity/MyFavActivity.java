/*
 * Lists the user's saved goods, loads them from the server on open and removes one when its delete
 * button is pressed. init shows the loading dialog and calls Net.doGetMyFav with the activity as
 * callback. Every reply comes back through onReceiveJSON, which tells list replies from delete
 * replies by the requestRef URL they carry. The activity and the inner adapter share one
 * ArrayList, so parseListFav and the delete branch change mGoodsList in place and then call
 * notifyDataSetChanged. del_pos carries the tapped row from the adapter's delete listener to the
 * delete reply. The empty-state text is shown whenever the list ends up empty.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavActivity extends Activity implements OnReceiveJSON, Url, OnClickListener, OnItemClickListener{

	// 返回按钮
	private ImageButton ib_back;
	// 商品列表
	private ArrayList<GoodsModel> mGoodsList = new ArrayList<GoodsModel>();
	// 商品listview
	private ListView mGoodsLv;
	// 商品listview适配器
	private FavGoodsAdapter mGoodsAdapter;
	// 网络访问类
	private Net net;
	// 等待圈
	private LoadingDialog mLoadingDialog;
	// 空收藏提示
	private TextView mFavNullTv;
	// 点击删除的position
	private int del_pos = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_fav);
        
        init();
	}
	
	private void init(){
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);		
		ib_back.setOnClickListener(this);
		
		mFavNullTv = (TextView) findViewById(R.id.my_fav_null_tv);
		
		mGoodsLv = (ListView) findViewById(R.id.lv_my_fav);
		// Passing mGoodsList by reference makes it the adapter's mDatas. Passing this makes the
		// activity the callback for delete requests fired from rows.
		mGoodsAdapter = new FavGoodsAdapter(this, mGoodsList, this);
		mGoodsLv.setAdapter(mGoodsAdapter);
		mGoodsLv.setOnItemClickListener(this);
		
		// 查询我的收藏
		mLoadingDialog.show();
		// The spinner shown just before this call is dismissed by onReceiveJSON or
		// onPostException, whichever answers.
		net.doGetMyFav(this);
	}
	
	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, MyFavActivity.class);
		from.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mGoodsList directly, because the adapter counts its rows from that same
		// list.
		GoodsModel good = mGoodsList.get(position);
		if (good != null) {
			// Only is_on_sale 1 opens the detail page and 0 shows a notice; any other value makes
			// the tap do nothing.
			if (good.getIsOnSale() == 1) {
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				// The id is stored as a string but GoodsDetailActivity is handed an int, so a
				// non-numeric id would throw NumberFormatException here.
				int goods_id = Integer.valueOf(good.getId());
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			}
			else if (good.getIsOnSale() == 0) {
				Utils.showMessage(this, "", "对不起，该商品已下架");
			}
		}
	}
	
	private void parseListFav(JSONObject json) throws JSONException{
		JSONArray jsonArray = json.optJSONArray("data");
		// Clearing first makes each reply replace the whole list rather than append to it, so a
		// reload after a delete does not duplicate rows.
		if (mGoodsList.size() > 0) {
			mGoodsList.clear();
		}
		// A missing or non-array "data" gives null, which leaves the list empty and shows the
		// empty-state text. Every field read per item is required: getString or getInt throws
		// JSONException if it is absent.
		if(jsonArray != null){
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject good_json = jsonArray.getJSONObject(i);
				
				GoodsModel model = new GoodsModel();
				model.setRecId(good_json.getString("rec_id"));
				model.setId(good_json.getString("goods_id"));
				model.setName(good_json.getString("goods_name"));
				model.setPrice(good_json.getString("shop_price"));
				model.setPlace(good_json.getString("place"));
				model.setSize(good_json.getString("goods_specifications"));
				model.setImagesUrl(good_json.getString("goods_thumb"));
				model.setIsOnSale(good_json.getInt("is_on_sale"));
				
				mGoodsList.add(model);
			}
		}
		mGoodsAdapter.notifyDataSetChanged();
		if(mGoodsList.size() <= 0){
			mFavNullTv.setVisibility(View.VISIBLE);
		}
		else{
			mFavNullTv.setVisibility(View.GONE);
		}
	}
	
	// 适配器
    class FavGoodsAdapter extends BaseAdapter{
    	
    	/**上下文*/
    	private Context mContext;
    	/**商品数据*/
    	private ArrayList<GoodsModel> mDatas;
    	/**列表加载器*/
    	private LayoutInflater mInflater;
    	
    	private OnReceiveJSON mOnRece;
    	
    	public FavGoodsAdapter(Context context, ArrayList<GoodsModel> datas, OnReceiveJSON onRece){
    		mContext = context;
    		mDatas = datas;
    		mInflater = LayoutInflater.from(mContext);
    		mOnRece = onRece;
    	}
    	
    	@Override
    	public int getCount() {
    		return mDatas != null ? mDatas.size() : 0;
    	}

    	@Override
    	public Object getItem(int position) {
    		// Returns the position itself, not the GoodsModel; callers in this class read
    		// mGoodsList instead.
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// Rows are recycled. A new row is inflated and its child views cached in a ViewHolder
    		// tag, and later binds of that row reuse the holder.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.list_fav_goods_item, parent, false);
    			holder = new ViewHolder();
    			holder.mName = (TextView) convertView.findViewById(R.id.tv_cart_goods_name);
    			holder.mPrice = (TextView)convertView.findViewById(R.id.tv_cart_goods_price);
    			holder.mPlace = (TextView) convertView.findViewById(R.id.tv_cart_goods_place);
    			holder.mSize = (TextView) convertView.findViewById(R.id.tv_cart_goods_size);
    			holder.mDel = (ImageButton) convertView.findViewById(R.id.ib_del);
    			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_cart_goods);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		final int tempPosition = position;
    		// The listener is replaced on every bind because a recycled row moves to new
    		// positions. tempPosition captures the row's position at bind time.
    		holder.mDel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Remembered so the delete reply knows which entry to drop locally; the
					// request itself names the favourite by its rec_id.
					del_pos = tempPosition;
					GoodsModel goods = mDatas.get(tempPosition);
					// 删除收藏
					mLoadingDialog.show();
					Net net = Net.getInstance();
					net.doDelMyFav(mOnRece, goods.getRecId());
				}
				
			});
    		holder.mName.setText(mDatas.get(position).getName());
    		holder.mPrice.setText(mDatas.get(position).getPrice());
    		holder.mPlace.setText(mDatas.get(position).getPlace());
    		holder.mSize.setText(mDatas.get(position).getSize());
    		ImageLoader.getInstance().displayImage(mDatas.get(position).getImagesUrl(), holder.mIcon);
    		return convertView;
    	}
    	
    	class ViewHolder {
    		public int vId;
    		public TextView mName;
    		public TextView mPrice;
    		public TextView mPlace;
    		public TextView mSize;
    		public ImageButton mDel;
    		public ImageView mIcon;
    	}
    }
    
    @Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:"+requestRef);
			if(requestRef == null){
				Log.e("test", "no requestRef");
			}
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=mycollect")){
				if(json.getInt("status") == 1){
					parseListFav(json);
				}
				else if(json.getInt("status") == -33){
					parseListFav(json);
				}
				else{
					// NetUtils.showResultMsg gets the first chance to report the status; the
					// generic message with the code appears only when it returns false.
					if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "读取收藏数据失败，错误码" + json.getInt("status"));
					}
				}
			}
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=collectdel")){
				if(json.getInt("status") == 1){
					// Example: with three items and del_pos 1, the second item is removed locally.
					// If del_pos is -1 or past the end, the whole list is fetched again instead.
					if (del_pos >= 0 && del_pos < mGoodsList.size()) {
						mGoodsList.remove(del_pos);
					}
					else {
						net.doGetMyFav(this);
					}
					// Reset so a later delete reply cannot reuse a stale position.
					del_pos = -1;
					mGoodsAdapter.notifyDataSetChanged();
					if (mGoodsList.size() <= 0) {
						mFavNullTv.setVisibility(View.VISIBLE);
					}
					else{
						mFavNullTv.setVisibility(View.GONE);
					}
				}
				else{
					if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "删除收藏失败，错误码" + json.getInt("status"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();;
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

}

/*
 * Shows the logged-in user's shopping cart in one of two modes: a buy mode with a running total,
 * and an edit mode with a checkbox on each row for deletion. The cart rows live in a static list
 * shared by both adapters and by the static countMoney, so any change to the list has to be
 * followed by an adapter redraw and a money recount. Requests made through Net report back to
 * onReceiveJSON, which routes each response by its requestRef. Depending on the response, it
 * reloads the list, starts settlement, applies stock corrections or finishes a deletion. After the
 * list changes, the summed item quantities are passed to MainTabActivity.remind.
 */
package com.lanrovia.gxclz.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.GoodsDetailActivity;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.SettlementActivity;
import com.lanrovia.gxclz.activity.ShopCloseMsgActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.model.GoodsModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.ui.adapter.CartGoodsAdapter;
import com.lanrovia.gxclz.ui.adapter.CartGoodsEditAdapter;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeShopCartFragment extends BaseFragment implements View.OnClickListener,
		OnReceiveJSON,Url {
	/**
	 * Public and static, so other classes can toggle the empty-cart hint; it is reassigned each
	 * time the view is created.
	 */
	public static TextView mCartNullTv;
	private LinearLayout layout_buy_bar;
	private LinearLayout layout_edit_bar;
	private LinearLayout layout_shop_cart;
	private LinearLayout layout_unlogin;
	private Button btn_go_login;
	/**
	 * Static so the static countMoney can write the total; it points at the most recently inflated
	 * view.
	 */
	private static TextView tv_money;
	private Button btn_pay;
	private Button btn_delete;
	private TextView tv_edit_shop_cart;
	/**
	 * 1 is buy mode (normal adapter, pay bar) and 2 is edit mode (checkbox adapter, delete bar);
	 * any other value leaves both bars as they were.
	 */
	private int state = 1;
	private CheckBox select_all;
	private ListView mGoodsLv;
	private CartGoodsAdapter mGoodsAdapter;
	/**
	 * Static, and shares mGoodsList with mGoodsAdapter; its selection list is read index by index
	 * in step with mGoodsList.
	 */
	private static CartGoodsEditAdapter mGoodsEditAdapter;
	/**
	 * Static, so its contents outlive a fragment instance, and a newly created view shows them
	 * before the server reload arrives.
	 */
	private static ArrayList<GoodsModel> mGoodsList = new ArrayList<GoodsModel>();
	private LoadingDialog mLoadingDialog;
	private Net net;
	/**
	 * Set to false right after onCreateView has fetched, so the next onResume or onHiddenChanged
	 * skips one duplicate request and resets it to true.
	 */
	private boolean continueGet = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(getActivity(), getResources()
				.getString(R.string.loading));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_shop_cart, container, false);
		layout_buy_bar = (LinearLayout) view.findViewById(R.id.layout_buy_bar);
		layout_edit_bar = (LinearLayout) view
				.findViewById(R.id.layout_edit_bar);
		layout_shop_cart = (LinearLayout) view
				.findViewById(R.id.layout_shop_cart);
		layout_unlogin = (LinearLayout) view.findViewById(R.id.layout_unlogin);
		btn_go_login = (Button) view.findViewById(R.id.btn_go_login);
		btn_go_login.setOnClickListener(this);

		tv_money = (TextView) view.findViewById(R.id.tv_money);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		tv_edit_shop_cart = (TextView) view
				.findViewById(R.id.tv_edit_shop_cart);
		tv_edit_shop_cart.setOnClickListener(this);
		// The state field survives view recreation, so the bottom bar is restored to match the
		// current mode.
		if (state == 1) {
			layout_buy_bar.setVisibility(View.VISIBLE);
			layout_edit_bar.setVisibility(View.GONE);
		} else if (state == 2) {
			layout_buy_bar.setVisibility(View.GONE);
			layout_edit_bar.setVisibility(View.VISIBLE);
		}
		select_all = (CheckBox) view.findViewById(R.id.select_all);
		select_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Sets every flag in the edit adapter's selection list to the new checked
						// value, then redraws.
						for (int i = 0; i < mGoodsEditAdapter.getmIsSelected()
								.size(); i++) {
							mGoodsEditAdapter.getmIsSelected().set(i, isChecked);
						}
						mGoodsEditAdapter.notifyDataSetChanged();
					}
				});

		btn_delete = (Button) view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		btn_pay.setOnClickListener(this);

		mCartNullTv = (TextView) view.findViewById(R.id.shop_cart_null_tv);

		mGoodsLv = (ListView) view.findViewById(R.id.lv_shop_cart);
		// Both adapters wrap the same list instance, so changes to mGoodsList show up in whichever
		// adapter is attached.
		mGoodsAdapter = new CartGoodsAdapter(getActivity(), mGoodsList, this);
		mGoodsEditAdapter = new CartGoodsEditAdapter(getActivity(), mGoodsList);
		mGoodsLv.setAdapter(mGoodsAdapter);
		// Shows the total for whatever the static list already holds, such as rows from a previous
		// view.
		countMoney();
		mGoodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodsModel good = mGoodsList.get(position);
				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				// The goods id is stored as a string; Integer.valueOf throws NumberFormatException
				// if it is not numeric.
				int goods_id = Integer.valueOf(good.getId());
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			}
		});
		if(SystemConfig.isLogin){
			// This loading dialog is dismissed by onReceiveJSON or onPostException.
			mLoadingDialog.show();
			net.getShopCart(this);
			continueGet = false;
		}
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && SystemConfig.isLogin) {
			// Example: onCreateView fetches and sets continueGet to false; the following onResume
			// sees false, skips the fetch and sets it to true; a later show fetches again.
			if (continueGet) {
				net.getShopCart(this);
			} else {
				continueGet = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state may have changed while the fragment was away, so the choice between cart and
		// login prompt is re-evaluated on every resume.
		if (SystemConfig.isLogin) {
			layout_shop_cart.setVisibility(View.VISIBLE);
			layout_unlogin.setVisibility(View.GONE);
			tv_edit_shop_cart.setVisibility(View.VISIBLE);
			if (continueGet) {
				net.getShopCart(this);
			} else {
				continueGet = true;
			}
		} else {
			tv_edit_shop_cart.setVisibility(View.INVISIBLE);
			layout_shop_cart.setVisibility(View.GONE);
			layout_unlogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called after the list is replaced from the server; it redraws the adapter for the current
	 * mode, and in edit mode it runs initCheck before the redraw because the row count may have
	 * changed.
	 */
	public void freshView() {
		if (state == 1) {
			layout_buy_bar.setVisibility(View.VISIBLE);
			layout_edit_bar.setVisibility(View.GONE);
			mGoodsAdapter.notifyDataSetChanged();
		} else if (state == 2) {
			layout_buy_bar.setVisibility(View.GONE);
			layout_edit_bar.setVisibility(View.VISIBLE);
			mGoodsEditAdapter.initCheck();
			mGoodsEditAdapter.notifyDataSetChanged();
		}
		countMoney();
		if (mGoodsList.size() > 0) {
			mCartNullTv.setVisibility(View.GONE);
		} else {
			mCartNullTv.setVisibility(View.VISIBLE);
		}
		// The badge count is the sum of the quantities, not the number of rows: rows with amounts
		// 2 and 3 give 5. Null rows and empty amounts are skipped.
		int count = 0;
		for (int i = 0; i < mGoodsList.size(); i++) {
			GoodsModel good = mGoodsList.get(i);
			if (good != null) {
				String amount = good.getAmount();
				if (!StringUtils.isEmpty(amount)) {
					count += Integer.valueOf(amount);
				}
			}
		}
		MainTabActivity.remind(count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Checkout first sends doCheckShopClose; the matching branch in onReceiveJSON then
			// opens either the close message or settlement.
			if (mGoodsList.size() > 0) {
				mLoadingDialog.show();
				net.doCheckShopClose(this);
			} else {
				Utils.showMessage(getActivity(), "", "你的购物车什么也没有");
			}
			break;
		case R.id.btn_go_login :
			LoginActivity.startActivity(getActivity());
			break;
		case R.id.tv_edit_shop_cart:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LoginActivity
										.startActivity(getActivity());
								dialog.dismiss();
							}
						});
				return;
			}
			// Switching modes swaps the ListView adapter instead of rebuilding rows; leaving edit
			// mode recounts the total because the buy bar becomes visible again.
			if (state == 1) {
				state = 2;
				layout_buy_bar.setVisibility(View.GONE);
				layout_edit_bar.setVisibility(View.VISIBLE);
				tv_edit_shop_cart.setText(getResources().getString(
						R.string.complete_shop_cart));
				mGoodsEditAdapter.initCheck();
				mGoodsLv.setAdapter(mGoodsEditAdapter);
			} else if (state == 2) {
				state = 1;
				layout_buy_bar.setVisibility(View.VISIBLE);
				layout_edit_bar.setVisibility(View.GONE);
				tv_edit_shop_cart.setText(getResources().getString(
						R.string.edit_shop_cart));
				mGoodsEditAdapter.initCheck();
				mGoodsLv.setAdapter(mGoodsAdapter);
				countMoney();
			}
			break;
		case R.id.btn_delete:
			delete();
			break;
		}
	}

	/**
	 * Builds a pipe-separated string of rec ids for the checked rows, in list order: checked rows
	 * with rec ids 7 and 9 give "7|9". With nothing checked, recIds stays null and a prompt is
	 * shown instead of sending a request.
	 */
	private void delete() {
		String recIds = null;
		for (int i = 0; i < mGoodsEditAdapter.getmIsSelected().size(); i++) {
			if (mGoodsEditAdapter.getmIsSelected().get(i)) {
				if (recIds == null) {
					recIds = mGoodsList.get(i).getRecId();
				} else {
					recIds += "|" + mGoodsList.get(i).getRecId();
				}
			}
		}
		if (StringUtils.isEmpty(recIds)) {
			Utils.showMessage(getActivity(), "", "请选择要删除的商品");
		} else {
			mLoadingDialog.show();
			net.doDeleShopCart(this, recIds);
		}
	}

	/**
	 * Removes each checked row from both the selection list and mGoodsList at the same index; i--
	 * re-examines the slot the next element slid into. Example: flags [true,true,false] remove
	 * index 0 twice, leaving one row.
	 */
	private void deleteSuccess() {
		for (int i = 0; i < mGoodsEditAdapter.getmIsSelected().size(); i++) {
			if (mGoodsEditAdapter.getmIsSelected().get(i)) {
				mGoodsEditAdapter.getmIsSelected().remove(i);
				mGoodsList.remove(i);
				i--;
			}
		}
		mGoodsEditAdapter.initCheck();
		// Setting the adapter again redraws the shortened list.
		mGoodsLv.setAdapter(mGoodsEditAdapter);
		if (mGoodsList.size() == 0) {
			mCartNullTv.setVisibility(View.VISIBLE);
		}
		int count = 0;
		for (int i = 0; i < mGoodsList.size(); i++) {
			GoodsModel good = mGoodsList.get(i);
			if (good != null) {
				String amount = good.getAmount();
				if (!StringUtils.isEmpty(amount)) {
					count += Integer.valueOf(amount);
				}
			}
		}
		MainTabActivity.remind(count);
	}

	/**
	 * The total is the sum of price × amount, rounded half-up to two decimals after each addition.
	 * Example: "3.5"×"2" then "1.25"×"1" gives 7.0 and then 8.25, shown as "8.25元". Double.valueOf
	 * throws on a non-numeric price or amount.
	 */
	public static void countMoney() {
		Double money = (double) 0;
		for (int i = 0; i < mGoodsList.size(); i++) {
			GoodsModel good = mGoodsList.get(i);
			money += Double.valueOf(good.getPrice())
					* Double.valueOf(good.getAmount());
			money = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		tv_money.setText(money + "元");
	}

	/**
	 * Updates only the first row whose rec id matches: an amount of "0" removes it, any other
	 * amount is stored as the new quantity. If no row matches, only the recount and the
	 * buy-adapter redraw happen.
	 */
	public void freshAmount(String rec_id, String amount) {
		for (int i = 0; i < mGoodsList.size(); i++) {
			GoodsModel good = mGoodsList.get(i);
			if (!good.getRecId().equals(rec_id)) {
				continue;
			}
			if (amount.equals("0")) {
				mGoodsList.remove(i);
			} else {
				good.setAmount(amount);
				mGoodsList.set(i, good);
			}
			break;
		}
		countMoney();
		mGoodsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// The dialog is dismissed first so it closes whichever branch runs, including one that
			// throws JSONException.
			mLoadingDialog.dismiss();
			// Responses are routed by the requestRef string they carry; values matching no branch
			// are ignored.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
				return;
			} else if (requestRef
					.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close")) {
				// Status -40 opens ShopCloseMsgActivity with the data text and finishes the host
				// activity; any other status goes to settlement.
				if (json.optInt("status") == -40) {
					String close_msg = json.optString("data");
					ShopCloseMsgActivity.startActivity(getActivity(), close_msg);
					getActivity().finish();
				}else{
					SettlementActivity.startActivity(getActivity());
				}
			} else if (requestRef
					.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=cart_list")) {
				// Status 1 replaces the whole list with the returned rows; -1 empties it and tells
				// the user the cart is empty. For other statuses NetUtils.showResultMsg is tried,
				// and if it returns false a toast shows the code.
				if (json.getInt("status") == 1) {
					JSONArray jsonArray = json.optJSONArray("data");
					if (mGoodsList.size() > 0) {
						mGoodsList.clear();
					}
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each field is read with getString, so a missing key in any row
							// throws and stops the parse, leaving the rows added so far in the
							// list.
							JSONObject good_json = jsonArray.getJSONObject(i);
							GoodsModel model = new GoodsModel();
							model.setRecId(good_json.getString("rec_id"));
							model.setId(good_json.getString("goods_id"));
							model.setName(good_json.getString("goods_name"));
							model.setPrice(good_json.getString("goods_price"));
							model.setAmount(good_json.getString("goods_number"));
							model.setPlace(good_json.getString("place"));
							model.setSize(good_json.getString("goods_specifications"));
							model.setImagesUrl(good_json.getString("goods_thumb"));
							mGoodsList.add(model);
						}
					}
					freshView();
				} else if (json.getInt("status") == -1) {
					if (mGoodsList.size() > 0) {
						mGoodsList.clear();
					}
					freshView();
					Utils.showMessage(getActivity(), "", "你的购物车为空");
				} else if(!NetUtils.showResultMsg(getActivity(), json)){
					Toast.makeText(getActivity(), "购物车数据获取失败，错误码"+json.getInt("status"), Toast.LENGTH_SHORT).show();
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=check_goods_inventory")) {
				// For the stock check, status 1 applies the server's quantity, and -3 applies the
				// available stock and reports it. Status -2 reports zero stock and removes the row
				// only when the dialog button is pressed.
				if (json.getInt("status") == 1) {
					JSONObject data = json.getJSONObject("data");
					String amount = data.getString("goodsNumber");
					String recId = data.getString("recId");
					freshAmount(recId, amount);
				} else if (json.getInt("status") == -3) {
					JSONObject data = json.getJSONObject("data");
					String amount = data.getString("goodsNumber");
					final String recId = data.getString("recId");
					freshAmount(recId, amount);
					Utils.showMessage(getActivity(), "", "库存不足，当前库存量为"
							+ amount);
				} else if (json.getInt("status") == -2) {
					final String recId = json.getString("data");
					Utils.showMessage(getActivity(), "", "库存不足，当前库存量为"
							+ 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							freshAmount(recId, "0");
							dialog.dismiss();
						}
					});
				} else if(!NetUtils.showResultMsg(getActivity(), json)){
					Utils.showMessage(getActivity(), "", "操作失败，错误码"+json.getInt("status"));
				}
				// The badge is recomputed for every status of this reply; with -2 the row is still
				// present here, since its removal waits for the dialog.
				int count = 0;
				for (int i = 0; i < mGoodsList.size(); i++) {
					GoodsModel good = mGoodsList.get(i);
					if (good != null) {
						String amount = good.getAmount();
						if (!StringUtils.isEmpty(amount)) {
							count += Integer.valueOf(amount);
						}
					}
				}
				MainTabActivity.remind(count);
			}else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=del_cart")) {
				// After a successful delete, performClick on the edit toggle leaves edit mode,
				// restores the buy adapter and recounts the money.
				if (json.getInt("status") == 1) {
					deleteSuccess();
					tv_edit_shop_cart.performClick();
				}else if(!NetUtils.showResultMsg(getActivity(), json)){
					Utils.showMessage(getActivity(), "", "删除失败，错误码"+json.getInt("status"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception ex) {
		// Any request failure closes the loading dialog and shows the generic network error; the
		// list is left unchanged.
		mLoadingDialog.dismiss();
		Toast.makeText(getActivity(),
				getResources().getString(R.string.net_error), Toast.LENGTH_LONG)
				.show();
	}

}

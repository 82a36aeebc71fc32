/*
 * Lists the prepaid top-up cards the server offers for a logged-in user, shows the chosen card's
 * value and price with the user's balance, and opens the charge screen for the selected card.
 * Every network reply arrives through onReceiveJSON, which branches on the request reference: the
 * card list, a special recharge status that starts a card top-up through CardPayApi, the card
 * API's balance and top-up replies, and the order confirmation. The grid, the pay button and
 * parseCard share list_card and choosePosition. continueGet lets onResume and onHiddenChanged skip
 * one fetch right after onCreateView has made it. After a top-up, a background thread repeats a
 * success notice until the confirmation clears isRun or five notices have gone out.
 */
package com.lanrovia.gxclz.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.ChargeActivity;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.model.ChargeCardModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.pay.cardpay.CardPayApi;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;
import com.lanrovia.gxclz.view.NoScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页充值
 */
public class HomePayFragment extends BaseFragment implements View.OnClickListener,
		OnReceiveJSON, Url {

	private NoScrollGridView gv_money_choose;
	private Button btn_pay;
	private TextView tv_actual_pay, tv_actual_money;
	/**
	 * Static, so each onCreateView overwrites it with the newest view, and it can be reached
	 * without an instance of this fragment.
	 */
	public static TextView tv_money_remain;

	private LoadingDialog mLoadingDialog;
	private Net net;
	private LayoutInflater mLayoutInflater;

	private PayChooseAdapter payChooseAdapter;
	private ArrayList<ChargeCardModel> list_card = new ArrayList<ChargeCardModel>(); // 储存网络获取的充值卡列表
	/**
	 * Index into list_card that starts at the first card and survives list reloads, which is why
	 * parseCard and onClick check it against the list size before use.
	 */
	private int choosePosition = 0; // 所选充值金额的项
	private ScrollView sv_flag;
	private LinearLayout layout_unlogin; // 未登录时显示的layout
	private Button btn_go_login; // 跳转至登录界面按钮
	/**
	 * onCreateView sets this to false after fetching; the next onResume or onHiddenChanged then
	 * skips one fetch and sets it back to true.
	 */
	private boolean continueGet = true;

	/* 是否可以进行充值 */
	private boolean canCharge = false;
	private TextView tv_member_account; // 会员账号
	private TextView tv_money_account; // 余额账户

	/**
	 * Built with this fragment as the receiver, so its replies come back through onReceiveJSON
	 * with requestRef equal to CardPayApi.url.
	 */
	private CardPayApi cardPayApi;
	/**
	 * Filled from the status -56 recharge reply together with cardId, and copied into final locals
	 * before the notice thread starts.
	 */
	private String order_no;
	/**
	 * Shared by the UI thread, which resets it to 5 for each top-up, and the notice thread, which
	 * counts it down.
	 */
	private int maxTimes = 5; // 最多在后台联系5次
	private String cardId;
	/**
	 * Volatile, so the notice thread sees the false written on the UI thread when the confirmation
	 * reply arrives.
	 */
	private volatile boolean isRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		net = Net.getInstance();
		// The loading dialog has to exist before CardPayApi, which receives it.
		mLoadingDialog = LoadingDialog.create(getActivity(),
				getResources().getString(R.string.loading));

		cardPayApi = new CardPayApi(this, mLoadingDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter's getView inflates grid items with this inflater.
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.home_pay_layout, container, false);

		gv_money_choose = (NoScrollGridView) view
				.findViewById(R.id.gv_money_choose);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		tv_actual_pay = (TextView) view.findViewById(R.id.tv_actual_pay);
		tv_actual_money = (TextView) view.findViewById(R.id.tv_actual_money);
		tv_money_remain = (TextView) view.findViewById(R.id.tv_money_remain);

		payChooseAdapter = new PayChooseAdapter();
		gv_money_choose.setAdapter(payChooseAdapter);
		// A tap stores the position and redraws the grid so the highlight moves, then shows market
		// price as the amount received and shop price as the amount paid; a market price of "100"
		// shows as "100.0元", and a null price shows "0元".
		gv_money_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				choosePosition = position;
				payChooseAdapter.notifyDataSetChanged();
				if (list_card.get(position).getMarketPrice() != null) {
					double d_market_price = Double.valueOf(list_card.get(
							position).getMarketPrice());
					tv_actual_money.setText(d_market_price + "元");
				} else {
					tv_actual_money.setText("0元");
				}

				if (list_card.get(position).getShopPrice() != null) {
					double d_shop_price = Double.valueOf(list_card.get(
							position).getShopPrice());
					tv_actual_pay.setText(d_shop_price + "元");
				} else {
					tv_actual_pay.setText("0元");
				}
			}
		});
		sv_flag = (ScrollView) view.findViewById(R.id.sv_flag);
		layout_unlogin = (LinearLayout) view.findViewById(R.id.layout_unlogin);
		btn_go_login = (Button) view.findViewById(R.id.btn_go_login);
		btn_go_login.setOnClickListener(this);
		tv_member_account = (TextView) view.findViewById(R.id.tv_member_account);
		tv_money_account = (TextView) view.findViewById(R.id.tv_money_account);
		// get charge card list
		if (SystemConfig.isLogin) {
			// The dialog is dismissed by the first reply in onReceiveJSON or by onPostException.
			mLoadingDialog.show();
			net.doGetChargeCard(this);
			net.doCheckCharge(this);

			// 下次显示时不再重复获取充值卡列表
			continueGet = false;

			// 余额未知时查询卡信息
			if (SystemConfig.loginUserModel != null
					&& SystemConfig.loginUserModel.getMoneyRemainValid() == null
					&& SystemConfig.loginUserModel.getMoneyAccount() != null
					&& SystemConfig.loginUserModel.getMoneyAccount().length() >= 10) {
				// Asks the card API for the balance when the valid balance is still unknown and
				// the money account has at least 10 characters; the reply is handled in the
				// CardPayApi.url branch.
				cardPayApi.getCard(
						SystemConfig.loginUserModel.getMoneyAccount(),
						System.currentTimeMillis() + "");
			}

			// An account of "0" counts the same as having no account.
			if (SystemConfig.loginUserModel == null
					|| SystemConfig.loginUserModel.getMoneyAccount() == null
					|| SystemConfig.loginUserModel.getMoneyAccount().equals(
							"0")) {
				Utils.showMessage(getActivity(), "", "你还没有余额账号");
			}

		}

		return view;
	}

	@Override
	public void onResume() {
		// Chooses between the login prompt and the pay view, and sets canCharge, which onClick
		// checks before charging; canCharge becomes true only when a money account exists and is
		// not "0".
		super.onResume();
		/* 若当前用户状态为未登录，显示未登录视图 */
		if (!SystemConfig.isLogin) {
			layout_unlogin.setVisibility(View.VISIBLE);
			sv_flag.setVisibility(View.GONE);
			canCharge = false;
		} else {
			/* 获取充值卡列表 */

			// 已登录,显示登录视图
			if (continueGet) {
				net.doGetChargeCard(this);
			} else {
				continueGet = true;
			}

			layout_unlogin.setVisibility(View.GONE);
			sv_flag.setVisibility(View.VISIBLE);

			if (SystemConfig.loginUserModel != null) {
				if (SystemConfig.loginUserModel.getUserName() != null) {
					tv_member_account.setText(SystemConfig.loginUserModel
							.getUserName());
				} else {
					tv_member_account.setText("");
				}

				/* 设置充值按钮状态和余额账户 */
				if (SystemConfig.loginUserModel.getMoneyAccount() != null
						&& !SystemConfig.loginUserModel.getMoneyAccount()
								.equals("0")) {
					// The button keeps its text in both branches; only its colours show whether
					// charging is possible.
					canCharge = true;
					btn_pay.setText(getResources().getString(R.string.charge_money));
					btn_pay.setTextColor(getResources().getColor(R.color.white));
					btn_pay.setBackgroundResource(R.drawable.btn_fukuan);
					tv_money_account.setText(SystemConfig.loginUserModel
							.getMoneyAccount());
				} else {
					canCharge = false;
					btn_pay.setTextColor(getResources().getColor(R.color.gray));
					btn_pay.setBackgroundResource(R.color.lightgray);
					btn_pay.setText(getResources().getString(R.string.charge_money));
					// 没有余额账户时，显示为空字符串
					tv_money_account.setText("");
				}

				/* 设置用户余额数据 */
				if (SystemConfig.loginUserModel.getMoneyRemainValid() != null
						&& tv_money_remain != null) {
					tv_money_remain.setText("¥"
							+ SystemConfig.loginUserModel
									.getMoneyRemainValid() + "元");
				} else {
					tv_money_remain.setText("");
				}

			} else {
				canCharge = false;

				if (tv_money_remain != null) {
					tv_money_remain.setText("");
				}

				btn_pay.setTextColor(getResources().getColor(R.color.gray));
				btn_pay.setBackgroundResource(R.color.lightgray);
				btn_pay.setText(getResources().getString(R.string.charge_money));
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again while logged in, it refreshes the card list and charge
		// status (unless onCreateView has just done so) and redraws the balance from
		// loginUserModel.
		super.onHiddenChanged(hidden);
		if (!hidden && SystemConfig.isLogin) {
			if (continueGet) {
				net.doGetChargeCard(this);
				net.doCheckCharge(this);
			} else {
				continueGet = true;
			}

			if (SystemConfig.loginUserModel != null
					&& SystemConfig.loginUserModel.getMoneyRemainValid() != null
					&& tv_money_remain != null) {
				tv_money_remain.setText("¥"
						+ SystemConfig.loginUserModel.getMoneyRemainValid()
						+ "元");
			} else {
				tv_money_remain.setText("");
			}

			if (SystemConfig.loginUserModel == null
					|| SystemConfig.loginUserModel.getMoneyAccount() == null
					|| SystemConfig.loginUserModel.getMoneyAccount().equals(
							"0")) {
				Utils.showMessage(getActivity(), "", "你还没有余额账号");
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The pay path checks in order: logged in, canCharge, the selection within range, and a
		// stock count above zero; a card whose number is "0" shows the out-of-stock dialog.
		switch (v.getId()) {
		case R.id.btn_go_login:
			LoginActivity.startActivity(getActivity());// 去登录
			break;
		case R.id.btn_pay: // 支付按钮
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LoginActivity.startActivity(getActivity());
								dialog.dismiss();
							}
						});
			} else {
				if (!canCharge) {
					Toast.makeText(getActivity(), "你还没有余额账号！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// With an empty card list the default position 0 fails this check, so a tap does
				// nothing.
				if (choosePosition >= 0 && choosePosition < list_card.size()) {
					// 所选充值卡
					ChargeCardModel model = list_card.get(choosePosition);

					if (model == null) {
						Toast.makeText(getActivity(), "所选的充值卡信息为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					int card_num = Integer.valueOf(model.getNumber());
					if (card_num <= 0) {
						Utils.showMessage(getActivity(), "", "充值卡数量不足");
						return;
					}

					// 跳转充值界面
					charge(model);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 去充值
	 * 
	 * @param model
	 */
	private void charge(ChargeCardModel model) {
		// Opens ChargeActivity with the card at choosePosition, the same entry onClick checked and
		// passed in.
		ChargeActivity.startActivity(getActivity(),
				list_card.get(choosePosition));
	}

	/**
	 * 充值金额选项适配器
	 */
	class PayChooseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Items come straight from list_card, so notifyDataSetChanged after parseCard redraws
			// the grid.
			return list_card.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_pay_money_item, viewGroup, false);
			}
			TextView tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			// Whole amounts drop the decimal: "50.00" parses to 50.0, the int cast gives 50, they
			// are equal and "50" is shown; "49.9" casts to 49, is not equal, and shows as "49.9".
			double d_shop_price = Double.valueOf(list_card.get(position)
					.getShopPrice());
			int i_shop_price = (int) d_shop_price;
			if (i_shop_price == d_shop_price) {
				tv_price.setText(i_shop_price + getResources().getString(R.string.yuan));
			} else {
				tv_price.setText(d_shop_price+getResources().getString(R.string.yuan));
			}
			/* 设置标签的背景 */
			if (position == choosePosition) {
				tv_price.setBackgroundResource(R.drawable.chongzhi_selected);
			} else {
				tv_price.setBackgroundResource(R.drawable.chongzhi_normal);
			}
			return convertView;
		}
	}

	/**
	 * Replaces the contents of list_card with the entries of the reply's data array, reading each
	 * field with optString.
	 */
	private void parseCard(JSONObject json) throws JSONException {
		JSONArray data = json.optJSONArray("data");
		if (list_card.size() > 0) {
			list_card.clear();
		}
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject card_json = data.getJSONObject(i);
				ChargeCardModel model = new ChargeCardModel();
				model.setId(card_json.optString("id"));
				model.setMarketPrice(card_json.optString("market_price"));
				model.setNumber(card_json.optString("number"));
				model.setShopPrice(card_json.optString("shop_price"));
				model.setTitle(card_json.optString("title"));

				list_card.add(model);
			}
		}
		// Runs before the range check, so the grid also empties when the reply has no data.
		payChooseAdapter.notifyDataSetChanged();

		// 列表为空或所选项已不存在时不更新金额
		if (choosePosition < 0 || choosePosition >= list_card.size()) {
			return;
		}

		// The card at the kept position may have changed after a reload, so the amounts are
		// redrawn from it.
		if (list_card.get(choosePosition).getMarketPrice() != null) {
			double d_market_price = Double.valueOf(list_card.get(choosePosition)
					.getMarketPrice());
			tv_actual_money.setText(d_market_price + "元");
		} else {
			tv_actual_money.setText("0元");
		}

		if (list_card.get(choosePosition).getShopPrice() != null) {
			double d_shop_price = Double.valueOf(list_card.get(choosePosition)
					.getShopPrice());
			tv_actual_pay.setText(d_shop_price + "元");
		} else {
			tv_actual_pay.setText("0元");
		}

	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissed before parsing, so a malformed reply does not leave the dialog showing.
			mLoadingDialog.dismiss();
			// getString throws JSONException when requestRef is missing; the catch below then
			// shows the data error toast.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);

			if (requestRef == null) {
				Log.e("test", "no requestRef");
				return;
			}

			if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Pay&a=prepay_card_list")) {
				// 充值卡列表
				if (json.getInt("status") == 1) {
					parseCard(json);
				} else {
					if (!NetUtils.showResultMsg(getActivity(), json)) {

						Utils.showMessage(getActivity(), "",
								"充值卡获取失败，错误码" + json.getInt("status"));
					}
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=recharge_special")) {

				// Status -56 carries money, orderid and rid; chargeCard runs only when the order
				// is non-empty, the money is above zero and a real account exists. The reference
				// appends the digits of the current millisecond count from index 10, so a 13-digit
				// value adds its last three digits.
				if (json.getInt("status") == -56) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						double total_money_get = data.optDouble("money");
						order_no = data.optString("orderid");
						cardId = data.optString("rid");
						if (!StringUtils.isEmpty(order_no)
								&& total_money_get > 0
								&& SystemConfig.loginUserModel != null
								&& SystemConfig.loginUserModel.getMoneyAccount() != null
								&& !SystemConfig.loginUserModel.getMoneyAccount().equals(
										"0")) {
							cardPayApi.chargeCard(String.valueOf(total_money_get),
									SystemConfig.loginUserModel
											.getMoneyAccount(),
									order_no
											+ (System.currentTimeMillis() + "")
													.substring(10)
									);
						}
					}
				}
				else if (json.getInt("status") != 1) {
					// Any other status except 1 leads here; status 1 needs nothing further.
					if (!NetUtils.showResultMsg(getActivity(), json)) {
						Utils.showMessage(getActivity(), "",
								"网络异常，错误码" + json.getInt("status"));
					}
				}
			}
			else if (requestRef.equals(CardPayApi.url)) {
				// 总部的Json数据
				JSONObject result_card = json
						.optJSONObject("ppcs_cardinfo_get_response");
				// The balance reply is nested several levels deep and only its first product is
				// read; amounts are divided by 100, so 12345 becomes "123.45", and both the model
				// and the two balance views are updated.
				if (result_card != null) {
					JSONObject card_info = result_card.optJSONObject("card_info");
					JSONObject card_product_info_arrays = card_info == null ? null : card_info
							.optJSONObject("card_product_info_arrays");
					JSONArray card_product_info = card_product_info_arrays == null ? null : card_product_info_arrays
							.optJSONArray("card_product_info");
					if (card_product_info != null) {
						// 只取第一个卡产品
						if (card_product_info.length() > 0) {
							JSONObject product = card_product_info
									.getJSONObject(0);
							double valid_balance = product
									.getDouble("valid_balance"); // 可用金额
							double account_balance = product
									.getDouble("account_balance"); // 账户余额

							SystemConfig.loginUserModel
									.setMoneyRemainAccount(String
											.valueOf(account_balance / 100.0));
							SystemConfig.loginUserModel
									.setMoneyRemainValid(String
											.valueOf(valid_balance / 100.0));
							// 充值之后我的界面余额更新
							tv_money_remain.setText("¥"
									+ SystemConfig.loginUserModel
											.getMoneyRemainValid() + "元");

							if (HomeMyFragment.tv_remain_money != null) {
								HomeMyFragment.tv_remain_money
										.setText("¥"
												+ SystemConfig.loginUserModel
														.getMoneyRemainValid()
												+ "元");
							}

						}
					}
				}
				// 总公司的返回值
				JSONObject result_charge = json
						.optJSONObject("ppcs_cardsingletopup_add_response");
				// The top-up reply updates the balance the same way, then starts the notices to
				// the shop server.
				if (result_charge != null) {
					JSONObject result_info = result_charge
							.optJSONObject("result_info");
					if (result_info != null) {
						double valid_balance = result_info
								.getDouble("valid_balance"); // 可用金额
						double account_balance = result_info
								.getDouble("account_balance"); // 账户余额

						SystemConfig.loginUserModel
								.setMoneyRemainAccount(String
										.valueOf(account_balance / 100.0));
						SystemConfig.loginUserModel
								.setMoneyRemainValid(String
										.valueOf(valid_balance / 100.0));
						// 充值之后我的界面余额更新
						tv_money_remain.setText("¥"
								+ SystemConfig.loginUserModel
										.getMoneyRemainValid() + "元");

						if (HomeMyFragment.tv_remain_money != null) {
							HomeMyFragment.tv_remain_money.setText("¥"
									+ SystemConfig.loginUserModel
											.getMoneyRemainValid() + "元");
						}
					}
					
					// 开始不断发送请求给本地服务器
					// each top-up gets its five notices, with its own order, card and balance
					maxTimes = 5;
					// Copies taken now, so a later -56 reply changing the fields does not change
					// what this thread sends.
					final String notifyOrderNo = order_no, notifyCardId = cardId;
					final String remainValid = SystemConfig.loginUserModel.getMoneyRemainValid();
					isRun = true;
					new Thread(new Runnable(){

						@Override
						public void run() {
							// Each pass sends one success notice and then waits a minute. The loop
							// ends when the get_recharge_order reply clears isRun or when maxTimes
							// reaches zero.
							while(isRun&&maxTimes>0){
								// Decremented before each notice, so at most maxTimes notices go
								// out per run.
								maxTimes--;
								// 调用本地接口告知充值成功
								net.doNotifyChargeSuccess(HomePayFragment.this, notifyOrderNo, remainValid, notifyCardId);
								
								try {
									// An interrupt only cuts this wait short and the loop goes on.
									Thread.sleep(60000); // 间隔1分钟
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						
					}).start();
				}
			}
			// 调用本地接口充值成功标志
			else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=get_recharge_order")){
				// Status 1 confirms the order; the loop sees isRun false after its current wait
				// ends.
				if(json.getInt("status") == 1){
					isRun = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing field in the branches above, not only requestRef, ends here with the
			// data error toast.
			Toast.makeText(getActivity(),
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Handles a failure of any request the same way: it dismisses the dialog and shows the
		// network error toast.
		mLoadingDialog.dismiss();
		Toast.makeText(getActivity(),
				getResources().getString(R.string.net_error), Toast.LENGTH_LONG)
				.show();
	}
}

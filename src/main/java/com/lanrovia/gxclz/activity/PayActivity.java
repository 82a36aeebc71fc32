/*
 * Runs the checkout screen: it shows the order number and amount passed in the launching Intent,
 * lets the user pick exactly one of five payment ways, and hands the order to the matching payment
 * API. Pressing pay starts a chain of Net requests whose answers all come back through
 * onReceiveJSON, where requestRef selects the step: the shop-closed check, then the pay_type
 * request, then parsePayInfo, which starts the chosen provider. Results return through the two
 * Handlers, onActivityResult, or the card-pay reply, and each success ends in paySuccess. The
 * field way carries the chosen method across these asynchronous steps, so it must stay unchanged
 * until the provider call starts.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allinpay.appayassistex.APPayAssistEx;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.pay.alipay.AliOrderModel;
import com.lanrovia.gxclz.pay.alipay.AlipayApi;
import com.lanrovia.gxclz.pay.alipay.PayResult;
import com.lanrovia.gxclz.pay.cardpay.CardPayApi;
import com.lanrovia.gxclz.pay.tlpay.TLPayApi;
import com.lanrovia.gxclz.pay.unionpay.UnionpayApi;
import com.lanrovia.gxclz.pay.wxpay.Constants;
import com.lanrovia.gxclz.pay.wxpay.WXOrderModel;
import com.lanrovia.gxclz.pay.wxpay.WXpayApi;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.CustomDialog;
import com.lanrovia.gxclz.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnReceiveJSON makes this activity the single receiver of every Net reply it
 * triggers, so each new request type needs a requestRef branch in onReceiveJSON.
 */
public class PayActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {
	private ImageButton ib_back;
	private TextView tv_pay_money;// 订单金额
	private TextView tv_order_no;// 订单号
	private TextView tv_pay_way;// 支付方式
	private RelativeLayout layout_pay_union;// 银联支付布局
	private RelativeLayout layout_pay_remain;// 余额支付布局
	private RelativeLayout layout_pay_tl;// 通路支付布局
	private RelativeLayout layout_pay_ali;// 支付宝支付布局
	private RelativeLayout layout_pay_wx;// 微信支付布局
	private CheckBox cb_pay_union;// 银联支付
	private CheckBox cb_pay_remain;// 余额支付
	private CheckBox cb_pay_tl;// 通路支付
	private CheckBox cb_pay_ali;// 支付宝支付
	private CheckBox cb_pay_wx;// 微信支付
	/**
	 * Holds the boxes in the same order as the pay_way labels and the WAY_ constants, so index i
	 * here pairs with label i and with way i + 1.
	 */
	private List<CheckBox> checkbox_list;
	private Button btn_pay;
	private Net net;
	private LoadingDialog mLoadingDialog;
	private AlipayApi alipayApi;
	private AliOrderModel aliOrder;
	private UnionpayApi unionpayApi;
	private WXpayApi wxpayApi;
	private WXOrderModel wxOrder;
	private TLPayApi tlpayApi;
	private CardPayApi cardPayApi;
	/**
	 * Transaction number from the last pay_type reply, read only by the WAY_UNION branch.
	 */
	private String TN = "";
	private String order_no;
	private String total_money;
	/**
	 * These values are sent as the pay type to doGetPayInfo and compared with payType in its
	 * reply, so they must match the server's numbering; pay() accepts only 1 to 5.
	 */
	private final static int WAY_UNION = 1;
	private final static int WAY_YE = 2;
	private final static int WAY_TL = 3;
	private final static int WAY_ALI = 4;
	private final static int WAY_WX = 5;
	/**
	 * Stays 0 until pay() picks a method and then keeps the last choice; parsePayInfo ignores
	 * replies whose payType differs from it.
	 */
	private int way = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
		layout_pay_union = (RelativeLayout) findViewById(R.id.layout_pay_union);
		layout_pay_remain = (RelativeLayout) findViewById(R.id.layout_pay_remain);
		layout_pay_tl = (RelativeLayout) findViewById(R.id.layout_pay_tl);
		layout_pay_ali = (RelativeLayout) findViewById(R.id.layout_pay_ali);
		layout_pay_wx = (RelativeLayout) findViewById(R.id.layout_pay_wx);
		cb_pay_union = (CheckBox) findViewById(R.id.cb_pay_union);
		cb_pay_remain = (CheckBox) findViewById(R.id.cb_pay_remain);
		cb_pay_tl = (CheckBox) findViewById(R.id.cb_pay_tl);
		cb_pay_ali = (CheckBox) findViewById(R.id.cb_pay_ali);
		cb_pay_wx = (CheckBox) findViewById(R.id.cb_pay_wx);
		checkbox_list = new ArrayList<CheckBox>();
		checkbox_list.add(cb_pay_union);
		checkbox_list.add(cb_pay_remain);
		checkbox_list.add(cb_pay_tl);
		checkbox_list.add(cb_pay_ali);
		checkbox_list.add(cb_pay_wx);
		// Index order matches checkbox_list, so the listener can fetch the label of the box it
		// finds checked by the same index.
		final String[] pay_way = new String[] { getResources().getString(R.string.pay_way_union), getResources().getString(R.string.pay_way_remain), getResources().getString(R.string.pay_way_tl), getResources().getString(R.string.pay_way_ali), getResources().getString(R.string.pay_way_wx) };
		// Keeps exactly one box checked. When one box turns on, the others are turned off. When a
		// box turns off and nothing else is on, the same box is turned back on.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < checkbox_list.size(); i++) {
						if (checkbox_list.get(i).isChecked()) {
							// Turning another box off re-enters this listener with isChecked
							// false. That nested call finds the new box still checked and does
							// nothing. Example: union is on and the user taps ali, so union is
							// turned off, its nested call sees ali checked, and the label becomes
							// pay_way[3].
							if (!checkbox_list.get(i).equals(buttonView)) {
								checkbox_list.get(i).setChecked(false);
							} else {
								tv_pay_way.setText(pay_way[i]);
							}
						}
					}
				} else {
					boolean flag = false;
					for (int i = 0; i < checkbox_list.size(); i++) {
						if (checkbox_list.get(i).isChecked()) {
							flag = true;
							break;
						}
					}
					// Only the last checked box reaches this point, so a lone selection cannot be
					// cleared.
					if (!flag) {
						buttonView.setChecked(true);
					}
				}
			}
		};
		cb_pay_union.setOnCheckedChangeListener(listener);
		cb_pay_remain.setOnCheckedChangeListener(listener);
		cb_pay_tl.setOnCheckedChangeListener(listener);
		cb_pay_ali.setOnCheckedChangeListener(listener);
		cb_pay_wx.setOnCheckedChangeListener(listener);
		// Runs after the listeners are attached, so tv_pay_way already shows the union label on
		// the first screen.
		cb_pay_union.setChecked(true);
		layout_pay_union.setOnClickListener(this);
		layout_pay_remain.setOnClickListener(this);
		layout_pay_tl.setOnClickListener(this);
		layout_pay_ali.setOnClickListener(this);
		layout_pay_wx.setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		alipayApi = new AlipayApi();
		unionpayApi = new UnionpayApi();
		wxpayApi = new WXpayApi();
		tlpayApi = new TLPayApi();
		cardPayApi = new CardPayApi(this, mLoadingDialog);

		Intent intent = getIntent();
		order_no = intent.getStringExtra("order_no");
		total_money = intent.getStringExtra("total_money");
		// Empty or missing extras show blank text here; getOrderInfo refuses to pay in that case.
		if (!StringUtils.isEmpty(total_money)) {
			tv_pay_money.setText(total_money + "元");
		} else {
			tv_pay_money.setText("");
		}
		if (!StringUtils.isEmpty(order_no)) {
			tv_order_no.setText(order_no);
		} else {
			tv_order_no.setText("");
		}
	}

	/**
	 * 支付
	 */
	private void pay() {
		// Only one box can be checked, so the order of these tests does not change the result.
		if (cb_pay_union.isChecked()) {
			way = WAY_UNION;// 银联支付
		} else if (cb_pay_remain.isChecked()) {
			// Balance payment needs a logged-in user whose money account is exactly 19 characters
			// long; otherwise it stops here and leaves way unchanged.
			if (SystemConfig.loginUserModel == null || SystemConfig.loginUserModel.getMoneyAccount() == null || SystemConfig.loginUserModel.getMoneyAccount().length() != 19) {
				Utils.showMessage(this, "", "你还没有余额卡号");
				return;
			}
			way = WAY_YE;// 余额支付
		} else if (cb_pay_tl.isChecked()) {
			way = WAY_TL;// 通路支付
		} else if (cb_pay_ali.isChecked()) {
			way = WAY_ALI;// 支付宝支付
		} else if (cb_pay_wx.isChecked()) {
			if (wxpayApi.isWXAppInstalled(this)) {
				way = WAY_WX;
				// Sets the shared Constants.type to 2 before the WeChat flow starts.
				Constants.type = 2;
			} else {
				Utils.showMessage(this, "", "你的手机没有安装微信");
				return;
			}
		}
		// Guards the case where no branch assigned way, so no request goes out with way 0.
		if (way >= 1 && way <= 5) {
			getOrderInfo(way);
		}
	}

	/**
	 * 生成订单
	 * 
	 * @param way
	 *            支付方式
	 */
	private void getOrderInfo(int way) {
		if (StringUtils.isEmpty(order_no)) {
			Toast.makeText(this, "订单号异常", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(total_money)) {
			Toast.makeText(this, "订单金额异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until onReceiveJSON or onPostException dismisses it.
		mLoadingDialog.show();
		net.doCheckShopClose(this);

	}

	/**
	 * 支付完成
	 */
	private void paySuccess() {
		// The dialog cannot be dismissed by back or an outside tap, so the only exit is the
		// confirm button. That button brings MainTabActivity to the front with CLEAR_TOP and
		// SINGLE_TOP, so the existing instance is reused and activities above it, this one
		// included, are cleared.
		CustomDialog dialog = new CustomDialog.Builder(PayActivity.this).setMessage("订单支付成功").setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PayActivity.this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	// 支付宝onResult回调
	private Handler alipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000")) {
					paySuccess();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText(PayActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(PayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "4000")) {
					// Shows the provider's memo when one is present, otherwise a generic failure
					// text. Status codes not listed here are ignored without a message.
					String memo = payResult.getMemo();
					if (StringUtils.isEmpty(memo)) {
						memo = "支付失败";
					}
					Toast.makeText(PayActivity.this, memo, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	// 微信onResult回调
	private Handler wxpayHandler = new Handler() {
		// Message what 0 carries the map produced by getPrepayId. A result_code of FAIL shows
		// err_code_des, or a default text if that is empty. Any other result is passed to
		// genPayReq to open the payment. Codes 1 and 2 are only logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 发起微信支付
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					Map<String, String> result = (Map<String, String>) msg.obj;
					String result_code = result.get("result_code");
					if ("FAIL".equals(result_code)) {
						String err_code_des = result.get("err_code_des");
						if (StringUtils.isEmpty(err_code_des)) {
							err_code_des = "系统繁忙，交易失败！";
						}
						Utils.showMessage(PayActivity.this, "", err_code_des);
						return;
					}
					// Recreates the API if the field is null, so genPayReq always has an instance
					// to call.
					if (wxpayApi == null) {
						wxpayApi = new WXpayApi();
					}
					wxpayApi.genPayReq(PayActivity.this, result);
				}
				break;
			case 1:
				Log.e("test", "PREPAY_ID_GET_FAIL");
				break;
			case 2:
				Log.e("test", "PREPAY_ID_GET_EXCEPTION");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		Log.e("test", "requestCode=" + requestCode);
		// 支付结果通知
		String msg = "";
		if (APPayAssistEx.REQUESTCODE == requestCode) {
			// 通联的支付结果
			JSONObject result = null;
			try {
				result = new JSONObject(data.getExtras().getString("result"));
			} catch (JSONException e1) {
				e1.printStackTrace();
				result = null;
			}
			String payRes = null;
			if (result != null) {
				try {
					payRes = result.getString("allinpay_pay_res");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Anything other than the exact value allinpay_pay_success, including unparsable JSON,
			// counts as a failure.
			if (payRes != null && payRes.equals("allinpay_pay_success")) {
				paySuccess();
				return;
			} else
				msg = "支付失败！";
		} else {
			// Values other than success, fail or cancel leave msg empty, so no toast is shown.
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				paySuccess();
				return;
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "支付取消！";
			}
		}
		if (!StringUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Tapping a row toggles its box. Unchecking the selected row is undone by the listener, so
		// a tap on the current choice leaves it selected.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.layout_pay_union:
			if (cb_pay_union.isChecked()) {
				cb_pay_union.setChecked(false);
			} else {
				cb_pay_union.setChecked(true);
			}
			break;
		case R.id.layout_pay_remain:
			if (cb_pay_remain.isChecked()) {
				cb_pay_remain.setChecked(false);
			} else {
				cb_pay_remain.setChecked(true);
			}
			break;
		case R.id.layout_pay_tl:
			if (cb_pay_tl.isChecked()) {
				cb_pay_tl.setChecked(false);
			} else {
				cb_pay_tl.setChecked(true);
			}
			break;
		case R.id.layout_pay_ali:
			if (cb_pay_ali.isChecked()) {
				cb_pay_ali.setChecked(false);
			} else {
				cb_pay_ali.setChecked(true);
			}
			break;
		case R.id.layout_pay_wx:
			if (cb_pay_wx.isChecked()) {
				cb_pay_wx.setChecked(false);
			} else {
				cb_pay_wx.setChecked(true);
			}
			break;
		case R.id.btn_pay:// 提交支付
			pay();
			break;
		}
	}

	/**
	 * The extra keys written here must match the ones init reads.
	 */
	public static void startActivity(Context from, String order_no, String total_money) {
		Intent intent = new Intent(from, PayActivity.class);
		intent.putExtra("order_no", order_no);
		intent.putExtra("total_money", total_money);
		from.startActivity(intent);
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			// The loading dialog is dismissed first, so every branch below that sends a new
			// request must show it again.
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null) {
				Log.e("test", "no requestRef");
				return;
			}
			if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close")) {
				// A status of -40 opens ShopCloseMsgActivity with the data text. It then finishes
				// this activity and closes the order, cart and main tab screens, ending the
				// payment.
				if (json.optInt("status") == -40) {// 判断商家是否不在营业额时间
					String close_msg = json.optString("data");// 取出商家不在营业额说明
					ShopCloseMsgActivity.startActivity(this, close_msg);
					finish();
					OrderDetailActivity.close();
					MyOrderActivity.close();
					SpecShopCartActivity.close();
					MainTabActivity.close();
				} else {
					// Any other status continues the chain. The method is sent as a string, for
					// example way 4 becomes "4".
					mLoadingDialog.show();
					net.doGetPayInfo(this, order_no, way + "");
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=home&c=Pay&a=pay_type")) {
				if (json.getInt("status") == 1) {
					parsePayInfo(json);
				} else {
					// Shows a generic error with the status code only when NetUtils.showResultMsg
					// did not already show a message.
					if (!NetUtils.showResultMsg(this, json)) {
						Utils.showMessage(this, "", "订单信息获取异常，错误码" + json.getInt("status"));
					}
				}
			} else if (requestRef.equals(CardPayApi.url)) {// 直连支付
				// The card reply uses stat: 0 means still processing, 1 means success and 2 means
				// failure. A reply without the response object is treated as an error reply.
				JSONObject result = json.optJSONObject("card_paywithpassword_add_response");
				if (result != null) {
					JSONObject pay_result = result.optJSONObject("pay_result_info");
					if (pay_result != null) {
						final String mer_order_id = pay_result.optString("mer_order_id");
						final int stat = pay_result.getInt("stat");
						if (stat == 0) {// 交易正在处理中
							Utils.showMessage(PayActivity.this, "", "交易正在处理中！");
						} else if (stat == 1) {// 交易成功
							// On success this starts a polling thread and shows the success dialog
							// right away. The thread calls doNotifyPaySuccess and then sleeps one
							// minute, repeating while isRun is true and maxTimes is above 0. With
							// maxTimes 5 that means at most five calls spread over about four
							// minutes. It stops sooner if a get_balance reply clears isRun.
							isRun = true;
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									while (isRun && maxTimes > 0) {// 间隔1分钟获取一次当前账务
										maxTimes--;
										long time = System.currentTimeMillis();
										net.doNotifyPaySuccess(PayActivity.this, total_money, SystemConfig.loginUserModel.getMobilePhone(), mer_order_id, String.valueOf(time), stat);
										try {
											Thread.sleep(1000 * 60);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							});
							thread.start();
							paySuccess();
						} else if (stat == 2) {// 交易失败
							Utils.showMessage(PayActivity.this, "", "系统繁忙，交易失败！");
						}
					}
				} else {
					JSONObject error_response = json.optJSONObject("error_response");
					// sub_msg takes priority over msg, and msg falls back to a generic failure
					// text when empty.
					String msg = error_response.optString("msg");
					String sub_msg = error_response.optString("sub_msg");
					if (StringUtils.isEmpty(msg)) {
						msg = "系统繁忙，交易失败！";
					}
					if (!StringUtils.isEmpty(sub_msg)) {
						Utils.showMessage(PayActivity.this, "", sub_msg);
					} else {
						Utils.showMessage(PayActivity.this, "", msg);
					}
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php/Home/Pay/get_balance")) {// 查询余额
				// A status of 1 stops the polling loop once its current sleep ends.
				if (json.getInt("status") == 1) {
					isRun = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or wrong type in a reply ends up here. The loading dialog was
			// already dismissed at the top.
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// A failed request of any kind ends the chain here, so the user has to press pay again.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

	/**
	 * 解析订单信息
	 * 
	 * @param json
	 */
	private void parsePayInfo(JSONObject json) throws JSONException {
		// Acts only when the reply's payType equals the current way, and a mismatch is silently
		// dropped. Each branch hands off to a provider API, and the result comes back
		// asynchronously.
		JSONObject data = json.getJSONObject("data");
		int payType = data.getInt("payType");
		String notifyUrl;
		if (way == payType) {
			switch (payType) {
			case WAY_UNION:// 银联支付
				TN = data.optString("tn");
				if (!StringUtils.isEmpty(TN)) {
					unionpayApi.pay(this, TN);
				} else {
					Toast.makeText(this, "交易流水号为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case WAY_YE:// 余额支付
				String card_id = SystemConfig.loginUserModel.getMoneyAccount();
				// The current time in milliseconds serves as a separate order_id, passed alongside
				// order_no.
				String order_id = String.valueOf(System.currentTimeMillis());
				cardPayApi.pay(total_money, card_id, order_no, order_id);
				break;
			case WAY_TL:// 通路支付
				// getString throws if notifyurl is missing, which onReceiveJSON catches. A present
				// but empty value gets the toast here instead.
				notifyUrl = data.getString("notifyurl");
				if (StringUtils.isEmpty(notifyUrl)) {
					Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
					return;
				}
				tlpayApi.pay(this, notifyUrl, order_no, total_money);
				break;
			case WAY_ALI:// 支付宝支付
				notifyUrl = data.getString("notifyurl");
				if (StringUtils.isEmpty(notifyUrl)) {
					Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
					return;
				}
				// order_no is used as the name, description and trade number of the order.
				aliOrder = new AliOrderModel();
				aliOrder.setMoney(total_money);
				aliOrder.setNotifyUrl(notifyUrl);
				aliOrder.setProductDescription(order_no);
				aliOrder.setProductName(order_no);
				aliOrder.setTradeNo(order_no);
				alipayApi.pay(this, alipayHandler, aliOrder);
				break;
			case WAY_WX:// 微信支付
				notifyUrl = data.getString("notifyurl");
				if (StringUtils.isEmpty(notifyUrl)) {
					Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
					return;
				}
				wxOrder = new WXOrderModel();
				wxOrder.setMoney(total_money);
				wxOrder.setNotifyUrl(notifyUrl);
				wxOrder.setProductName(order_no);
				wxOrder.setTradeNo(order_no);
				// This is only the first of two steps. The prepay reply reaches wxpayHandler as
				// what 0, which then calls genPayReq.
				wxpayApi.getPrepayId(this, wxpayHandler, wxOrder);
				break;
			}
		}
	}

	/**
	 * Decremented in place by the polling thread and never reset in this class, so the limit
	 * covers all polling in one activity instance.
	 */
	private int maxTimes = 5;// 定时查询次数

	/**
	 * Written from onReceiveJSON and read by the polling thread. volatile makes that write visible
	 * to the loop.
	 */
	private volatile boolean isRun = false;// 定时查询是否执行
}

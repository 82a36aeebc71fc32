/*
 * Drives a user account screen: it builds the menu view, switches between logged-in and logged-out
 * layouts from SystemConfig, and sends each menu tap to an activity or to a login prompt. Every
 * call made through Net and CardPayApi reports back to onReceiveJSON or onPostException.
 * onReceiveJSON tells responses apart by their requestRef and updates SystemConfig.loginUserModel
 * and the balance labels here and in HomePayFragment. A special recharge answer triggers a card
 * top-up. A successful top-up starts a background thread that sends up to five success notices,
 * one minute apart, until the server acknowledges one. onResume and onHiddenChanged use views that
 * only exist once onCreateView has run.
 */
package com.lanrovia.gxclz.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.AboutUsActivity;
import com.lanrovia.gxclz.activity.AddressManageActivity;
import com.lanrovia.gxclz.activity.CoBrandCardActivity;
import com.lanrovia.gxclz.activity.HelpAndAdviceActivity;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.MyFavActivity;
import com.lanrovia.gxclz.activity.MyOrderActivity;
import com.lanrovia.gxclz.activity.NewVersionActivity;
import com.lanrovia.gxclz.activity.PersonInfoActivity;
import com.lanrovia.gxclz.activity.ScoreChangeRecordActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.pay.cardpay.CardPayApi;
import com.lanrovia.gxclz.update.UpdateHelper;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself as the callback to Net and CardPayApi, so every response for this
 * screen arrives in the two callback methods below.
 */
public class HomeMyFragment extends BaseFragment implements View.OnClickListener ,OnReceiveJSON, Url{
	
	private ImageButton ib_edit;
	/**
	 * Static, so its balance text can be reached through the class; onResume and onReceiveJSON
	 * both rewrite it.
	 */
	public static TextView tv_remain_money;
	private TextView tv_member_name,tv_new_version;
	private RelativeLayout layout_my_order,layout_my_collect,layout_my_address,
	layout_my_help,layout_my_version,layout_about_us,layout_score_exchange,
	layout_co_brandcard,layout_score_exchange_result,layout_unlogin,layout_login;
	
	private Button btn_logout;
	private Net net;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set from the version response's isneed value; an isneed other than "0" or "1" leaves the
	 * previous value in place.
	 */
	private boolean isForceUpdate;
	private String downloadUrl;
	private String version_name;
	private String version_descri;
	 private CardPayApi cardPayApi;
	 /**
	  * Notices still allowed for the current top-up; the notifier thread counts it down and each
	  * new top-up resets it to 5.
	  */
	 private int maxTimes = 5;
	 /**
	  * Volatile because the notifier thread reads it in its loop while onReceiveJSON sets and
	  * clears it on the callback side.
	  */
	 private volatile boolean isRun = false;
	 /**
	  * Order and card ids from the last special recharge response; a notifier thread copies them
	  * when it starts, so later responses do not change the notices it sends.
	  */
	 private String order_no;
	 private String cardId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		net =  Net.getInstance();
		mLoadingDialog = LoadingDialog.create(getActivity(), getResources().getString(R.string.loading));
		// CardPayApi reports to this fragment, and its responses are recognised in onReceiveJSON
		// because their requestRef equals CardPayApi.url.
		cardPayApi = new CardPayApi(this,mLoadingDialog);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// SystemConfig.hasNewVersion is set by the version branch of onReceiveJSON, so the badge
		// stays correct after returning from another screen.
		if (SystemConfig.hasNewVersion) {
			tv_new_version.setVisibility(View.VISIBLE);
		}else {
			tv_new_version.setVisibility(View.INVISIBLE);
		}
		if (SystemConfig.isLogin) {
			layout_login.setVisibility(View.VISIBLE);
			layout_unlogin.setVisibility(View.GONE);
			btn_logout.setVisibility(View.VISIBLE);
			if (SystemConfig.loginUserModel != null) {
				if (SystemConfig.loginUserModel.getUserName() != null && tv_member_name != null) {
					tv_member_name.setText(SystemConfig.loginUserModel.getUserName());
				}
				if (SystemConfig.loginUserModel.getMoneyRemainValid() != null && tv_remain_money != null) {
					// Shows the cached valid balance at once; a fresh value replaces it when the
					// card query below answers.
					tv_remain_money.setText("余额：¥" + SystemConfig.loginUserModel.getMoneyRemainValid() + "元");
				}else {
					tv_remain_money.setText("余额：¥元");
				}
				// Any account of 10 or more characters is queried here, while onHiddenChanged
				// queries only exactly 19. For example, a 16-character account is refreshed on
				// resume but shows the empty balance text when the tab is shown again.
				if (SystemConfig.loginUserModel.getMoneyAccount() != null && SystemConfig.loginUserModel.getMoneyAccount().length() >= 10) {
					// The current time in milliseconds is passed as the second argument, so each
					// query gets a new value.
					cardPayApi.getCard(SystemConfig.loginUserModel.getMoneyAccount(),System.currentTimeMillis()+"");
				}
			}
		} else {
			if (tv_remain_money != null) {
				tv_remain_money.setText("余额：¥元");
			}
			
			layout_login.setVisibility(View.GONE);
			layout_unlogin.setVisibility(View.VISIBLE);
			btn_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.home_my_layout, container,false);
		ib_edit = (ImageButton) view.findViewById(R.id.ib_edit);
		ib_edit.setOnClickListener(this);
		tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
		tv_member_name.setOnClickListener(this);
		tv_remain_money = (TextView) view.findViewById(R.id.tv_remain_money);
		tv_new_version = (TextView) view.findViewById(R.id.tv_new_version);
		layout_my_order = (RelativeLayout) view.findViewById(R.id.layout_my_order);
		layout_my_collect = (RelativeLayout) view.findViewById(R.id.layout_my_collect);
		layout_my_address = (RelativeLayout) view.findViewById(R.id.layout_my_address);
		layout_my_help = (RelativeLayout) view.findViewById(R.id.layout_my_help);
		layout_my_version = (RelativeLayout) view.findViewById(R.id.layout_my_version);
		layout_about_us = (RelativeLayout) view.findViewById(R.id.layout_about_us);
		layout_score_exchange = (RelativeLayout) view.findViewById(R.id.layout_score_exchange);
		layout_co_brandcard = (RelativeLayout) view.findViewById(R.id.layout_co_brandcard);
		layout_score_exchange_result = (RelativeLayout) view.findViewById(R.id.layout_score_exchange_result);
		layout_unlogin = (RelativeLayout) view.findViewById(R.id.layout_unlogin);
		layout_login = (RelativeLayout) view.findViewById(R.id.layout_login);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		
		layout_my_order.setOnClickListener(this);
		layout_my_collect.setOnClickListener(this);
		layout_my_address.setOnClickListener(this);
		layout_my_help.setOnClickListener(this);
		layout_my_version.setOnClickListener(this);
		layout_about_us.setOnClickListener(this);
		layout_score_exchange.setOnClickListener(this);
		layout_co_brandcard.setOnClickListener(this);
		layout_score_exchange_result.setOnClickListener(this);
		layout_unlogin.setOnClickListener(this);
		layout_login.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		
		if (SystemConfig.isLogin) {
			// Charge status is checked only for a logged-in user; the answer arrives later in
			// onReceiveJSON.
			net.doCheckCharge(this);
		}
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only when the fragment becomes visible again, for example on a tab switch. onResume
		// does not run in that case, so charge status and balance are refreshed here instead.
		if (!hidden) {
			if (SystemConfig.isLogin) {
				net.doCheckCharge(this);
				if (SystemConfig.loginUserModel.getMoneyAccount() != null && SystemConfig.loginUserModel.getMoneyAccount().length() == 19) {
					cardPayApi.getCard(SystemConfig.loginUserModel.getMoneyAccount(), System.currentTimeMillis()+"");
				}else {
					tv_remain_money.setText("余额：¥元");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_unlogin:
			LoginActivity.startActivity(getActivity());
			break;
		case R.id.tv_member_name:
			PersonInfoActivity.startActivity(getActivity());
			break;
		case R.id.ib_edit:
			PersonInfoActivity.startActivity(getActivity());
			break;
		case R.id.layout_my_order:
			// Every protected entry uses the same guard. A logged-out tap opens a dialog whose
			// button starts LoginActivity, and a logged-in tap opens the target screen directly.
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				MyOrderActivity.startActivity(getActivity());
			}
			break;
		case R.id.layout_my_collect:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				MyFavActivity.startActivity(getActivity());
			}
			break;
		case R.id.layout_my_address:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				AddressManageActivity.startActivity(getActivity(), 1);
			}
			break;
		case R.id.layout_score_exchange:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				// Logged-in users get only an informational message here, and no screen is opened.
				Utils.showMessage(getActivity(), "", "移动积分活动暂未开始，敬请期待");
			}
			break;
		case R.id.layout_score_exchange_result:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				ScoreChangeRecordActivity.startActivity(getActivity());
			}
			break;
		case R.id.layout_co_brandcard:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				 CoBrandCardActivity.startActivity(getActivity());
			}
			break;
		case R.id.layout_my_help:
			if (!SystemConfig.isLogin) {
				Utils.showMessage(getActivity(), "", "你还未登录，请先登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.startActivity(getActivity());		
						dialog.dismiss();
					}
				});
			} else {
				HelpAndAdviceActivity.startActivity(getActivity());
			}
			break;
		case R.id.layout_my_version:
			// The loading dialog stays up until onReceiveJSON or onPostException dismisses it.
			mLoadingDialog.show();
			net.doCheckVersion(this);
			break;
		case R.id.layout_about_us:
			AboutUsActivity.startActivity(getActivity());
			break;
		case R.id.btn_logout:
			Utils.showMessageWithCancel(getActivity(), "", "是否确定要退出登录？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int i) {
					// Only the positive button logs out; any other button just closes the dialog.
					if (i == DialogInterface.BUTTON_POSITIVE) {
						logout();
					}
					dialog.dismiss();
				}
			});
			break;

		default:
			break;
		}
		
	}

	private void logout() {
		// The logout request is sent before the local login state is cleared.
		net.doLogout(this);
		SystemConfig.isLogin = false;
		SystemConfig.loginUserModel = null;
		// ACTKEY is regenerated for the logged-out state, so later requests are not built with the
		// old session key.
		SystemConfig.ACTKEY = NetUtils.getActKey("", SystemConfig.IMEI);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Only the saved password is removed from preferences. commit writes synchronously, so the
		// change is stored before the activity restarts.
		editor.remove(SystemConfig.PSW);
		editor.commit();

		MainTabActivity.remind(0);
		
		Intent intent = new Intent(getActivity(), MainTabActivity.class);
		// CLEAR_TOP together with SINGLE_TOP returns to an existing MainTabActivity instance and
		// closes the activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			// Dismissed for every response, because the dialog may have been shown by the version
			// check or by CardPayApi.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:"+requestRef);
			// getString throws JSONException when the key is missing. That case goes to the catch
			// block, which shows a data-error toast.
			if (requestRef == null) {
				Log.e("test", "no requestRef");
				return;
			} else if (requestRef.equals("")) {
				return;
			}
			
			if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=version_update")) {
				if (json.getInt("status") == 1) {
					JSONObject data = json.optJSONObject("data");
					version_name = data.getString("version");
					version_descri = data.getString("description");
					downloadUrl = data.getString("url");
					
					// isneed "1" selects the forced-update path below, and "0" selects the
					// optional one.
					if ("0".equals(data.getString("isneed").trim())) {
						isForceUpdate = false;
					} else if ("1".equals(data.getString("isneed").trim())){
						isForceUpdate = true;
					}
					if (!StringUtils.isEmpty(downloadUrl)&& !StringUtils.isEmpty(version_name)) {
						// A positive result from comparing the installed version name with the
						// server's is taken to mean the server version is newer. Anything else
						// shows the already-latest message.
						if (UpdateHelper.compareVersion(
								UpdateHelper.getVersionName(getActivity()),
								version_name) > 0) {
							SystemConfig.hasNewVersion = true;
							tv_new_version.setVisibility(View.VISIBLE);
							// 有新版本
							if (isForceUpdate) {
								UpdateHelper updateHelper = new UpdateHelper(getActivity(),
										version_name, downloadUrl, isForceUpdate,version_descri);
								// A forced update is handed to UpdateHelper here, while an
								// optional one opens NewVersionActivity with the same details.
								updateHelper.checkUpdate(false);
							} else {
								if (UpdateHelper.compareVersion(UpdateHelper.getVersionName(getActivity()), version_name) > 0) {
									NewVersionActivity.startActivity(getActivity(), version_name,version_descri, downloadUrl,isForceUpdate);
								}
							}
						} else {	
							Utils.showMessage(getActivity(), "", "您当前安装的已是最新版本");
						}
					}else {
						Toast.makeText(getActivity(), "服务器数据异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					// showResultMsg returning false means it showed nothing, so a generic
					// version-error toast is shown instead.
					if (!NetUtils.showResultMsg(getActivity(), json)) {
						Toast.makeText(getActivity(), "版本信息获取异常", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=recharge_special")) {
				// Status -56 carries an order to pay by card, status 1 needs no action, and any
				// other status shows the server message or the numeric code.
				if (json.getInt("status") == -56) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						double total_money_get = data.optDouble("money");
						order_no = data.optString("orderid");
						cardId = data.optString("rid");
						// A top-up starts only with an order id, a positive amount and a logged-in
						// account other than "0"; otherwise the response is ignored.
						if (!StringUtils.isEmpty(order_no) && total_money_get > 0
								&& SystemConfig.loginUserModel != null
								&& SystemConfig.loginUserModel.getMoneyAccount() != null && !SystemConfig.loginUserModel.getMoneyAccount().equals("0")){
							// The charge reference is the order id followed by the last digits of
							// the current millisecond count. With a 13-digit count such as
							// "1234567890123", substring(10) adds "123", so repeated charges for
							// one order get different references.
							cardPayApi.chargeCard(String.valueOf(total_money_get),SystemConfig.loginUserModel.getMoneyAccount(), order_no + String.valueOf(System.currentTimeMillis()).substring(10));
						}else {
							return;
						}
					}
				}else if(json.getInt("status") == 1){
					return;
				}else if (!NetUtils.showResultMsg(getActivity(), json)) {
					Utils.showMessage(getActivity(), "", "网络异常，错误码" + json.getInt("status"));
				}
			}else if (requestRef.equals(CardPayApi.url)) {
				// Card queries and top-ups share one requestRef, so the response is identified by
				// which top-level key it contains; both blocks may run for one response.
				JSONObject result = json.optJSONObject("ppcs_cardinfo_get_response");
				if (result != null) {
					JSONObject card_info = result.optJSONObject("card_info");
					JSONObject card_product_info_arrays = card_info == null ? null : card_info.optJSONObject("card_product_info_arrays");
					JSONArray card_product_info = card_product_info_arrays == null ? null : card_product_info_arrays.optJSONArray("card_product_info");
					if (card_product_info != null) {
						// only the first card product is read
						if (card_product_info.length() > 0) {
							JSONObject product = card_product_info.getJSONObject(0);
							// Balances are divided by 100 before they are stored; a valid_balance
							// of 12345 becomes "123.45".
							double valid_balance = product.getDouble("valid_balance");
							double account_balance = product.getDouble("account_balance");
							SystemConfig.loginUserModel.setMoneyRemainAccount(String.valueOf(account_balance/100.0));
							SystemConfig.loginUserModel.setMoneyRemainValid(String.valueOf(valid_balance/100.0));
							tv_remain_money.setText("余额：¥" +SystemConfig.loginUserModel.getMoneyRemainValid() + "元" );
							if (HomePayFragment.tv_money_remain != null) {
								HomePayFragment.tv_money_remain.setText("¥" +SystemConfig.loginUserModel.getMoneyRemainValid() + "元" );
							}
						}
					}
				}
				
				JSONObject result_charge = json.optJSONObject("ppcs_cardsingletopup_add_response");
				if (result_charge != null) {
					JSONObject result_info = result_charge.optJSONObject("result_info");
					if (result_info != null) {
						double valid_balance = result_info.getDouble("valid_balance");
						double account_balance = result_info.getDouble("account_balance");
						SystemConfig.loginUserModel.setMoneyRemainAccount(String.valueOf(account_balance/100.0));
						SystemConfig.loginUserModel.setMoneyRemainValid(String.valueOf(valid_balance/100.0));
						// Unlike the card query branch, this label gets only the amount, without
						// the leading balance word.
						tv_remain_money.setText("¥" +SystemConfig.loginUserModel.getMoneyRemainValid() + "元" );
						if (HomePayFragment.tv_money_remain != null) {
							HomePayFragment.tv_money_remain.setText("¥" +SystemConfig.loginUserModel.getMoneyRemainValid() + "元" );
						}
					}
					
					// each top-up gets its five notices, with its own order, card and balance
					maxTimes = 5;
					final String notifyOrderNo = order_no, notifyCardId = cardId;
					final String remainValid = SystemConfig.loginUserModel.getMoneyRemainValid();
					isRun = true;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The loop sends a notice and then sleeps 60 seconds. Starting from 5,
							// it sends at most five notices over about five minutes, and stops
							// sooner if isRun is cleared.
							while (isRun&&maxTimes > 0) {
								maxTimes--;
								net.doNotifyChargeSuccess(HomeMyFragment.this, notifyOrderNo, remainValid, notifyCardId);
								try {
									Thread.sleep(60000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
			}else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=get_recharge_order")) {
				if (json.getInt("status") == 1) {
					// Status 1 from this request clears isRun, so the notifier exits at its next
					// check after the current sleep.
					isRun =false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any malformed field in any branch ends processing of that response and shows the
			// data-error toast.
			Toast.makeText(getActivity(),
					getResources().getString(R.string.data_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		// Network failures also close the loading dialog, so a failed version check does not leave
		// it on screen.
		mLoadingDialog.dismiss();
		Toast.makeText(getActivity(),
				getResources().getString(R.string.net_error),
				Toast.LENGTH_LONG).show();
	}

}

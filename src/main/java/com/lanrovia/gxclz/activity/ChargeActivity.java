/*
 * Runs a prepaid-card recharge screen: the user picks one of four payment ways, the server creates
 * a recharge order, and the matching payment SDK collects the money. Results come back through
 * alipayHandler, wxpayHandler or onActivityResult, and all of them end in paySuccess. paySuccess
 * tops up the card through CardPayApi. Every server reply arrives in onReceiveJSON and is routed
 * by its requestRef. After a successful top-up, a background loop repeatedly tells the server
 * about the recharge until the server acknowledges it or the retries run out.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.allinpay.appayassistex.APPayAssistEx;
import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.model.ChargeCardModel;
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
 * Receives every Net response through onReceiveJSON and onPostException, so one callback serves
 * order creation, card top-up and the notify calls.
 */
public class ChargeActivity extends Activity implements View.OnClickListener, OnReceiveJSON, Url {
    private ImageButton ib_back;
    private Net net;
    private LoadingDialog mLoadingDialog;
    // 支付方式选项
    private RelativeLayout layout_pay_union, layout_pay_tl, layout_pay_ali, layout_pay_wx;
    private CheckBox cb_pay_union, cb_pay_tl, cb_pay_ali, cb_pay_wx;
    private List<CheckBox> checkbox_list;
    private Button btn_pay;
    private UnionpayApi unionpayApi;
    private AlipayApi alipayApi;
    private WXpayApi wxpayApi;
    private TLPayApi tlpayApi;
    /**
     * Static so the static paySuccess can reach it; it is only assigned in init, so paySuccess
     * relies on an instance having been created first.
     */
    private static CardPayApi cardPayApi;
    // 数据
    private ChargeCardModel chargeCardModel;
    private String TN = "";
    /**
     * Static for the same reason as cardPayApi: paySuccess reads them. total_money_pay is the
     * amount charged through the payment way, total_money_get is the amount credited to the card,
     * and order_no is filled in by parseChargeInfo.
     */
    private static String total_money_pay = null, total_money_get = null, order_no = null;
    /**
     * Stays 0 until pay() reads the checkboxes; it is also sent to the server as the pay type and
     * compared with the payType in the reply.
     */
    private int way = 0;
    private String cardId = null;

    /**
     * These values are sent as the way parameter and must equal the payType codes the server
     * echoes back, or parseChargeInfo ignores the reply.
     */
    private static final int WAY_UNION = 0X01;
    private static final int WAY_TL = 0X03;
    private static final int WAY_ALI = 0X04;
    private static final int WAY_WX = 0X05;
    /**
     * Counts down across every notify thread this instance starts, so the five attempts are shared
     * rather than reset for each thread.
     */
    private int maxTimes = 5;
    /**
     * Volatile because the UI thread clears it when the notify reply arrives, while the background
     * loop reads it.
     */
    private volatile boolean isRun = false;

    /**
     * AlipayApi posts what == 1 with the raw result string. Only the status codes handled here
     * show anything; any other status is dropped without feedback.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(ChargeActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(ChargeActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            String tips = payResult.getMemo();
                            if (StringUtils.isEmpty(tips)) {
                                tips = "支付失败";
                            }
                            Toast.makeText(ChargeActivity.this, tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Message codes that WXpayApi.getPrepayId posts to wxpayHandler.
     */
    private static final int PREPAY_ID_GET_SUCCESS = 0X00;
    private static final int PREPAY_ID_GET_FAIL = 0X01;
    private static final int PREPAY_ID_GET_EXCEPTION = 0X02;
    private AliOrderModel aliOrder;
    private WXOrderModel wxOrder;
    // 微信
    private Handler wxpayHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PREPAY_ID_GET_SUCCESS:
                    if (msg.obj != null) {
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        String result_code = result.get("result_code");
                        if ("FAIL".equals(result_code)) {
                            String err_code_des = result.get("err_code_des");
                            if (StringUtils.isEmpty(err_code_des)) {
                                err_code_des = "系统繁忙，交易失败！";
                            }
                            Utils.showMessage(ChargeActivity.this, "", err_code_des);
                            return;
                        }
                        // Recreates the API if it is null, so the handler still works if a message
                        // arrives while the field is unset.
                        if (wxpayApi == null) {
                            wxpayApi = new WXpayApi();
                        }
                        wxpayApi.genPayReq(ChargeActivity.this, result);
                    }
                    break;
                case PREPAY_ID_GET_FAIL:
                    Log.e("test", "PREPAY_ID_GET_FAIL");
                    break;
                case PREPAY_ID_GET_EXCEPTION:
                    Log.e("test", "PREPAY_ID_GET_EXCEPTION");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_charge);
        init();
    }

    private void init() {
        net = Net.getInstance();
        mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
        // With no model, cardId stays null and getOrderInfo later refuses to create an order.
        chargeCardModel = (ChargeCardModel) getIntent().getSerializableExtra("model");
        if (chargeCardModel != null) {
            cardId = chargeCardModel.getId();
            total_money_pay = chargeCardModel.getShopPrice();
            total_money_get = chargeCardModel.getMarketPrice();
        }

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);

        layout_pay_union = (RelativeLayout) findViewById(R.id.layout_pay_union);
        layout_pay_tl = (RelativeLayout) findViewById(R.id.layout_pay_tl);
        layout_pay_ali = (RelativeLayout) findViewById(R.id.layout_pay_ali);
        layout_pay_wx = (RelativeLayout) findViewById(R.id.layout_pay_wx);

        cb_pay_union = (CheckBox) findViewById(R.id.cb_pay_union);
        cb_pay_tl = (CheckBox) findViewById(R.id.cb_pay_tl);
        cb_pay_ali = (CheckBox) findViewById(R.id.cb_pay_ali);
        cb_pay_wx = (CheckBox) findViewById(R.id.cb_pay_wx);

        checkbox_list = new ArrayList<CheckBox>();
        checkbox_list.add(cb_pay_union);
        checkbox_list.add(cb_pay_tl);
        checkbox_list.add(cb_pay_ali);
        checkbox_list.add(cb_pay_wx);

        // Keeps exactly one box checked. Checking a box unchecks every other one. Unchecking
        // re-checks the same box if none remain. Example: union is checked and ali is tapped, so
        // ali turns true and the loop unchecks union. Union's own callback then fires with false,
        // finds ali checked and leaves things alone.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < checkbox_list.size(); i++) {
                        if (checkbox_list.get(i).isChecked() && !checkbox_list.get(i).equals(buttonView)) {
                            checkbox_list.get(i).setChecked(false);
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
                    if (!flag) {
                        buttonView.setChecked(true);
                    }
                }
            }
        };
        cb_pay_union.setOnCheckedChangeListener(listener);
        cb_pay_tl.setOnCheckedChangeListener(listener);
        cb_pay_ali.setOnCheckedChangeListener(listener);
        cb_pay_wx.setOnCheckedChangeListener(listener);
        // 银联默认选中
        cb_pay_union.setChecked(true);
        layout_pay_union.setOnClickListener(this);
        layout_pay_tl.setOnClickListener(this);
        layout_pay_ali.setOnClickListener(this);
        layout_pay_wx.setOnClickListener(this);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        alipayApi = new AlipayApi();
        unionpayApi = new UnionpayApi();
        wxpayApi = new WXpayApi();
        tlpayApi = new TLPayApi();
        // CardPayApi gets the shared loading dialog, so it can show progress during the top-up.
        cardPayApi = new CardPayApi(this, mLoadingDialog);
    }

    /**
     * Maps the checked box to a way and requests an order. Because the listener keeps one box
     * checked, one branch always matches.
     */
    private void pay() {
        if (cb_pay_union.isChecked()) {
            way = WAY_UNION;
        } else if (cb_pay_tl.isChecked()) {
            way = WAY_TL;
        } else if (cb_pay_ali.isChecked()) {
            way = WAY_ALI;
        } else if (cb_pay_wx.isChecked()) {
            // Checked before any order is created, so no server order is made when the app cannot
            // be opened.
            if (!wxpayApi.isWXAppInstalled(this)) {
                Utils.showMessage(this, "", "你的手机没有安装微信");
                return;
            }
            way = WAY_WX;
            // 1表示是充值订单
            Constants.type = 1;
        }

        // Skips the request when no branch set a known way.
        if (way == WAY_UNION || way == WAY_TL || way == WAY_ALI || way == WAY_WX) {
            getOrderInfo(way);
        }
    }

    /**
     * 获取支付订单的信息
     */
    private void getOrderInfo(int way) {
        // The server reply for this request is handled in onReceiveJSON, which dismisses the
        // dialog shown here.
        if (StringUtils.isEmpty(cardId)) {
            Toast.makeText(this, "充值卡ID异常", Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog.show();
            net.doGetChargeInfo(this, cardId, String.valueOf(way));
        }
    }

    /**
     * 支付成功回调
     */
    public static void paySuccess() {
        cardPayApi.chargeCard(total_money_get, SystemConfig.loginUserModel.getMoneyAccount(), order_no + String.valueOf(System.currentTimeMillis()).substring(10));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // 通联支付返回
            if (APPayAssistEx.REQUESTCODE == requestCode) {
                String allin_pay_res = null;
                try {
                    // A malformed or missing result leaves allin_pay_res null, which falls into
                    // the failure toast.
                    JSONObject jobj = new JSONObject(data.getExtras().getString("result"));
                    allin_pay_res = jobj.getString("allinpay_pay_res");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (allin_pay_res != null && allin_pay_res.equals("allinpay_pay_success")) {
                    paySuccess();
                    return;
                } else {
                    String msg = "支付失败！";
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Values other than success, fail or cancel show nothing.
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    paySuccess();
                    return;
                } else {
                    String msg = "";
                    if (str.equalsIgnoreCase("fail")) {
                        msg = "支付失败！";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else if (str.equalsIgnoreCase("cancel")) {
                        msg = "支付取消！";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Reached only on the non-success paths, because the success branches return first.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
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
            case R.id.btn_pay:
                pay();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the model under the same "model" key that init reads back.
     */
    public static void startActivity(Activity from, ChargeCardModel model) {
        Intent intent = new Intent(from, ChargeActivity.class);
        intent.putExtra("model", model);
        from.startActivity(intent);
    }

    @Override
    public void onReceiveJSON(JSONObject json) {
        try {
            mLoadingDialog.dismiss();
            String requestRef = json.getString("requestRef");
            Log.e("test", "kKey_requestRef:" + requestRef);
            if (requestRef == null) {
                Log.e("test", "no requestRef");
            } else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Recharge&a=pay_type")) {
                int status = json.getInt("status");
                // On status 1 the reply is used to launch payment. Otherwise
                // NetUtils.showResultMsg reports the error, and the generic message with the
                // status code appears only when it returns false.
                if (status == 1) {
                    parseChargeInfo(json);
                } else if (!NetUtils.showResultMsg(this, json)) {
                    int errCode = json.getInt("status");
                    Utils.showMessage(this, "", "充值记录创建异常，错误码" + errCode);
                }
            } else if (requestRef.equals(CardPayApi.url)) {
                // Success is recognised by the presence of this object. The balances arrive in
                // hundredths and are divided by 100; for example 12345 is stored as "123.45".
                JSONObject result = json.optJSONObject("ppcs_cardsingletopup_add_response");
                if (result != null) {
                    JSONObject result_info = result.optJSONObject("result_info");
                    if (result_info != null) {
                        double valid_balance = result_info.getDouble("valid_balance");
                        double account_balance = result_info.getDouble("account_balance");
                        // 总金额
                        SystemConfig.loginUserModel.setMoneyRemainAccount(String.valueOf(account_balance / 100));
                        // 可用金额
                        SystemConfig.loginUserModel.setMoneyRemainValid(String.valueOf(valid_balance / 100));
                    }
                    // Notifies the server once a minute from a background thread, for at most
                    // maxTimes rounds. isRun is checked only after each sleep, so an
                    // acknowledgement stops the loop on its next wake-up.
                    isRun = true;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (isRun && maxTimes > 0) {
                                maxTimes--;
                                net.doNotifyChargeSuccess(ChargeActivity.this, order_no, SystemConfig.loginUserModel.getMoneyRemainValid(), cardId);
                                try {
                                    Thread.sleep(1000 * 60);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.start();
                    // The dialog cannot be dismissed by touch or back, so the user must confirm.
                    // That returns to MainTabActivity and clears the activities above it.
                    CustomDialog dialog = new CustomDialog.Builder(this).setMessage("充值成功").setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ChargeActivity.this, MainTabActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // sub_msg is shown in preference to msg; the default text is used only when
                    // both are empty.
                    JSONObject error_response = json.optJSONObject("error_response");
                    String msg = error_response.optString("msg");
                    String sub_msg = error_response.optString("sub_msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = "系统繁忙，充值失败！";
                    }
                    if (!StringUtils.isEmpty(sub_msg)) {
                        Utils.showMessage(this, "", sub_msg);
                    } else {
                        Utils.showMessage(this, "", msg);
                    }
                }
            } else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=get_recharge_order")) {
                // Status 1 acknowledges the recharge and stops the notify loop.
                int status = json.getInt("status");
                if (status == 1) {
                    isRun = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostException(Exception e) {
        mLoadingDialog.dismiss();
        Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores order_no for paySuccess, then hands the order to the matching payment API. A reply
     * whose payType no longer equals the current way is dropped, which guards against a stale
     * reply after the user switched ways.
     */
    private void parseChargeInfo(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        // 选择支付类型，1为银联，3为通联，4为支付宝，5为微信
        int payType = data.getInt("payType");
        order_no = data.optString("orderid");
        if (StringUtils.isEmpty(order_no)) {
            Toast.makeText(this, "充值订单号异常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (way != payType) {
            return;
        }
        switch (way) {
            case WAY_UNION:
                // The trade number from the server is required for the union SDK; without it no
                // payment starts.
                TN = data.optString("tn");
                if (!StringUtils.isEmpty(TN)) {
                    unionpayApi.pay(this, TN);
                } else {
                    Toast.makeText(this, "交易流水号为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case WAY_TL:
                // getString throws when the field is absent, which onReceiveJSON catches. An empty
                // value gets the toast instead.
                String notifyUrl = data.getString("notifyurl");
                if (!StringUtils.isEmpty(notifyUrl)) {
                    tlpayApi.pay(this, notifyUrl, order_no, total_money_pay);
                } else {
                    Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case WAY_ALI:
                notifyUrl = data.getString("notifyurl");
                if (!StringUtils.isEmpty(notifyUrl)) {
                    aliOrder = new AliOrderModel();
                    aliOrder.setMoney(total_money_pay);// 充的支付金额
                    aliOrder.setNotifyUrl(notifyUrl);
                    aliOrder.setProductDescription(order_no);// 商品描述
                    aliOrder.setProductName(order_no);// 商品名称，使用订单号
                    aliOrder.setTradeNo(order_no);
                    // The result comes back asynchronously on alipayHandler, not as a return
                    // value.
                    alipayApi.pay(this, alipayHandler, aliOrder);
                } else {
                    Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case WAY_WX:
                notifyUrl = data.getString("notifyurl");
                if (!StringUtils.isEmpty(notifyUrl)) {
                    wxOrder = new WXOrderModel();
                    wxOrder.setMoney(total_money_pay);// 充的支付金额
                    wxOrder.setNotifyUrl(notifyUrl);
                    wxOrder.setProductName(order_no);// 商品名称，使用订单号
                    wxOrder.setTradeNo(order_no);
                    // Only the prepay request starts here; the actual payment begins in
                    // wxpayHandler once the prepay reply arrives.
                    wxpayApi.getPrepayId(this, wxpayHandler, wxOrder);
                } else {
                    Toast.makeText(this, "交易参数获取异常", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}

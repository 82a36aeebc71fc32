/*
 * Builds signed requests for a prepaid card gateway (card top-up, card account lookup and password
 * payment) and posts each one through the shared Engine to a single URL. Results go to the
 * OnReceiveJSON callback given at construction. Each method stamps the current GMT+8 time as
 * yyyyMMddHHmmss and concatenates every parameter name and value in ascending key order between
 * two copies of app_secret. That string is MD5-signed, and the sign is added to a map carrying the
 * same keys and values. pay and chargeCard show the loading dialog before posting; getCard does
 * not.
 */
package com.lanrovia.gxclz.pay.cardpay;

import com.lanrovia.gxclz.net.Engine;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class CardPayApi {
	
	private static String app_secret = "YOUR_APP_SECRET";

	/**
	 * Read once when the class loads, so changing the cardpay.url property later has no effect on
	 * requests.
	 */
	public static final String url = System.getProperty("cardpay.url", "http://203.0.113.10:7001/aop/rest");
	
	// 交易接口版本
	private static final String api_v = "1.0";
	
	// 商户号
	private static final String mer_id = "YOUR_MER_ID";
	// 会话秘钥
	private static String des_key = "YOUR_DES_KEY";
	// 卡密码
	private static final String card_psw = "000000";
	
	// 单次充值
	private static final String method_charge = "allinpay.ppcs.cardsingletopup.add";
	// 获取卡账户信息
	private static final String method_getCard = "allinpay.ppcs.cardinfo.get";
	// 平台商户发起消费
	private static final String method_pay = "allinpay.card.paywithpassword.add";
	
	private static final String sign_v = "1";
	// APP账户ID
	private static final String app_key = "YOUR_APP_KEY";
	// 返回数据类型
	private static final String format = "json";
	
	private static final String opr_id = "0259303000";
	// 充值渠道
	private static final String top_up_way = "5";
	// 产品编号
	private static final String prdt_no = "0002";
	// 卡类型
	private static final String payment_id = "0000000002";

	// 加密算法
	private static final String sign_method = "md5";
	
	private OnReceiveJSON onRece;
	private Engine engine;
	private LoadingDialog mLoadingDialog;
	/**
	 * The callback and dialog are kept for every later call; the dialog must not be null for pay
	 * and chargeCard, which call show() on it.
	 */
	public CardPayApi(OnReceiveJSON onReceiveJSON,LoadingDialog mLoadingDialog){
		engine=Engine.getImpl();
		this.onRece=onReceiveJSON;
		this.mLoadingDialog = mLoadingDialog;
		
	}
	/**
	 * 支付
	 * @param money 金额
	 * @param card_id 卡号
	 * @param order_no 商户订单号
	 * @param order_id 通联订单号
	 */
	public void pay(String money,String card_id,String order_no,String order_id){

		// Every step is inside one try, so a non-numeric money string, an encoding failure or a
		// post failure reaches onRece.onPostException instead of the caller. If the failure comes
		// before the dialog is shown, the dialog stays hidden.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			String mer_tm = dateFormat.format(new Date());

			// Card number and the fixed card password are each prefixed with mer_tm and "aop"
			// before DES encoding with des_key, so the ciphertext differs from one second to the
			// next even for the same card.
			String card_id_str = mer_tm+"aop"+card_id;
			String card_psw_str = mer_tm+"aop"+card_psw;
			//金额处理。元转分
			String amount= String.valueOf(Math.round(Double.valueOf(money)*100));
			
			String des_card_psw = DesUtils.encode(des_key, card_psw_str);
			String des_card_id = DesUtils.encode(des_key, card_id_str);
			// Keys run in ascending order from amount to v, using the DES-encoded card id and
			// password, mer_tm reused as timestamp, pay_cur "rmb" and type "01". Any key added to
			// the map below must also be added here in its sorted place with the same value.
			String sign_str = app_secret+"amount"+amount+"app_key"+app_key+"card_id"+des_card_id+"format"+format
					+"mer_id"+mer_id+"mer_order_id"+order_no+"mer_tm"+mer_tm+"method"+method_pay+"order_id"+order_id+"password"+des_card_psw+"pay_cur"+"rmb"+"payment_id"+payment_id+"sign_method"+sign_method+"sign_v"+sign_v
					+"timestamp"+mer_tm+"type"+"01"+"v"+api_v+app_secret;
			// sign is computed over the string above and is not itself part of that string.
			String sign=MD5.signature(sign_str);
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("amount",amount);
			map.put("app_key",app_key);
			map.put("card_id",des_card_id);
			map.put("format",format);
			map.put("mer_id",mer_id);
			map.put("mer_order_id",order_no);
			map.put("mer_tm",mer_tm);
			map.put("method",method_pay);
			map.put("order_id",order_id);
			map.put("password",des_card_psw);
			map.put("pay_cur","rmb");
			map.put("payment_id",payment_id);
			map.put("sign_method",sign_method);
			map.put("sign_v",sign_v);
			map.put("timestamp",mer_tm);
			map.put("type","01");
			map.put("v",api_v);
			map.put("sign",sign);
			
			mLoadingDialog.show();
			
			engine.post(url, map,this.onRece);
		} catch (Exception e) {
			e.printStackTrace();
			onRece.onPostException(e);
		}
	}
	
	/**
	 * 充值接口
	 * @param money
	 * @param card_id
	 * @param order_id
	 */
	public void chargeCard(String money,String card_id,String order_id){
		
		// Unlike pay there is no try here, so a non-numeric money string throws
		// NumberFormatException to the caller, and card_id is sent as given rather than
		// DES-encoded. Yuan become fen by rounding: "12.34" gives 12.34*100, roughly 1234.0, and
		// Math.round absorbs any floating error to give "1234".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timestamp = dateFormat.format(new Date());
		//金额处理。元转分
		String amount= String.valueOf(Math.round(Double.valueOf(money)*100));
		// Same sorted-key rule as in pay; opr_id, prdt_no and top_up_way come from the fixed
		// constants and must match the values put in the map.
		String sign_str = app_secret+"amount"+amount+"app_key"+app_key+"card_id"+card_id+"format"+format
				+"method"+method_charge+"opr_id"+opr_id+"order_id"+order_id+"prdt_no"+prdt_no+"sign_method"+sign_method+"sign_v"+sign_v
				+"timestamp"+timestamp+"top_up_way"+top_up_way+"v"+api_v+app_secret;
		String sign=MD5.signature(sign_str);
		
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("amount",amount);
		map.put("app_key",app_key);
		map.put("card_id",card_id);
		map.put("format",format);
		map.put("method",method_charge);
		map.put("opr_id",opr_id);
		map.put("order_id",order_id);
		map.put("prdt_no",prdt_no);
		map.put("sign_method",sign_method);
		map.put("sign_v",sign_v);
		map.put("timestamp",timestamp);
		map.put("top_up_way",top_up_way);
		map.put("v",api_v);
		map.put("sign",sign);
		
		mLoadingDialog.show();
		
		engine.post(url, map,this.onRece);
	}
	
	/**
	 * 获取卡账户信息接口
	 * @param card_id
	 * @param order_id
	 */
	public void getCard(String card_id,String order_id){
		
		// Has no amount and shows no dialog; otherwise it follows the same timestamp, sign and
		// post sequence as chargeCard.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timestamp = dateFormat.format(new Date());
		String sign_str = app_secret+"app_key"+app_key+"card_id"+card_id+"format"+format
				+"method"+method_getCard+"order_id"+order_id+"sign_method"+sign_method+"sign_v"+sign_v
				+"timestamp"+timestamp+"v"+api_v+app_secret;
		
		String sign=MD5.signature(sign_str);
		
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("app_key",app_key);
		map.put("card_id",card_id);
		map.put("format",format);
		map.put("method",method_getCard);
		map.put("order_id",order_id);
		map.put("sign_method",sign_method);
		map.put("sign_v",sign_v);
		map.put("timestamp",timestamp);
		map.put("v",api_v);
		map.put("sign",sign);
		
		engine.post(url, map,this.onRece);
	}

}

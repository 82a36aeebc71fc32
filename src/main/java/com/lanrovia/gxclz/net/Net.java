/*
 * Wraps each backend call the app makes in one method: it builds a fresh HashMap of string
 * parameters under the server's own key names and hands that map, a fixed endpoint address and the
 * caller's OnReceiveJSON to the shared Engine through get or post. Every method is void, so
 * results reach the caller only through the listener's onReceiveJSON or onPostException. The only
 * state is the Engine captured when the lazily built singleton is first created, so callers go
 * through getInstance. Most calls made for a user also attach SystemConfig.ACTKEY as device_code,
 * while registration, forgotten-password, payment and recharge callbacks and public information
 * calls omit it.
 */
package com.lanrovia.gxclz.net;

import com.lanrovia.gxclz.app.SystemConfig;

import java.util.HashMap;

/**
 * 后台接口
 * 登录：index.php?m=Home&c=Login&a=index
 * 注册：index.php?m=Home&c=Register&a=register
 * 获取验证码：index.php?m=Home&c=Register&a=vcode
 * 购物车：index.php?m=Home&c=Order&a=cart_list
 * 删除购物车商品：index.php?m=Home&c=Order&a=del_cart
 * 修改购物车商品数量:index.php?m=Home&c=Order&a=check_goods_inventory
 * 退出：index.php?=Home&c=Login&a=logout
 * 订单：index.php?m=Home&c=Order&a=ready_order
 * 下订单：index.php?m=Home&c=Order&a=build_order
 * 获取充值方式：index.php?m=Home&c=Recharge&a=pay_type
 * 获取支付方式:  index.php?m=Home&c=Pay&a=pay_type
 * 获取用户地址：index.php?m=Home&c=Personinfo&a=addrall
 * 获取所有地址：index.php?m=Home&c=Personinfo&a=addlist
 * 删除地址：index.php?m=Home&c=Personinfo&a=addrdel
 * 将指定地址设为默认：index.php?m=Home&c=Personinfo&a=adddefault
 * 添加地址：index.php?m=Home&c=Personinfo&a=addradd
 * 编辑地址：index.php?m=Home&c=Personinfo&a=addredit
 * 获取订单：index.php?m=Home&c=Order&a=my_order
 * 获取订单详情：index.php?m=Home&c=Order&a=orderdetail
 * 我的收藏：index.php?m=Home&c=Personinfo&a=mycollect
 * 删除收藏：index.php?m=Home&c=Personinfo&a=collectdel
 * 修改密码：index.php?m=Home&c=Personinfo&a=set_new_password
 * 重置邮箱：index.php?m=home&c=Personinfo&a=emailedit
 * 获取修改手机动态码：index.php?m=Home&c=Personinfo&a=set_new_phone_vcode
 * 修改原手机号：index.php?m=Home&c=Personinfo&a=set_new_phone
 * 检测版本更新：index.php?m=Home&c=Ajax&a=version_update
 * 意见反馈：index.php?m=home&c=Personinfo&a=user_feed
 * 获取卡类：index.php?m=Home&c=Pay&a=prepay_card_list
 * 购物支付成功后回调本接口：/index.php/Home/Pay/get_balance
 * 充值成功后的回调接口：index.php?m=Home&c=Ajax&a=get_recharge_order
 * 判断是否关店：index.php?m=Home&c=Ajax&a=shop_close
 * 判断是否允许新用户注册：index.php?m=Home&c=Ajax&a=register_close
 * 获取特殊商品列表：index.php?m=Home&c=Index&a=activ_goods
 * 获取分类标签：index.php?m=Home&c=Index&a=activ_cate
 * 查看当前时间是否符合以下特殊商品的结算时间：index.php?m=Home&c=Order&a=acticity_ready_order
 * 结算后提交订单：index.php?m=Home&c=Order&a=activity_build_order
 * 积分兑换：index.php?m=Home&c=Ajax&a=app_change
 * 绑定卡：index.php?m=Home&c=Ajax&a=curl_post
 * 检测是否为充值节：index.php?m=Home&c=Ajax&a=recharge_special
 * 获取关于我                               ：index.php?m=Home&c=Ajax&a=aboutus
 * 获取公告                                ：index.php?m=Home&c=Ajax&a=notice
 * 获取积分兑换结果                          ：index.php?m=Home&c=Ajax&a=cm_numerical_list
 *
 */
public class Net implements Url {

	/**
	 * The one Engine every request goes through; it is set once in the constructor and never
	 * reassigned, so all methods share it.
	 */
	private Engine engine;

	/**
	 * Stays null until the first getInstance call, then holds the single Net for the rest of the
	 * process.
	 */
	private static Net instance;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private Net() {
		// Engine.getImpl runs once per Net, and because only one Net is built, every later request
		// reuses this engine.
		this.engine = Engine.getImpl();
	}

	public static Net getInstance() {
		// The null check makes creation lazy: the first caller triggers building the Net and its
		// Engine, and every later call returns that same object.
		if (instance == null) {
			instance = new Net();
		}
		return instance;
	}

	/**
	 * 登录  index.php?m=Home&c=Login&a=index
	 * @param onRece 数据监听
	 * @param account 账号
	 * @param password 密码
	 */
	public void doLogin(OnReceiveJSON onRece, String account, String password) {
		// Login is one of the few requests sent with post rather than get; the account string goes
		// under username_phone, the password under psw, and device_code carries the same
		// SystemConfig.ACTKEY value that later per-user calls send again.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("username_phone", account);
		param.put("psw", password);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.post("http://www.shop-api.example:8810/index.php?m=Home&c=Login&a=index", param, onRece);
	}

	/**
	 * 退出	index.php?=Home&c=Login&a=logout
	 * @param onRece
	 */
	public void doLogout(OnReceiveJSON onRece) {
		// Logout sends only device_code; no account or password is included in the map.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?=Home&c=Login&a=logout", param, onRece);
	}

	/**
	 * 注册地址	index.php?m=Home&c=Register&a=register
	 * @param onRece
	 * @param mobile
	 * @param account
	 * @param psw
	 * @param vcode
	 * @param realname
	 */
	public void doRegister(OnReceiveJSON onRece, String mobile,
			String account, String psw, String vcode, String realname) {
		// Registration sends its five fields under the server's keys (mobile becomes mobile_phone,
		// account becomes username) and, unlike the per-user calls, no device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile_phone", mobile);
		param.put("username", account);
		param.put("psw", psw);
		param.put("realname", realname);
		param.put("vcode", vcode);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Register&a=register", param, onRece);
	}

	/**
	 * 获取验证码	index.php?m=Home&c=Register&a=vcode
	 * @param onRece
	 * @param mobile
	 */
	public void doGetVcode(OnReceiveJSON onRece, String mobile) {
		// Only the mobile number is sent, under mobile_phone, the same key doRegister uses for it.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile_phone", mobile);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Register&a=vcode", param, onRece);
	}

	/**
	 * 购物车地址	index.php?m=Home&c=Order&a=cart_list
	 * @param onRece
	 */
	public void getShopCart(OnReceiveJSON onRece){
		// The cart request carries nothing but device_code, so that value is the only thing in
		// this map that selects whose cart is returned.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=cart_list", param, onRece);
	}

	/**
	 * 删除购物车商品	index.php?m=Home&c=Order&a=del_cart
	 * @param onRece
	 * @param recIds
	 */
	public void doDeleShopCart(OnReceiveJSON onRece, String recIds) {
		// recIds is sent as a single string under recId without splitting or checking, so any list
		// format must already be built by the caller.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("recId", recIds);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=del_cart", param, onRece);
	}

	/**
	 * 修改购物车商品数量:check_goods_inventory
	 * @param onRece
	 * @param rec_id 购物车商品id
	 * @param good_id
	 * @param amount
	 */
	public void setShopCartGoodsNum(OnReceiveJSON onRece, String rec_id, String good_id, String amount) {
		// Argument order differs from the keys: setShopCartGoodsNum(l, "12", "7", "3") sends
		// recId=12, goodsId=7 and goodSnumber=3, so swapping good_id and amount at a call site
		// would silently send the wrong values.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("recId", rec_id);
		param.put("goodSnumber", amount);
		param.put("goodsId",good_id);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=check_goods_inventory", param, onRece);
	}

	/**
	 * 获取订单 index.php?m=Home&c=Order&a=ready_order
	 * @param onRece
	 */
	public void doGetInfo(OnReceiveJSON onRece) {
		// Sends only device_code to ready_order, the action that precedes build_order, which doPay
		// calls.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=ready_order", param, onRece);
	}

	/**
	 * 下订单 index.php?m=Home&c=Order&a=build_order
	 * @param onRece
	 * @param addr_id  地址id
	 * @param time_id  时间
	 * @param total_money  总金额
	 * @param msg
     */
	public void doPay(OnReceiveJSON onRece, String addr_id,
					  String time_id, String total_money, String msg) {
		// Renames arguments to server keys: addr_id becomes addressId, time_id becomes bestTime,
		// total_money becomes goodsPrice; despite the method name, the target action is
		// build_order, and the separate doGetPayInfo takes the orderSn.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("msg", msg);
		param.put("addressId", addr_id);
		param.put("bestTime", time_id);
		param.put("goodsPrice", total_money);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=build_order", param, onRece);
	}

	/**
     * 获取充值方式	index.php?m=Home&c=Recharge&a=pay_type
	 * @param onRece
	 */
	public void doGetChargeInfo(OnReceiveJSON onRece, String rid, String payType) {
		// The recharge variant of the pay-type request: it sends rid and payType, and rid is the
		// same key doNotifyChargeSuccess later uses for the card id.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("rid", rid);
		param.put("payType", payType);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Recharge&a=pay_type", param, onRece);
	}

	/**
     * 获取支付方式	index.php?m=home&c=Pay&a=pay_type
	 * @param onRece OnReceiveJSON
	 */
	public void doGetPayInfo(OnReceiveJSON onRece, String orderSn,
							 String payType) {
		// Same shape as doGetChargeInfo but keyed by orderSn instead of rid; its endpoint spells
		// the module in lowercase, as doResetEmail and doSubmitAdvice also do.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderSn", orderSn);
		param.put("payType", payType);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=home&c=Pay&a=pay_type", param, onRece);
	}

	/**
     * 获取地址 index.php?m=Home&c=Personinfo&a=addrall
	 * @param onRece
	 */
	public void doGetRegion(OnReceiveJSON onRece) {
		// Sends only device_code, to the addrall action.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addrall", param, onRece);
	}

	/**
     * 所有地址 index.php?m=Home&c=Personinfo&a=addlist
	 * @param onRece
	 */
	public void doGetMyAddr(OnReceiveJSON onRece) {
		// Sends only device_code, to the addlist action; it differs from doGetRegion only in the
		// action name.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addlist", param, onRece);
	}

	/**
     * 删除地址 index.php?m=Home&c=Personinfo&a=addrdel
	 * @param onRece
	 * @param addr_id
	 */
	public void doDelAddr(OnReceiveJSON onRece, String addr_id) {
		// The id goes under address_id with an underscore, while doPay and doSpecGoPay send an
		// address as addressId.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("address_id", addr_id);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addrdel", param, onRece);
	}

	/**
     * 设置默认地址 index.php?m=Home&c=Personinfo&a=adddefault
	 * @param onRece
	 * @param addr_id
	 */
	public void doDefaultAddr(OnReceiveJSON onRece, String addr_id) {
		// Same address_id and device_code pair as doDelAddr; only the action differs.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("address_id", addr_id);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=adddefault", param, onRece);
	}

	/**
     * 添加地址	index.php?m=Home&c=Personinfo&a=addradd
	 * @param onRece
	 * @param consignee
	 * @param mobile
	 * @param tel
	 * @param city
	 * @param district
	 * @param community
	 */
	public void doAddAddr(OnReceiveJSON onRece, String consignee, String mobile,
						  String tel, String city, String district, String community) {
		// Sends six address fields plus device_code and no address_id; doEditAddr sends the same
		// keys plus address_id.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("consignee", consignee);
		param.put("mobile", mobile);
		param.put("tel", tel);
		param.put("city", city);
		param.put("district", district);
		param.put("community", community);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addradd", param, onRece);
	}

	/**
	 * 编辑地址	index.php?m=Home&c=Personinfo&a=addredit
	 * @param onRece
	 * @param address_id
	 * @param consignee
	 * @param mobile
	 * @param tel
	 * @param city
	 * @param district
	 * @param community
     */
	public void doEditAddr(OnReceiveJSON onRece, String address_id,
						   String consignee, String mobile, String tel, String city,
						   String district, String community) {
		// Uses exactly the keys of doAddAddr with address_id added to name the entry being
		// changed, so a new address field must be added to both methods.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("address_id", address_id);
		param.put("consignee", consignee);
		param.put("mobile", mobile);
		param.put("tel", tel);
		param.put("city", city);
		param.put("district", district);
		param.put("community", community);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addredit", param, onRece);
	}

	/**
     * 获取订单：	index.php?m=Home&c=Order&a=my_order
	 * @param onRece
	 * @param state 订单状态
	 * @param page
     */
	public void doGetOrder(OnReceiveJSON onRece, String state, int page) {
		// state is sent under the key case, and the int page is turned into text by concatenation,
		// so page 2 becomes "2"; zero or negative pages pass through unchecked.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("case", state);
		param.put("page", page+"");
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=my_order", param, onRece);
	}

	/**
     * 获取订单详情：	index.php?m=Home&c=Order&a=orderdetail
	 * @param onRece
	 * @param order_no 订单ID
     */
	public void doGetOrderDetail(OnReceiveJSON onRece, String order_no) {
		// The order_no argument is sent under order_id; doCancelOrder uses orderId for its id
		// instead.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_id", order_no);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=orderdetail", param, onRece);
	}

	/**
	 * 获取收藏列表	index.php?m=Home&c=Personinfo&a=mycollect
	 * @param onRece
     */
	public void doGetMyFav(OnReceiveJSON onRece) {
		// Sends only device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=mycollect", param, onRece);
	}

	/**
     * 删除收藏 index.php?m=Home&c=Personinfo&a=collectdel
	 * @param onRece
	 * @param rec_id 商品收藏id
     */
	public void doDelMyFav(OnReceiveJSON onRece, String rec_id) {
		// rec_id is sent with an underscore here, while the cart methods use recId for their ids.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("rec_id", rec_id);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=collectdel", param, onRece);
	}

	/**
     * 修改密码 index.php?m=Home&c=Personinfo&a=set_new_password
	 * @param onRece
	 * @param oldPwd
	 * @param newPwd
	 */
	public void doResetPsw(OnReceiveJSON onRece, String oldPwd, String newPwd) {
		// Sends oldPwd and newPwd with no confirmation field, so any check that the new password
		// was typed twice must happen before this call.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("oldPwd", oldPwd);
		param.put("newPwd", newPwd);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_password", param, onRece);
	}

	/**
     * 修改邮箱 index.php?m=home&c=Personinfo&a=emailedit
	 * @param onRece
	 * @param email
	 */
	public void doResetEmail(OnReceiveJSON onRece, String email) {
		// Sends the email under email along with device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("email", email);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=home&c=Personinfo&a=emailedit", param, onRece);
	}

	/**
     * 获取修改手机动态码 index.php?m=Home&c=Personinfo&a=set_new_phone_vcode
	 * @param onRece
	 * @param new_number 新手机号码
	 */
	public void doResetMobileVCode(OnReceiveJSON onRece, String new_number) {
		// First step of a phone change: requests a code for new_number; doResetMobile then sends
		// the same new_number with the received vcode.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("new_number", new_number);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_phone_vcode", param, onRece);
	}

	/**
     * 修改手机号 index.php?m=Home&c=Personinfo&a=set_new_phone
	 * @param onRece OnReceiveJSON
	 * @param new_number 新手机号码
	 * @param vcode
     */
	public void doResetMobile(OnReceiveJSON onRece, String new_number,
							  String vcode) {
		// Second step of the phone change, sending new_number together with the vcode from
		// doResetMobileVCode.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("new_number", new_number);
		param.put("vcode", vcode);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=set_new_phone", param, onRece);
	}

	/**
     * 检测版本	index.php?m=Home&c=Ajax&a=version_update
	 * @param onRece
     */
	public void doCheckVersion(OnReceiveJSON onRece) {
		// The map stays empty, with no device_code, so the version check sends nothing beyond the
		// endpoint address.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=version_update", param, onRece);
	}

	/**
     * 意见反馈：	index.php?m=home&c=Personinfo&a=user_feed
	 * @param onRece
	 * @param advice
     */
	public void doSubmitAdvice(OnReceiveJSON onRece, String advice) {
		// The advice text goes under the key content.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("content", advice);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=home&c=Personinfo&a=user_feed", param, onRece);
	}

	/**
	 * 取消订单接口：order_cancel
	 * @param onRece
	 * @param orderId
     */
	public void doCancelOrder(OnReceiveJSON onRece, String orderId) {
		// Sends the id as orderId, unlike the order_id key in doGetOrderDetail.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderId);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=order_cancel", param, onRece);
	}

	/**
     * 支付成功后回调本接口 /index.php/Home/Pay/get_balance
	 * @param onRece
	 * @param money	金额
	 * @param mobile 用户登录手机号码
	 * @param order_no 订单id号
	 * @param time 时间戳
	 * @param stat 支付状态
     */
	public void doNotifyPaySuccess(OnReceiveJSON onRece, String money, String mobile, String order_no, String time, int stat) {
		// Sent by post with no device_code; order_no is put under both orderNo and tradeNo so both
		// carry the same value, and stat is concatenated to text, so 1 becomes "1".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("money", money);
		param.put("mobile", mobile);
		param.put("orderNo", order_no);
		param.put("time", time);
		param.put("stat", stat+"");
		param.put("tradeNo", order_no);
		engine.post("http://www.shop-api.example:8810/index.php/Home/Pay/get_balance", param, onRece);
	}

	/**
     * 忘记密码接口：获取验证码：index.php?m=Home&c=Ajax&a=forgetpwd_vcode
	 * @param onRece
	 * @param mobile
     */
	public void doForgetPswGetVCode(OnReceiveJSON onRece, String mobile) {
		// First of three forgotten-password steps: vcode, check, modify; the phone goes under
		// mobile, not the mobile_phone key used at registration.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_vcode", param, onRece);
	}

	/**
     * 忘记密码接口：验证验证码：index.php?m=Home&c=Ajax&a=forgetpwd_check
	 * @param onRece
	 * @param mobile
	 * @param vcode
     */
	public void doForgetPswCheckVCode(OnReceiveJSON onRece, String mobile, String vcode) {
		// Second step: sends the mobile and the vcode received after doForgetPswGetVCode.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("vcode", vcode);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_check", param, onRece);
	}

	/**
     * 忘记密码接口：更改密码接口：index.php?m=Home&c=Ajax&a=forgetpwd_modify
	 * @param onRece
	 * @param mobile
	 * @param psw
     */
	public void doForgetPswSetPsw(OnReceiveJSON onRece, String mobile, String psw) {
		// Final step sends only mobile and the new password under pwd; neither the vcode nor an
		// old password is included in this map.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("pwd", psw);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=forgetpwd_modify", param, onRece);
	}

	/**
     * 获取卡类 index.php?m=Home&c=Pay&a=prepay_card_list
	 * @param onRece
     */
	public void doGetChargeCard(OnReceiveJSON onRece) {
		// Sends only device_code, to the prepay_card_list action.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Pay&a=prepay_card_list", param, onRece);
	}

	/**
	 * 充值成功后的回调接口：index.php?m=Home&c=Ajax&a=get_recharge_order
	 * POST
	 * @param onRece
	 * @param orderid
	 * @param money
	 * @param cardId
     */
	public void doNotifyChargeSuccess(OnReceiveJSON onRece, String orderid, String money,
									  String cardId) {
		// Recharge callback sent by post with no device_code; the amount goes under yue and cardId
		// under rid.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderid", orderid);
		param.put("yue", money);
		param.put("rid", cardId);
		engine.post("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=get_recharge_order", param, onRece);
	}

	/**
     * 判断是否关店：index.php?m=Home&c=Ajax&a=shop_close
	 * @param onRece
     */
	public void doCheckShopClose(OnReceiveJSON onRece) {
		// Sent with an empty map, so no user or device value reaches this check.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=shop_close", param, onRece);
	}

	/**
     * 判断是否允许新用户注册：index.php?m=Home&c=Ajax&a=register_close
	 * @param onRece
     */
	public void doCheckRegClose(OnReceiveJSON onRece) {
		// Also sent with an empty map and no device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=register_close", param, onRece);
	}

	/**
     * 获取特殊商品列表：index.php?m=Home&c=Index&a=activ_goods
	 * @param onRece
	 * @param tabId 分类id
	 * @param page 分页数
     */
	public void doSpecShopCart(OnReceiveJSON onRece, String tabId, int page) {
		// tabId goes under cat_id and the int page is concatenated to text, so page 1 becomes "1";
		// no device_code is sent.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("cat_id", tabId);
		param.put("page", page + "");
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Index&a=activ_goods", param, onRece);
	}

	/**
     * 查看当前时间是否符合以下特殊商品的结算时间：index.php?m=Home&c=Order&a=acticity_ready_order
	 * @param onRece
     */
	public void doSpecSettlement(OnReceiveJSON onRece) {
		// Sends only device_code, to the activity checkout-time action.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=acticity_ready_order", param, onRece);
	}

	/**
     * 结算后点击支付：index.php?m=Home&c=Order&a=activity_build_order
	 * @param onRece
	 * @param addr_id
	 * @param time_id
	 * @param total_money
     * @param msg
     * @param goodList
     * @param best_date 结算日期
     */
	public void doSpecGoPay(OnReceiveJSON onRece, String addr_id,
							String time_id, String total_money, String msg, String goodList,
							String best_date) {
		// Sends the same four keys as doPay plus goodsList and bestDate; goodList is passed
		// through as one string unchanged, so its format is up to the caller.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("msg", msg);
		param.put("addressId", addr_id);
		param.put("bestTime", time_id);
		param.put("goodsPrice", total_money);
		param.put("goodsList", goodList);
		param.put("bestDate", best_date);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Order&a=activity_build_order", param, onRece);
	}

	/**
	 * 获取特殊商品侧边栏：index.php?m=Home&c=Index&a=activ_cate
	 */
	public void doSpecGetTab(OnReceiveJSON onRece) {
		// Sent with an empty map and no device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Index&a=activ_cate", param, onRece);
	}

	/**
     * 积分兑换：index.php?m=Home&c=Ajax&a=app_change
	 * @param onRece OnReceiveJSON
	 * @param mobile 手机号
	 * @param mcode 手机动态码
	 * @param money 兑换积分
	 */
	public void doScoreExchange(OnReceiveJSON onRece, String mobile, String mcode, String money) {
		// Sends mobile, the code under mcode and the amount under money, all as the caller's
		// strings without checks, plus device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("mcode", mcode);
		param.put("money", money);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=app_change", param, onRece);
	}

	/**
     * 绑定卡：index.php?m=Home&c=Ajax&a=curl_post
	 * @param onRece OnReceiveJSON
	 * @param bankcard_no 银行卡号
	 * @param co_brandcard_no 联名卡号
	 */
	public void doBindCard(OnReceiveJSON onRece, String bankcard_no, String co_brandcard_no) {
		// The bank card number goes under bankSn and the co-branded card number under cardSn,
		// together with device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bankSn", bankcard_no);
		param.put("cardSn", co_brandcard_no);
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=curl_post", param, onRece);
	}

	/**
     * 检测是否为充值节：index.php?m=Home&c=Ajax&a=recharge_special
	 * @param onRece OnReceiveJSON
	 */
	public void doCheckCharge(OnReceiveJSON onRece) {
		// Sends only device_code, to the recharge_special action.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=recharge_special", param, onRece);
	}

	/**
     * 获取关于我	index.php?m=Home&c=Ajax&a=aboutus
	 * @param onRece OnReceiveJSON
     */
	public void doGetAboutUs(OnReceiveJSON onRece) {
		// Sent with an empty map and no device_code.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=aboutus", param, onRece);
	}

	/**
     * 获取公告	index.php?m=Home&c=Ajax&a=notice
	 * @param onRece OnReceiveJSON
     */
	public void doGetNotice(OnReceiveJSON onRece) {
		// Sent with an empty map and no device_code, like doGetAboutUs.
		HashMap<String, String> param = new HashMap<String, String>();
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=notice", param, onRece);
	}

	/**
     * 获取积分兑换结果	index.php?m=Home&c=Ajax&a=cm_numerical_list
	 * @param onRece OnReceiveJSON
	 */
	public void doGetScoreChangeResult(OnReceiveJSON onRece) {
		// Sends only device_code, to the cm_numerical_list action.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("device_code", SystemConfig.ACTKEY);
		engine.get("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=cm_numerical_list", param, onRece);
	}

}

package standin;

/*
 * Stand-in for the shop server's data and business rules (the PHP back end behind
 * index.php?m=Home&c=X&a=Y). Everything lives in memory and is
 * seeded from shop-data.json; ShopServer does the HTTP side and calls call(c, a, params).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

class ShopState {

	static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
	static final int PAGE_SIZE = 10;
	static final long VCODE_RESEND_MS = 120 * 1000L;
	static final long VCODE_VALID_MS = 30 * 60 * 1000L;

	static final int ST_TOPAY = 1, ST_SENDING = 2, ST_SENT = 3, ST_DONE = 4, ST_CANCELLED = 5;
	static final String[] STATE_TEXT = {"", "待付款", "配送中", "已送达", "已完成", "已取消"};

	static class User {
		int id; String name, psw, mobile, realname, email, prepayCard, bankCard, bankSn;
	}
	static class Goods {
		int id, catId, brandId, activCatId, stock, clicks, commentRank;
		boolean onSale, best, isNew;
		long price, market;
		String name, place, spec, img, desc;
	}
	static class Cat {
		int id, parent, sort; String name, desc, pic, keywords, unit;
		List<Cat> children = new ArrayList<Cat>();
	}
	static class Region { int id, parent, type, agency, number; String name; }
	static class Address {
		int id, uid, city, district, community; boolean def; String consignee, mobile, tel;
	}
	static class CartLine { int recId, uid, goodsId, qty; }
	static class Fav { int recId, uid, goodsId; }
	static class Line { int goodsId, qty; long price; String name, thumb, place, spec; }
	static class Order {
		int id, uid, state, lockerId, payType; long sum; boolean special;
		String sn, addTime, bestTime, slotKey, msg, address, mobile, consignee;
		List<Line> lines = new ArrayList<Line>();
	}
	static class Recharge {
		String orderid, yue; int uid, rid, payType; long amount, price; boolean paid, credited;
	}
	static class RCard { int id, number; String title; long market, shop; }
	static class Exchange { int uid; String mobile, mcode, money, time; int status; }
	static class Vcode { String code; long issued; }

	// ---- state ----
	JsonObject seed;
	String imageBase;
	boolean shopOpen, registerOpen, specialOpen, cardsGone, bankLinkDown, downloadCut;
	String closeMsg, aboutus, notice;
	JsonObject version;
	JsonArray banners, welcome, comments;
	JsonObject activity;
	JsonArray slots;
	String cardPrefix;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	final List<Cat> cats = new ArrayList<Cat>();
	final Map<Integer, Cat> catById = new HashMap<Integer, Cat>();
	final Map<Integer, String> brands = new LinkedHashMap<Integer, String>();
	final Map<Integer, Region> regions = new LinkedHashMap<Integer, Region>();
	final List<Address> addresses = new ArrayList<Address>();
	final List<CartLine> cart = new ArrayList<CartLine>();
	final List<Fav> favs = new ArrayList<Fav>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Recharge> recharges = new ArrayList<Recharge>();
	final Map<Integer, RCard> rcards = new LinkedHashMap<Integer, RCard>();
	final Map<String, String> cobrand = new HashMap<String, String>(); // card_sn -> bank_sn
	final List<Exchange> exchanges = new ArrayList<Exchange>();
	final List<String[]> feedback = new ArrayList<String[]>(); // {uid, content, time}
	final Map<String, Vcode> vcodes = new HashMap<String, Vcode>(); // purpose:mobile -> code
	final Map<String, String> lastVcode = new HashMap<String, String>(); // mobile -> latest code
	final Map<String, Long> forgetPassed = new HashMap<String, Long>();
	/** uid -> IMEI of the latest login ("" = not known yet, bound by the first request). */
	final Map<Integer, String> sessions = new HashMap<Integer, String>();
	final Set<Integer> loggedOut = new HashSet<Integer>();
	final List<String> queries = new ArrayList<String>(); // the raw query of each request, in order
	volatile long replyDelay; // ms each reply is held back
	int nextUid, nextAddr, nextRec, nextFav, nextOrder, nextRecharge, nextCard, seqOrder, seqRecharge;
	final Random rnd = new Random();
	User me;

	// ---- seed ----
	synchronized void load(String json) {
		seed = JsonParser.parseString(json).getAsJsonObject();
		users.clear(); goods.clear(); cats.clear(); catById.clear(); brands.clear(); regions.clear();
		addresses.clear(); cart.clear(); favs.clear(); orders.clear(); recharges.clear(); rcards.clear();
		cobrand.clear(); exchanges.clear(); feedback.clear(); vcodes.clear(); lastVcode.clear();
		forgetPassed.clear(); sessions.clear(); loggedOut.clear();
		nextAddr = nextRec = nextFav = nextOrder = nextRecharge = 1;
		seqOrder = seqRecharge = 0;
		cardsGone = bankLinkDown = downloadCut = false;
		queries.clear();
		replyDelay = 0;
		imageBase = str(seed, "image_base");
		JsonObject shop = seed.getAsJsonObject("shop");
		shopOpen = shop.get("open").getAsBoolean();
		closeMsg = str(shop, "close_msg");
		registerOpen = seed.get("register_open").getAsBoolean();
		specialOpen = seed.get("special_settle_open").getAsBoolean();
		version = seed.getAsJsonObject("version").deepCopy();
		aboutus = str(seed, "aboutus");
		notice = str(seed, "notice");
		banners = seed.getAsJsonArray("banners");
		welcome = seed.getAsJsonArray("welcome");
		comments = seed.getAsJsonArray("comments");
		activity = seed.getAsJsonObject("activity");
		slots = seed.getAsJsonArray("delivery_slots");
		cardPrefix = str(seed, "prepay_card_prefix");
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			Cat c = cat(e.getAsJsonObject(), 0);
			cats.add(c);
			for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("children")) {
				c.children.add(cat(ch.getAsJsonObject(), c.id));
			}
		}
		for (JsonElement e : seed.getAsJsonArray("brands")) {
			JsonObject o = e.getAsJsonObject();
			brands.put(o.get("brand_id").getAsInt(), str(o, "brand_name"));
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject o = e.getAsJsonObject();
			Goods g = new Goods();
			g.id = o.get("goods_id").getAsInt();
			g.name = str(o, "goods_name");
			g.catId = num(o, "cat_id");
			g.activCatId = num(o, "activ_cat_id");
			g.brandId = num(o, "brand_id");
			g.price = cents(str(o, "shop_price"));
			g.market = cents(str(o, "market_price"));
			g.stock = num(o, "inventory");
			g.place = str(o, "place");
			g.spec = str(o, "goods_specifications");
			g.img = str(o, "img");
			g.clicks = num(o, "click_count");
			g.best = num(o, "is_best") == 1;
			g.isNew = num(o, "is_new") == 1;
			g.onSale = num(o, "is_on_sale") == 1;
			g.commentRank = num(o, "comment_rank");
			g.desc = str(o, "goods_desc");
			goods.put(g.id, g);
		}
		for (JsonElement e : seed.getAsJsonArray("regions")) {
			region(e.getAsJsonObject(), 0, 0);
		}
		for (JsonElement e : seed.getAsJsonArray("recharge_cards")) {
			JsonObject o = e.getAsJsonObject();
			RCard r = new RCard();
			r.id = num(o, "id"); r.title = str(o, "title"); r.number = num(o, "number");
			r.market = cents(str(o, "market_price")); r.shop = cents(str(o, "shop_price"));
			rcards.put(r.id, r);
		}
		for (JsonElement e : seed.getAsJsonArray("cobrand_cards")) {
			JsonObject o = e.getAsJsonObject();
			cobrand.put(str(o, "card_sn"), str(o, "bank_sn"));
		}
		nextUid = 10001;
		nextCard = 1;
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = num(o, "user_id"); u.name = str(o, "user_name"); u.psw = str(o, "password");
			u.mobile = str(o, "mobile_phone"); u.realname = str(o, "realname"); u.email = str(o, "email");
			u.prepayCard = str(o, "prepay_card"); u.bankCard = str(o, "bank_card"); u.bankSn = "";
			users.put(u.id, u);
			nextUid = Math.max(nextUid, u.id + 1);
			if (u.prepayCard.startsWith(cardPrefix)) {
				nextCard = Math.max(nextCard, Integer.parseInt(u.prepayCard.substring(cardPrefix.length())) + 1);
			}
			if (o.has("addresses")) {
				for (JsonElement ae : o.getAsJsonArray("addresses")) {
					JsonObject a = ae.getAsJsonObject();
					Address ad = new Address();
					ad.id = nextAddr++; ad.uid = u.id; ad.consignee = str(a, "consignee"); ad.mobile = str(a, "mobile");
					ad.tel = str(a, "tel"); ad.city = num(a, "city"); ad.district = num(a, "district");
					ad.community = num(a, "community"); ad.def = num(a, "is_default") == 1;
					addresses.add(ad);
				}
			}
		}
	}

	private Cat cat(JsonObject o, int parent) {
		Cat c = new Cat();
		c.id = o.get("cat_id").getAsInt(); c.parent = parent; c.name = str(o, "cat_name");
		c.desc = str(o, "cat_desc"); c.pic = str(o, "pic"); c.keywords = str(o, "keywords");
		c.unit = str(o, "measure_unit"); c.sort = catById.size() + 1;
		catById.put(c.id, c);
		return c;
	}

	private void region(JsonObject o, int parent, int type) {
		Region r = new Region();
		r.id = o.get("region_id").getAsInt(); r.parent = parent; r.type = type; r.name = str(o, "region_name");
		r.agency = num(o, "agency_id"); r.number = num(o, "number");
		regions.put(r.id, r);
		if (o.has("children")) {
			for (JsonElement e : o.getAsJsonArray("children")) {
				region(e.getAsJsonObject(), r.id, type + 1);
			}
		}
	}

	// ---- helpers ----
	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static long cents(String yuan) {
		return Math.round(Double.parseDouble(yuan.trim()) * 100);
	}

	static String money(long cents) {
		return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
	}

	static double yuan(long cents) {
		return cents / 100.0;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	static SimpleDateFormat fmt(String p) {
		SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
		f.setTimeZone(TZ);
		return f;
	}

	static String today(int plusDays) {
		Calendar c = Calendar.getInstance(TZ);
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		return fmt("yyyyMMdd").format(c.getTime());
	}

	String img(String name) {
		return name.startsWith("http") ? name : imageBase + name + ".png";
	}

	String thumb(Goods g) {
		return img(g.img + "_thumb");
	}

	/** Builds a JSON object from key/value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v == null) continue;
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else o.addProperty(k, v.toString());
		}
		return o;
	}

	static JsonObject st(int status) {
		return obj("status", status, "info", status == 1 ? "success" : "error " + status);
	}

	static JsonObject st(int status, Object data) {
		JsonObject r = st(status);
		if (data instanceof JsonElement) r.add("data", (JsonElement) data);
		else if (data instanceof Number) r.addProperty("data", (Number) data);
		else if (data != null) r.addProperty("data", data.toString());
		return r;
	}

	// ---- device_code / sessions ----
	int auth(Map<String, String> p) {
		me = null;
		String k = p.get("device_code");
		if (k == null || k.trim().isEmpty()) return -97;
		String[] d = DeviceCode.decode(k);
		if (d == null || d[0].isEmpty()) return -96;
		if (d[1].isEmpty()) return -98;
		User u = users.get(toInt(d[1], -1));
		if (u == null) return -99;
		if (loggedOut.contains(u.id)) return -98;
		String imei = sessions.get(u.id);
		if (imei != null) {
			if (imei.isEmpty()) sessions.put(u.id, d[0]);
			else if (!imei.equals(d[0])) return -100;
		}
		me = u;
		return 1;
	}

	User byAccount(String account) {
		if (account == null) return null;
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(account) || u.mobile.equals(account)) return u;
		}
		return null;
	}

	User byMobile(String m) {
		for (User u : users.values()) if (u.mobile.equals(m)) return u;
		return null;
	}

	// ---- verification codes ----
	/** Returns 1 when a new code was made, -12 while the previous one may not be re-sent. */
	int issue(String purpose, String mobile) {
		Vcode v = vcodes.get(purpose + ":" + mobile);
		long now = System.currentTimeMillis();
		if (v != null && now - v.issued < VCODE_RESEND_MS) return -12;
		v = new Vcode();
		v.code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
		v.issued = now;
		vcodes.put(purpose + ":" + mobile, v);
		lastVcode.put(mobile, v.code);
		System.out.println("[standin] " + purpose + " code for " + mobile + ": " + v.code);
		return 1;
	}

	boolean checkCode(String purpose, String mobile, String code) {
		Vcode v = vcodes.get(purpose + ":" + mobile);
		return v != null && code != null && v.code.equals(code.trim())
				&& System.currentTimeMillis() - v.issued < VCODE_VALID_MS;
	}

	// ---- dispatch ----
	synchronized JsonObject call(String c, String a, Map<String, String> p) {
		String key = (c == null ? "" : c.toLowerCase(Locale.ROOT)) + "/" + (a == null ? "" : a.toLowerCase(Locale.ROOT));
		switch (key) {
			case "ajax/shop_close": return shopOpen ? st(1, "") : st(-40, closeMsg);
			case "ajax/register_close": return registerOpen ? st(1) : st(-41);
			case "ajax/version_update": return st(1, version.deepCopy());
			case "ajax/aboutus": return st(1, obj("content", aboutus));
			case "ajax/notice": return st(1, obj("content", notice));
			case "login/index": return login(p);
			case "login/logout": return logout(p);
			case "register/vcode": return regVcode(p);
			case "register/register": return register(p);
			case "ajax/forgetpwd_vcode": return forgetVcode(p);
			case "ajax/forgetpwd_check": return forgetCheck(p);
			case "ajax/forgetpwd_modify": return forgetModify(p);
			case "index/banner": return st(1, bannerList(banners));
			case "index/welcome": return st(1, bannerList(welcome));
			case "index/slide": return slide();
			case "index/category": return category();
			case "index/cateter": return cateter(p);
			case "index/brand_list": return brandList(p);
			case "index/goodslist":
			case "index/goodsall":
			case "index/brand_goods":
			case "index/search": return goodsList(key.substring(6), p);
			case "index/goods": return goodsDetail(p);
			case "index/commentlist": return commentList(p);
			case "index/activ_cate": return activCate();
			case "index/activ_goods": return activGoods(p);
			case "pay/get_balance": return getBalance(p);
			case "ajax/get_recharge_order": return getRechargeOrder(p);
			default: break;
		}
		int s = auth(p);
		if (s != 1) return st(s);
		switch (key) {
			case "personinfo/set_new_password": return setPassword(p);
			case "personinfo/emailedit": return emailEdit(p);
			case "personinfo/set_new_phone_vcode": return newPhoneVcode(p);
			case "personinfo/set_new_phone": return newPhone(p);
			case "personinfo/user_feed": return userFeed(p);
			case "ajax/curl_post": return bindCard(p);
			case "personinfo/collection": return collect(p);
			case "personinfo/mycollect": return myCollect();
			case "personinfo/collectdel": return collectDel(p);
			case "order/addtocar": return addToCart(p);
			case "order/cart_list": return cartList();
			case "order/check_goods_inventory": return checkInventory(p);
			case "order/del_cart": return delCart(p);
			case "personinfo/addrall": return addrAll();
			case "personinfo/addlist": return addList();
			case "personinfo/addradd": return addrSave(p, false);
			case "personinfo/addredit": return addrSave(p, true);
			case "personinfo/addrdel": return addrDel(p);
			case "personinfo/adddefault": return addrDefault(p);
			case "order/ready_order": return readyOrder();
			case "order/build_order": return buildOrder(p);
			case "pay/pay_type": return payType(p);
			case "order/my_order": return myOrder(p);
			case "order/orderdetail": return orderDetail(p);
			case "order/order_cancel": return orderCancel(p);
			case "order/acticity_ready_order": return specReady();
			case "order/activity_build_order": return specBuild(p);
			case "pay/prepay_card_list": return cardList();
			case "recharge/pay_type": return rechargePayType(p);
			case "ajax/recharge_special": return rechargeSpecial();
			case "ajax/app_change": return appChange(p);
			case "ajax/cm_numerical_list": return exchangeList();
			default: return st(0);
		}
	}

	// ---- account ----
	JsonObject login(Map<String, String> p) {
		User u = byAccount(p.get("username_phone"));
		String psw = p.get("psw");
		if (u == null || psw == null || !u.psw.equals(psw)) return st(-93);
		if ((empty(u.prepayCard) || u.prepayCard.equals("0")) && !cardsGone) u.prepayCard = newCard();
		String[] d = DeviceCode.decode(p.get("device_code") == null ? "" : p.get("device_code"));
		sessions.put(u.id, d == null ? "" : d[0]);
		loggedOut.remove(u.id);
		return st(1, obj("user_id", String.valueOf(u.id), "email", u.email, "user_name", u.name,
				"mobile_phone", u.mobile, "prepay_card", u.prepayCard, "bank_card", u.bankCard));
	}

	JsonObject logout(Map<String, String> p) {
		String k = p.get("device_code");
		String[] d = k == null ? null : DeviceCode.decode(k);
		if (d != null) {
			int uid = toInt(d[1], -1);
			String imei = sessions.get(uid);
			if (users.containsKey(uid) && (imei == null || imei.isEmpty() || imei.equals(d[0]))) {
				sessions.remove(uid);
				loggedOut.add(uid);
			}
		}
		return st(1);
	}

	String newCard() {
		return cardPrefix + String.format(Locale.ROOT, "%0" + (19 - cardPrefix.length()) + "d", nextCard++);
	}

	JsonObject regVcode(Map<String, String> p) {
		String m = p.get("mobile_phone");
		if (empty(m)) return st(-11);
		if (byMobile(m) != null) return st(-13);
		return st(issue("register", m));
	}

	JsonObject register(Map<String, String> p) {
		if (!registerOpen) return st(-41);
		String m = p.get("mobile_phone"), name = p.get("username"), psw = p.get("psw");
		if (empty(m)) return st(-11);
		if (byMobile(m) != null) return st(-13);
		if (empty(name) || empty(psw)) return st(0);
		if (byAccount(name) != null) return st(-14);
		if (!checkCode("register", m, p.get("vcode"))) return st(-15);
		vcodes.remove("register:" + m);
		User u = new User();
		u.id = nextUid++; u.name = name; u.psw = psw; u.mobile = m;
		u.realname = p.get("realname") == null ? "" : p.get("realname");
		u.email = ""; u.bankCard = ""; u.bankSn = "";
		u.prepayCard = newCard();
		users.put(u.id, u);
		return st(1, String.valueOf(u.id));
	}

	JsonObject forgetVcode(Map<String, String> p) {
		String m = p.get("mobile");
		if (empty(m)) return st(-11);
		if (byMobile(m) == null) return st(-16);
		return st(issue("forget", m));
	}

	JsonObject forgetCheck(Map<String, String> p) {
		String m = p.get("mobile");
		if (empty(m)) return st(-11);
		if (byMobile(m) == null) return st(-16);
		if (!checkCode("forget", m, p.get("vcode"))) return st(-15);
		vcodes.remove("forget:" + m);
		forgetPassed.put(m, System.currentTimeMillis());
		return st(1);
	}

	JsonObject forgetModify(Map<String, String> p) {
		String m = p.get("mobile"), pwd = p.get("pwd");
		if (empty(m)) return st(-11);
		User u = byMobile(m);
		if (u == null) return st(-16);
		Long t = forgetPassed.get(m);
		if (t == null || System.currentTimeMillis() - t > VCODE_VALID_MS) return st(-15);
		if (empty(pwd)) return st(0);
		forgetPassed.remove(m);
		u.psw = pwd;
		return st(1);
	}

	JsonObject setPassword(Map<String, String> p) {
		if (!me.psw.equals(p.get("oldPwd"))) return st(-36);
		if (empty(p.get("newPwd"))) return st(0);
		me.psw = p.get("newPwd");
		return st(1);
	}

	JsonObject emailEdit(Map<String, String> p) {
		String e = p.get("email");
		if (empty(e)) return st(0);
		for (User u : users.values()) {
			if (u != me && u.email.equalsIgnoreCase(e.trim())) return st(-34);
		}
		me.email = e.trim();
		return st(1);
	}

	JsonObject newPhoneVcode(Map<String, String> p) {
		String m = p.get("new_number");
		if (empty(m)) return st(-11);
		if (byMobile(m) != null) return st(-13);
		return st(issue("newphone:" + me.id, m));
	}

	JsonObject newPhone(Map<String, String> p) {
		String m = p.get("new_number");
		if (empty(m)) return st(-11);
		if (byMobile(m) != null) return st(-13);
		if (!checkCode("newphone:" + me.id, m, p.get("vcode"))) return st(-15);
		vcodes.remove("newphone:" + me.id + ":" + m);
		me.mobile = m;
		return st(1);
	}

	JsonObject userFeed(Map<String, String> p) {
		String c = p.get("content");
		if (c == null || c.trim().isEmpty()) return st(0);
		feedback.add(new String[] {String.valueOf(me.id), c, fmt("yyyy-MM-dd HH:mm").format(new Date())});
		return st(1);
	}

	JsonObject bindCard(Map<String, String> p) {
		String bank = p.get("bankSn"), card = p.get("cardSn");
		if (empty(bank) || empty(card)) return st(0);
		if (bankLinkDown) return st(-50);
		bank = bank.trim(); card = card.trim();
		if (!empty(me.bankCard)) return st(-53);
		String want = cobrand.get(card);
		if (want == null) return st(-53);
		if (!want.equals(bank)) return st(-51);
		for (User u : users.values()) {
			if (u != me && card.equals(u.bankCard)) return st(-52);
		}
		me.bankCard = card;
		me.bankSn = bank;
		return st(1);
	}

	// ---- catalogue ----
	JsonArray bannerList(JsonArray src) {
		JsonArray r = new JsonArray();
		for (JsonElement e : src) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("ad_code", img(str(b, "ad_code")));
			r.add(b);
		}
		return r;
	}

	List<Goods> shelf() {
		List<Goods> r = new ArrayList<Goods>();
		for (Goods g : goods.values()) if (g.onSale && g.activCatId == 0) r.add(g);
		return r;
	}

	JsonObject slideItem(Goods g) {
		return obj("goods_thumb", thumb(g), "goods_id", g.id, "goods_name", g.name);
	}

	JsonObject slide() {
		List<Goods> all = shelf();
		List<Goods> hot = new ArrayList<Goods>(all);
		Collections.sort(hot, new Comparator<Goods>() {
			public int compare(Goods x, Goods y) { return y.clicks - x.clicks; }
		});
		JsonArray h = new JsonArray(), b = new JsonArray(), n = new JsonArray();
		for (int i = 0; i < hot.size() && i < 6; i++) h.add(slideItem(hot.get(i)));
		for (Goods g : all) {
			if (g.best) b.add(slideItem(g));
			if (g.isNew) n.add(slideItem(g));
		}
		return st(1, obj("hot", h, "best", b, "new", n));
	}

	JsonObject category() {
		JsonArray r = new JsonArray();
		for (Cat c : cats) {
			JsonArray ch = new JsonArray();
			for (Cat s : c.children) ch.add(obj("cat_id", s.id, "cat_name", s.name));
			r.add(obj("cat_id", c.id, "cat_name", c.name, "cat_desc", c.desc, "pic", img(c.pic), "cater", ch));
		}
		return st(1, r);
	}

	JsonObject cateter(Map<String, String> p) {
		Cat c = catById.get(toInt(p.get("cat_id"), -1));
		JsonArray r = new JsonArray();
		if (c != null) {
			for (Cat s : c.children) {
				r.add(obj("cat_id", s.id, "cat_name", s.name, "keywords", s.keywords, "cat_desc", s.desc,
						"parent_id", s.parent, "sort_order", s.sort, "template_file", "", "measure_unit", s.unit,
						"show_in_nav", 0, "style", "", "is_show", 1, "grade", 0, "filter_attr", ""));
			}
		}
		return st(1, r);
	}

	/** True when goods g is under category id (a first- or second-level id; 0 = everything). */
	boolean inCat(Goods g, int id) {
		if (id == 0) return true;
		if (g.catId == id) return true;
		Cat c = catById.get(g.catId);
		return c != null && c.parent == id;
	}

	JsonObject brandList(Map<String, String> p) {
		int cid = toInt(p.get("cat_id"), 0);
		Set<Integer> ids = new HashSet<Integer>();
		for (Goods g : shelf()) if (inCat(g, cid)) ids.add(g.brandId);
		JsonArray r = new JsonArray();
		for (Map.Entry<Integer, String> b : brands.entrySet()) {
			if (ids.contains(b.getKey())) r.add(obj("brand_id", b.getKey(), "brand_name", b.getValue()));
		}
		return r.size() == 0 ? st(1) : st(1, r);
	}

	JsonObject goodsList(String kind, Map<String, String> p) {
		List<Goods> list = new ArrayList<Goods>();
		int cid = toInt(p.get("cat_id"), 0), bid = toInt(p.get("brand_id"), -1);
		String kw = p.get("keyword") == null ? "" : p.get("keyword").trim();
		for (Goods g : shelf()) {
			boolean ok;
			if (kind.equals("brand_goods")) ok = g.brandId == bid;
			else if (kind.equals("search")) ok = matches(g, kw);
			else if (kind.equals("goodslist")) ok = cid == 0 || g.catId == cid;
			else ok = inCat(g, cid);
			if (ok) list.add(g);
		}
		final String order = p.get("order") == null ? "" : p.get("order");
		final int dir = "desc".equalsIgnoreCase(p.get("sort")) ? -1 : 1;
		Collections.sort(list, new Comparator<Goods>() {
			public int compare(Goods x, Goods y) {
				long d;
				if (order.equals("shop_price")) d = x.price - y.price;
				else if (order.equals("click_count")) d = x.clicks - y.clicks;
				else if (order.equals("brand_id")) d = x.brandId - y.brandId;
				else if (order.equals("cat_id")) d = x.catId - y.catId;
				else d = 0;
				if (d == 0) return x.id - y.id;
				return d < 0 ? -dir : dir;
			}
		});
		int page = Math.max(1, toInt(p.get("page"), 1));
		JsonArray r = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
			Goods g = list.get(i);
			r.add(obj("goods_id", g.id, "goods_name", g.name, "goods_thumb", thumb(g), "place", g.place,
					"goods_specifications", g.spec, "shop_price", yuan(g.price), "brand_id", g.brandId,
					"inventory", g.stock));
		}
		return st(1, r);
	}

	boolean matches(Goods g, String kw) {
		String hay = g.name + " " + g.place + " " + g.spec + " " + brands.get(g.brandId);
		Cat c = catById.get(g.catId);
		if (c != null) hay += " " + c.name;
		for (String t : kw.split("\\s+")) {
			if (!t.isEmpty() && !hay.contains(t)) return false;
		}
		return true;
	}

	JsonObject goodsDetail(Map<String, String> p) {
		Goods g = goods.get(toInt(p.get("goods_id"), -1));
		if (g == null) return st(-31);
		return st(1, obj("goods_id", g.id, "goods_name", g.name, "goods_img", img(g.img),
				"goods_thumb", thumb(g), "original_img", img(g.img + "_orig"), "goods_desc", g.desc,
				"goods_specifications", g.spec, "shop_price", yuan(g.price), "cat_id", g.catId,
				"comment_rank", g.commentRank, "inventory", g.stock, "place", g.place));
	}

	JsonObject commentList(Map<String, String> p) {
		int gid = toInt(p.get("goods_id"), -1);
		if (!goods.containsKey(gid)) {
			JsonObject r = st(-31);
			r.addProperty("info", "商品不存在");
			return r;
		}
		int page = Math.max(1, toInt(p.get("page"), 1));
		JsonArray all = new JsonArray();
		for (JsonElement e : comments) {
			JsonObject c = e.getAsJsonObject();
			if (num(c, "id_value") != gid) continue;
			JsonObject x = c.deepCopy();
			try {
				x.addProperty("add_time", fmt("yyyy-MM-dd HH:mm").parse(str(c, "add_time")).getTime());
			} catch (ParseException ex) {
				x.addProperty("add_time", 0);
			}
			all.add(x);
		}
		JsonArray r = new JsonArray();
		for (int i = (page - 1) * 20; i < all.size() && i < page * 20; i++) r.add(all.get(i));
		return st(1, r);
	}

	// ---- favourites ----
	JsonObject collect(Map<String, String> p) {
		Goods g = goods.get(toInt(p.get("goods_id"), -1));
		if (g == null) return obj("status", -31, "info", "goods not exist");
		for (Fav f : favs) {
			if (f.uid == me.id && f.goodsId == g.id) return obj("status", -32, "info", "already collected");
		}
		Fav f = new Fav();
		f.recId = nextFav++; f.uid = me.id; f.goodsId = g.id;
		favs.add(f);
		return obj("status", 1, "info", "success", "data", f.recId);
	}

	JsonObject myCollect() {
		JsonArray r = new JsonArray();
		for (Fav f : favs) {
			if (f.uid != me.id) continue;
			Goods g = goods.get(f.goodsId);
			r.add(obj("rec_id", String.valueOf(f.recId), "goods_id", String.valueOf(g.id), "goods_name", g.name,
					"shop_price", money(g.price), "place", g.place, "goods_specifications", g.spec,
					"goods_thumb", thumb(g), "is_on_sale", g.onSale ? 1 : 0));
		}
		return st(1, r);
	}

	JsonObject collectDel(Map<String, String> p) {
		int rec = toInt(p.get("rec_id"), -1);
		for (Iterator<Fav> it = favs.iterator(); it.hasNext(); ) {
			Fav f = it.next();
			if (f.uid == me.id && f.recId == rec) {
				it.remove();
				return st(1);
			}
		}
		return st(-31);
	}

	// ---- cart ----
	List<CartLine> myCart() {
		List<CartLine> r = new ArrayList<CartLine>();
		for (CartLine l : cart) if (l.uid == me.id) r.add(l);
		return r;
	}

	CartLine line(int recId) {
		for (CartLine l : cart) if (l.uid == me.id && l.recId == recId) return l;
		return null;
	}

	JsonObject addToCart(Map<String, String> p) {
		Goods g = goods.get(toInt(p.get("goods_id"), -1));
		int n = toInt(p.get("goods_number"), 0);
		if (g == null || n <= 0) return st(0);
		if (!g.onSale) return st(-69); // ResponseBean: data must stay an int
		if (g.stock <= 0) return st(-2);
		CartLine found = null;
		for (CartLine l : myCart()) if (l.goodsId == g.id) found = l;
		int total = n + (found == null ? 0 : found.qty);
		if (total > g.stock) return st(-3);
		if (found == null) {
			found = new CartLine();
			found.recId = nextRec++; found.uid = me.id; found.goodsId = g.id;
			cart.add(found);
		}
		found.qty = total;
		return st(1, found.recId);
	}

	JsonObject cartList() {
		JsonArray r = new JsonArray();
		for (CartLine l : myCart()) {
			Goods g = goods.get(l.goodsId);
			r.add(obj("rec_id", String.valueOf(l.recId), "goods_id", String.valueOf(g.id), "goods_name", g.name,
					"goods_price", money(g.price), "goods_number", String.valueOf(l.qty), "place", g.place,
					"goods_specifications", g.spec, "goods_thumb", thumb(g)));
		}
		return st(1, r);
	}

	JsonObject checkInventory(Map<String, String> p) {
		String recS = p.get("recId") == null ? "" : p.get("recId").trim();
		CartLine l = line(toInt(recS, -1));
		int n = toInt(p.get("goodSnumber"), 0);
		if (l == null || n <= 0) return st(0);
		Goods g = goods.get(l.goodsId);
		if (!g.onSale) return st(-69, g.name);
		if (g.stock <= 0) {
			cart.remove(l);
			return st(-2, recS);
		}
		if (n > g.stock) {
			l.qty = g.stock;
			return st(-3, obj("goodsNumber", String.valueOf(g.stock), "recId", recS));
		}
		l.qty = n;
		return st(1, obj("goodsNumber", String.valueOf(n), "recId", recS));
	}

	JsonObject delCart(Map<String, String> p) {
		String ids = p.get("recId");
		if (empty(ids)) return st(0);
		List<CartLine> del = new ArrayList<CartLine>();
		for (String s : ids.split("\\|")) {
			CartLine l = line(toInt(s, -1));
			if (l != null) del.add(l);
		}
		if (del.isEmpty()) return st(0);
		cart.removeAll(del);
		return st(1);
	}

	// ---- addresses ----
	JsonObject addrAll() {
		JsonArray r = new JsonArray();
		for (Region g : regions.values()) {
			r.add(obj("region_id", String.valueOf(g.id), "parent_id", String.valueOf(g.parent), "region_name", g.name,
					"region_type", String.valueOf(g.type), "agency_id", String.valueOf(g.agency),
					"number", String.valueOf(g.number)));
		}
		return st(1, r);
	}

	List<Address> myAddrs() {
		List<Address> r = new ArrayList<Address>();
		for (Address a : addresses) if (a.uid == me.id) r.add(a);
		return r;
	}

	Address addr(int id) {
		for (Address a : addresses) if (a.uid == me.id && a.id == id) return a;
		return null;
	}

	Address defaultAddr() {
		for (Address a : myAddrs()) if (a.def) return a;
		return null;
	}

	String addrText(Address a) {
		return regions.get(a.city).name + regions.get(a.district).name + regions.get(a.community).name;
	}

	JsonObject addrShort(Address a) {
		return obj("address", addrText(a), "mobile", a.mobile, "consignee", a.consignee, "address_id", String.valueOf(a.id));
	}

	JsonObject addList() {
		JsonArray r = new JsonArray();
		for (Address a : myAddrs()) {
			r.add(obj("address_id", String.valueOf(a.id), "address", addrText(a), "is_default", a.def ? 1 : 0,
					"mobile", a.mobile, "consignee", a.consignee, "tel", a.tel, "city", String.valueOf(a.city),
					"district", String.valueOf(a.district), "community", String.valueOf(a.community)));
		}
		return st(1, r);
	}

	JsonObject addrSave(Map<String, String> p, boolean edit) {
		Address a;
		if (edit) {
			a = addr(toInt(p.get("address_id"), -1));
			if (a == null) return st(0);
		} else {
			if (myAddrs().size() >= 5) return st(0);
			a = new Address();
		}
		String cons = p.get("consignee"), mob = p.get("mobile");
		int city = toInt(p.get("city"), -1), dist = toInt(p.get("district"), -1), comm = toInt(p.get("community"), -1);
		Region rc = regions.get(city), rd = regions.get(dist), rl = regions.get(comm);
		if (empty(cons) || empty(mob) || rc == null || rd == null || rl == null || rc.type != 0
				|| rd.parent != city || rl.parent != dist) return st(0);
		a.consignee = cons.trim(); a.mobile = mob.trim();
		a.tel = p.get("tel") == null || p.get("tel").equals("null") ? "" : p.get("tel").trim();
		a.city = city; a.district = dist; a.community = comm;
		if (!edit) {
			a.id = nextAddr++; a.uid = me.id; a.def = defaultAddr() == null;
			addresses.add(a);
		}
		return st(1);
	}

	JsonObject addrDel(Map<String, String> p) {
		Address a = addr(toInt(p.get("address_id"), -1));
		if (a == null) return st(0);
		addresses.remove(a);
		if (a.def) {
			List<Address> rest = myAddrs();
			if (!rest.isEmpty()) rest.get(0).def = true;
		}
		return st(1);
	}

	JsonObject addrDefault(Map<String, String> p) {
		Address a = addr(toInt(p.get("address_id"), -1));
		if (a == null) return st(0);
		for (Address x : myAddrs()) x.def = x == a;
		return st(1);
	}

	// ---- checkout ----
	/** Checks goods id -> quantity against shelf and stock: 1, or an error reply. */
	JsonObject stockCheck(Map<Integer, Integer> want) {
		for (Integer id : want.keySet()) {
			Goods g = goods.get(id);
			if (g == null) return st(0);
			if (!g.onSale) return st(-69, g.name);
		}
		for (Integer id : want.keySet()) {
			Goods g = goods.get(id);
			if (g.stock <= 0) return st(-2, g.name);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : want.entrySet()) {
			Goods g = goods.get(e.getKey());
			if (e.getValue() > g.stock) sb.append(sb.length() > 0 ? "、" : "").append(g.name);
		}
		return sb.length() > 0 ? st(-3, sb.toString()) : null;
	}

	Map<Integer, Integer> cartWant() {
		Map<Integer, Integer> w = new LinkedHashMap<Integer, Integer>();
		for (CartLine l : myCart()) w.put(l.goodsId, l.qty);
		return w;
	}

	long total(Map<Integer, Integer> want) {
		long t = 0;
		for (Map.Entry<Integer, Integer> e : want.entrySet()) t += goods.get(e.getKey()).price * e.getValue();
		return t;
	}

	String slotName(String id) {
		for (JsonElement e : slots) {
			if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "name");
		}
		return null;
	}

	JsonObject readyOrder() {
		Map<Integer, Integer> want = cartWant();
		if (want.isEmpty()) return st(-1);
		JsonObject bad = stockCheck(want);
		if (bad != null) return bad;
		JsonArray info = new JsonArray();
		for (Map.Entry<Integer, Integer> e : want.entrySet()) {
			Goods g = goods.get(e.getKey());
			info.add(obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "goods_price", money(g.price),
					"goods_total", yuan(g.price * e.getValue()), "goods_number", String.valueOf(e.getValue())));
		}
		String day = fmt("MM-dd").format(dayDate(today(1)));
		JsonArray time = new JsonArray();
		for (JsonElement e : slots) {
			JsonObject s = e.getAsJsonObject();
			time.add(obj("best_time_name", "明天(" + day + ") " + str(s, "name"), "best_time", str(s, "id")));
		}
		Address a = defaultAddr();
		return st(1, obj("goods_info", info, "total_count", yuan(total(want)), "address", a == null ? null : addrShort(a),
				"time", time));
	}

	static Date dayDate(String yyyyMMdd) {
		try {
			return fmt("yyyyMMdd").parse(yyyyMMdd);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Common part of build_order and activity_build_order. */
	JsonObject makeOrder(Map<Integer, Integer> want, Map<String, String> p, String date, boolean special) {
		JsonObject bad = stockCheck(want);
		if (bad != null) return bad;
		Address a = addr(toInt(p.get("addressId"), -1));
		if (a == null) return st(0);
		String slot = p.get("bestTime") == null ? "" : p.get("bestTime").trim();
		String sname = slotName(slot);
		Date d = dayDate(date);
		if (sname == null || d == null || date.compareTo(today(0)) < 0) return st(-5);
		long sum = total(want);
		long sent;
		try {
			sent = cents(p.get("goodsPrice"));
		} catch (Exception e) {
			return st(-4);
		}
		if (Math.abs(sent - sum) > 100) return st(-4);
		String key = date + "_" + slot;
		int used = 0;
		for (Order x : orders) {
			if (x.state != ST_CANCELLED && x.lockerId == a.community && key.equals(x.slotKey)) used++;
		}
		if (used >= regions.get(a.community).number) return st(-6);
		Order o = new Order();
		o.id = nextOrder++; o.uid = me.id; o.state = ST_TOPAY; o.special = special; o.sum = sum;
		o.sn = today(0) + "1" + String.format(Locale.ROOT, "%05d", ++seqOrder);
		o.addTime = fmt("yyyy-MM-dd HH:mm").format(new Date());
		o.bestTime = fmt("yyyy-MM-dd").format(d) + " " + sname;
		o.slotKey = key; o.lockerId = a.community;
		o.msg = p.get("msg") == null ? "" : p.get("msg");
		o.address = addrText(a); o.mobile = a.mobile; o.consignee = a.consignee;
		for (Map.Entry<Integer, Integer> e : want.entrySet()) {
			Goods g = goods.get(e.getKey());
			Line l = new Line();
			l.goodsId = g.id; l.qty = e.getValue(); l.price = g.price; l.name = g.name; l.thumb = thumb(g);
			l.place = g.place; l.spec = g.spec;
			o.lines.add(l);
			g.stock -= l.qty;
		}
		orders.add(o);
		return st(1, obj("order_sn", o.sn, "total_money", money(o.sum), "order_id", String.valueOf(o.id)));
	}

	JsonObject buildOrder(Map<String, String> p) {
		Map<Integer, Integer> want = cartWant();
		if (want.isEmpty()) return st(-1);
		JsonObject r = makeOrder(want, p, today(1), false);
		if (r.get("status").getAsInt() == 1) cart.removeAll(myCart());
		return r;
	}

	JsonObject specReady() {
		if (!specialOpen) return st(-5);
		Address a = defaultAddr();
		return a == null ? st(1) : st(1, addrShort(a));
	}

	JsonObject specBuild(Map<String, String> p) {
		if (!specialOpen) return st(-5);
		String list = p.get("goodsList");
		if (empty(list)) return st(-1);
		Map<Integer, Integer> want = new LinkedHashMap<Integer, Integer>();
		for (String pair : list.split(",")) {
			if (pair.trim().isEmpty()) continue;
			String[] gq = pair.trim().split("_");
			int id = gq.length == 2 ? toInt(gq[0], -1) : -1, q = gq.length == 2 ? toInt(gq[1], 0) : 0;
			if (id < 0 || q < 0) return st(0);
			if (q > 0) want.put(id, (want.containsKey(id) ? want.get(id) : 0) + q);
		}
		if (want.isEmpty()) return st(-1);
		String date = p.get("bestDate") == null ? "" : p.get("bestDate").trim();
		return makeOrder(want, p, date, true);
	}

	Order order(String sn) {
		for (Order o : orders) if (o.sn.equals(sn)) return o;
		return null;
	}

	JsonObject payType(Map<String, String> p) {
		Order o = order(p.get("orderSn") == null ? "" : p.get("orderSn").trim());
		int t = toInt(p.get("payType"), -1);
		if (o == null || o.uid != me.id || o.state != ST_TOPAY) return st(-20);
		if (t < 1 || t > 5) return st(0);
		o.payType = t;
		JsonObject d = obj("payType", t);
		if (t == 1) d.addProperty("tn", "TN" + o.sn + System.currentTimeMillis() % 100000);
		if (t >= 3) d.addProperty("notifyurl", "http://www.shop.example:8810/index.php?m=Home&c=Pay&a=notify&type=" + t);
		return st(1, d);
	}

	JsonObject getBalance(Map<String, String> p) {
		Order o = order(p.get("orderNo") == null ? "" : p.get("orderNo").trim());
		if (o == null) return st(0);
		if (!"1".equals(p.get("stat"))) return st(0);
		if (o.state == ST_CANCELLED) return st(-20);
		if (o.state == ST_TOPAY) {
			o.state = ST_SENDING;
			if (o.payType == 0) o.payType = 2;
		}
		return st(1);
	}

	JsonObject orderJson(Order o, boolean detail) {
		JsonArray g = new JsonArray();
		for (Line l : o.lines) {
			g.add(obj("goods_number", String.valueOf(l.qty), "goods_id", String.valueOf(l.goodsId), "goods_thumb", l.thumb,
					"goods_name", l.name, "place", l.place, "goods_price", money(l.price), "goods_specifications", l.spec));
		}
		JsonObject r = obj("order_id", String.valueOf(o.id), "order_sn", o.sn, "best_time", o.bestTime,
				"sum", money(o.sum), "status", STATE_TEXT[o.state], "add_time", o.addTime, "goods", g);
		if (detail) {
			r.addProperty("address", o.address);
			r.addProperty("mobile", o.mobile);
			r.addProperty("consignee", o.consignee);
			r.addProperty("msg", o.msg);
		}
		return r;
	}

	JsonObject myOrder(Map<String, String> p) {
		int cs = toInt(p.get("case"), 0), page = Math.max(1, toInt(p.get("page"), 1));
		List<Order> mine = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.uid == me.id && (cs == 0 || o.state == cs)) mine.add(o);
		}
		JsonArray r = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) r.add(orderJson(mine.get(i), false));
		return st(1, r);
	}

	Order myOrderById(String id) {
		int oid = toInt(id == null ? "" : id, -1);
		for (Order o : orders) if (o.id == oid && o.uid == me.id) return o;
		return null;
	}

	JsonObject orderDetail(Map<String, String> p) {
		Order o = myOrderById(p.get("order_id"));
		return o == null ? st(0) : st(1, orderJson(o, true));
	}

	JsonObject orderCancel(Map<String, String> p) {
		Order o = myOrderById(p.get("orderId"));
		if (o == null || o.state != ST_TOPAY) return st(-20);
		o.state = ST_CANCELLED;
		for (Line l : o.lines) {
			Goods g = goods.get(l.goodsId);
			if (g != null) g.stock += l.qty;
		}
		return st(1);
	}

	// ---- special area ----
	JsonObject activCate() {
		JsonArray r = new JsonArray();
		for (JsonElement e : activity.getAsJsonArray("cate")) {
			JsonObject c = e.getAsJsonObject();
			r.add(obj("cat_id", str(c, "cat_id"), "cat_name", str(c, "cat_name"),
					"best_date", today(num(c, "best_date_offset_days"))));
		}
		return st(1, obj("title", str(activity, "title"), "cate", r));
	}

	JsonObject activGoods(Map<String, String> p) {
		String cid = p.get("cat_id") == null ? "" : p.get("cat_id");
		int id = toInt(cid, -1), page = Math.max(1, toInt(p.get("page"), 1));
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : goods.values()) if (g.onSale && g.activCatId == id && id > 0) list.add(g);
		JsonArray r = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
			Goods g = list.get(i);
			r.add(obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "shop_price", money(g.price),
					"place", g.place, "goods_specifications", g.spec, "goods_thumb", thumb(g)));
		}
		return st(1, obj("cat_id", cid, "goods", r));
	}

	// ---- recharge ----
	JsonObject cardList() {
		JsonArray r = new JsonArray();
		for (RCard c : rcards.values()) {
			r.add(obj("id", String.valueOf(c.id), "title", c.title, "market_price", money(c.market),
					"shop_price", money(c.shop), "number", String.valueOf(c.number)));
		}
		return st(1, r);
	}

	JsonObject rechargePayType(Map<String, String> p) {
		RCard c = rcards.get(toInt(p.get("rid"), -1));
		int t = toInt(p.get("payType"), -1);
		if (c == null || (t != 1 && t != 3 && t != 4 && t != 5)) return st(0);
		if (c.number <= 0) return st(-55);
		Recharge r = new Recharge();
		r.orderid = today(0) + "9" + String.format(Locale.ROOT, "%05d", ++seqRecharge);
		r.uid = me.id; r.rid = c.id; r.amount = c.market; r.price = c.shop; r.payType = t;
		recharges.add(r);
		JsonObject d = obj("payType", t, "orderid", r.orderid);
		if (t == 1) d.addProperty("tn", "TN" + r.orderid);
		else d.addProperty("notifyurl", "http://www.shop.example:8810/index.php?m=Home&c=Recharge&a=notify&type=" + t);
		return st(1, d);
	}

	Recharge recharge(String id) {
		for (Recharge r : recharges) if (r.orderid.equals(id)) return r;
		return null;
	}

	JsonObject rechargeSpecial() {
		for (Recharge r : recharges) {
			if (r.uid == me.id && r.paid && !r.credited) {
				return st(-56, obj("money", yuan(r.amount), "orderid", r.orderid, "rid", String.valueOf(r.rid)));
			}
		}
		return st(1);
	}

	JsonObject getRechargeOrder(Map<String, String> p) {
		Recharge r = recharge(p.get("orderid") == null ? "" : p.get("orderid").trim());
		if (r == null) return st(0);
		if (!r.credited) {
			r.paid = true;
			r.credited = true;
			r.yue = p.get("yue");
			RCard c = rcards.get(r.rid);
			if (c != null && c.number > 0) c.number--;
		}
		return st(1);
	}

	// ---- mobile points exchange ----
	JsonObject appChange(Map<String, String> p) {
		String mobile = p.get("mobile"), mcode = p.get("mcode"), money = p.get("money");
		if (empty(mobile)) return st(-11);
		if (empty(mcode) || empty(money)) return st(0);
		try {
			if (cents(money) <= 0) return st(0);
		} catch (Exception e) {
			return st(0);
		}
		for (Exchange x : exchanges) if (x.mcode.equals(mcode.trim())) return st(-59);
		Exchange x = new Exchange();
		x.uid = me.id; x.mobile = mobile.trim(); x.mcode = mcode.trim(); x.money = money(cents(money));
		x.time = fmt("yyyy-MM-dd HH:mm").format(new Date()); x.status = 0;
		exchanges.add(x);
		return st(1);
	}

	JsonObject exchangeList() {
		JsonArray r = new JsonArray();
		for (int i = exchanges.size() - 1; i >= 0; i--) {
			Exchange x = exchanges.get(i);
			if (x.uid == me.id) r.add(obj("formatctime", x.time, "money", Double.parseDouble(x.money), "status", x.status));
		}
		return st(1, r);
	}
}

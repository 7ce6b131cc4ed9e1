/*
 * Stands in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) that keeps users, cards, transactions, products, bills, addresses,
 * goods and red packets in memory, seeded from seed.json, and does the work of each transaction
 * the app sends. It also stands in for the SMS gateway: codes are printed and kept for tests
 * (lastSmsCode).
 *
 * Protocol (PayBaseActivity): POST <serverUrl><transaction> with the request's JSON object (string
 * values); the reply is one JSON object with transStat ("S" success, "T" wrong trade password,
 * "F" other failures) and respMsg. GET page/<name> serves the seed's HTML pages (and a PNG).
 */
package com.belnevia.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletServer {

	private static final String SIGN_KEY = "BELNEVIA2015KEY";
	/** payId of the wallet balance as a pay method */
	private static final String BALANCE = "ACCT";
	private static final int PAGE_SIZE = 10;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	private interface Handler {
		void handle(JSONObject q, JSONObject out) throws Exception;
	}

	/** A refused request: its transStat ("F", or "T" for a wrong trade password) and respMsg */
	private static class Refusal extends RuntimeException {
		final String stat;

		Refusal(String stat, String msg) {
			super(msg);
			this.stat = stat;
		}
	}

	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	/** codes sent (for tests) and codes still valid, by phone */
	private final Map<String, String> smsSent = new HashMap<>(), smsValid = new HashMap<>();
	/** cards waiting for their SMS code, by sysSeqId */
	private final Map<String, JSONObject> pendingCards = new HashMap<>();
	private final Random random = new Random();
	private final LocalDate day0 = LocalDate.now();
	private final LocalDateTime started = LocalDateTime.now();
	private long seq = 100;
	private HttpServer http;

	/** Seeded from seed.json on the classpath */
	public WalletServer() {
		this(WalletServer.class.getResourceAsStream("/seed.json"));
	}

	public WalletServer(InputStream seedStream) {
		try {
			seed = new JSONObject(new String(read(seedStream), StandardCharsets.UTF_8));
			JSONArray list = seed.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				JSONObject u = list.getJSONObject(i);
				u.put("loginPwd", hash(u.getString("loginPwd")));
				if (u.has("transPwd")) {
					u.put("transPwd", hash(u.getString("transPwd")));
				}
				users.put(u.getString("usrMp"), u);
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed: " + e, e);
		}
		on("queryVersion", this::queryVersion);
		on("usrLogin", this::usrLogin);
		on("checkStatAndCode", this::checkStatAndCode);
		on("forgetLoginPwd", this::forgetLoginPwd);
		on("usrRegister", this::usrRegister);
		on("setTransPwd", this::setTransPwd);
		on("forgetTransPwd", this::forgetTransPwd);
		on("queryRfIndex", this::queryRfIndex);
		on("queryTransLogPage", this::queryTransLogPage);
		on("queryTransLog", this::queryTransLog);
		on("queryAccount", this::queryAccount);
		on("queryTransRecode", this::queryTransRecode);
		on("queryForAcctCash", this::queryForAcctCash);
		on("queryBindCard", this::queryBindCard);
		on("queryPayMethod", this::queryPayMethod);
		on("acctSave", this::acctSave);
		on("acctCash", this::acctCash);
		on("checkTransPwd", this::checkTransPwd);
		on("queryCardBin", this::queryCardBin);
		on("checkCardIsBind", this::checkCardIsBind);
		on("bindCard", this::bindCard);
		on("unBindCard", this::unBindCard);
		on("idCheck", this::idCheck);
		on("queryMyFinProductPage", this::queryMyFinProductPage);
		on("queryMyFinProduct", this::queryMyFinProduct);
		on("queryCfProduct", this::queryCfProduct);
		on("queryCfProductDetail", this::queryCfProductDetail);
		on("queryCfProBuyRecode", this::queryCfProBuyRecode);
		on("finPay", this::finPay);
		on("queryUsrHouse", this::queryUsrHouse);
		on("queryFeeBillPage", this::queryFeeBillPage);
		on("feeBillPay", this::feeBillPay);
		on("queryMobileFaceValue", this::queryMobileFaceValue);
		on("mobileRecharge", this::mobileRecharge);
		on("queryMerBillList", this::queryMerBillList);
		on("addBillOrder", this::addBillOrder);
		on("repeatTrans", this::repeatTrans);
		on("queryUsrAddr", this::queryUsrAddr);
		on("addUsrAddr", this::addUsrAddr);
		on("modifyUsrAddr", this::modifyUsrAddr);
		on("deleteUsrAddr", this::deleteUsrAddr);
		on("goodsPay", this::goodsPay);
		on("creditCardPay", this::creditCardPay);
		on("queryRedList", this::queryRedList);
		on("getRed", this::getRed);
		on("queryRedHistory", this::queryRedHistory);
	}

	private void on(String transaction, Handler handler) {
		handlers.put(transaction, handler);
	}

	// ---------------------------------------------------------------- server

	/** Listens on 127.0.0.1:port (0 picks a free port) */
	public void start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.createContext("/wallet/", ex -> {
			String path = ex.getRequestURI().getPath().substring("/wallet/".length());
			String type = "application/json;charset=UTF-8";
			byte[] body;
			int code = 200;
			if ("POST".equals(ex.getRequestMethod())) {
				body = dispatch(path, new String(read(ex.getRequestBody()), StandardCharsets.UTF_8))
						.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("page/") && path.endsWith(".png")) {
				type = "image/png";
				body = PNG;
			} else {
				String page = seed.optJSONObject("pages").optString(path.replaceFirst("^page/", ""), null);
				code = path.startsWith("page/") && page != null ? 200 : 404;
				type = "text/html;charset=UTF-8";
				body = ("<html><head><meta charset=\"UTF-8\"></head><body>" + (code == 200 ? page : "页面不存在")
						+ "</body></html>").getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to the phone (null if none) */
	public synchronized String lastSmsCode(String mobile) {
		return smsSent.get(mobile);
	}

	public static void main(String[] args) {
		WalletServer server = new WalletServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("WalletServer: " + server.base());
	}

	/** Runs one transaction; the signature field must be there, as the app always sends it */
	private synchronized String dispatch(String transaction, String body) {
		JSONObject out = new JSONObject();
		try {
			Handler handler = handlers.get(transaction);
			check(handler != null, "不支持的交易：" + transaction);
			JSONObject q = new JSONObject(body);
			check(q.optString("chkValue").matches("[0-9A-F]{32}"), "签名校验失败");
			handler.handle(q, out);
			out.put("transStat", "S").put("respMsg", "成功");
		} catch (Refusal e) {
			out = reply(e.stat, e.getMessage());
		} catch (Exception e) {
			out = reply("F", "系统错误：" + e);
		}
		System.out.println("[" + transaction + "] " + out.optString("transStat") + " " + out.optString("respMsg"));
		return out.toString();
	}

	private static JSONObject reply(String stat, String msg) {
		try {
			return new JSONObject().put("transStat", stat).put("respMsg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- start, login, SMS

	private void queryVersion(JSONObject q, JSONObject out) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		boolean older = compareVersions(q.optString("appVersion"), v.getString("appVersion")) < 0;
		out.put("isNeedUpdate", older ? "Y" : "N");
		if (older) {
			out.put("description", v.getString("description")).put("updateUrl", base() + v.getString("updateUrl"));
		}
	}

	private void usrLogin(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = users.get(q.optString("usrMp"));
		check(u != null, "该手机号尚未注册");
		check(u.getString("loginPwd").equals(q.optString("loginPwd")), "登录密码错误");
		out.put("custId", u.getString("custId")).put("haveIdChk", yn(u.has("certId")))
				.put("haveTransPwd", yn(u.has("transPwd")));
		if (u.has("certId")) {
			out.put("certId", u.getString("certId")).put("usrName", u.getString("usrName"));
		}
	}

	/** SMS code; operType "00" (register) wants a new phone, any other a registered one */
	private void checkStatAndCode(JSONObject q, JSONObject out) throws Exception {
		String mobile = q.optString("usrMp");
		check(mobile.matches("1\\d{10}"), "手机号码格式不正确");
		if ("00".equals(q.optString("operType"))) {
			check(!users.containsKey(mobile), "该手机号已注册");
		} else {
			check(users.containsKey(mobile), "该手机号尚未注册");
		}
		sendSms(mobile);
	}

	private void forgetLoginPwd(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		checkSms(u.getString("usrMp"), q.optString("authCode"));
		check(q.optString("loginPwd").matches("[0-9A-F]{32}"), "密码格式不正确");
		u.put("loginPwd", q.getString("loginPwd"));
	}

	private void usrRegister(JSONObject q, JSONObject out) throws Exception {
		String mobile = q.optString("usrMp");
		check(mobile.matches("1\\d{10}"), "手机号码格式不正确");
		check(!users.containsKey(mobile), "该手机号已注册");
		checkSms(mobile, q.optString("authCode"));
		check(q.optString("loginPwd").matches("[0-9A-F]{32}"), "密码格式不正确");
		users.put(mobile, new JSONObject().put("usrMp", mobile).put("loginPwd", q.getString("loginPwd"))
				.put("custId", String.format("C%010d", users.size() + 1)).put("acctBal", "0.00"));
	}

	/** Sets the trade password of a user who has none, with an SMS code */
	private void setTransPwd(JSONObject q, JSONObject out) throws Exception {
		check(!user(q).has("transPwd"), "您已设置交易密码");
		forgetTransPwd(q, out);
	}

	/** Sets a new trade password with an SMS code */
	private void forgetTransPwd(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		checkSms(u.getString("usrMp"), q.optString("authCode"));
		check(q.optString("transPwd").matches("[0-9A-F]{32}"), "交易密码格式不正确");
		u.put("transPwd", q.getString("transPwd"));
	}

	private void sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsSent.put(mobile, code);
		smsValid.put(mobile, code);
		System.out.println("[SMS] " + mobile + " code " + code);
	}

	private void checkSms(String mobile, String code) {
		check(code.equals(smsValid.get(mobile)), "短信验证码错误");
		smsValid.remove(mobile);
	}

	// ---------------------------------------------------------------- account, records, transactions

	private void queryAccount(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		BigDecimal[] sums = finSums(u);
		out.put("acctBal", u.getString("acctBal")).put("finAsset", fmt(sums[0])).put("expProfit", fmt(sums[1]))
				.put("profitAmt", fmt(sums[2].add(sums[3]))).put("bindCardCount", "" + list(u, "cards").length());
	}

	private void queryRfIndex(JSONObject q, JSONObject out) throws Exception {
		BigDecimal[] sums = finSums(user(q));
		JSONArray infos = new JSONArray();
		JSONArray products = seed.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = productView(products.getJSONObject(i));
			if (!"C".equals(p.getString("stat"))) {
				infos.put(pick(p, "productSeq", "productName", "shortName", "profitAmt", "profitAmtDesc",
						"viewSurplusAmt", "viewSurplusAmtDesc", "usrProfitRate", "timeLimitDesc"));
			}
		}
		out.put("sumFinAsset", fmt(sums[0])).put("sumProfitAmt", fmt(sums[2].add(sums[3]))).put("productInfos", infos);
	}

	/**
	 * The user's transactions newest first, filtered by transType and transStat when given; the
	 * life-payment records (isBillPayFlag "Y") come 20 to a page, as PaymentActivity pages them
	 */
	private void queryTransLogPage(JSONObject q, JSONObject out) throws Exception {
		JSONArray all = list(user(q), "trans");
		if ("Y".equals(q.optString("isBillPayFlag"))) {
			q.put("pageSize", "20");
		}
		List<JSONObject> hits = new ArrayList<>();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject t = all.getJSONObject(i);
			if (matches(t, q, "transType") && matches(t, q, "transStat")) {
				hits.add(entry(t));
			}
		}
		out.put("transEntryLogs", page(hits, q));
	}

	private void queryTransLog(JSONObject q, JSONObject out) throws Exception {
		JSONObject t = find(list(user(q), "trans"), "sysSeqId", q.optString("sysSeqId"));
		check(t != null && matches(t, q, "acctDate"), "交易不存在");
		out.put("transEntryLog", entry(t));
	}

	private void queryTransRecode(JSONObject q, JSONObject out) throws Exception {
		JSONArray all = list(user(q), "records");
		List<JSONObject> hits = new ArrayList<>();
		for (int i = all.length() - 1; i >= 0; i--) {
			hits.add(all.getJSONObject(i));
		}
		out.put("transRecodes", page(hits, q));
	}

	/** Recharge from a debit card */
	private void acctSave(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		BigDecimal amt = amount(q.optString("transAmt"));
		check(amt.compareTo(new BigDecimal(50000)) <= 0, "单笔充值金额不能超过50,000元");
		checkNewOrder(u, q);
		JSONObject card = debitCard(u, q.optString("payId"));
		verifyTransPwd(u, q);
		record(u, amt, "账户充值");
		trans(u, q, "06", "账户充值", amt, "S", payMethod(card));
	}

	/** Withdraw to a debit card */
	private void acctCash(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		BigDecimal amt = amount(q.optString("transAmt"));
		checkNewOrder(u, q);
		JSONObject card = debitCard(u, q.optString("payId"));
		verifyTransPwd(u, q);
		check(amt.compareTo(new BigDecimal(u.getString("acctBal"))) <= 0, "账户余额不足");
		record(u, amt.negate(), "取现");
		trans(u, q, "07", "取现", amt, "S", payMethod(card));
		LocalDateTime now = LocalDateTime.now();
		out.put("applyTime", now.format(TIME)).put("arriveTime", now.plusDays(1).format(DATE));
	}

	/** Pays a pending order */
	private void repeatTrans(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONObject t = find(list(u, "trans"), "ordId", q.optString("ordId"));
		check(t != null, "订单不存在");
		check("I".equals(t.getString("transStat")), "该订单不是待支付状态");
		verifyTransPwd(u, q);
		t.put("oppSide", pay(u, q.optString("payId"), new BigDecimal(t.getString("transAmt")), t.getString("tradeDesc")));
		t.put("transStat", "S");
	}

	// ---------------------------------------------------------------- cards, pay methods, passwords

	private void queryForAcctCash(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONObject card = firstDebitCard(u);
		out.put("avlBal", u.getString("acctBal")).put("haveCard", yn(card != null));
		if (card != null) {
			out.put("queryBindCardResult", method(card));
		}
	}

	/** Bound cards (of cardType when given), after the wallet balance when isAcctBalPay is "Y" */
	private void queryBindCard(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONArray results = new JSONArray();
		if ("Y".equals(q.optString("isAcctBalPay"))) {
			results.put(balanceMethod(u));
		}
		JSONArray cards = list(u, "cards");
		for (int i = 0; i < cards.length(); i++) {
			if (matches(cards.getJSONObject(i), q, "cardType")) {
				results.put(method(cards.getJSONObject(i)));
			}
		}
		out.put("queryBindCardResults", results);
	}

	/** The default pay method for an amount: the balance when it covers it, else the first debit card */
	private void queryPayMethod(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		BigDecimal amt = amount(q.optString("transAmt"));
		JSONObject card = firstDebitCard(u);
		JSONObject method = null;
		if (amt.compareTo(new BigDecimal(u.getString("acctBal"))) <= 0) {
			method = balanceMethod(u).put("acctBalPayFlag", "Y");
		} else if (card != null) {
			method = method(card).put("acctBalPayFlag", "N");
		}
		out.put("payFlag", yn(method != null));
		if (method != null) {
			out.put("queryBindCardResult", method);
		}
	}

	private void checkTransPwd(JSONObject q, JSONObject out) throws Exception {
		verifyTransPwd(user(q), q);
	}

	private void queryCardBin(JSONObject q, JSONObject out) throws Exception {
		JSONObject bin = bin(q.optString("cardId"));
		out.put("bankId", bin.getString("bankId")).put("bankName", bin.getString("bankName"))
				.put("cardType", bin.getString("cardType"));
	}

	/** Checks a card not yet bound and sends a code to the bank phone */
	private void checkCardIsBind(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		String cardId = q.optString("cardId");
		JSONObject bin = bin(cardId);
		for (JSONObject other : users.values()) {
			check(find(list(other, "cards"), "cardId", cardId) == null, "该银行卡已绑定");
		}
		check(q.optString("bankPhone").matches("1\\d{10}"), "银行预留手机号格式不正确");
		String sysSeqId = nextSeq();
		pendingCards.put(sysSeqId, new JSONObject().put("usrMp", u.getString("usrMp")).put("cardId", cardId)
				.put("bankPhone", q.getString("bankPhone")).put("bankId", bin.getString("bankId"))
				.put("bankName", bin.getString("bankName")).put("cardType", bin.getString("cardType")));
		sendSms(q.getString("bankPhone"));
		out.put("acctDate", LocalDate.now().format(DAY)).put("sysSeqId", sysSeqId).put("gateId", bin.getString("bankId"))
				.put("smsSeq", "SMS" + sysSeqId).put("isSendAuthCodeAgain", "Y");
	}

	private void bindCard(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONObject card = pendingCards.get(q.optString("sysSeqId"));
		check(card != null && card.getString("usrMp").equals(u.getString("usrMp"))
				&& card.getString("cardId").equals(q.optString("cardId")), "绑卡信息已失效，请重新获取验证码");
		checkSms(card.getString("bankPhone"), q.optString("authCode"));
		pendingCards.remove(q.getString("sysSeqId"));
		card.remove("usrMp");
		list(u, "cards").put(card.put("payId", "P" + ++seq));
	}

	/** Unbinds a card of the user's, with the trade password */
	private void unBindCard(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONArray cards = list(u, "cards");
		JSONObject card = find(cards, "payId", q.optString("payId"));
		check(card != null, "银行卡不存在");
		verifyTransPwd(u, q);
		cards.remove(indexOf(cards, card));
	}

	private void idCheck(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		check(!u.has("certId"), "您已通过实名认证");
		String name = q.optString("usrName").trim(), certId = q.optString("certId").toUpperCase();
		check(name.length() >= 2, "姓名格式错误");
		check(validCertId(certId), "身份证号码不正确");
		u.put("usrName", name).put("certId", certId);
	}

	// ---------------------------------------------------------------- financing

	private void queryCfProduct(JSONObject q, JSONObject out) throws Exception {
		user(q);
		JSONArray infos = new JSONArray();
		JSONArray products = seed.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			infos.put(pick(productView(products.getJSONObject(i)), "productSeq", "productName", "shortName", "time",
					"stat", "timeLimit", "profitAmt", "viewSurplusAmt", "viewSurplusAmtDesc", "totalPlusAmtDesc",
					"usrProfitRate"));
		}
		out.put("productInfos", infos);
	}

	private void queryCfProductDetail(JSONObject q, JSONObject out) throws Exception {
		user(q);
		out.put("productDetail", productView(product(q)));
	}

	private void queryCfProBuyRecode(JSONObject q, JSONObject out) throws Exception {
		user(q);
		JSONObject p = product(q), v = productView(p);
		JSONArray logs = list(p, "orderLogs"), recent = new JSONArray();
		for (int i = logs.length() - 1; i >= 0 && recent.length() < PAGE_SIZE; i--) {
			recent.put(logs.get(i));
		}
		out.put("mimnAmt", p.getString("mimnAmt")).put("mimnAmtDesc", v.getString("mimnAmtDesc"))
				.put("addAmt", p.getString("addAmt")).put("addAmtDesc", desc(new BigDecimal(p.getString("addAmt"))) + "递增")
				.put("viewSurplusAmt", p.getString("viewSurplusAmt")).put("viewSurplusAmtDesc", v.getString("viewSurplusAmtDesc"))
				.put("calDateDesc", "起息日" + v.getString("startDate") + "，到期日" + v.getString("endDate"))
				.put("orderLogs", recent);
	}

	/** Buys a product on sale: a multiple of the step, within what is left; it becomes a holding */
	private void finPay(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), p = product(q), v = productView(p);
		BigDecimal amt = amount(q.optString("transAmt"));
		BigDecimal surplus = new BigDecimal(p.getString("viewSurplusAmt"));
		check("S".equals(v.getString("stat")), "该产品当前不可购买");
		check(amt.compareTo(new BigDecimal(p.getString("mimnAmt"))) >= 0, "购买金额不能低于" + v.getString("mimnAmtDesc"));
		check(amt.remainder(new BigDecimal(p.getString("addAmt"))).signum() == 0,
				"购买金额需要是" + p.getString("addAmt") + "的整数倍");
		check(amt.compareTo(surplus) <= 0, "购买金额超过剩余可投金额");
		checkNewOrder(u, q);
		verifyTransPwd(u, q);
		String name = p.getString("productName") + " " + p.getString("shortName");
		String payWay = pay(u, q.optString("payId"), amt, "购买理财-" + name);
		p.put("viewSurplusAmt", fmt(surplus.subtract(amt)))
				.put("numberPeople", "" + (Integer.parseInt(p.getString("numberPeople")) + 1));
		String who = "Y".equals(q.optString("isAnonymous")) ? "匿名用户" : u.getString("usrMp").replaceAll("(\\d{3})\\d{4}", "$1****");
		list(p, "orderLogs").put(new JSONObject().put("purchaseDesc", who + " 购买了 " + desc(amt))
				.put("dateTime", LocalDateTime.now().format(TIME)));
		list(u, "buys").put(new JSONObject().put("productSeq", p.getString("productSeq")).put("ordId", q.getString("ordId"))
				.put("amt", fmt(amt)).put("acctDate", LocalDate.now().format(DAY)).put("payWay", payWay));
		trans(u, q, "02", "购买理财-" + name, amt, "S", payWay);
		out.put("startDate", v.getString("startDate")).put("arriveDate", v.getString("arrivalDate"));
	}

	private void queryMyFinProductPage(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		Map<String, BigDecimal[]> byProduct = new LinkedHashMap<>();
		JSONArray buys = list(u, "buys");
		for (int i = 0; i < buys.length(); i++) {
			JSONObject b = buys.getJSONObject(i);
			BigDecimal[] sum = byProduct.computeIfAbsent(b.getString("productSeq"), k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			sum[0] = sum[0].add(new BigDecimal(b.getString("amt")));
			sum[1] = sum[1].add(profit(b)[1]);
		}
		JSONArray holding = new JSONArray(), holded = new JSONArray();
		for (Map.Entry<String, BigDecimal[]> e : byProduct.entrySet()) {
			JSONObject p = find(seed.getJSONArray("products"), "productSeq", e.getKey());
			boolean ended = ended(p);
			(ended ? holded : holding).put(new JSONObject().put("productSeq", e.getKey())
					.put("productName", p.getString("productName")).put("shortName", p.getString("shortName"))
					.put("productAmt", fmt(e.getValue()[0])).put("prodCurrenProfit", fmt(e.getValue()[1]))
					.put("endDate", productView(p).getString("endDate")).put("productStat", ended ? "已赎回" : "收益中"));
		}
		BigDecimal[] sums = finSums(u);
		out.put("currenAmt", fmt(sums[0])).put("currenProfit", fmt(sums[2])).put("historyProfit", fmt(sums[3]))
				.put("holdingProdInfoList", holding).put("holdedProdInfoList", holded);
	}

	/** One product's detail and the user's purchases of it */
	private void queryMyFinProduct(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), p = product(q), v = productView(p);
		JSONArray buys = list(u, "buys"), logs = new JSONArray();
		for (int i = buys.length() - 1; i >= 0; i--) {
			JSONObject b = buys.getJSONObject(i);
			if (b.getString("productSeq").equals(p.getString("productSeq"))) {
				logs.put(new JSONObject().put("amt", b.getString("amt")).put("custProfit", fmt(profit(b)[1]))
						.put("payWay", b.getString("payWay")).put("transStat", "交易成功").put("ordId", b.getString("ordId"))
						.put("acctDate", b.getString("acctDate")).put("collectWay", "账户余额")
						.put("arriveDate", v.getString("arrivalDate")).put("mimnAmt", p.getString("mimnAmt")));
			}
		}
		out.put("productDetail", v).put("productTransLogList", logs);
	}

	/** Everything the screens read of a product, its state and dates from the sale window */
	private JSONObject productView(JSONObject p) throws Exception {
		LocalDateTime saleStart = day0.plusDays(p.getInt("saleStartDays")).atStartOfDay();
		LocalDateTime saleEnd = day0.plusDays(p.getInt("saleEndDays")).atStartOfDay();
		LocalDate start = saleEnd.toLocalDate(), end = start.plusDays(p.getInt("timeLimit"));
		BigDecimal total = new BigDecimal(p.getString("profitAmt")), surplus = new BigDecimal(p.getString("viewSurplusAmt"));
		LocalDateTime now = LocalDateTime.now();
		String stat = now.isBefore(saleStart) ? "I" : now.isBefore(saleEnd) && surplus.signum() > 0 ? "S" : "C";
		return pick(p, "productSeq", "productId", "productName", "shortName", "usrProfitRate", "timeLimit", "profitAmt",
				"viewSurplusAmt", "mimnAmt", "numberPeople", "orgName", "finaName", "fundUse", "repaySource", "profitPayType")
				.put("stat", stat)
				.put("time", left("I".equals(stat) ? saleStart : "S".equals(stat) ? saleEnd : now))
				.put("usrProfitRateDesc", p.getString("usrProfitRate") + "%").put("timeLimitDesc", p.getString("timeLimit") + "天")
				.put("profitAmtDesc", desc(total)).put("viewSurplusAmtDesc", desc(surplus))
				.put("totalPlusAmtDesc", desc(total.subtract(surplus)))
				.put("mimnAmtDesc", desc(new BigDecimal(p.getString("mimnAmt"))) + "起投")
				.put("subStatDate", saleStart.format(DATE)).put("subEndDate", saleEnd.minusDays(1).format(DATE))
				.put("startDate", start.format(DATE)).put("endDate", end.format(DATE))
				.put("arrivalDate", end.plusDays(1).format(DATE));
	}

	private boolean ended(JSONObject p) throws Exception {
		return !LocalDate.now().isBefore(day0.plusDays(p.getInt("saleEndDays") + p.getInt("timeLimit")));
	}

	/** A purchase's profit at maturity and so far */
	private BigDecimal[] profit(JSONObject b) throws Exception {
		JSONObject p = find(seed.getJSONArray("products"), "productSeq", b.getString("productSeq"));
		int days = p.getInt("timeLimit");
		BigDecimal full = new BigDecimal(b.getString("amt")).multiply(new BigDecimal(p.getString("usrProfitRate")))
				.multiply(new BigDecimal(days)).divide(new BigDecimal(36500), 2, RoundingMode.HALF_UP);
		long gone = ChronoUnit.DAYS.between(day0.plusDays(p.getInt("saleEndDays")), LocalDate.now());
		long accrued = Math.max(0, Math.min(days, gone));
		return new BigDecimal[] { full, full.multiply(new BigDecimal(accrued)).divide(new BigDecimal(days), 2, RoundingMode.HALF_UP) };
	}

	/** Holding principal, its profit at maturity, its profit so far, profit of ended holdings */
	private BigDecimal[] finSums(JSONObject u) throws Exception {
		BigDecimal[] s = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		JSONArray buys = list(u, "buys");
		for (int i = 0; i < buys.length(); i++) {
			JSONObject b = buys.getJSONObject(i);
			BigDecimal[] pr = profit(b);
			if (ended(find(seed.getJSONArray("products"), "productSeq", b.getString("productSeq")))) {
				s[3] = s[3].add(pr[0]);
			} else {
				s[0] = s[0].add(new BigDecimal(b.getString("amt")));
				s[1] = s[1].add(pr[0]);
				s[2] = s[2].add(pr[1]);
			}
		}
		return s;
	}

	private JSONObject product(JSONObject q) throws Exception {
		JSONObject p = find(seed.getJSONArray("products"), "productSeq", q.optString("productSeq"));
		check(p != null, "产品不存在");
		return p;
	}

	// ---------------------------------------------------------------- property and parking bills, life payment

	private void queryUsrHouse(JSONObject q, JSONObject out) throws Exception {
		out.put("queryUsrHouseResults", list(user(q), "houses"));
	}

	/** The user's bills, filtered by feeType and houseId when given */
	private void queryFeeBillPage(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		List<JSONObject> hits = new ArrayList<>();
		JSONArray bills = seed.getJSONArray("bills");
		for (int i = 0; i < bills.length(); i++) {
			JSONObject b = bills.getJSONObject(i);
			if (find(list(u, "houses"), "houseId", b.getString("houseId")) != null && matches(b, q, "feeType")
					&& matches(b, q, "houseId")) {
				hits.add(billView(u, b));
			}
		}
		out.put("queryFeeBillPageResults", page(hits, q));
	}

	/** Pays an unpaid bill of the user's, for its own amount */
	private void feeBillPay(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), b = find(seed.getJSONArray("bills"), "billId", q.optString("billId"));
		check(b != null && find(list(u, "houses"), "houseId", b.getString("houseId")) != null, "账单不存在");
		String stat = b.getString("billStat");
		check(!"C".equals(stat), "该账单已关闭");
		check("I".equals(stat) || "P".equals(stat), "该账单已支付");
		BigDecimal amt = amount(q.optString("transAmt"));
		check(amt.compareTo(new BigDecimal(b.getString("billAmt"))) == 0, "缴费金额与账单金额不符");
		checkNewOrder(u, q);
		verifyTransPwd(u, q);
		JSONObject v = billView(u, b);
		String tradeDesc = v.getString("feeTypeDesc") + "-" + v.getString("comName") + v.getString("houseAddr");
		String payWay = pay(u, q.optString("payId"), amt, tradeDesc);
		b.put("billStat", "S");
		trans(u, q, "05", tradeDesc, amt, "S", payWay).put("oppsideIn", b.getString("merName"));
	}

	private JSONObject billView(JSONObject u, JSONObject b) throws Exception {
		JSONObject house = find(list(u, "houses"), "houseId", b.getString("houseId"));
		return new JSONObject(b.toString()).put("feeTypeDesc", "02".equals(b.getString("feeType")) ? "停车费" : "物业费")
				.put("comName", house.getString("comName"))
				.put("comAddr", house.getString("comAddr")).put("houseAddr", house.getString("houseAddr"));
	}

	private void queryMerBillList(JSONObject q, JSONObject out) throws Exception {
		user(q);
		out.put("merBillList", seed.getJSONArray("merBillList")).put("merCityList", seed.getJSONArray("merCityList"))
				.put("merCommonityList", seed.getJSONArray("merCommonityList"));
	}

	/** A life-payment order left pending ("I") for the user to pay with repeatTrans */
	private void addBillOrder(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONObject community = find(seed.getJSONArray("merCommonityList"), "community", q.optString("community"));
		check(community != null, "请选择小区");
		String item = q.optString("billCode");
		check(find(seed.getJSONArray("merBillList"), "billDesc", item) != null, "请选择缴费项目");
		check(!"其他".equals(item) || !q.optString("remark").trim().isEmpty(), "缴费项目为其他时请填写备注");
		check(!q.optString("usrAddr").trim().isEmpty(), "请填写详细地址");
		BigDecimal amt = amount(q.optString("transAmt"));
		checkNewOrder(u, q);
		trans(u, q, "18", "生活缴费-" + item, amt, "I", "").put("payType", "02")
				.put("oppsideIn", community.getString("propertyCompany")).put("payUsrMp", u.getString("usrMp"))
				.put("usrAddr", community.getString("cityDesc") + " " + community.getString("communityDesc") + " "
						+ q.getString("usrAddr").trim())
				.put("remark", q.optString("remark"));
	}

	// ---------------------------------------------------------------- mobile top-up

	private void queryMobileFaceValue(JSONObject q, JSONObject out) throws Exception {
		user(q);
		check(q.optString("mobile").matches("1\\d{10}"), "手机号码格式不正确");
		out.put("queryMobileFaceValueResults", seed.getJSONArray("faceValues"));
	}

	/** Tops up a phone: the face value's own price, paid from the balance or a debit card */
	private void mobileRecharge(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), face = find(seed.getJSONArray("faceValues"), "faceValue", q.optString("faceValue"));
		String mobile = q.optString("mobile");
		check(mobile.matches("1\\d{10}"), "手机号码格式不正确");
		check(face != null, "充值面额不存在");
		BigDecimal amt = amount(q.optString("transAmt"));
		check(amt.compareTo(new BigDecimal(face.getString("price"))) == 0, "充值金额与面额售价不符");
		checkNewOrder(u, q);
		verifyTransPwd(u, q);
		String tradeDesc = "手机充值-" + mobile + " " + face.getString("faceValue") + "元";
		trans(u, q, "05", tradeDesc, amt, "S", pay(u, q.optString("payId"), amt, tradeDesc));
	}

	// ---------------------------------------------------------------- goods and the address book

	/** All of the user's addresses, default first, or the one usrAddrSeq names */
	private void queryUsrAddr(JSONObject q, JSONObject out) throws Exception {
		JSONArray addrs = list(user(q), "addrs");
		JSONObject areas = seed.getJSONObject("areas");
		String wanted = q.optString("usrAddrSeq");
		List<JSONObject> hits = new ArrayList<>();
		for (int i = 0; i < addrs.length(); i++) {
			JSONObject a = addrs.getJSONObject(i);
			if (wanted.isEmpty() || wanted.equals(a.getString("usrAddrSeq"))) {
				hits.add(new JSONObject(a.toString()).put("usrProvDesc", areas.optString(a.getString("usrProv")))
						.put("usrAreaDesc", areas.optString(a.getString("usrArea"))));
			}
		}
		check(wanted.isEmpty() || !hits.isEmpty(), "收货地址不存在");
		hits.sort(Comparator.comparing(a -> !"Y".equals(a.optString("isDefaultAddr"))));
		out.put("usrAddrInfoList", new JSONArray(hits));
	}

	/** A new address becomes the default */
	private void addUsrAddr(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), a = new JSONObject().put("usrAddrSeq", "A" + ++seq);
		updateAddr(a, q);
		check(a.length() == 6, "请填写完整的收货地址");
		list(u, "addrs").put(a);
		makeDefault(u, a);
	}

	/** Changes the fields given; isDefaultAddr "Y" makes it the default */
	private void modifyUsrAddr(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), a = find(list(u, "addrs"), "usrAddrSeq", q.optString("usrAddrSeq"));
		check(a != null, "收货地址不存在");
		updateAddr(a, q);
		if ("Y".equals(q.optString("isDefaultAddr"))) {
			makeDefault(u, a);
		}
	}

	private void deleteUsrAddr(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q);
		JSONArray addrs = list(u, "addrs");
		JSONObject a = find(addrs, "usrAddrSeq", q.optString("usrAddrSeq"));
		check(a != null, "收货地址不存在");
		addrs.remove(indexOf(addrs, a));
		if ("Y".equals(a.optString("isDefaultAddr")) && addrs.length() > 0) {
			makeDefault(u, addrs.getJSONObject(0));
		}
	}

	private void updateAddr(JSONObject a, JSONObject q) throws Exception {
		JSONObject areas = seed.getJSONObject("areas");
		for (String key : new String[] { "usrProv", "usrArea", "usrAddr", "receiverName", "receiverMp" }) {
			String value = q.optString(key).trim();
			if (!value.isEmpty()) {
				check(!key.matches("usrProv|usrArea") || areas.has(value), "省市代码不正确");
				check(!key.equals("receiverMp") || value.matches("1\\d{10}"), "收货人手机号码格式不正确");
				a.put(key, value);
			}
		}
	}

	private void makeDefault(JSONObject u, JSONObject a) throws Exception {
		JSONArray addrs = list(u, "addrs");
		for (int i = 0; i < addrs.length(); i++) {
			addrs.getJSONObject(i).put("isDefaultAddr", yn(addrs.getJSONObject(i) == a));
		}
	}

	/** Buys goods: stock, the per-user limit and the new-user rule (no goods order yet) are checked */
	private void goodsPay(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), g = find(seed.getJSONArray("goods"), "goodsSeq", q.optString("goodsSeq"));
		check(g != null && g.getString("merId").equals(q.optString("merId")), "商品不存在");
		int count = number(q.optString("buyCount")), stock = g.getInt("stock");
		JSONObject bought = u.optJSONObject("goodsBought");
		if (bought == null) {
			u.put("goodsBought", bought = new JSONObject());
		}
		check(count > 0, "请输入购买数量");
		check(count <= stock, "库存不足");
		check(bought.optInt(g.getString("goodsSeq")) + count <= g.getInt("limitNum"), "本商品限购" + g.getString("limitNum") + "件");
		check(!"Y".equals(g.getString("newOnly")) || find(list(u, "trans"), "transType", "09") == null, "您不是新人，不能购买此商品");
		check(find(list(u, "addrs"), "usrAddrSeq", q.optString("usrAddrSeq")) != null, "请选择收货地址");
		BigDecimal amt = amount(q.optString("transAmt"));
		check(amt.compareTo(new BigDecimal(g.getString("price")).multiply(new BigDecimal(count))) == 0, "订单金额不正确");
		checkNewOrder(u, q);
		verifyTransPwd(u, q);
		String tradeDesc = "购买商品-" + g.getString("goodsName");
		String payWay = pay(u, q.optString("payId"), amt, tradeDesc);
		g.put("stock", "" + (stock - count));
		bought.put(g.getString("goodsSeq"), bought.optInt(g.getString("goodsSeq")) + count);
		trans(u, q, "09", tradeDesc, amt, "S", payWay);
	}

	// ---------------------------------------------------------------- credit card, red packets

	/** Repays the user's credit card ccPayId from the balance or a debit card */
	private void creditCardPay(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), cc = find(list(u, "cards"), "payId", q.optString("ccPayId"));
		check(cc != null && "C".equals(cc.getString("cardType")), "信用卡不存在");
		BigDecimal amt = amount(q.optString("transAmt"));
		checkNewOrder(u, q);
		verifyTransPwd(u, q);
		String tradeDesc = "信用卡还款-" + payMethod(cc);
		trans(u, q, "04", tradeDesc, amt, "S", pay(u, q.optString("payId"), amt, tradeDesc));
		LocalDateTime now = LocalDateTime.now();
		out.put("applyTime", now.format(TIME)).put("arriveTime", now.plusDays(1).format(DATE));
	}

	/** The user's red packets not yet opened, with the seconds left to wait */
	private void queryRedList(JSONObject q, JSONObject out) throws Exception {
		JSONArray reds = list(user(q), "reds"), result = new JSONArray();
		for (int i = 0; i < reds.length(); i++) {
			JSONObject r = reds.getJSONObject(i);
			if (!r.has("openTime")) {
				LocalDateTime openAt = started.plusSeconds(r.getInt("waitSeconds"));
				result.put(pick(r, "batchId", "issuerName", "wishContent").put("expBeginDate", openAt.format(DATE))
						.put("expBeginTime", openAt.toLocalTime().withNano(0).toString())
						.put("second", "" + secondsLeft(openAt)));
			}
		}
		out.put("redList", result);
	}

	/** Opens a red packet whose wait is over ("W" while waiting); the amount goes to the balance */
	private void getRed(JSONObject q, JSONObject out) throws Exception {
		JSONObject u = user(q), r = find(list(u, "reds"), "batchId", q.optString("batchId"));
		check(r != null, "红包不存在");
		check(!r.has("openTime"), "该红包已领取");
		if (LocalDateTime.now().isBefore(started.plusSeconds(r.getInt("waitSeconds")))) {
			out.put("redTransStat", "W");
			return;
		}
		BigDecimal amt = new BigDecimal(r.getString("amt"));
		r.put("openTime", LocalDateTime.now().format(TIME)).put("openNum", "" + (r.getInt("openNum") + 1));
		record(u, amt, "红包-" + r.getString("issuerName"));
		trans(u, new JSONObject(), "10", "红包-" + r.getString("issuerName"), amt, "S", "账户余额");
		out.put("redTransStat", "S").put("redTransAmt", fmt(amt)).put("openNum", r.getString("openNum"))
				.put("imageUrl", base() + "page/red.png").put("clickImageUrl", base() + "page/red_open.png");
	}

	/** Red packets opened, newest first */
	private void queryRedHistory(JSONObject q, JSONObject out) throws Exception {
		JSONArray reds = list(user(q), "reds");
		List<JSONObject> opened = new ArrayList<>();
		for (int i = 0; i < reds.length(); i++) {
			JSONObject r = reds.getJSONObject(i);
			if (r.has("openTime")) {
				opened.add(new JSONObject().put("issuerName", r.getString("issuerName")).put("redTransAmt", r.getString("amt"))
						.put("redTransDate", r.getString("openTime")));
			}
		}
		opened.sort((a, b) -> b.optString("redTransDate").compareTo(a.optString("redTransDate")));
		out.put("redHistoryList", new JSONArray(opened));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject user(JSONObject q) {
		JSONObject u = users.get(q.optString("usrMp"));
		check(u != null, "用户不存在，请重新登录");
		return u;
	}

	private static void check(boolean ok, String msg) {
		if (!ok) {
			throw new Refusal("F", msg);
		}
	}

	private void verifyTransPwd(JSONObject u, JSONObject q) {
		check(u.has("transPwd"), "请先设置交易密码");
		if (!u.optString("transPwd").equals(q.optString("transPwd"))) {
			throw new Refusal("T", "交易密码错误");
		}
	}

	private void checkNewOrder(JSONObject u, JSONObject q) throws Exception {
		check(!q.optString("ordId").isEmpty() && find(list(u, "trans"), "ordId", q.getString("ordId")) == null, "订单号重复");
	}

	/** Takes the amount from the balance (payId ACCT) or a debit card of the user's; the pay way */
	private String pay(JSONObject u, String payId, BigDecimal amt, String desc) throws Exception {
		if (BALANCE.equals(payId)) {
			check(amt.compareTo(new BigDecimal(u.getString("acctBal"))) <= 0, "账户余额不足");
			record(u, amt.negate(), desc);
			return "账户余额";
		}
		return payMethod(debitCard(u, payId));
	}

	/** Moves the balance and writes a balance record */
	private void record(JSONObject u, BigDecimal signedAmt, String desc) throws Exception {
		BigDecimal bal = new BigDecimal(u.getString("acctBal")).add(signedAmt);
		u.put("acctBal", fmt(bal));
		list(u, "records").put(new JSONObject().put("acctDate", LocalDate.now().format(DAY)).put("avlBal", fmt(bal))
				.put("transAmt", (signedAmt.signum() > 0 ? "+" : "") + fmt(signedAmt)).put("transDesc", desc));
	}

	/** Writes a transaction of the user's */
	private JSONObject trans(JSONObject u, JSONObject q, String type, String tradeDesc, BigDecimal amt, String stat,
			String oppSide) throws Exception {
		LocalDateTime now = LocalDateTime.now();
		String seqId = nextSeq();
		JSONObject t = new JSONObject().put("ordId", q.optString("ordId", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + seqId))
				.put("sysSeqId", seqId).put("acctDate", now.format(DAY)).put("acctTime", now.format(DateTimeFormatter.ofPattern("HHmmss")))
				.put("transType", type).put("tradeDesc", tradeDesc).put("transAmt", fmt(amt)).put("transStat", stat)
				.put("oppSide", oppSide).put("payType", "01");
		list(u, "trans").put(t);
		return t;
	}

	/** A transaction as the account book and the detail screens read it */
	private static JSONObject entry(JSONObject t) throws Exception {
		String d = t.getString("acctDate"), tm = t.optString("acctTime", "000000");
		String type = t.getString("transType");
		JSONObject e = new JSONObject(t.toString());
		e.remove("acctTime");
		for (String key : new String[] { "oppSide", "oppsideIn", "usrAddr", "remark", "payUsrMp" }) {
			e.put(key, t.optString(key));
		}
		return e.put("acctDateDesc", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) + " "
				+ tm.substring(0, 2) + ":" + tm.substring(2, 4) + ":" + tm.substring(4))
				.put("transAmtDesc", desc(new BigDecimal(t.getString("transAmt"))))
				.put("transStatDesc", describe("I待支付 P处理中 S交易成功 F交易失败 C交易关闭", t.getString("transStat")))
				.put("transTypeDesc", describe("02理财 04信用卡还款 05缴费 06充值 07取现 08转账 09消费 10红包 18生活缴费", type));
	}

	private static String describe(String table, String code) {
		for (String item : table.split(" ")) {
			if (item.startsWith(code)) {
				return item.substring(code.length());
			}
		}
		return "";
	}

	private JSONObject debitCard(JSONObject u, String payId) throws Exception {
		JSONObject card = find(list(u, "cards"), "payId", payId);
		check(card != null, "银行卡不存在");
		check("D".equals(card.getString("cardType")), "信用卡不能用于支付");
		return card;
	}

	private JSONObject firstDebitCard(JSONObject u) throws Exception {
		return find(list(u, "cards"), "cardType", "D");
	}

	/** bank name (信用卡 for credit cards), then the last four digits in brackets */
	private static String payMethod(JSONObject card) throws Exception {
		String id = card.getString("cardId");
		return card.getString("bankName") + ("C".equals(card.getString("cardType")) ? "信用卡" : "") + "("
				+ id.substring(id.length() - 4) + ")";
	}

	private static JSONObject method(JSONObject card) throws Exception {
		return new JSONObject().put("bankId", card.getString("bankId")).put("payId", card.getString("payId"))
				.put("payMethod", payMethod(card));
	}

	/** The wallet balance as a pay method: no bankId, "账户余额(￥1,234.56)" */
	private static JSONObject balanceMethod(JSONObject u) throws Exception {
		return new JSONObject().put("bankId", "").put("payId", BALANCE)
				.put("payMethod", String.format(Locale.ROOT, "账户余额(￥%,.2f)", new BigDecimal(u.getString("acctBal"))));
	}

	/** The BIN entry of a card number; unknown numbers are refused */
	private JSONObject bin(String cardId) throws Exception {
		check(cardId.matches("\\d{16,19}"), "银行卡号格式不正确");
		JSONArray bins = seed.getJSONArray("bins");
		for (int i = 0; i < bins.length(); i++) {
			if (cardId.startsWith(bins.getJSONObject(i).getString("bin"))) {
				return bins.getJSONObject(i);
			}
		}
		throw new Refusal("F", "暂不支持该卡号");
	}

	private static boolean validCertId(String id) {
		if (!id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** One page (pageNum from 1, pageSize default 10) */
	private static JSONArray page(List<JSONObject> items, JSONObject q) {
		int num = Math.max(1, number(q.optString("pageNum", "1")));
		int size = q.optString("pageSize").isEmpty() ? PAGE_SIZE : Math.max(1, number(q.optString("pageSize")));
		JSONArray page = new JSONArray();
		for (int i = (num - 1) * size; i < Math.min(items.size(), num * size); i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** true when the request leaves the field empty or the item has the same value */
	private static boolean matches(JSONObject item, JSONObject q, String key) {
		return q.optString(key).isEmpty() || q.optString(key).equals(item.optString(key));
	}

	private static JSONObject find(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.getJSONObject(i).optString(key))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private static int indexOf(JSONArray a, Object o) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	/** The array under key, created when missing */
	private static JSONArray list(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String key : keys) {
			r.put(key, o.opt(key));
		}
		return r;
	}

	private static BigDecimal amount(String s) {
		try {
			BigDecimal amt = new BigDecimal(s.trim());
			check(amt.signum() > 0 && amt.scale() <= 2, "交易金额不正确");
			return amt;
		} catch (NumberFormatException e) {
			throw new Refusal("F", "交易金额格式错误");
		}
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Refusal("F", "数字格式错误：" + s);
		}
	}

	private static String fmt(BigDecimal amt) {
		return amt.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String desc(BigDecimal amt) {
		return String.format(Locale.ROOT, "%,.2f元", amt);
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	private String nextSeq() {
		return String.format("%012d", ++seq);
	}

	/** Whole seconds until then, rounded up, so that a screen's countdown ends no earlier than the wait */
	private static long secondsLeft(LocalDateTime until) {
		return Math.max(0, (Duration.between(LocalDateTime.now(), until).toMillis() + 999) / 1000);
	}

	private static String left(LocalDateTime until) {
		long s = secondsLeft(until);
		return s / 86400 + ":" + s / 3600 % 24 + ":" + s / 60 % 60 + ":" + s % 60;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The password hash the app sends: md5(password + signKey), upper-case hex */
	private static String hash(String password) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((password + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private String base() {
		return "http://127.0.0.1:" + getPort() + "/wallet/";
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}

/*
 * Stand-in back end (see Backend): payments (chat/charge/getOrder, chat/charge/pay), gifts (api/gift/*), income
 * (api/alipay/totalincome, api/alipay/incomeStatistics) and fee ranks (api/price/getPrice). A payment order is
 * made for a referral ("exchange"), an extra slot ("addition") or a gift by its number; what it costs is read
 * from that thing (PRICES; other families add theirs), unless the app names an amount (in fen: a consultation's
 * difference), which is a top-up, an order of its own on top of that thing. An order is paid only when the
 * payment provider's notice says so (api/alipay/exchangenotify, with the order's trade number), which the SDK
 * stand-ins send only when a test sets them paid; a paid referral or slot then moves on (Exchanges.paid).
 * Income is what the paid orders brought their payee, in fen, by service (the account screen's codes).
 */
package backend;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.BiFunction;

import backend.Store.Account;
import backend.Store.Payment;

class Money {

	static final String API = Accounts.API;
	static final long DAY = Accounts.DAY;
	/** Each payment type's service code on the account screen, and its words on the payment screen. */
	static final Map<String, String> SERVICE = Map.of("addition", "2", "exchange", "3", "gift", "8", "clinic", "9");
	static final Map<String, String> DESC = Map.of("addition", "加诊预约", "exchange", "转诊预约", "gift", "送心意", "clinic", "会诊");
	static final String[] INCOMES = {"pic_word", "addNumber", "exchange", "private_doctor", "phone_ask", "invite_reg",
			"invite_auth", "gift", "consultation"};
	/** What a thing of each type costs in yuan, by its number (null: no such thing). */
	static final Map<String, BiFunction<Store, String, Double>> PRICES = new HashMap<>(Map.of(
			"exchange", (s, id) -> Exchanges.exchange(s, id) == null ? null : price(Exchanges.exchange(s, id).numPrice),
			"addition", (s, id) -> Exchanges.slot(s, id) == null ? null : Exchanges.slot(s, id).numPrice,
			"gift", (s, id) -> gift(s, id) == null ? null : (double) gift(s, id).amount));

	/** A gift, in GiftOrder's shape; state 0 sent, 2 received. */
	static class Gift {
		long id;
		String out_trade_no, giftno, payer_dpnumber, payee_dpnumber, createdate, updatedate, description;
		Integer created, state, ordertype;
		float amount;
	}

	static void register(Backend b) {
		Store s = b.store;
		b.on("/DoctorAPI/chat/charge/getOrder", r -> {
			Double price = cost(s, r);
			if (price == null) {
				return Map.of("error", "order_not_found");
			}
			if (r.p("amount") == null && paid(s, r.p("type"), r.p("numId"))) {
				return Map.of("error", "order_already_paid");
			}
			if (price <= 0) {
				return Map.of("error", "free");
			}
			return Map.of("fee", String.format(Locale.ROOT, "%.2f", price), "desc", DESC.get(r.p("type")), "memo", "订单号 " + r.p("numId"));
		});
		b.on("/DoctorAPI/chat/charge/pay", r -> {
			Double price = cost(s, r);
			if (price == null || price <= 0 || (r.p("amount") == null && paid(s, r.p("type"), r.p("numId")))) {
				return Map.of("error", price == null ? "order_not_found" : price <= 0 ? "free" : "order_already_paid");
			}
			Payment p = new Payment();
			p.tradeNo = System.currentTimeMillis() + Store.digits(6);
			p.type = r.p("type");
			p.numId = r.p("numId");
			p.payer = r.p("patientNumber");
			p.payee = r.p("doctorNumber");
			p.payType = r.p("payType");
			p.topUp = r.p("amount") != null;
			p.amount = Math.round(price * 100);
			p.time = System.currentTimeMillis();
			s.payments.add(p);
			String fee = String.format(Locale.ROOT, "%.2f", price);
			if ("1".equals(p.payType)) {
				Map<String, String> wx = new LinkedHashMap<>();
				wx.put("appid", "YOUR_WECHAT_APP_ID");
				wx.put("partnerid", "stand-in");
				wx.put("prepayid", p.tradeNo);
				wx.put("packageValue", "Sign=WXPay");
				wx.put("noncestr", Store.token());
				wx.put("timestamp", String.valueOf(p.time / 1000));
				wx.put("sign", md5(wx.toString()));
				return Map.of("order", Backend.GSON.toJson(wx));
			}
			String order = "out_trade_no=\"" + p.tradeNo + "\"&subject=\"" + DESC.getOrDefault(p.type, p.type)
					+ "\"&total_fee=\"" + fee + "\"&service=\"mobile.securitypay.pay\"";
			return Map.of("order", order + "&sign=\"" + md5(order) + "\"");
		});

		b.on(API + "alipay/exchangenotify", r -> {
			boolean success = "TRADE_SUCCESS".equals(r.p("trade_status")) || "TRADE_FINISHED".equals(r.p("trade_status"))
					|| "SUCCESS".equals(r.p("result_code"));
			for (Payment p : s.payments) {
				if (success && Objects.equals(p.tradeNo, r.p("out_trade_no"))
						&& (r.p("total_fee") == null || Math.round(Double.parseDouble(r.p("total_fee")) * 100) == p.amount)) {
					p.paid = true;
					Exchanges.paid(s, p);
					return "success";
				}
			}
			return "fail";
		});

		b.on(API + "gift/sendgift", r -> {
			if (s.account(r.p("dpnumber")) == null || s.account(r.p("userdpnumber")) == null) {
				return Map.of("error", "user_not_found");
			}
			Gift g = new Gift();
			g.id = s.gifts.size() + 1;
			g.giftno = Store.token();
			g.payee_dpnumber = r.p("dpnumber");
			g.payer_dpnumber = r.p("userdpnumber");
			g.amount = Float.parseFloat(r.p("amount"));
			g.description = r.p("desc");
			g.ordertype = Integer.valueOf(r.p.getOrDefault("ordertype", "1"));
			g.createdate = now();
			g.created = 1;
			g.state = 0;
			s.gifts.add(g);
			Nim.gave(s, g);
			return Map.of("giftno", g.giftno, "amount", r.p("amount"));
		});
		b.on(API + "gift/findgift", r -> {
			List<Map<String, Object>> detail = new ArrayList<>();
			for (Gift g : s.gifts) {
				if (g.payee_dpnumber.equals(r.p("dpnumber")) && paid(s, "gift", g.giftno)) {
					Account payer = s.account(g.payer_dpnumber);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("amount", String.valueOf(g.amount));
					m.put("createdate", g.createdate);
					m.put("description", g.description);
					m.put("payee_dpnumber", g.payee_dpnumber);
					m.put("payer_dpnumber", g.payer_dpnumber);
					m.put("payer_headurl", payer.header);
					m.put("payer_name", payer.realname);
					detail.add(m);
				}
			}
			return Map.of("detail", detail);
		});
		b.on(API + "gift/checkgift", r -> {
			int today = 0;
			for (Payment p : s.payments) {
				today += p.paid && p.type.equals("gift") && p.payee.equals(r.p("dpnumber")) && p.payer.equals(r.p("userdpnumber"))
						&& p.time > System.currentTimeMillis() - DAY ? 1 : 0;
			}
			return Map.of("res", String.valueOf(today));
		});
		b.on(API + "gift/findbygiftno", r -> {
			Gift g = gift(s, r.p("giftno"));
			if (g == null) {
				return "";
			}
			Account payer = s.account(g.payer_dpnumber);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("giftinfo", g);
			m.put("realname", payer.realname);
			m.put("header", payer.header);
			return m;
		});
		b.on(API + "gift/receivegift", r -> {
			Gift g = gift(s, r.p("giftno"));
			if (g == null || !paid(s, "gift", g.giftno)) {
				return "failed";
			}
			g.state = 2;
			g.updatedate = now();
			return "ok";
		});

		b.on(API + "alipay/totalincome", r -> {
			long all = 0, today = 0, midnight = midnight(System.currentTimeMillis());
			for (Payment p : income(s, r.p("dpnumber"))) {
				all += p.amount;
				today += p.time >= midnight ? p.amount : 0;
			}
			return Map.of("allIncome", all, "todayIncome", today);
		});
		b.on(API + "alipay/incomeStatistics", r -> {
			String type = r.p.getOrDefault("timeType", "1");
			long end = type.equals("4") ? Long.parseLong(r.p("endTime")) + DAY : midnight(System.currentTimeMillis()) + DAY;
			long start = type.equals("4") ? Long.parseLong(r.p("startTime"))
					: end - DAY * (type.equals("2") ? 30 : type.equals("3") ? 60 : 7);
			String service = r.p.getOrDefault("service", "1");
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i < INCOMES.length; i++) {
				m.put(INCOMES[i], 0L);
			}
			m.put("service", Integer.valueOf(service));
			List<String> days = new ArrayList<>();
			List<Long> sums = new ArrayList<>();
			for (long d = start; d < end; d += DAY) {
				days.add(new SimpleDateFormat("MM-dd").format(new Date(d)));
				sums.add(0L);
			}
			List<Map<String, Object>> details = new ArrayList<>();
			for (Payment p : income(s, r.p("dpnumber"))) {
				String code = SERVICE.get(p.type);
				if (p.time < start || p.time >= end || code == null) {
					continue;
				}
				String key = INCOMES[Integer.parseInt(code) - 1];
				m.put(key, (Long) m.get(key) + p.amount);
				if (code.equals(service)) {
					int day = (int) ((p.time - start) / DAY);
					sums.set(day, sums.get(day) + p.amount);
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("dateTime", p.time);
					d.put("matter", DESC.get(p.type));
					d.put("money", p.amount);
					d.put("userName", s.account(p.payer) == null ? p.payer : s.account(p.payer).realname);
					details.add(d);
				}
			}
			m.put("dayList", days);
			m.put("daySumList", sums);
			m.put("incomeDetailList", details);
			return m;
		});

		b.on(API + "price/getPrice", r -> {
			List<Float> values = new ArrayList<>();
			for (Map.Entry<String, Map<String, String>> e : s.props.entrySet()) {
				if (!e.getKey().equals(Store.GLOBAL) && e.getValue().get(r.p("key")) != null) {
					values.add((float) price(e.getValue().get(r.p("key"))));
				}
			}
			if ("gift_amount".equals(r.p("key"))) {
				for (Gift g : s.gifts) {
					values.add(g.amount);
				}
			}
			List<Float> valueList = new ArrayList<>(new TreeSet<>(values).descendingSet()), rankList = new ArrayList<>();
			for (Float v : valueList) {
				rankList.add((float) (1 + values.stream().filter(x -> x > v).count()));
			}
			return Map.of("valueList", valueList, "rankList", rankList);
		});
	}

	/** A price as the app writes it (yuan, possibly blank); 0 when there is none. */
	static double price(String value) {
		return value == null || value.isBlank() ? 0 : Double.parseDouble(value);
	}

	/** What an order costs in yuan: the amount in fen that the app names (a top-up, an order of its own), else the thing's price. */
	static Double cost(Store s, Backend.Req r) {
		Double price = PRICES.containsKey(r.p("type")) ? PRICES.get(r.p("type")).apply(s, r.p("numId")) : null;
		return price != null && r.p("amount") != null ? price(r.p("amount")) / 100 : price;
	}

	/** Whether the thing's own price is paid (its top-ups aside). */
	static boolean paid(Store s, String type, String numId) {
		for (Payment p : s.payments) {
			if (p.paid && !p.topUp && p.type.equals(type) && Objects.equals(p.numId, numId)) {
				return true;
			}
		}
		return false;
	}

	/** What the paid top-ups of a thing came to, in fen. */
	static long topUps(Store s, String type, String numId) {
		long sum = 0;
		for (Payment p : s.payments) {
			sum += p.paid && p.topUp && p.type.equals(type) && Objects.equals(p.numId, numId) ? p.amount : 0;
		}
		return sum;
	}

	static List<Payment> income(Store s, String dpnumber) {
		List<Payment> mine = new ArrayList<>();
		for (Payment p : s.payments) {
			if (p.paid && p.payee.equals(dpnumber)) {
				mine.add(p);
			}
		}
		return mine;
	}

	static Gift gift(Store s, String giftno) {
		for (Gift g : s.gifts) {
			if (g.giftno.equals(giftno)) {
				return g;
			}
		}
		return null;
	}

	static long midnight(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}

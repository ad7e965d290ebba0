/*
 * Stand-in back end (see Backend): referrals (api/exchange/*) and extra appointment slots (api/addnumber/*).
 * A referral is posted whole as Gson(ExchangeOrder) and kept as sent; each change of its status stamps the
 * matching date and adds a log entry. Statuses: -1 cancelled, 0 to be paid, 1 done, 2 refused, 3 waiting for
 * the receiving doctor, 4 confirmed (waiting for the appointment). A referral with no price needs no payment
 * and waits for the doctor at once; a priced one waits until its payment is made (paid). A slot is confirmed (1)
 * once paid.
 */
package backend;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Account;

class Exchanges {

	static final String API = Accounts.API;
	static final int PAGE = 10;
	static final String[] STATUS = {"已取消", "待支付", "完成", "已拒绝", "待医生确认", "等待预约"};

	/** A referral, in ExchangeOrder's shape. */
	static class Exchange {
		String numId, introId, guid, patientId, doctorId, numAddress, numPrice;
		Integer numStatus;
		Long createDate, payDate, numDateTime, confirmDateTime, waitToCdoctorDate, successDate, lastChangeDate, cancelDate;
		List<Log> logList = new ArrayList<>();
	}

	static class Log {
		String logTitle, logContent;
		Long logDate;
	}

	/** An extra appointment slot, in AddNumber's shape. */
	static class Slot {
		String numId, doctorId, patientId, numTime, numDate, numAddress, numRemark, dhead, phead, shareUrl;
		Long numDateTime, createDate, doctorNotice, patientNotice;
		Double numPrice;
		Integer numStatus;
		Float longitude, latitude;
	}

	static void register(Backend b) {
		Store s = b.store;
		b.on(API + "exchange/prepaySave", r -> {
			Exchange in = Backend.GSON.fromJson(r.p("data"), Exchange.class);
			Exchange e = in == null || in.numId == null ? null : exchange(s, in.numId);
			if (e == null) {
				if (in == null || in.numId == null || s.account(in.introId) == null || s.account(in.doctorId) == null
						|| s.account(in.patientId) == null) {
					return Map.of("code", 400);
				}
				e = new Exchange();
				s.exchanges.add(e);
				merge(e, in);
				e.createDate = e.createDate != null ? e.createDate : System.currentTimeMillis();
				status(e, e.numStatus != null ? e.numStatus : 0);
				if (e.numStatus == 0 && Money.price(e.numPrice) <= 0) {
					status(e, 3);
				}
				Nim.referred(s, e);
			} else {
				int old = e.numStatus;
				merge(e, in);
				e.numStatus = old;
				if (in.numStatus != null && in.numStatus != old) {
					status(e, in.numStatus);
				}
			}
			return Map.of("code", 202);
		});
		b.on(API + "exchange/prepayInfo", r -> {
			Exchange e = exchange(s, r.p("exchangeId"));
			return e == null ? "" : e;
		});
		b.on(API + "exchange/prepayExchangeList", r -> {
			String dp = r.p("dpnumber");
			List<Map<String, Object>> mine = new ArrayList<>();
			for (int i = s.exchanges.size() - 1; i >= 0; i--) {
				Exchange e = s.exchanges.get(i);
				if (dp != null && (dp.equals(e.introId) || dp.equals(e.doctorId) || dp.equals(e.patientId))) {
					mine.add(order(s, e));
				}
			}
			int page = Math.max(1, Integer.parseInt(r.p.getOrDefault("page", "1")));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("page", page);
			m.put("total", (mine.size() + PAGE - 1) / PAGE);
			m.put("list", mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE)));
			return m;
		});

		b.on(API + "addnumber/save", r -> {
			Slot in = Backend.GSON.fromJson(r.p("data"), Slot.class);
			Slot n = in == null || in.numId == null ? null : slot(s, in.numId);
			if (n == null) {
				if (in == null || in.numId == null || s.account(in.doctorId) == null || s.account(in.patientId) == null) {
					return Map.of("code", 400);
				}
				n = new Slot();
				s.slots.add(n);
				Nim.offered(s, in);
			}
			merge(n, in);
			return Map.of("code", 202);
		});
		b.on(API + "addnumber/info", r -> {
			Slot n = slot(s, r.p("numId"));
			return n == null ? "" : withHeads(s, n);
		});
		b.on(API + "addnumber/list", r -> {
			List<Slot> mine = new ArrayList<>();
			for (Slot n : s.slots) {
				if (r.p("dpnumber") != null && (r.p("dpnumber").equals(n.doctorId) || r.p("dpnumber").equals(n.patientId))) {
					mine.add(withHeads(s, n));
				}
			}
			return mine;
		});
		b.on(API + "addnumber/delete", r -> s.slots.remove(slot(s, r.p("numId"))) ? "ok" : "failed");
	}

	/** A doctor's referral fee in fen (his own, else the default), as the doctor lists carry it. */
	static long fee(Store s, String dpnumber) {
		String fee = Accounts.prop(s, dpnumber, "exchange_fee", Accounts.prop(s, Store.GLOBAL, "exchange_fee_default", "0"));
		return Math.round(Money.price(fee) * 100);
	}

	static Exchange exchange(Store s, String numId) {
		for (Exchange e : s.exchanges) {
			if (e.numId.equals(numId)) {
				return e;
			}
		}
		return null;
	}

	static Slot slot(Store s, String numId) {
		for (Slot n : s.slots) {
			if (n.numId.equals(numId)) {
				return n;
			}
		}
		return null;
	}

	/** What a payment made does: a referral waiting for it goes on to the receiving doctor, a slot is confirmed. */
	static void paid(Store s, Store.Payment p) {
		Exchange e = p.type.equals("exchange") ? exchange(s, p.numId) : null;
		if (e != null && e.numStatus == 0) {
			status(e, 3);
		}
		Slot n = p.type.equals("addition") ? slot(s, p.numId) : null;
		if (n != null && (n.numStatus == null || n.numStatus == 0)) {
			n.numStatus = 1;
		}
	}

	/** Moves a referral to a status: stamps that status's date and logs it. */
	static void status(Exchange e, int status) {
		long now = System.currentTimeMillis();
		e.numStatus = status;
		e.lastChangeDate = now;
		if (status == 3) {
			e.payDate = now;
		} else if (status == 4 || status == 2) {
			e.confirmDateTime = now;
			e.waitToCdoctorDate = status == 4 ? Long.valueOf(now) : e.waitToCdoctorDate;
		} else if (status == 1) {
			e.successDate = now;
		} else if (status == -1) {
			e.cancelDate = now;
		}
		Log l = new Log();
		l.logTitle = STATUS[status + 1];
		l.logContent = e.numDateTime == null ? "" : "预约时间 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(e.numDateTime));
		l.logDate = now;
		e.logList.add(l);
	}

	/** A referral as a list row (ConsultationOrder): the three parties' names, heads and details, the case's category and remark. */
	static Map<String, Object> order(Store s, Exchange e) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("numId", e.numId);
		m.put("numPrice", Money.price(e.numPrice));
		m.put("numDateTime", e.numDateTime);
		m.put("numStatus", e.numStatus);
		m.put("createDate", e.createDate);
		party(s, m, "doctor", e.doctorId);
		party(s, m, "intro", e.introId);
		party(s, m, "patient", e.patientId);
		Account p = s.account(e.patientId);
		m.put("gender", String.valueOf(p.gender));
		m.put("location", p.location);
		com.google.gson.JsonObject c = e.guid == null ? null : s.illcases.get(e.guid);
		m.put("category", c == null ? null : IllCases.str(c, "category"));
		m.put("remark", c == null ? null : IllCases.str(c, "remark"));
		return m;
	}

	static void party(Store s, Map<String, Object> m, String role, String dp) {
		Account a = s.account(dp);
		m.put(role + "Number", dp);
		m.put(role + "Name", a.realname);
		m.put(role + "Header", a.header);
		if (!role.equals("patient")) {
			for (String k : new String[] {"hospital", "department", "title"}) {
				m.put(role + Character.toUpperCase(k.charAt(0)) + k.substring(1), Accounts.prop(s, dp, k, null));
			}
		}
	}

	static Slot withHeads(Store s, Slot n) {
		n.dhead = s.account(n.doctorId).header;
		n.phead = s.account(n.patientId).header;
		return n;
	}

	/** Copies the fields that are set in from onto into (a partial save leaves the rest as they were). */
	static void merge(Object into, Object from) {
		try {
			for (Field f : into.getClass().getDeclaredFields()) {
				if (f.get(from) != null && !f.getName().equals("logList")) {
					f.set(into, f.get(from));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

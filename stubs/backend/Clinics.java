/*
 * Stand-in back end (see Backend): the consultation family: clinicRoom/* (publish, list, details, recommended
 * doctors, invited doctors' answers, reward sign-ups, the patient's choice, cancel, whether a room is open),
 * clinicHours/* (a doctor's weekly consultation hours) and the NRTC demo checksum that the video screen fetches.
 * A consultation with a price waits for the patient's payment (state 2; Money's "clinic" orders), a free or paid
 * one is on (0) and in progress (1) from its start time, an unpaid one has expired (-2) by then; cancelled: -30.
 * A reward's amount grows by the differences the patient pays to take an applicant dearer than it (top-ups).
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Account;
import backend.Store.Clinic;
import backend.Store.ClinicDoctor;

class Clinics {

	static final String API = Accounts.API + "clinicRoom/";
	static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
	static final int PAGE = 10;

	static void register(Backend b) {
		Store s = b.store;
		Money.PRICES.put("clinic", (st, id) -> clinic(st, id) == null ? null : clinic(st, id).price / 100.0);
		b.on(API + "saveClinicRoom", r -> {
			boolean reward = "1".equals(r.p("createType"));
			String doctors = reward ? "" : r.p.getOrDefault("doctors", "");
			if (s.account(r.p("createBy")) == null || s.account(r.p("patient")) == null || blank(r.p("illcase"))
					|| (!reward && doctors.isEmpty())) {
				return Map.of("result", "error", "desc", "missing createBy, patient, illcase or doctors");
			}
			Clinic c = new Clinic();
			c.id = s.clinics.size() + 1;
			c.createBy = r.p("createBy");
			c.patient = r.p("patient");
			c.illcase = r.p("illcase");
			c.doctors = doctors;
			c.startTime = Long.parseLong(r.p("startTime"));
			c.price = Long.parseLong(r.p.getOrDefault("price", "0"));
			c.clinicType = r.p("clinicType");
			c.createType = reward ? "1" : "0";
			c.isLive = r.p("isLive");
			c.createTime = System.currentTimeMillis();
			c.state = c.price > 0 ? 2 : 0;
			for (String dp : doctors.isEmpty() ? new String[0] : doctors.split(",")) {
				c.doctorsInfo.add(doctor(dp, "1000"));
			}
			s.clinics.add(c);
			Nim.published(s, c);
			return Map.of("result", "success", "id", String.valueOf(c.id), "desc", "ok");
		});
		b.on(API + "saveClinicRoomId", r -> {
			Clinic c = clinic(s, r.p("id"));
			if (c == null || blank(r.p("roomId"))) {
				return Map.of("result", "1");
			}
			c.clinicRoom = r.p("roomId");
			return Map.of("result", "0");
		});
		b.on(API + "clinicRoomList", r -> {
			String dp = r.p("dpnumber"), type = r.p.getOrDefault("type", "0"), createType = r.p("createType");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = s.clinics.size() - 1; i >= 0; i--) {
				Clinic c = s.clinics.get(i);
				boolean shown = type.equals("0") ? c.createBy.equals(dp) || c.patient.equals(dp) || c.doctor(dp) != null
						: state(s, c) == (type.equals("2") ? 1 : 0);
				if (shown && (createType == null || createType.equals(c.createType))) {
					rows.add(row(s, c));
				}
			}
			int page = Integer.parseInt(r.p.getOrDefault("page", "1"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ClinicList", rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE)));
			m.put("result", 0);
			m.put("page", page);
			m.put("total", (rows.size() + PAGE - 1) / PAGE);
			return m;
		});
		b.on(API + "clinicRoomDetail", r -> {
			Clinic c = clinic(s, r.p("id"));
			return c == null ? "" : Map.of("result", "0", "clinicBean", detail(s, c));
		});
		b.on(API + "clinicRoomDoctors", r -> {
			List<Map<String, Object>> doctors = new ArrayList<>();
			for (Account a : s.accounts) {
				if (a.userType == 1 && !a.dpnumber.equals(r.p("createby"))) {
					Map<String, Object> u = Accounts.person(s, a);
					u.put("fee", String.valueOf(fee(s, a.dpnumber)));
					u.put("exchangeFee", String.valueOf(Exchanges.fee(s, a.dpnumber)));
					doctors.add(u);
				}
			}
			int page = Integer.parseInt(r.p.getOrDefault("page", "1"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("doctorList", doctors.subList(Math.min(doctors.size(), (page - 1) * PAGE), Math.min(doctors.size(), page * PAGE)));
			m.put("page", page);
			m.put("result", "0");
			m.put("total", (doctors.size() + PAGE - 1) / PAGE);
			return m;
		});
		b.on(API + "doctorConfirm", r -> {
			Clinic c = clinic(s, r.p("clinicId"));
			ClinicDoctor d = c == null ? null : c.doctor(r.p("dpnumber"));
			return answer(d, r.p("op"), d != null && "0".equals(c.createType));
		});
		b.on(API + "doctorSignUp", r -> {
			Clinic c = clinic(s, r.p("clinicId"));
			Account a = s.account(r.p("dpnumber"));
			if (c == null || a == null || a.userType != 1 || !"1".equals(c.createType) || a.dpnumber.equals(c.patient)) {
				return Map.of("result", "1");
			}
			if (c.doctor(a.dpnumber) == null) {
				c.doctorsInfo.add(doctor(a.dpnumber, null));
				c.doctors = c.doctors.isEmpty() ? a.dpnumber : c.doctors + "," + a.dpnumber;
			}
			return answer(c.doctor(a.dpnumber), r.p("op"), true);
		});
		b.on(API + "patientCheck", r -> {
			Clinic c = clinic(s, r.p("clinicId"));
			ClinicDoctor d = c == null ? null : c.doctor(r.p("dpnumber"));
			return answer(d, r.p("op"), d != null && c.patient.equals(r.p("patient")));
		});
		b.on(API + "cancelClinicRoom", r -> {
			Clinic c = clinic(s, r.p("id"));
			String dp = r.p("dpnumber");
			if (c == null || !(c.createBy.equals(dp) || c.patient.equals(dp)) || (state(s, c) != 0 && state(s, c) != 2)) {
				return Map.of("result", "1");
			}
			c.state = -30;
			return Map.of("result", "0");
		});
		b.on(API + "ifOpen", r -> {
			for (Clinic c : s.clinics) {
				if (r.p("clinicRomeId") != null && r.p("clinicRomeId").equals(c.clinicRoom)) {
					return state(s, c) == 1 ? "true" : state(s, c) == 0 || state(s, c) == 2 ? "false" : "finish";
				}
			}
			return "true";
		});

		b.on(Accounts.API + "clinicHours/getByDpnumber", r -> {
			if (s.account(r.p("dpnumber")) == null) {
				return "";
			}
			Map<String, String> m = new LinkedHashMap<>();
			m.put("dpnumber", r.p("dpnumber"));
			m.put("type", r.p("type"));
			for (String day : DAYS) {
				m.put(day, "0");
			}
			m.putAll(s.clinicHours.getOrDefault(r.p("dpnumber") + ":" + r.p("type"), Map.of()));
			return m;
		});
		b.on(Accounts.API + "clinicHours/saveByDpnumber", r -> {
			if (s.account(r.p("dpnumber")) == null || blank(r.p("type"))) {
				return "failed";
			}
			Map<String, String> hours = new LinkedHashMap<>();
			for (String day : DAYS) {
				if (r.p(day) == null || !r.p(day).matches("[0-7]")) {
					return "failed";
				}
				hours.put(day, r.p(day));
			}
			s.clinicHours.put(r.p("dpnumber") + ":" + r.p("type"), hours);
			return "success";
		});

		b.on("/demo/getChecksum.action", r -> {
			if (blank(r.p("uid"))) {
				return Map.of("code", 414);
			}
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] sum = sha1.digest((r.p("appkey") + ":" + r.p("uid") + ":" + Store.token()).getBytes(StandardCharsets.UTF_8));
			return Map.of("code", 200, "checksum", String.format("%040x", new BigInteger(1, sum)));
		});
	}

	/** The state as of now: a paid or free one is in progress from its start, an unpaid one has expired. */
	static int state(Store s, Clinic c) {
		int state = c.state == 2 && Money.paid(s, "clinic", String.valueOf(c.id)) ? 0 : c.state;
		boolean started = System.currentTimeMillis() >= c.startTime;
		return started && state == 0 ? 1 : started && state == 2 ? -2 : state;
	}

	static Clinic clinic(Store s, String id) {
		for (Clinic c : s.clinics) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	static ClinicDoctor doctor(String dpnumber, String checkstate) {
		ClinicDoctor d = new ClinicDoctor();
		d.dpnumber = dpnumber;
		d.checkstate = checkstate;
		d.createTime = System.currentTimeMillis();
		return d;
	}

	static Map<String, String> answer(ClinicDoctor d, String op, boolean allowed) {
		if (!allowed || blank(op)) {
			return Map.of("result", "1");
		}
		d.checkstate = op;
		d.checkTime = System.currentTimeMillis();
		return Map.of("result", "0");
	}

	/** A doctor's consultation fee in cents: his own clinic_fee, else the default one. */
	static long fee(Store s, String dpnumber) {
		String fee = Accounts.prop(s, dpnumber, "clinic_fee", "");
		return Math.round(Float.parseFloat(fee.isEmpty() ? Accounts.prop(s, Store.GLOBAL, "clinic_fee_default", "0") : fee) * 100);
	}

	static Map<String, Object> row(Store s, Clinic c) {
		Account by = s.account(c.createBy);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("startTime", String.valueOf(c.startTime));
		m.put("header", by.header);
		m.put("clinicType", Integer.parseInt(c.clinicType));
		m.put("createType", Integer.parseInt(c.createType));
		m.put("realname", by.realname);
		m.put("doctorCount", c.doctorsInfo.size());
		m.put("state", state(s, c));
		com.google.gson.JsonObject illcase = s.illcases.get(c.illcase);
		m.put("category", illcase == null ? null : IllCases.str(illcase, "category"));
		m.put("remark", illcase == null ? null : IllCases.str(illcase, "remark"));
		return m;
	}

	static Map<String, Object> detail(Store s, Clinic c) {
		Account by = s.account(c.createBy), patient = s.account(c.patient);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("clinicRoom", c.clinicRoom);
		m.put("illcase", c.illcase);
		m.put("illCaseInfo", s.illcases.get(c.illcase));
		m.put("patient", c.patient);
		m.put("isLive", c.isLive);
		m.put("createBy", c.createBy);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("header", by.header);
		info.put("realname", by.realname);
		info.put("hospital", Accounts.prop(s, by.dpnumber, "hospital", null));
		info.put("title", Accounts.prop(s, by.dpnumber, "title", null));
		m.put("createByInfo", info);
		m.put("createTime", String.valueOf(c.createTime));
		m.put("state", state(s, c));
		m.put("startTime", c.startTime);
		m.put("clinicType", c.clinicType);
		m.put("createType", c.createType);
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("realname", patient.realname);
		p.put("header", patient.header);
		p.put("gender", patient.gender);
		p.put("birthday", patient.birthday);
		p.put("location", patient.location);
		m.put("patientInfo", p);
		m.put("doctors", c.doctors);
		List<Map<String, Object>> doctors = new ArrayList<>();
		for (ClinicDoctor d : c.doctorsInfo) {
			Account a = s.account(d.dpnumber);
			Map<String, Object> rec = new LinkedHashMap<>();
			rec.put("dpnumber", d.dpnumber);
			rec.put("realname", a == null ? d.dpnumber : a.realname);
			rec.put("header", a == null ? null : a.header);
			rec.put("checkstate", d.checkstate);
			rec.put("checkTime", d.checkTime == 0 ? null : String.valueOf(d.checkTime));
			rec.put("createTime", String.valueOf(d.createTime));
			rec.put("fee", fee(s, d.dpnumber));
			rec.put("clinicType", c.clinicType);
			rec.put("clinicCreateBy", c.createBy);
			rec.put("clinicCreateType", c.createType);
			doctors.add(rec);
		}
		m.put("doctorsInfo", doctors);
		m.put("wantedAmount", "1".equals(c.createType) ? c.price + Money.topUps(s, "clinic", String.valueOf(c.id)) : 0);
		m.put("price", c.price);
		return m;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}

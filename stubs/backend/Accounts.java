/*
 * Stand-in back end (see Backend): the account family that sign-in and registration call: registerlogin,
 * neteasy/getToken, verify (codes sent through the SMS gateway stand-in), invitecode, userTracking,
 * user/fatch*Commerce, person, user/property, the default avatar, and /nim/checkToken for the NIM stand-in.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store.Account;

class Accounts {

	static final String API = "/DoctorAPI/api/";
	static final String[] PROFILE = {"caseHistory", "department", "goodat", "hospital", "maritalStatus", "remark", "sign", "title"};
	static final long CODE_LIFE = 10 * 60 * 1000, DAY = 24 * 60 * 60 * 1000;
	static final int CODES_A_DAY = 5;

	static void register(Backend b) {
		Store s = b.store;
		b.on(API + "registerlogin/login", r -> {
			Account a = s.byPhone(r.p("phone"));
			Map<String, String> m = new LinkedHashMap<>();
			m.put("status", a == null ? "phone not found" : a.blocked ? "account were block"
					: !a.password.equals(r.p("password")) ? "could not match" : "success");
			if ("success".equals(m.get("status"))) {
				m.put("dpnumber", a.dpnumber);
				m.put("phone", a.phone);
				m.put("userType", a.userType == 2 ? "patient" : "doctor");
				m.put("token", a.token);
			}
			return m;
		});
		// the account that a number or a phone names (add friend's search)
		b.on(API + "registerlogin/account", r -> {
			Account a = s.account(r.p("id")) != null ? s.account(r.p("id")) : s.byPhone(r.p("id"));
			return a == null ? "" : Map.of("dpnumber", a.dpnumber, "phone", a.phone);
		});
		b.on(API + "registerlogin/register", r -> {
			String phone = r.p("phone");
			Store.Code code = s.codes.get("reg:" + phone);
			Map<String, String> m = new LinkedHashMap<>();
			if (s.byPhone(phone) != null) {
				m.put("status", "error 1001: phone registered");
			} else if (code == null || !code.verified || r.p("password") == null || r.p("password").isEmpty()) {
				m.put("status", "error 1002: phone not verified");
			} else {
				s.codes.remove("reg:" + phone);
				Account a = s.add(phone, r.p("password"), "2".equals(r.p("userType")) ? 2 : 1);
				m.put("status", "success");
				m.put("dpnumber", a.dpnumber);
				m.put("token", a.token);
				m.put("phone", a.phone);
			}
			return m;
		});
		b.on(API + "neteasy/getToken", r -> {
			Account a = s.account(r.p("dpnumber"));
			return a == null ? "" : Backend.GSON.toJson(a.token);
		});
		b.on("/nim/checkToken", r -> {
			Account a = s.account(r.p("accid"));
			return String.valueOf(a != null && !a.blocked && a.token.equals(r.p("token")));
		});

		b.on(API + "verify/createRegistVCode", r -> sendCode(s, "reg:", r.p("number")));
		b.on(API + "verify/createVCode", r -> s.byPhone(r.p("number")) == null ? "not exist" : sendCode(s, "pwd:", r.p("number")));
		b.on(API + "verify/verifyRegistCode", r -> check(s, "reg:" + r.p("number"), r.p("vcode")));
		b.on(API + "verify/verifyCode", r -> check(s, "pwd:" + r.p("number"), r.p("vcode")));
		b.on(API + "verify/replacePassword", r -> {
			Account a = s.byPhone(r.p("number"));
			if (a == null) {
				return "not exist";
			}
			String password = r.p("password");
			if (password == null || password.isEmpty() || !password.equals(r.p("repassword"))
					|| !check(s, "pwd:" + a.phone, r.p("vcode")).equals("ok")) {
				return "failed";
			}
			s.codes.remove("pwd:" + a.phone);
			a.password = password;
			return "ok";
		});

		b.on(API + "invitecode/genInviteCodeByPhone", r -> {
			Account a = s.byPhone(r.p("phone"));
			return a == null ? "not exist" : inviteCode(s, a);
		});
		b.on(API + "invitecode/getInviteCode", r -> {
			Account a = s.account(r.p("dpnumber"));
			return a == null ? null : Map.of("invitecode", inviteCode(s, a));
		});
		b.on(API + "invitecode/checkInviteCode", r -> Map.of("res", byInviteCode(s, r.p("inviteCode")) != null ? "1" : "0"));
		b.on(API + "invitecode/saveInviteRecordByPhone", r -> {
			if (byInviteCode(s, r.p("inviteCode")) == null || s.byPhone(r.p("phone")) == null) {
				return "failed";
			}
			Store.Invite i = new Store.Invite();
			i.inviteCode = r.p("inviteCode");
			i.phone = r.p("phone");
			i.appVer = r.p("appVer");
			s.invites.add(i);
			return "ok";
		});
		b.on(API + "invitecode/updateInviteRecord", r -> {
			Account a = s.account(r.p("dpnumber"));
			for (Store.Invite i : s.invites) {
				if (a != null && a.phone.equals(i.phone)) {
					i.done = true;
					return "ok";
				}
			}
			return "failed";
		});

		b.on(API + "userTracking/createTracking", r -> {
			Store.Tracking t = tracking(s, Store.token(), r.p("conditionCode"));
			t.device.putAll(r.p);
			return t;
		});
		for (String event : new String[] {"uploadUserInfo", "uploadAuthTracking", "uploadLoginTracking"}) {
			b.on(API + "userTracking/" + event, r -> {
				Store.Tracking t = tracking(s, r.p("serialNumber"), r.p("conditionCode"));
				t.dpnumber = r.p("dpnumber");
				t.events.add(event);
				return t;
			});
		}
		Backend.Route commerce = r -> {
			Account a = s.account(r.p("dpnumber"));
			if (a == null) {
				return "failed";
			}
			a.commerce = true;
			return "ok";
		};
		b.on(API + "user/fatchDoctorCommerce", commerce);
		b.on(API + "user/fatchPatientCommerce", commerce);

		b.on(API + "person/getPersonInfo", r -> {
			Account a = s.account(r.p("dpnumber")) != null ? s.account(r.p("dpnumber")) : s.byPhone(AddFriends.number(r.p("dpnumber")));
			return a == null ? "" : Friends.seenBy(s, a, r.p("self"));
		});
		b.on(API + "person/uploadPersonInfo", r -> {
			Account a = s.account(r.p("dpnumber"));
			if (a == null) {
				return "error";
			}
			a.realname = r.p.getOrDefault("realname", a.realname);
			a.header = r.p.getOrDefault("header", a.header);
			a.gender = Integer.parseInt(r.p.getOrDefault("gender", String.valueOf(a.gender)));
			a.location = Integer.parseInt(r.p.getOrDefault("location", String.valueOf(a.location)));
			a.status = Integer.parseInt(r.p.getOrDefault("auth", String.valueOf(a.status)));
			a.birthday = Long.parseLong(r.p.getOrDefault("birthday", String.valueOf(a.birthday)));
			for (String k : PROFILE) {
				if (r.p(k) != null) {
					s.props(a.dpnumber).put(k, r.p(k));
				}
			}
			return "ok";
		});

		b.on(API + "user/property/one", r -> Backend.GSON.toJson(prop(s, r.p("dpnumber"), r.p("key"), "")));
		b.on(API + "user/property/save", r -> {
			String dp = r.p("dpnumber");
			if (r.p("key") == null || r.p("val") == null || (s.account(dp) == null && !Store.GLOBAL.equals(dp))) {
				return "false";
			}
			s.props(dp).put(r.p("key"), r.p("val"));
			return "true";
		});
		b.on(API + "user/property/list", r -> {
			Map<String, String> m = new LinkedHashMap<>();
			for (String k : r.p.getOrDefault("keys", "").split(",")) {
				m.put(k, prop(s, r.p("dpnumber"), k, null));
			}
			for (String k : r.p.getOrDefault("nodpnumberkeys", "").split(",")) {
				m.put(k, prop(s, Store.GLOBAL, k, null));
			}
			m.values().removeIf(v -> v == null);
			return m;
		});
		b.on(API + "user/property/listByDpnumbers", r -> {
			Map<String, String> m = new LinkedHashMap<>();
			for (String dp : r.p.getOrDefault("dpnumbers", "").split(",")) {
				m.put(dp, prop(s, dp, r.p("key"), prop(s, Store.GLOBAL, r.p("defKey"), "")));
			}
			return m;
		});

		b.on("/DoctorAdmin/img/default_avatar.jpg", r -> s.files.computeIfAbsent(r.path, k -> avatar()));
	}

	static String sendCode(Store s, String purpose, String number) {
		if (number == null || !number.matches("1\\d{10}")) {
			return "isNotPhone";
		}
		int today = 0;
		for (Sms.Message m : s.sms.to(number)) {
			today += m.text.contains("验证码") && m.time > System.currentTimeMillis() - DAY ? 1 : 0;
		}
		if (today >= CODES_A_DAY) {
			return "too more";
		}
		Store.Code c = new Store.Code();
		c.value = Store.digits(6);
		c.time = System.currentTimeMillis();
		s.codes.put(purpose + number, c);
		s.sms.send(number, purpose.equals("pwd:") ? c.value + "（重置密码验证码），10分钟内有效。" : "您的验证码是" + c.value + "，10分钟内有效。");
		return "ok";
	}

	static String check(Store s, String key, String vcode) {
		Store.Code c = s.codes.get(key);
		if (c == null || !c.value.equals(vcode)) {
			return "failed";
		}
		if (c.time < System.currentTimeMillis() - CODE_LIFE) {
			return "timeout";
		}
		c.verified = true;
		return "ok";
	}

	static String inviteCode(Store s, Account a) {
		while (a.inviteCode == null || byInviteCode(s, a.inviteCode) != a) {
			a.inviteCode = Store.digits(6);
		}
		return a.inviteCode;
	}

	static Account byInviteCode(Store s, String code) {
		for (Account a : s.accounts) {
			if (a.inviteCode != null && a.inviteCode.equals(code)) {
				return a;
			}
		}
		return null;
	}

	static Store.Tracking tracking(Store s, String serial, String conditionCode) {
		Store.Tracking t = s.trackings.computeIfAbsent(serial, k -> new Store.Tracking());
		t.serialNumber = serial;
		t.conditionCode = conditionCode;
		return t;
	}

	static String prop(Store s, String dpnumber, String key, String otherwise) {
		String v = s.props.getOrDefault(dpnumber, Map.of()).get(key);
		return v != null ? v : otherwise;
	}

	/**
	 * An account as bean.User reads it (its "prop" map, "username" the sign-in phone), with "properties" holding every
	 * profile key (null when unset) and the phone for the readers that take them one by one; no nickname is "".
	 */
	static Map<String, Object> person(Store s, Account a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("dpnumber", a.dpnumber);
		m.put("phone", a.phone);
		m.put("username", a.phone);
		m.put("realname", a.realname);
		m.put("nickname", a.nickname == null ? "" : a.nickname);
		m.put("header", a.header);
		m.put("gender", a.gender);
		m.put("usertype", a.userType);
		m.put("stringType", String.valueOf(a.userType));
		m.put("birthday", a.birthday);
		m.put("status", a.status);
		m.put("location", a.location);
		Map<String, String> p = new LinkedHashMap<>();
		for (String k : PROFILE) {
			p.put(k, prop(s, a.dpnumber, k, null));
		}
		p.put("phone", a.phone);
		m.put("properties", p);
		m.put("prop", p);
		return m;
	}

	/** The default avatar: a grey head-and-shoulders figure, made once and kept with the served files. */
	static byte[] avatar() {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xE0E0E0));
		g.fillRect(0, 0, 120, 120);
		g.setColor(new Color(0x9E9E9E));
		g.fillOval(38, 20, 44, 44);
		g.fillOval(18, 72, 84, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}

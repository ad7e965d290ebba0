/*
 * Stand-in back end (see Backend): the friend family: remark names (friends/saveFriend, given back as the
 * nickname in person/getPersonInfo when "self" asks), friend requests recorded (friend/uploadAddFriend), the SMS
 * notice of a request (SMSNotice/addFriendNotice) and the SMS invitation or doctor's card (doctorapisms/sendMessage).
 * Who is whose friend is kept by the NIM stand-in, as the app reads it there.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store.Account;

class Friends {

	static void register(Backend b) {
		Store s = b.store;
		String api = Accounts.API;
		b.on(api + "friends/saveFriend", r -> {
			if (s.account(r.p("dpnumber")) == null || s.account(r.p("friend")) == null || r.p("petName") == null) {
				return "error";
			}
			s.petNames.computeIfAbsent(r.p("dpnumber"), k -> new HashMap<>()).put(r.p("friend"), r.p("petName"));
			return "ok";
		});
		b.on(api + "friend/uploadAddFriend", r -> {
			if (s.account(r.p("sender")) == null || s.account(r.p("receiver")) == null) {
				return "error";
			}
			Store.FriendRequest f = new Store.FriendRequest();
			f.sender = r.p("sender");
			f.receiver = r.p("receiver");
			f.description = r.p("description");
			s.friendRequests.add(f);
			return "ok";
		});
		b.on(api + "SMSNotice/addFriendNotice", r -> {
			Account from = s.account(r.p("mdpnumber")), to = s.account(r.p("fdpnumber"));
			if (from == null || to == null) {
				return "error";
			}
			s.sms.send(to.phone, Sms.name(from) + "请求添加您为好友，请登录查看。");
			return "ok";
		});
		b.on(api + "doctorapisms/sendMessage", r -> {
			Account from = s.account(r.p("dpnumber"));
			@SuppressWarnings("unchecked")
			Map<String, String> p = Backend.GSON.fromJson(r.p.getOrDefault("parameters", "{}"), Map.class);
			Map<String, String> m = new LinkedHashMap<>();
			String text = from == null ? null : Sms.name(from) + ("1".equals(p.get("usertype")) ? "医生" : "")
					+ "邀请您一起使用，注册后即可与TA联系。";
			if (from == null) {
				m.put("ResultCode", "-1");
				m.put("Result", "account not found");
			} else if ("1".equals(p.get("preview"))) {
				m.put("ResultCode", "0");
				m.put("Result", "preview");
				m.put("content", text);
			} else if (s.byPhone(p.get("phone")) != null) {
				m.put("ResultCode", "0");
				m.put("Result", "registered");
			} else {
				s.sms.send(p.get("phone"), text);
				m.put("ResultCode", "1");
				m.put("Result", "sent");
			}
			return m;
		});
	}

	/** person/getPersonInfo: the account, with the remark name that "self" gave it as its nickname. */
	static Map<String, Object> seenBy(Store s, Account a, String self) {
		Map<String, Object> m = Accounts.person(s, a);
		String petName = s.petNames.getOrDefault(self, Map.of()).get(a.dpnumber);
		if (petName != null) {
			m.put("nickname", petName);
		}
		return m;
	}
}

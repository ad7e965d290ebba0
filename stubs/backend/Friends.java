/*
 * Stand-in back end (see Backend): the friend family: remark names (friends/saveFriend, given back as the
 * nickname in person/getPersonInfo when "self" asks), friend requests recorded (friend/uploadAddFriend) and the SMS
 * notice of a request (SMSNotice/addFriendNotice).
 * Who is whose friend is kept by the NIM stand-in, as the app reads it there.
 */
package backend;

import java.util.HashMap;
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

/*
 * Stand-in back end (see Backend): its data, kept in memory and loaded at start from a seed file in the same
 * JSON shape (stubs/backend/seed.json: "accounts" and "props").
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	/** The dpnumber under which the properties that belong to no user (the "_default" fees) are kept. */
	public static final String GLOBAL = "00000000";
	static final SecureRandom RANDOM = new SecureRandom();

	public static class Account {
		public String dpnumber, phone, password, token, inviteCode;
		/** 1 doctor, 2 patient. */
		public int userType = 1;
		public boolean blocked, commerce;
		public String realname, nickname, header;
		public int gender, location, status;
		public long birthday;
	}

	public static class Code {
		String value;
		long time;
		boolean verified;
	}

	public static class Invite {
		String inviteCode, phone, appVer;
		boolean done;
	}

	public static class Tracking {
		String serialNumber, conditionCode, dpnumber;
		Map<String, String> device = new HashMap<>();
		List<String> events = new ArrayList<>();
	}

	/**
	 * A payment order (Money): who pays whom for what (type and number), in fen; paid once the provider says so.
	 * A top-up is an amount the app named on top of that thing's own price.
	 */
	public static class Payment {
		public String tradeNo, type, numId, payer, payee, payType;
		public long amount, time;
		public boolean paid, topUp;
	}

	public List<Account> accounts = new ArrayList<>();
	/** User properties (fees, settings, profile fields) by dpnumber; GLOBAL holds the defaults. */
	public Map<String, Map<String, String>> props = new HashMap<>();
	/** Verification codes by purpose and phone ("reg:138..." or "pwd:138..."). */
	public Map<String, Code> codes = new HashMap<>();
	public List<Invite> invites = new ArrayList<>();
	public Map<String, Tracking> trackings = new HashMap<>();
	/** Where each account last located itself for the add-friend radar (AddFriends). */
	public transient Map<String, AddFriends.Place> places = new HashMap<>();
	/** Files served under their own path (e.g. /DoctorAdmin/img/default_avatar.jpg). */
	public transient Map<String, byte[]> files = new HashMap<>();
	public transient Sms sms = new Sms();
	/** Referrals and extra appointment slots (Exchanges), payment orders and gifts (Money). */
	public List<Exchanges.Exchange> exchanges = new ArrayList<>();
	public List<Exchanges.Slot> slots = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Money.Gift> gifts = new ArrayList<>();

	public static Store load(File seed) throws IOException {
		Store s = seed.isFile() ? Backend.GSON.fromJson(Files.readString(seed.toPath()), Store.class) : new Store();
		for (Account a : s.accounts) {
			if (a.token == null) {
				a.token = token();
			}
		}
		return s;
	}

	public Account account(String dpnumber) {
		for (Account a : accounts) {
			if (a.dpnumber.equals(dpnumber)) {
				return a;
			}
		}
		return null;
	}

	public Account byPhone(String phone) {
		for (Account a : accounts) {
			if (phone != null && phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** A new account with the next free dpnumber and its own IM token. */
	public Account add(String phone, String password, int userType) {
		long max = 10000000;
		for (Account a : accounts) {
			max = Math.max(max, Long.parseLong(a.dpnumber));
		}
		Account a = new Account();
		a.dpnumber = String.valueOf(max + 1);
		a.phone = phone;
		a.password = password;
		a.userType = userType;
		a.token = token();
		accounts.add(a);
		return a;
	}

	public Map<String, String> props(String dpnumber) {
		return props.computeIfAbsent(dpnumber, k -> new HashMap<>());
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	public static class FriendRequest {
		String sender, receiver, description;
	}

	/** Remark names: by dpnumber, the name it gave each friend. */
	public Map<String, Map<String, String>> petNames = new HashMap<>();
	public List<FriendRequest> friendRequests = new ArrayList<>();
	/** The cloud drive (see Storage). */
	public List<Storage.Dir> dirs = new ArrayList<>();
	public List<Storage.Resource> resources = new ArrayList<>();
	public List<Storage.Review> reviews = new ArrayList<>();
	/** The version that update checks are answered with: version, mustUpdate, newFeatures, url (see Settings). */
	public Map<String, Object> appVersion;
	/** Feedback as sent to appreview/create; shares as reported to doctorapishare/share; the dpnumbers that applied for the activity. */
	public List<Map<String, String>> feedback = new ArrayList<>();
	public List<Map<String, String>> shares = new ArrayList<>();
	public Set<String> applicants = new HashSet<>();
	/** Served paths of the identity verification pictures, by dpnumber. */
	public Map<String, List<String>> auths = new HashMap<>();
	/** A consultation; state 2 unpaid, 0 paid or free, -30 cancelled (Clinics.state gives it as of now). */
	public static class Clinic {
		public int id;
		public String createBy, patient, illcase, doctors, clinicRoom, clinicType, createType, isLive;
		public long startTime, price, createTime;
		public int state;
		public List<ClinicDoctor> doctorsInfo = new ArrayList<>();

		public ClinicDoctor doctor(String dpnumber) {
			for (ClinicDoctor d : doctorsInfo) {
				if (d.dpnumber.equals(dpnumber)) {
					return d;
				}
			}
			return null;
		}
	}

	/** An invited or signed-up doctor: checkstate 1000 invited, 1001/1003 his answer, 2000 signed up, 2001/2002 the patient's. */
	public static class ClinicDoctor {
		public String dpnumber, checkstate;
		public long checkTime, createTime;
	}

	public List<Clinic> clinics = new ArrayList<>();
	/** Consultation hours by "dpnumber:type": each day's digit (morning 4 + afternoon 2 + evening 1). */
	public Map<String, Map<String, String>> clinicHours = new HashMap<>();
	/** Ill cases by guid, as the app saved them (Gson of its IllCaseInfo) with the version the server gave. */
	public Map<String, com.google.gson.JsonObject> illcases = new java.util.LinkedHashMap<>();

	/** The XMPP stand-in's (Xmpp) data: rosters (owner JID, contact JID, subscription), the text a request to a contact came
	 * with ("owner contact"), messages kept for an account away, ill cases and their comments as sent. */
	public Map<String, Map<String, String>> rosters = new HashMap<>();
	public Map<String, String> rosterNames = new HashMap<>();
	public Map<String, List<String>> offline = new HashMap<>();
	public List<Map<String, String>> cases = new ArrayList<>();
	public List<Map<String, String>> comments = new ArrayList<>();
	/** The older find-a-doctor requests, newest first (see FindDoctors). */
	public List<Map<String, Object>> findDoctors = new ArrayList<>();
}

/*
 * Stand-in back end (see Backend): the ill-case family: api/illcase/save, delete, getIndexes (the newest case of
 * each given person), getPersonalIndexes (one person's cases), listWithGuids, search, count, latest; and
 * api/upload/images, which keeps the uploaded bytes and answers the URLs it serves them under.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import backend.Store.Account;

class IllCases {

	static final String API = Accounts.API;

	static void register(Backend b) {
		Store s = b.store;
		b.on(API + "illcase/save", r -> {
			JsonObject c = JsonParser.parseString(r.p("data")).getAsJsonObject();
			JsonObject old = s.illcases.get(str(c, "guid"));
			c.addProperty("version", Math.max(System.currentTimeMillis(), old == null ? 0 : old.get("version").getAsLong() + 1));
			s.illcases.put(str(c, "guid"), c);
			return "true";
		});
		b.on(API + "illcase/delete", r -> String.valueOf(s.illcases.remove(r.p("guid")) != null));
		b.on(API + "illcase/getIndexes", r -> index(s, r.p("dpnumber"), r.p("num"), true));
		b.on(API + "illcase/getPersonalIndexes", r -> index(s, r.p("dpnumber"), r.p("num"), false));
		b.on(API + "illcase/listWithGuids", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (String guid : r.p("guids").split(",")) {
				if (s.illcases.containsKey(guid)) {
					out.add(s.illcases.get(guid));
				}
			}
			return out;
		});
		b.on(API + "illcase/search", r -> {
			String key = r.p("keyword");
			List<Map<String, Object>> out = new ArrayList<>();
			for (JsonObject c : byVersion(s, by(r.p("dpnumber") + "," + r.p("friends")))) {
				Account a = s.account(str(c, "createby"));
				String patient = c.has("userInfo") && c.get("userInfo").isJsonObject() ? str(c.getAsJsonObject("userInfo"), "username") : "";
				String name = a == null ? "" : a.realname;
				if (Arrays.asList(name, patient, str(c, "category"), str(c, "diagnose"), str(c, "remark"), str(c, "illProcess"), str(c, "hospital"))
						.stream().anyMatch(v -> v != null && v.contains(key))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("cpid", str(c, "createby"));
					m.put("createTime", c.get("createat").getAsLong());
					m.put("headerPath", a == null ? "" : a.header);
					m.put("username", name);
					m.put("diagnose", str(c, "diagnose"));
					m.put("remark", str(c, "remark"));
					m.put("illprocess", str(c, "illProcess"));
					m.put("sampleimage", sample(c));
					m.put("guid", str(c, "guid"));
					out.add(m);
				}
			}
			return out;
		});
		b.on(API + "illcase/count", r -> String.valueOf(byVersion(s, by(r.p("dpnumber"))).size()));
		b.on(API + "illcase/latest", r -> {
			List<JsonObject> all = byVersion(s, by(r.p("dpnumber")));
			return all.isEmpty() ? "" : all.get(0);
		});
		b.on(API + "upload/images", r -> {
			Map<String, List<String>> out = new LinkedHashMap<>();
			for (Backend.Upload u : r.files) {
				String name = UUID.randomUUID() + ".jpg";
				s.files.put("/DoctorAPI/upload/" + name, u.data);
				s.files.put("/DoctorAPI/upload/s_" + name, u.data);
				out.put(name, Arrays.asList(b.url() + "/DoctorAPI/upload/" + name, b.url() + "/DoctorAPI/upload/s_" + name));
			}
			return out;
		});
	}

	/** The cases of the given people, newest first: all of them, or only each person's newest; at most num. */
	static Map<String, Object> index(Store s, String dpnumbers, String num, boolean newestEach) {
		List<Map<String, Object>> list = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		List<JsonObject> all = byVersion(s, by(dpnumbers));
		for (int i = 0; i < all.size(); i++) {
			JsonObject c = all.get(i);
			if (newestEach && !seen.add(str(c, "createby"))) {
				continue;
			}
			long next = 0;
			for (int j = i + 1; j < all.size() && next == 0; j++) {
				if (str(all.get(j), "createby").equals(str(c, "createby"))) {
					next = all.get(j).get("version").getAsLong();
				}
			}
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("guid", str(c, "guid"));
			e.put("createby", str(c, "createby"));
			e.put("version", c.get("version").getAsLong());
			e.put("nextVersion", next);
			e.put("hasNextIllcase", next == 0 ? 0 : 1);
			list.add(e);
		}
		int n = num == null || num.isEmpty() ? list.size() : Math.min(list.size(), Integer.parseInt(num));
		return Map.of("list", list.subList(0, n));
	}

	static Set<String> by(String dpnumbers) {
		return new HashSet<>(Arrays.asList(String.valueOf(dpnumbers).split(",")));
	}

	static List<JsonObject> byVersion(Store s, Set<String> creators) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : s.illcases.values()) {
			if (creators.contains(str(c, "createby"))) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparingLong((JsonObject c) -> c.get("version").getAsLong()).reversed());
		return out;
	}

	/** The first image of the case's first attachment that has one. */
	static String sample(JsonObject c) {
		if (c.has("affixs") && c.get("affixs").isJsonArray()) {
			for (JsonElement a : c.getAsJsonArray("affixs")) {
				String images = a.isJsonObject() ? str(a.getAsJsonObject(), "images") : null;
				if (images != null && !images.isEmpty()) {
					return images.split("##")[0];
				}
			}
		}
		return "";
	}

	static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}
}

/*
 * Stand-in back end (see Backend): what the add-friend screens ask besides the search: the phone book
 * (user/uploadContacts: each uploaded contact back with remark "registered" when its number is an account's, else
 * "invite"; dpnumber stays the uploader's, under which the app keeps its phone book) and the radar (nearby/locate:
 * the nearest other account that located within RADIUS metres of the posted place in the last WINDOW milliseconds).
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AddFriends {

	static final long WINDOW = 30 * 1000;
	static final double RADIUS = 1000, EARTH = 6371000;

	/** Where and when an account last located itself. */
	static class Place {
		double latitude, longitude;
		long time;
	}

	static void register(Backend b) {
		Store s = b.store;
		b.on(Accounts.API + "user/uploadContacts", r -> {
			List<Map<String, Object>> sent = Backend.GSON.fromJson(r.p.getOrDefault("contacts", "[]"),
					new TypeToken<List<Map<String, Object>>>() {}.getType());
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : sent) {
				String phone = String.valueOf(c.get("phone"));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("name", c.get("name"));
				m.put("phone", phone);
				m.put("remark", s.byPhone(number(phone)) != null ? "registered" : "invite");
				m.put("dpnumber", c.get("dpnumber"));
				out.add(m);
			}
			return out;
		});
		b.on(Accounts.API + "nearby/locate", r -> {
			if (s.account(r.p("userId")) == null) {
				return "";
			}
			Place here = new Place();
			here.latitude = Double.parseDouble(r.p("latitude"));
			here.longitude = Double.parseDouble(r.p("longitude"));
			here.time = System.currentTimeMillis();
			s.places.put(r.p("userId"), here);
			Map<String, Object> nearest = null;
			for (Map.Entry<String, Place> e : s.places.entrySet()) {
				double d = distance(here, e.getValue());
				if (!e.getKey().equals(r.p("userId")) && e.getValue().time > here.time - WINDOW && d <= RADIUS
						&& (nearest == null || d < (double) nearest.get("distance"))) {
					nearest = new LinkedHashMap<>();
					nearest.put("userId", e.getKey());
					nearest.put("latitude", e.getValue().latitude);
					nearest.put("longitude", e.getValue().longitude);
					nearest.put("distance", d);
				}
			}
			return nearest == null ? "" : nearest;
		});
	}

	/** A phone number as an account holds it: digits only, without China's country code. */
	static String number(String phone) {
		return String.valueOf(phone).replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", "");
	}

	/** Metres between two places on the earth's surface (haversine). */
	static double distance(Place a, Place b) {
		double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH * Math.asin(Math.sqrt(h));
	}
}

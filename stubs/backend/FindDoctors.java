/*
 * Stand-in back end (see Backend): the older find-a-doctor requests: findDoctor/saveFindDoctor keeps a request for a
 * named doctor of a named hospital, findDoctor/findDoctorRecordList gives an account's requests, newest first.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FindDoctors {

	static void register(Backend b) {
		Store s = b.store;
		b.on(Accounts.API + "findDoctor/saveFindDoctor", r -> {
			if (s.account(r.p("dpnumber")) == null) {
				return "user_not_exist";
			}
			if (blank(r.p("doctor")) || blank(r.p("hosptial")) || blank(r.p("remark"))) {
				return "info_not_complete";
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", s.findDoctors.size() + 1);
			m.put("dpnumber", r.p("dpnumber"));
			m.put("doctor_name", r.p("doctor"));
			m.put("doctor_hosptial", r.p("hosptial"));
			m.put("remark", r.p("remark"));
			m.put("guid", r.p("guid"));
			m.put("needRecommand", r.p("needRecommand"));
			m.put("create_time", System.currentTimeMillis());
			s.findDoctors.add(0, m);
			return "ok";
		});
		b.on(Accounts.API + "findDoctor/findDoctorRecordList", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : s.findDoctors) {
				if (m.get("dpnumber").equals(r.p("dpnumber"))) {
					list.add(m);
				}
			}
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("result", s.account(r.p("dpnumber")) == null ? "user_not_exist" : "ok");
			out.put("resultCode", s.account(r.p("dpnumber")) == null ? 1 : 0);
			out.put("list", list);
			return out;
		});
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}
}

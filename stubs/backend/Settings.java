/*
 * Stand-in back end (see Backend): what the "me" tab calls besides the profile: identity verification pictures
 * (upload/auth), feedback (upload/file, appreview/create), shares reported (doctorapishare/share), the update check (/appVersion, answered with the
 * version the store holds), the WeChat QR code text (/qrcode), SMS invitations (doctorapisms/sendMessage, sent
 * through the SMS gateway stand-in), recommended patients, activity applications, and the app's own web pages
 * (the statistics chart and the timeline), made from what the store holds.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Account;

class Settings {

	static final String API = "/DoctorAPI/api/";
	static final int PATIENTS_A_PAGE = 10;

	static void register(Backend b) {
		Store s = b.store;
		b.on(API + "upload/auth", r -> {
			Account a = s.account(r.p("dpnumber"));
			if (a == null || r.files.isEmpty()) {
				return "";
			}
			List<String> paths = new ArrayList<>();
			for (Backend.Upload u : r.files) {
				paths.add("/DoctorAPI/auth/" + a.dpnumber + "/" + Store.token() + ".jpg");
				s.files.put(paths.get(paths.size() - 1), u.data);
			}
			s.auths.put(a.dpnumber, paths);
			a.status = 1;
			return "ok";
		});
		b.on(API + "upload/file", r -> {
			if (s.account(r.p("dpnumber")) == null || r.files.isEmpty()) {
				return "";
			}
			String path = "/DoctorAPI/upload/" + Store.token() + r.files.get(0).name.replaceFirst("^[^.]*", "");
			s.files.put(path, r.files.get(0).data);
			return Backend.GSON.toJson(b.url() + path);
		});
		b.on(API + "appreview/create", r -> {
			if (s.account(r.p("dpnumber")) == null) {
				return "error";
			}
			s.feedback.add(new LinkedHashMap<>(r.p));
			return "ok";
		});
		b.on(API + "doctorapishare/share", r -> {
			Map<String, String> m = new LinkedHashMap<>();
			boolean known = s.account(r.p("fromDpnumber")) != null;
			if (known) {
				s.shares.add(new LinkedHashMap<>(r.p));
			}
			m.put("ResultCode", known ? "1" : "-1");
			m.put("Result", known ? "recorded" : "no such user");
			return m;
		});
		b.on("/appVersion", r -> {
			if (s.appVersion == null) {
				return null;
			}
			Map<String, Object> v = new LinkedHashMap<>(s.appVersion);
			v.put("url", b.url() + v.get("url"));
			return v;
		});
		b.on("/qrcode", r -> s.account(r.p("dpnumber")) == null ? "error: no such user"
				: b.url() + "/m/?type=" + r.p("type") + "&dpnumber=" + r.p("dpnumber"));

		b.on(API + "doctorapisms/sendMessage", r -> {
			Account a = s.account(r.p("dpnumber"));
			Map<String, String> p = Backend.GSON.fromJson(r.p.getOrDefault("parameters", "{}"), Map.class);
			Map<String, String> m = new LinkedHashMap<>();
			if (a == null) {
				m.put("ResultCode", "-1");
				m.put("Result", "no such user");
				return m;
			}
			String text = "推荐一款很好的医患交流应用软件，像微信一样" + ("1".equals(p.get("usertype")) ? "让医生与用户可以随时交流咨询" : "让您随时与医生交流咨询")
					+ "，赶紧来下载试用一下吧。http://www.clinic-app.example/m/ 安装后记得加我的账号：" + a.dpnumber;
			m.put("content", text);
			if ("1".equals(p.get("preview"))) {
				m.put("ResultCode", "0");
				m.put("Result", "preview");
			} else if (s.byPhone(p.get("phone")) != null) {
				m.put("ResultCode", "2");
				m.put("Result", "phone registered");
			} else {
				s.sms.send(p.get("phone"), text);
				m.put("ResultCode", "1");
				m.put("Result", "sent");
			}
			return m;
		});

		Backend.Route patients = r -> {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Account a : s.accounts) {
				String history = Accounts.prop(s, a.dpnumber, "caseHistory", "");
				if (a.userType == 2 && (r.p("category") == null || history.contains(r.p("category")))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("pdnumber", a.dpnumber);
					m.put("category", r.p("category"));
					m.put("illcaseremark", history);
					m.put("realname", a.realname);
					m.put("gender", String.valueOf(a.gender));
					m.put("header", a.header);
					m.put("birthday", String.valueOf(a.birthday));
					m.put("location", String.valueOf(a.location));
					found.add(m);
				}
			}
			int page = Integer.parseInt(r.p("limitNum")), from = Math.min((page - 1) * PATIENTS_A_PAGE, found.size());
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("patients", found.subList(from, Math.min(from + PATIENTS_A_PAGE, found.size())));
			m.put("nowNum", page);
			m.put("pageNo", (found.size() + PATIENTS_A_PAGE - 1) / PATIENTS_A_PAGE);
			return m;
		};
		b.on(API + "recommendPatient/getRecommendPatient", patients);
		b.on(API + "recommendPatient/getCategoryPatient", patients);
		b.on(API + "activity/apply", r -> Map.of("res", s.account(r.p("dpnumber")) == null ? "error"
				: String.valueOf(s.applicants.add(r.p("dpnumber")))));

		b.on("/jeeoss/oss/chart/doctor", r -> {
			Account a = s.account(r.p("dpnumber"));
			if (a == null) {
				return null;
			}
			int files = 0, downloads = 0, reviews = 0, invited = 0;
			for (Storage.Resource res : s.resources) {
				if (res.resourceAuthor.equals(a.dpnumber)) {
					files++;
					downloads += res.resourceDownloadTime;
					for (Storage.Review v : s.reviews) {
						reviews += v.resourceGuid.equals(res.resourceGuid) ? 1 : 0;
					}
				}
			}
			for (Store.Invite i : s.invites) {
				invited += i.inviteCode.equals(a.inviteCode) ? 1 : 0;
			}
			return page("统计分析", "<p>" + a.realname + "（" + a.dpnumber + "）</p><table><tr><td>邀请注册</td><td>" + invited
					+ "</td></tr><tr><td>云盘文件</td><td>" + files + "</td></tr><tr><td>文件下载</td><td>" + downloads
					+ "</td></tr><tr><td>文件评价</td><td>" + reviews + "</td></tr></table>");
		});
		b.on("/DoctorAPI/app/timeline.jsp", r -> {
			StringBuilder body = new StringBuilder();
			if (s.appVersion != null) {
				body.append("<h2>版本 ").append(s.appVersion.get("version")).append("</h2><ul>");
				for (Object feature : (List<?>) s.appVersion.get("newFeatures")) {
					body.append("<li>").append(feature).append("</li>");
				}
				body.append("</ul>");
			}
			return page("我们的脚印", body.toString());
		});
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}
}

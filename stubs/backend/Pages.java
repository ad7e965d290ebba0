/*
 * Stand-in back end (see Backend): the web pages the app opens and its update file, made from what the store holds:
 * the user agreement and privacy pages (/service.htm, /private.htm), a doctor's card (api/user/pushdoctor?dpnumber=),
 * a shared case (api/activity/illcaseShare?dpnumber=, which carries the case's guid), the consultation help
 * (api/clinicRoom/clinichelp?type=doctor|patient) and the APK under the path the stored version record names.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Store.Account;

class Pages {

	static final String API = Accounts.API;

	static void register(Backend b) {
		Store s = b.store;
		b.on("/service.htm", r -> Settings.page("用户协议", "<p>本应用为医生与患者提供交流、病历管理、会诊、转诊和云盘服务。</p>"
				+ "<p>注册时请如实填写手机号和资料；账号和密码由您本人保管，使用账号所做的一切操作由您负责。</p>"
				+ "<p>医生在应用中给出的意见不能代替当面就诊；急症请立即前往医院。</p>"
				+ "<p>请勿发布违法、侵权或虚假的内容，违者将被停用账号。</p>"));
		b.on("/private.htm", r -> Settings.page("用户隐私", "<p>我们保存您注册时填写的手机号和资料、您上传的病历和文件，只用于向您和您选择的好友、医生提供服务。</p>"
				+ "<p>添加好友时上传的通讯录号码只用于找出其中已注册的账号；雷达加好友时上报的位置只保留片刻。</p>"
				+ "<p>未经您同意，我们不会向其他人公开您的信息。</p>"));
		b.on(API + "user/pushdoctor", r -> {
			Account a = s.account(r.p("dpnumber"));
			if (a == null) {
				return null;
			}
			String header = a.header == null ? "" : "<img src=\"" + esc(a.header) + "\" width=\"96\">";
			return Settings.page("名医推荐", header + "<h2>" + esc(a.realname) + "</h2><p>" + prop(s, a, "title") + "　" + prop(s, a, "department")
					+ "</p><p>" + prop(s, a, "hospital") + "</p><p>擅长：" + prop(s, a, "goodat") + "</p><p>" + prop(s, a, "sign")
					+ "</p><p>账号：" + a.dpnumber + "</p>");
		});
		b.on(API + "activity/illcaseShare", r -> {
			JsonObject c = s.illcases.get(r.p("dpnumber"));
			if (c == null) {
				return null;
			}
			Account by = s.account(IllCases.str(c, "createby"));
			JsonObject patient = c.has("userInfo") && c.get("userInfo").isJsonObject() ? c.getAsJsonObject("userInfo") : new JsonObject();
			StringBuilder body = new StringBuilder("<p>" + esc(by == null ? "" : by.realname) + "分享的病历</p><table>");
			String[][] rows = {{"患者", IllCases.str(patient, "username")}, {"分类", IllCases.str(c, "category")},
					{"病情描述", IllCases.str(c, "remark")}, {"诊断", IllCases.str(c, "diagnose")}, {"病程", IllCases.str(c, "illProcess")},
					{"医院", IllCases.str(c, "hospital")}, {"科室", IllCases.str(c, "office")},
					{"就诊日期", c.has("illdate") && c.get("illdate").getAsLong() > 0
							? new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.get("illdate").getAsLong())) : null}};
			for (String[] row : rows) {
				if (row[1] != null && !row[1].isEmpty()) {
					body.append("<tr><td>").append(row[0]).append("</td><td>").append(esc(row[1])).append("</td></tr>");
				}
			}
			body.append("</table>");
			for (JsonElement affix : c.has("affixs") && c.get("affixs").isJsonArray() ? c.getAsJsonArray("affixs") : new com.google.gson.JsonArray()) {
				String images = affix.isJsonObject() ? IllCases.str(affix.getAsJsonObject(), "images") : null;
				for (String image : images == null || images.isEmpty() ? new String[0] : images.split("##")) {
					body.append("<img src=\"").append(esc(image)).append("\" width=\"160\">");
				}
			}
			return Settings.page("病历分享", body.toString());
		});
		b.on(API + "clinicRoom/clinichelp", r -> {
			String fee = Accounts.prop(s, Store.GLOBAL, "clinic_fee_default", "0");
			String patient = "<h2>患者发起会诊</h2><p>在会诊大厅选择图文或视频会诊，选好病历和受邀医生，定好时间后发布；"
					+ "收费的会诊在付款后生效（默认会诊费 " + fee + " 元），开始前可以取消。也可以悬赏会诊，由报名的医生中选一位。</p>";
			String doctor = "<h2>医生参加会诊</h2><p>受邀的会诊在会诊大厅列出，可以接受或拒绝；悬赏会诊可以报名，由患者选定。"
					+ "在“我”里设置每周的会诊时间和会诊费（默认 " + fee + " 元）。</p>";
			String type = r.p.getOrDefault("type", "");
			return Settings.page("会诊专题", type.equals("doctor") ? doctor : type.equals("patient") ? patient : patient + doctor);
		});
		if (s.appVersion != null) {
			b.on(String.valueOf(s.appVersion.get("url")), r -> apk(s));
		}
	}

	/** The update file: a zip, as an APK is, holding the stored version and its new features as text. */
	static byte[] apk(Store s) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// Unlike a real update package, this download holds only one text entry, with no
			// manifest, code or signature, so Android's package installer cannot install it.
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(0); // the same bytes at every download, as a stored file has
			zip.putNextEntry(entry);
			StringBuilder text = new StringBuilder("version " + s.appVersion.get("version") + "\n");
			for (Object feature : (List<?>) s.appVersion.get("newFeatures")) {
				text.append(feature).append('\n');
			}
			zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	static String prop(Store s, Account a, String key) {
		return esc(Accounts.prop(s, a.dpnumber, key, ""));
	}

	static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

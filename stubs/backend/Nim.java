/*
 * Stand-in back end (see Backend): what the app's server does through the NIM cloud. It sends the system notice
 * that an event implies to each account concerned (notice(): a System message whose push content is the JSON the
 * messages tab routes by, {"type", "name", "data": {"clinicRoomId"}}), and GET /nim/kick?accid=&clientType= signs an
 * account out as when it signs in on another client (16 web, 4 PC, 32 server, other: mobile). Both reach the NIM
 * stand-in (com.netease.nimlib.sdk.NimLocal) in this process; the server alone has none, and only prints notices.
 */
package backend;

import com.netease.nimlib.sdk.NimLocal;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store.Account;
import backend.Store.Clinic;
import backend.Store.ClinicDoctor;

class Nim {

	static void register(Backend b) {
		b.on("/nim/kick", r -> {
			if (b.store.account(r.p("accid")) == null) {
				return "false";
			}
			try {
				NimLocal.kick(r.p("accid"), Integer.parseInt(r.p.getOrDefault("clientType", "1")));
			} catch (RuntimeException | LinkageError alone) {
				return "false";
			}
			return "true";
		});
	}

	/** Sends the account "to" a notice from the account "from" that opens the screen of the type for the thing with that id. */
	static void notice(Store s, String from, String to, String type, String id, String text) {
		if (to == null || to.equals(from) || s.account(to) == null) {
			return;
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("type", type);
		json.put("name", text);
		json.put("data", Map.of("clinicRoomId", id));
		System.out.println("NIM notice to " + to + ": " + Backend.GSON.toJson(json));
		try {
			NimLocal.systemNotice(from, to, text, Backend.GSON.toJson(json));
		} catch (RuntimeException | LinkageError alone) {
			// the server alone: no app, so no NIM stand-in (nor Android main looper) in this process
		}
	}

	/** A consultation published: its invited doctors and its patient open its details (0); a reward one (1), every doctor. */
	static void published(Store s, Clinic c) {
		String id = String.valueOf(c.id), by = name(s, c.createBy);
		if ("1".equals(c.createType)) {
			for (Account a : s.accounts) {
				if (a.userType == 1 && !a.dpnumber.equals(c.patient)) {
					notice(s, c.createBy, a.dpnumber, "1", id, by + "发布了悬赏会诊");
				}
			}
			return;
		}
		for (ClinicDoctor d : c.doctorsInfo) {
			notice(s, c.createBy, d.dpnumber, "0", id, by + "邀请您参加会诊");
		}
		notice(s, c.createBy, c.patient, "0", id, by + "为您发起了会诊");
	}

	/** A patient referred: the receiving doctor opens it to confirm (3), the patient to follow it (2). */
	static void referred(Store s, Exchanges.Exchange e) {
		notice(s, e.introId, e.doctorId, "3", e.numId, name(s, e.introId) + "向您转诊患者" + name(s, e.patientId));
		notice(s, e.introId, e.patientId, "2", e.numId, name(s, e.introId) + "为您转诊到" + name(s, e.doctorId));
	}

	/** An extra slot offered: its patient opens it (7). */
	static void offered(Store s, Exchanges.Slot n) {
		notice(s, n.doctorId, n.patientId, "7", n.numId, name(s, n.doctorId) + "为您加号");
	}

	/** A gift sent: its receiver opens it by its number (4). */
	static void gave(Store s, Money.Gift g) {
		notice(s, g.payer_dpnumber, g.payee_dpnumber, "4", g.giftno, name(s, g.payer_dpnumber) + "送了您心意");
	}

	/** An account's name as notices give it: its real name, else its number. */
	static String name(Store s, String dpnumber) {
		Account a = s.account(dpnumber);
		return a != null && a.realname != null ? a.realname : dpnumber;
	}
}

/*
 * Stand-in for the SMS gateway (:8981, /smsgateway/...), part of the stand-in back end (see Backend): it sends
 * nothing, but keeps every message it is asked to send, prints it to stdout, and lists them at
 * GET /smsgateway/sent?number= (JSON); tests read them with sms.last(number) / sms.lastCode(number).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sms {

	public static class Message {
		public String number, text;
		public long time;
	}

	public final List<Message> sent = new ArrayList<>();

	public synchronized void send(String number, String text) {
		Message m = new Message();
		m.number = number;
		m.text = text;
		m.time = System.currentTimeMillis();
		sent.add(m);
		System.out.println("SMS to " + number + ": " + text);
	}

	public synchronized List<Message> to(String number) {
		List<Message> list = new ArrayList<>();
		for (Message m : sent) {
			if (number == null || m.number.equals(number)) {
				list.add(m);
			}
		}
		return list;
	}

	public String last(String number) {
		List<Message> list = to(number);
		return list.isEmpty() ? null : list.get(list.size() - 1).text;
	}

	/** The six-digit code in the last message sent to the number, or null. */
	public String lastCode(String number) {
		String text = last(number);
		Matcher m = Pattern.compile("\\d{6}").matcher(text == null ? "" : text);
		return m.find() ? m.group() : null;
	}

	void register(Backend b) {
		Store s = b.store;
		b.on("/smsgateway/sent", r -> to(r.p("number")));
		b.on("/smsgateway/smscallback/send", r -> {
			Store.Account from = s.account(r.p("dpnumber"));
			if (from == null || r.p("number") == null) {
				return "failed";
			}
			send(r.p("number"), name(from) + "(" + from.dpnumber + ")邀请您一起使用，注册后即可与TA联系。");
			return "ok";
		});
		b.on("/smsgateway/smscallback/sendtodp", r -> {
			Store.Account from = s.account(r.p("fromdp"));
			from = from != null ? from : s.byPhone(String.valueOf(r.p("fromdp")));
			Store.Account to = s.account(r.p("targetdp"));
			if (from == null || to == null) {
				return "failed";
			}
			send(to.phone, name(from) + "给您发来了消息，请登录查看。");
			return "ok";
		});
	}

	static String name(Store.Account a) {
		return a.realname != null ? a.realname : a.dpnumber;
	}
}

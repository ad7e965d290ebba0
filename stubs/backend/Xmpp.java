/*
 * Stand-in for the app's XMPP server (with its own IQ namespaces), which can't be had: kept in process beside the
 * back end, which registers it under its own host and port, where the stand-in XMPPConnection
 * (stubs/org/jivesoftware/smack) joins it. It signs in the back end's accounts (by phone or dpnumber, as
 * dpnumber@host), keeps rosters, delivers chat messages (keeping them for an account that is away until it signs in),
 * keeps rooms with their members and messages, and answers the app's own IQs: user info, batch messages, registration
 * checks, ill cases and their comments, leaving a group. Its data live in the back end's Store.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Xmpp {

	private static final Map<String, Xmpp> SERVERS = new ConcurrentHashMap<>();
	private static final String[] CASE_FIELDS = {"guid", "category", "illdate", "hospital", "office", "infoid", "diagnose", "remark", "affixids",
			"createat", "illprocess"};

	public static class Room {
		public String owner;
		public final Set<String> members = new LinkedHashSet<>();
		public final Map<String, XMPPConnection> occupants = new ConcurrentHashMap<>();
		public final List<ParticipantStatusListener> listeners = new CopyOnWriteArrayList<>();
		final List<String[]> history = new ArrayList<>();
	}

	private final Store store;
	private final String host;
	private final Map<String, XMPPConnection> sessions = new ConcurrentHashMap<>();
	private final Map<String, Room> rooms = new ConcurrentHashMap<>();

	private Xmpp(Store store, String host) {
		this.store = store;
		this.host = host;
	}

	static void register(Backend b) {
		SERVERS.put("127.0.0.1:" + b.port(), new Xmpp(b.store, "127.0.0.1"));
	}

	static void unregister(Backend b) {
		SERVERS.remove("127.0.0.1:" + b.port());
	}

	public static Xmpp at(String host, int port) {
		return SERVERS.get(host + ":" + port);
	}

	/** The full JID the account signs in as, or null when the account or its password is wrong. */
	public String login(XMPPConnection conn, String user, String password, String resource) {
		synchronized (store) {
			Store.Account a = account(user);
			if (a == null || !a.password.equals(password)) {
				return null;
			}
			sessions.put(a.dpnumber + "@" + host, conn);
			return a.dpnumber + "@" + host + "/" + resource;
		}
	}

	public void logout(XMPPConnection conn) {
		sessions.values().remove(conn);
		for (Room r : rooms.values()) {
			r.occupants.values().remove(conn);
		}
	}

	private Store.Account account(String phoneOrDpnumber) {
		Store.Account a = store.byPhone(phoneOrDpnumber);
		return a != null ? a : store.account(phoneOrDpnumber);
	}

	/** One stanza from a connection, as the XML Smack writes. */
	public void receive(XMPPConnection from, String xml) {
		Element e;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			e = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception ex) {
			throw new IllegalArgumentException(xml, ex);
		}
		synchronized (store) {
			String jid = from.getUser();
			if (e.getTagName().equals("message")) {
				message(from, jid, xml, e);
			} else if (e.getTagName().equals("presence")) {
				presence(jid, e);
			} else if (!e.getAttribute("type").equals("result") && !e.getAttribute("type").equals("error")) {
				iq(from, jid, xml, e);
			}
		}
	}

	private void message(XMPPConnection conn, String jid, String xml, Element e) {
		String to = bare(e.getAttribute("to"));
		Room room = rooms.get(to);
		if (!e.getAttribute("type").equals("groupchat")) {
			send(to, xml.replaceFirst(" from=\"[^\"]*\"", "").replaceFirst("^<message", "<message from=\"" + esc(jid) + "\""));
		} else if (room != null && room.occupants.containsValue(conn)) {
			String nick = null;
			for (Map.Entry<String, XMPPConnection> o : room.occupants.entrySet()) {
				nick = o.getValue() == conn ? o.getKey() : nick;
			}
			String[] m = {nick, text(e, "body"), e.getAttribute("id"), stamp()};
			room.history.add(m);
			for (XMPPConnection o : room.occupants.values()) {
				o.deliver(roomMessage(to, m, null));
			}
		}
	}

	private static String roomMessage(String room, String[] m, String delay) {
		return "<message type=\"groupchat\" id=\"" + esc(m[2]) + "\" from=\"" + esc(room + "/" + m[0]) + "\"><body>" + esc(m[1]) + "</body>"
				+ (delay == null ? "" : "<x xmlns=\"jabber:x:delay\" stamp=\"" + delay + "\"/>") + "</message>";
	}

	/** A stanza for an account: delivered when it is signed in, else kept (with its time) until it signs in. */
	private void send(String to, String xml) {
		XMPPConnection c = sessions.get(to);
		if (c != null) {
			c.deliver(xml);
		} else if (xml.startsWith("<message")) {
			store.offline.computeIfAbsent(to, k -> new ArrayList<>())
					.add(xml.replaceFirst("</message>$", "<x xmlns=\"jabber:x:delay\" stamp=\"" + stamp() + "\"/></message>"));
		}
	}

	private void presence(String jid, Element e) {
		String me = bare(jid), type = e.getAttribute("type"), to = bare(e.getAttribute("to"));
		// Initial presence here only delivers the messages kept while the account was away. An
		// XMPP server as RFC 6121 describes would also broadcast that presence to the account's
		// subscribed contacts and send it their current presence, which never happens here.
		if (type.isEmpty() && to.isEmpty()) {
			List<String> kept = store.offline.remove(me);
			for (String xml : kept == null ? new ArrayList<String>() : kept) {
				send(me, xml);
			}
		} else if (type.equals("subscribe") && account(to.split("@")[0]) != null) {
			Map<String, String> mine = roster(me), theirs = roster(to);
			boolean both = "to".equals(theirs.get(me)) || "both".equals(theirs.get(me));
			mine.put(to, both ? "both" : "to");
			theirs.put(me, both ? "both" : "from");
			String auth = text(e, "status");
			if (!both && !auth.isEmpty()) {
				store.rosterNames.put(to + " " + me, auth);
			}
			push(me, to);
			push(to, me);
			send(to, "<presence type=\"subscribe\" from=\"" + esc(me) + "\"/>");
		}
	}

	private Map<String, String> roster(String owner) {
		return store.rosters.computeIfAbsent(owner, k -> new LinkedHashMap<>());
	}

	private String item(String owner, String contact) {
		String sub = roster(owner).get(contact), name = store.rosterNames.get(owner + " " + contact);
		return "<item jid=\"" + esc(contact) + "\" subscription=\"" + (sub == null ? "remove" : sub) + "\""
				+ (name == null ? "" : " name=\"" + esc(name) + "\"") + "/>";
	}

	private void push(String owner, String contact) {
		send(owner, "<iq type=\"set\" id=\"push" + System.nanoTime() + "\"><query xmlns=\"jabber:iq:roster\">" + item(owner, contact) + "</query></iq>");
	}

	private void iq(XMPPConnection conn, String jid, String xml, Element e) {
		Element q = first(e);
		String ns = q == null ? "" : q.getNamespaceURI(), me = bare(jid), answer = null;
		if ("jabber:iq:roster".equals(ns) && e.getAttribute("type").equals("get")) {
			StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
			for (String contact : roster(me).keySet()) {
				b.append(item(me, contact));
			}
			answer = b.append("</query>").toString();
		} else if ("jabber:iq:roster".equals(ns)) {
			Element item = first(q);
			String contact = bare(item.getAttribute("jid"));
			if (item.getAttribute("subscription").equals("remove")) {
				roster(me).remove(contact);
				roster(contact).remove(me);
				push(contact, me);
			} else {
				roster(me).putIfAbsent(contact, "none");
			}
			push(me, contact);
			answer = "";
		} else if ("jabber:iq:userinfo".equals(ns)) {
			answer = userInfo(e.getAttribute("type").equals("set") ? text(q, "dpnumber") : text(q, "phone"), q);
		} else if ("jabber:iq:batchmessage".equals(ns)) {
			for (String to : text(q, "dpnumbers").split(",")) {
				send(to.trim() + "@" + host, "<message type=\"chat\" id=\"" + esc(e.getAttribute("id") + to.trim()) + "\" from=\"" + esc(jid) + "\" to=\""
						+ esc(to.trim() + "@" + host) + "\"><body>" + esc(text(q, "body")) + "</body></message>");
			}
			answer = "";
		} else if ("jabber:iq:checkregist".equals(ns)) {
			StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:checkregist\"><results>");
			for (Element item : children(q)) {
				String phone = text(item, "phone");
				b.append("<item><phone>").append(esc(phone)).append("</phone><status>").append(store.byPhone(phone) != null ? 1 : 0).append("</status></item>");
			}
			answer = b.append("</results></query>").toString();
		} else if ("jabber:iq:illcaseoperation".equals(ns)) {
			answer = illCase(me.split("@")[0], q, xml);
		} else if ("jabber:iq:illcasecomments".equals(ns)) {
			answer = comments(q);
		} else if ("jabber:iq:leavegroup".equals(ns)) {
			Room room = rooms.get(text(q, "groupId").toLowerCase() + "@conference." + host);
			if (room != null && room.owner.equals(me)) {
				rooms.values().remove(room);
			} else if (room != null) {
				room.members.remove(me);
			}
			answer = "";
		}
		String head = "<iq id=\"" + esc(e.getAttribute("id")) + "\" to=\"" + esc(jid) + "\" from=\"" + host + "\" type=\"";
		conn.deliver(answer != null ? head + "result\">" + answer + "</iq>" : head
				+ "error\"><error code=\"404\" type=\"cancel\"><item-not-found xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
	}

	private String userInfo(String who, Element q) {
		Store.Account a = account(who);
		if (a == null) {
			return null;
		}
		Element user = first(q);
		if (user != null && user.getTagName().equals("user")) {
			a.realname = text(user, "realname");
			a.header = text(user, "header").isEmpty() ? a.header : text(user, "header");
			for (Element p : children(first(user, "properties"))) {
				store.props(a.dpnumber).put(p.getTagName(), p.getTextContent());
			}
			return "";
		}
		StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:userinfo\"><user><dpnumber>").append(a.dpnumber).append("</dpnumber><realname>")
				.append(esc(a.realname)).append("</realname><header>").append(esc(a.header)).append("</header><phone>").append(esc(a.phone))
				.append("</phone><userType>").append(a.userType).append("</userType><gender>").append(a.gender).append("</gender><location>")
				.append(a.location).append("</location><birthday>").append(a.birthday).append("</birthday><status>").append(a.status)
				.append("</status><properties>");
		for (Map.Entry<String, String> p : store.props(a.dpnumber).entrySet()) {
			b.append('<').append(p.getKey()).append('>').append(esc(p.getValue())).append("</").append(p.getKey()).append('>');
		}
		return b.append("</properties></user></query>").toString();
	}

	/** Cases as sent (their user info and attachments kept as sent): "add" keeps one as the sender's, "delete" drops one,
	 * "findone" finds one by guid, "refresh" gives the sender's cases made after the given time. */
	private String illCase(String dpnumber, Element q, String xml) {
		String op = text(q, "operation"), extra = text(q, "extra");
		List<Map<String, String>> found = new ArrayList<>();
		if (op.equals("add")) {
			Map<String, String> c = new HashMap<>();
			for (String f : CASE_FIELDS) {
				c.put(f, text(q, f));
			}
			c.put("createby", dpnumber);
			c.put("", xml.replaceFirst("(?s).*?((<userinfo>.*</userinfo>)?(<affixs>.*</affixs>)?)<start>.*", "$1"));
			store.cases.removeIf(o -> o.get("guid").equals(c.get("guid")));
			store.cases.add(c);
		} else if (op.equals("delete")) {
			store.cases.removeIf(c -> c.get("guid").equals(extra));
		}
		for (Map<String, String> c : store.cases) {
			if (op.equals("findone") && c.get("guid").equals(extra) || op.equals("refresh") && c.get("createby").equals(dpnumber)
					&& Long.parseLong("0" + c.get("createat")) > Long.parseLong("0" + extra)) {
				found.add(c);
			}
		}
		return items("jabber:iq:illcaseoperation", found);
	}

	private String comments(Element q) {
		List<Map<String, String>> found = new ArrayList<>();
		if (text(q, "operation").equals("addcomments")) {
			Map<String, String> c = new HashMap<>();
			for (String f : new String[] {"createat", "createby", "data", "guid", "target"}) {
				c.put(f, text(q, f));
			}
			store.comments.add(c);
		}
		for (Map<String, String> c : store.comments) {
			if (c.get("target").equals(text(q, "target"))) {
				found.add(c);
			}
		}
		return items("jabber:iq:illcasecomments", found);
	}

	private static String items(String ns, List<Map<String, String>> items) {
		StringBuilder b = new StringBuilder("<query xmlns=\"" + ns + "\"><results>");
		for (Map<String, String> item : items) {
			b.append("<item>");
			for (Map.Entry<String, String> f : item.entrySet()) {
				b.append(f.getKey().isEmpty() ? f.getValue() : "<" + f.getKey() + ">" + esc(f.getValue()) + "</" + f.getKey() + ">");
			}
			b.append("</item>");
		}
		return b.append("</results></query>").toString();
	}

	public Room room(String jid) {
		return rooms.get(jid);
	}

	/** A new room owned by the given account; false when the room is there already. */
	public boolean create(String jid, String owner) {
		Room r = new Room();
		r.owner = owner;
		return rooms.putIfAbsent(jid, r) == null;
	}

	/** A member or the owner takes part under a nickname and gets the room's messages so far. */
	public void join(String jid, XMPPConnection conn, String nick) {
		synchronized (store) {
			Room r = rooms.get(jid);
			r.members.add(bare(conn.getUser()));
			r.occupants.put(nick, conn);
			for (String[] m : r.history) {
				conn.deliver(roomMessage(jid, m, m[3]));
			}
			for (ParticipantStatusListener l : r.listeners) {
				l.joined(jid + "/" + nick);
			}
		}
	}

	public void destroy(String jid) {
		rooms.remove(jid);
	}

	public void leave(String jid, XMPPConnection conn) {
		Room r = rooms.get(jid);
		if (r != null) {
			r.occupants.values().remove(conn);
		}
	}

	/** The invitee becomes a member and is told, at once or when next signed in. */
	public void invite(String jid, String inviter, String invitee, String reason) {
		synchronized (store) {
			rooms.get(jid).members.add(invitee);
			send(invitee, "<message from=\"" + esc(jid) + "\" to=\"" + esc(invitee) + "\"><x xmlns=\"http://jabber.org/protocol/muc#user\"><invite from=\""
					+ esc(inviter) + "\"><reason>" + esc(reason) + "</reason></invite></x></message>");
		}
	}

	public List<String> joinedRooms(String user) {
		List<String> joined = new ArrayList<>();
		for (Map.Entry<String, Room> r : rooms.entrySet()) {
			for (XMPPConnection c : r.getValue().occupants.values()) {
				if (c.getUser() != null && c.getUser().startsWith(user)) {
					joined.add(r.getKey());
				}
			}
		}
		return joined;
	}

	private static String bare(String jid) {
		return jid.replaceFirst("/.*", "").toLowerCase();
	}

	private static String stamp() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element first(Element e) {
		List<Element> list = children(e);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element first(Element e, String name) {
		for (Element c : children(e)) {
			if (c.getTagName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	private static String text(Element e, String name) {
		Element c = first(e, name);
		return c == null ? "" : c.getTextContent();
	}
}

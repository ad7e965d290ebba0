/*
 * Stand-in for the customised Smack 3.x XMPPConnection: instead of a socket it joins the in-process stand-in of the
 * app's XMPP server (backend.Xmpp) found at the configured host and port. Stanzas go to it as XML and come back
 * as XML, which the served Smack's parser and the registered providers (the app's own IQ parsers among them)
 * turn into packets, handed to the collectors and then, on a thread of their own, to the listeners.
 */
package org.jivesoftware.smack;

import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.eltatra.d2p.doctor.packet.provider.CheckRegistProvider;
import net.eltatra.d2p.doctor.packet.provider.IllCaseCommentsProvider;
import net.eltatra.d2p.doctor.packet.provider.IllCasesProvider;
import net.eltatra.d2p.doctor.packet.provider.UserInfoProvider;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import backend.Xmpp;

public class XMPPConnection extends Connection {

	static {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "jabber:iq:userinfo", new UserInfoProvider());
		pm.addIQProvider("query", "jabber:iq:checkregist", new CheckRegistProvider());
		pm.addIQProvider("query", "jabber:iq:illcaseoperation", new IllCasesProvider());
		pm.addIQProvider("query", "jabber:iq:illcasecomments", new IllCaseCommentsProvider());
	}

	private Xmpp server;
	private String user;
	private final Roster roster = new Roster(this);
	private final ExecutorService inbox = Executors.newSingleThreadExecutor();

	public XMPPConnection(ConnectionConfiguration config) {
		super(config);
		MultiUserChat.watchInvitations(this);
	}

	public void connect() throws XMPPException {
		server = Xmpp.at(getHost(), getPort());
		if (server == null) {
			throw new XMPPException("Connection failed. No response from server.");
		}
	}

	public synchronized void login(String username, String password, String resource) throws XMPPException {
		if (server == null) {
			throw new IllegalStateException("Not connected to server.");
		}
		String jid = server.login(this, username, password, resource);
		if (jid == null) {
			throw new XMPPException("not-authorized");
		}
		user = jid;
		roster.reload();
		sendPacket(new Presence(Presence.Type.available));
	}

	public String getUser() {
		return user;
	}

	public boolean isConnected() {
		return server != null;
	}

	public boolean isAuthenticated() {
		return user != null;
	}

	public Xmpp server() {
		return server;
	}

	public void sendPacket(Packet packet) {
		if (server == null) {
			throw new IllegalStateException("Not connected to server.");
		}
		firePacketSendingListeners(packet);
		server.receive(this, packet.toXML());
	}

	public Roster getRoster() {
		return roster;
	}

	public void disconnect() {
		if (server != null) {
			server.logout(this);
		}
		server = null;
		user = null;
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosed();
		}
	}

	/** The server's way in: one stanza as XML, parsed on this connection's reader thread. */
	public void deliver(final String xml) {
		inbox.execute(new Runnable() {
			public void run() {
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
					parser.setInput(new StringReader(xml));
					parser.nextTag();
					String name = parser.getName();
					processPacket(name.equals("message") ? PacketParserUtils.parseMessage(parser)
							: name.equals("presence") ? PacketParserUtils.parsePresence(parser)
							: PacketParserUtils.parseIQ(parser, XMPPConnection.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

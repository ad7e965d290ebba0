/*
 * Stand-in for the customised Smack 3.x MultiUserChat: a room of the in-process stand-in XMPP server (backend.Xmpp),
 * managed by calling the server directly; its messages travel as group-chat stanzas. The customised member
 * getRoomName() gives the room's name. An invitation is handed to the listener the app's group provider keeps.
 */
package org.jivesoftware.smackx.muc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.eltatra.d2p.doctor.provider.impl.GroupProviderImpl;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCUser;

import backend.Xmpp;

public class MultiUserChat {

	private static final String[] SETTINGS = {"muc#roomconfig_persistentroom", "muc#roomconfig_membersonly", "muc#roomconfig_allowinvites",
			"muc#roomconfig_enablelogging", "x-muc#roomconfig_reservednick", "x-muc#roomconfig_canchangenick", "x-muc#roomconfig_registration"};

	private final XMPPConnection connection;
	private final String room;

	public MultiUserChat(Connection connection, String room) {
		this.connection = (XMPPConnection) connection;
		this.room = room.toLowerCase();
	}

	/** Called for each connection: invitations go to the app's group provider's listener. */
	public static void watchInvitations(final Connection connection) {
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				MUCUser user = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
				InvitationListener listener = GroupProviderImpl.getInvitationListener();
				if (user.getInvite() != null && listener != null) {
					listener.invitationReceived(connection, packet.getFrom(), user.getInvite().getFrom(), user.getInvite().getReason(),
							user.getPassword(), (Message) packet, StringUtils.parseName(packet.getFrom()));
				}
			}
		}, new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
	}

	public static Iterator<String> getJoinedRooms(Connection connection, String user) {
		return ((XMPPConnection) connection).server().joinedRooms(user).iterator();
	}

	private Xmpp.Room existing() throws XMPPException {
		Xmpp.Room r = connection.server().room(room);
		if (r == null) {
			throw new XMPPException("item-not-found");
		}
		return r;
	}

	private String nickname() {
		return StringUtils.parseName(connection.getUser());
	}

	public String getRoom() {
		return room;
	}

	public String getRoomName() {
		return room;
	}

	public void create(String nickname) throws XMPPException {
		if (!connection.server().create(room, StringUtils.parseBareAddress(connection.getUser()))) {
			throw new XMPPException("Creation failed - Missing acknowledge of room creation.");
		}
		join(nickname);
	}

	public Form getConfigurationForm() {
		// Builds the same seven boolean fields on every call, without asking the server or
		// checking that the room exists. Smack's MultiUserChat fetches the room's own form from
		// the server.
		Form form = new Form(Form.TYPE_FORM);
		for (String name : SETTINGS) {
			FormField field = new FormField(name);
			field.setType(FormField.TYPE_BOOLEAN);
			form.addField(field);
		}
		return form;
	}

	/** The rooms of the stand-in keep no settings: every room is kept, and for its members. */
	public void sendConfigurationForm(Form form) throws XMPPException {
		existing();
	}

	public void join(String nickname) throws XMPPException {
		existing();
		connection.server().join(room, connection, nickname);
	}

	public boolean isJoined() {
		Xmpp.Room r = connection.server().room(room);
		return r != null && r.occupants.containsValue(connection);
	}

	public Iterator<String> getOccupants() {
		List<String> occupants = new ArrayList<String>();
		Xmpp.Room r = connection.server().room(room);
		for (String nick : r == null ? new ArrayList<String>() : r.occupants.keySet()) {
			occupants.add(room + "/" + nick);
		}
		return occupants.iterator();
	}

	public Collection<Affiliate> getOwners() throws XMPPException {
		return affiliates("owner", java.util.Collections.singleton(existing().owner));
	}

	public Collection<Affiliate> getMembers() throws XMPPException {
		return affiliates("member", existing().members);
	}

	private static Collection<Affiliate> affiliates(String affiliation, Collection<String> jids) {
		List<Affiliate> list = new ArrayList<Affiliate>();
		for (String jid : jids) {
			MUCAdmin.Item item = new MUCAdmin.Item(affiliation, null);
			item.setJid(jid);
			list.add(new Affiliate(item));
		}
		return list;
	}

	public void invite(String user, String reason) throws XMPPException {
		existing();
		connection.server().invite(room, connection.getUser(), StringUtils.parseBareAddress(user), reason);
	}

	public void kickParticipant(String nickname, String reason) throws XMPPException {
		// Only removes the nickname from the room's occupant map. Smack's MultiUserChat instead
		// sends an admin request that sets the occupant's role to none.
		if (existing().occupants.remove(nickname) == null) {
			throw new XMPPException("item-not-found");
		}
	}

	public void addParticipantStatusListener(ParticipantStatusListener listener) {
		connection.server().room(room).listeners.add(listener);
	}

	public void sendMessage(String text) throws XMPPException {
		Message message = new Message(room, Message.Type.groupchat);
		message.setBody(text);
		connection.sendPacket(message);
	}

	public void destroy(String reason, String alternateJID) throws XMPPException {
		// The reason and alternateJID are ignored. Smack's MultiUserChat sends both in the destroy
		// request that the room's occupants are told of.
		existing();
		connection.server().destroy(room);
	}

	public void leave() {
		connection.server().leave(room, connection);
	}
}

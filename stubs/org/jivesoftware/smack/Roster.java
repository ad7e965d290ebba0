/*
 * Stand-in for the customised Smack 3.x Roster: the contacts the server keeps for the signed-in account, loaded at
 * sign-in and kept up to date by the server's roster pushes. The customised member createEntry(user, name, auth,
 * groups) asks the contact with an auth text; the contact's roster hands a request on as "address##auth".
 */
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

public class Roster {

	private final Connection connection;
	private final Map<String, RosterEntry> entries = new ConcurrentHashMap<String, RosterEntry>();
	private final List<RosterListener> listeners = new CopyOnWriteArrayList<RosterListener>();

	Roster(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				apply((RosterPacket) packet);
			}
		}, new AndFilter(new PacketTypeFilter(RosterPacket.class), new IQTypeFilter(IQ.Type.SET)));
	}

	/**
	 * Waits for the server's answer and applies it here, throwing on timeout or an error reply.
	 * Smack's Roster sends the request and returns, leaving the answer to its roster packet
	 * listener.
	 */
	void reload() throws XMPPException {
		apply((RosterPacket) ask(new RosterPacket()));
	}

	private Packet ask(IQ request) throws XMPPException {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return result;
	}

	private void apply(RosterPacket packet) {
		List<String> added = new ArrayList<String>(), updated = new ArrayList<String>(), deleted = new ArrayList<String>();
		for (RosterPacket.Item item : packet.getRosterItems()) {
			String user = item.getUser();
			if (item.getItemType() == RosterPacket.ItemType.remove) {
				if (entries.remove(user) != null) {
					deleted.add(user);
				}
			} else {
				boolean known = entries.put(user, new RosterEntry(user, item.getName(), item.getItemType(), item.getItemStatus(), this, connection)) != null;
				(known ? updated : added).add(item.getName() == null ? user : user + "##" + item.getName());
			}
		}
		for (RosterListener listener : listeners) {
			if (!added.isEmpty()) {
				listener.entriesAdded(added);
			}
			if (!updated.isEmpty()) {
				listener.entriesUpdated(updated);
			}
			if (!deleted.isEmpty()) {
				listener.entriesDeleted(deleted);
			}
		}
	}

	public void addRosterListener(RosterListener listener) {
		listeners.add(listener);
	}

	public RosterEntry getEntry(String user) {
		return user == null ? null : entries.get(StringUtils.parseBareAddress(user).toLowerCase());
	}

	public Collection<RosterEntry> getEntries() {
		return new ArrayList<RosterEntry>(entries.values());
	}

	public void createEntry(String user, String name, String auth, String[] groups) throws XMPPException {
		RosterPacket set = new RosterPacket();
		set.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(user, name);
		for (int i = 0; groups != null && i < groups.length; i++) {
			item.addGroupName(groups[i]);
		}
		set.addRosterItem(item);
		ask(set);
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		subscribe.setStatus(auth);
		connection.sendPacket(subscribe);
	}

	/**
	 * The remove set is sent even for an entry that is not in this roster; Smack's Roster returns
	 * without sending anything in that case.
	 */
	public void removeEntry(RosterEntry entry) throws XMPPException {
		RosterPacket set = new RosterPacket();
		set.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
		item.setItemType(RosterPacket.ItemType.remove);
		set.addRosterItem(item);
		ask(set);
	}
}

/*
 * Stand-in for the customised Smack 3.x Connection the app was built with (that build can't be had): the served
 * Smack's packet collectors, listeners and chat manager, and the customised members, the providers of the app's
 * own XMPP services (d2p/provider/impl) that every connection hands out. The rest of Smack comes from the served jar.
 */
package org.jivesoftware.smack;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.eltatra.d2p.doctor.provider.AppProvider;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;
import net.eltatra.d2p.doctor.provider.UserProvider;
import net.eltatra.d2p.doctor.provider.WebIllCaseProvider;
import net.eltatra.d2p.doctor.provider.impl.AppProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.DiscussRoomProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.GroupProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.IllCaseProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.MessageProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.UserProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.WebIllCaseProviderImplJson;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public abstract class Connection {

	/**
	 * Stays false unless code sets it; Smack's Connection sets it from the smack.debugEnabled
	 * system property when the class loads.
	 */
	public static boolean DEBUG_ENABLED = false;

	private static final PacketFilter ALL = new PacketFilter() {
		public boolean accept(Packet packet) {
			return true;
		}
	};

	protected final ConnectionConfiguration config;
	protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	protected final Collection<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
	private final Map<PacketListener, PacketFilter> recvListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	private final Map<PacketListener, PacketFilter> sendListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
	private ChatManager chatManager;
	private UserProvider userProvider;
	private GroupProvider groupProvider;
	private IllCaseProvider illCaseProvider;
	private MessageProvider messageProvider;
	private DiscussRoomProvider discussRoomProvider;
	private AppProvider appProvider;
	private WebIllCaseProvider webIllCaseProvider;

	protected Connection(ConnectionConfiguration config) {
		this.config = config;
	}

	/** Smack's startup classes register here; connections of this stand-in are created without them. */
	public static void addConnectionCreationListener(ConnectionCreationListener listener) {
	}

	public String getServiceName() {
		return config.getServiceName();
	}

	public String getHost() {
		return config.getHost();
	}

	public int getPort() {
		return config.getPort();
	}

	public abstract String getUser();

	public abstract boolean isConnected();

	public abstract boolean isAuthenticated();

	public abstract void connect() throws XMPPException;

	public abstract void login(String username, String password, String resource) throws XMPPException;

	public void login(String username, String password) throws XMPPException {
		login(username, password, "Smack");
	}

	public abstract void sendPacket(Packet packet);

	public abstract Roster getRoster();

	public abstract void disconnect();

	public synchronized ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(this);
		}
		return chatManager;
	}

	public void addConnectionListener(ConnectionListener listener) {
		// Null and duplicate listeners are added as given; Smack's Connection ignores a null
		// listener and adds each listener only once.
		connectionListeners.add(listener);
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		collectors.add(collector);
		return collector;
	}

	protected void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		recvListeners.put(listener, filter == null ? ALL : filter);
	}

	public void removePacketListener(PacketListener listener) {
		recvListeners.remove(listener);
	}

	public void addPacketSendingListener(PacketListener listener, PacketFilter filter) {
		sendListeners.put(listener, filter == null ? ALL : filter);
	}

	protected void firePacketSendingListeners(Packet packet) {
		fire(sendListeners, packet);
	}

	/** A packet from the server: to the collectors at once, then to the listeners whose filter takes it, on their own thread. */
	protected void processPacket(final Packet packet) {
		for (PacketCollector collector : collectors) {
			collector.processPacket(packet);
		}
		listenerExecutor.execute(new Runnable() {
			public void run() {
				fire(recvListeners, packet);
			}
		});
	}

	private static void fire(Map<PacketListener, PacketFilter> listeners, Packet packet) {
		for (Map.Entry<PacketListener, PacketFilter> e : listeners.entrySet()) {
			if (e.getValue().accept(packet)) {
				e.getKey().processPacket(packet);
			}
		}
	}

	public synchronized UserProvider getUserProvider() {
		return userProvider != null ? userProvider : (userProvider = new UserProviderImpl((XMPPConnection) this));
	}

	public synchronized GroupProvider getGroupProvider() {
		return groupProvider != null ? groupProvider : (groupProvider = new GroupProviderImpl(this));
	}

	public synchronized IllCaseProvider getIllCaseProvider() {
		return illCaseProvider != null ? illCaseProvider : (illCaseProvider = new IllCaseProviderImpl(this));
	}

	public synchronized MessageProvider getMessageProvider() {
		return messageProvider != null ? messageProvider : (messageProvider = new MessageProviderImpl(this));
	}

	public synchronized DiscussRoomProvider getDiscussRoomProvider() {
		return discussRoomProvider != null ? discussRoomProvider : (discussRoomProvider = new DiscussRoomProviderImpl((XMPPConnection) this));
	}

	public synchronized AppProvider getAppProvider() {
		return appProvider != null ? appProvider : (appProvider = new AppProviderImpl(this));
	}

	public synchronized WebIllCaseProvider getWebIllCaseProvider() {
		return webIllCaseProvider != null ? webIllCaseProvider : (webIllCaseProvider = new WebIllCaseProviderImplJson(this));
	}
}

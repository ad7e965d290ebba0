/*
 * Handles account registration, profile lookup and update, and the contact list for a user on an
 * XMPP server through Smack. Registration, lookup and update send an IQ packet to the service
 * name, collect the reply by packet ID and wait up to Smack's configured reply timeout. The
 * subscription methods work on the connection's Roster instead. Bare IDs get "@" plus the service
 * name appended before roster calls, and roster IDs are cut back to the part before "@" before
 * lookups, so phone numbers act as user names. getUserInfo is the shared step that isRegisted and
 * getSubScribeList both build on.
 */
package net.eltatra.d2p.doctor.provider.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.UserRegistResult;
import net.eltatra.d2p.doctor.beans.UserType;
import net.eltatra.d2p.doctor.provider.UserProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;

public class UserProviderImpl implements UserProvider {
	private XMPPConnection connection;

	public UserProviderImpl(XMPPConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean isRegisted(String phone) {
		boolean result = false;
		try {
			User user = getUserInfo(phone);
			if (user != null) {
				result = true;
			}
		} catch(Exception e) {
			
		}
		return result;
	}

	@Override
    public UserRegistResult regist(UserType userType, String phone, String password, String validcode) {
        UserRegistResult returnresult = new UserRegistResult();
        // The Registration packet carries the phone, password, validation code and user type in
        // one SET request.
        Registration registration = new Registration();
        registration.setType(IQ.Type.SET);
        registration.setTo(connection.getServiceName());
        registration.setPassword(password);
        registration.setPhone(phone);
        registration.setValidCode(validcode);
        
        registration.setUserType(userType);
        // The collector is created before sending so the reply cannot slip past between send and
        // wait.
        PacketFilter filter = new AndFilter(new PacketIDFilter(
                registration.getPacketID()), new PacketTypeFilter(IQ.class));
        PacketCollector collector = connection.createPacketCollector(filter);
        // Only these two exceptions from sending are turned into an ERROR result; the collector is
        // cancelled before returning in both cases.
        try {
            connection.sendPacket(registration);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            collector.cancel();
            returnresult.setMessage("注册发生错误，请稍后重试");
            returnresult.setStatus(UserRegistResult.RegistStatus.ERROR);
            return returnresult;
        } catch (NullPointerException e) {
            e.printStackTrace();
            collector.cancel();
            returnresult.setMessage("注册发生错误，请稍后重试");
            returnresult.setStatus(UserRegistResult.RegistStatus.ERROR);
            return returnresult;
        }
        // The wait is Smack's global reply timeout; a null result means no reply arrived in time.
        IQ result = (IQ) collector.nextResult(SmackConfiguration
                .getPacketReplyTimeout());
        collector.cancel();
        if (result == null) {
            returnresult.setMessage("服务器响应超时，请检查网络设置或稍后重试");
            returnresult.setStatus(UserRegistResult.RegistStatus.ERROR);
        } else if (result.getType() == IQ.Type.ERROR) {
            // Errors are told apart by the error's string form, ignoring case. "conflict(409)"
            // maps to REGISTED, "validaterequired(410)" maps to VALIDFAIL, and anything else maps
            // to ERROR.
            if (result.getError().toString()
                    .equalsIgnoreCase("conflict(409)")) {
                returnresult.setMessage("该用户已经注册");
                returnresult.setStatus(UserRegistResult.RegistStatus.REGISTED);
            } else if (result.getError().toString()
                    .equalsIgnoreCase("validaterequired(410)")) {
                returnresult.setMessage("未填写验证码或验证码校验失败");
                returnresult.setStatus(UserRegistResult.RegistStatus.VALIDFAIL);
            } else {
                returnresult.setMessage("注册发生错误，请稍后重试");
                returnresult.setStatus(UserRegistResult.RegistStatus.ERROR);
            }
        } else if (result.getType() == IQ.Type.RESULT) {
            returnresult.setMessage("恭喜您，注册成功");
            returnresult.setStatus(UserRegistResult.RegistStatus.SUCCESS);
        } else {
            // Any reply type other than ERROR or RESULT is also reported as an error.
            returnresult.setMessage("注册发生错误，请稍后重试");
            returnresult.setStatus(UserRegistResult.RegistStatus.ERROR);
        }
        return returnresult;
    }

    @Override
    public User getUserInfo(String phone) {
        // User doubles as the request packet; only the phone is filled in for a GET.
        User userget = new User();

        userget.setTo(connection.getServiceName());
        userget.setType(IQ.Type.GET);
        userget.setPhone(phone);

        PacketFilter filter = new AndFilter(new PacketIDFilter(
                userget.getPacketID()), new PacketTypeFilter(IQ.class));
        PacketCollector collector = connection.createPacketCollector(filter);

        IQ result;
        try {
            connection.sendPacket(userget);
            result = (IQ) collector
                    .nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            collector.cancel();
        }
        if ((result != null) && (result.getType() == IQ.Type.RESULT)) {
            // A RESULT reply is cast to User, so the reply must be parsed into that packet type.
            User user = (User) result;
            
            Roster roster = connection.getRoster();
            // The roster key is phone@service. The relation is stored as the item type's ordinal,
            // so it depends on the enum's declaration order; with no entry, the relation keeps
            // whatever the reply carried.
            RosterEntry entry = roster.getEntry(
            			phone + "@" + connection.getServiceName());
            if (entry != null) {
            	RosterPacket.ItemType itemType = entry.getType();
            	user.setRelation(itemType.ordinal());
            } 
            
            return user;
        }
        return null;
    }

	@Override
	public boolean subscribe(String userId, String auth, String[] groups) {
		Roster roster = connection.getRoster();
		try {
			String newUserId = userId;
			// A bare ID gets the domain appended, e.g. "123" with service "host" becomes
			// "123@host"; an ID already containing "@host" is left as is.
			if (!newUserId.contains("@" + connection.getServiceName())) {
				newUserId = newUserId + "@" + connection.getServiceName();
			}
	        // The entry has no nickname and goes into the given groups; true means only that
	        // createEntry returned without an XMPPException.
	        roster.createEntry(newUserId, null, auth, groups);
	        return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateUserInfo(User user) {
        /* 赋值serverXMPP 和 Type 准备发送 */
		user.setTo(connection.getServiceName());
		// The caller's User object is modified and sent, so its recipient and type stay changed
		// after the call.
		user.setType(IQ.Type.SET);

		/* 发送的包过滤 */
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				user.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		/* 发送数据包 */
		IQ result;
		try {
			connection.sendPacket(user);
			/* 等待服务器响应 */
			result = (IQ) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
		
		// Only a RESULT reply counts as success; a timeout or an error reply both give false.
		return result != null && result.getType() == IQ.Type.RESULT;
	}

	@Override
	public boolean unsubscribe(String userId) {
		Roster roster = connection.getRoster();
		try {
			String newUserId = userId;
			if (!newUserId.contains("@" + connection.getServiceName())) {
				newUserId = newUserId + "@" + connection.getServiceName();
			}
			// A missing entry is not an error: the method still returns true.
			RosterEntry entry = roster.getEntry(newUserId);
			if (entry != null) {
				roster.removeEntry(entry);
			}
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<User> getSubScribeList() {
		Roster roster = connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();
		Iterator<RosterEntry> iterator = entries.iterator();
		List<User> users = new ArrayList<User>();
		while (iterator.hasNext()) {
			RosterEntry entry = iterator.next();
			try {
				User user = new User();
				// Strips the domain, e.g. "123@host" becomes "123". Each entry costs one blocking
				// lookup, so the total wait grows with the roster size, and entries whose lookup
				// fails or returns null are left out of the list.
				user = getUserInfo(entry.getUser().contains("@")?entry.getUser().substring(0, entry.getUser().indexOf("@")):entry.getUser());
				if (user != null) {
					users.add(user);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return users;
	}
}

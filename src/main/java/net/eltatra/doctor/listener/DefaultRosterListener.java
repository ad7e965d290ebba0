/*
 * Keeps the local friend table in step with roster changes and tells the UI through broadcasts.
 * For added and updated entries, the user id is the text before "@"; the profile is fetched from
 * the server and stored. For deleted entries, the friend and any chat session with them are
 * removed. Each handler sends UPDATE_UI when it is done; entriesAdded sends it only for a
 * non-empty batch. getInstance keeps one shared instance built with the first context passed to
 * it.
 */
package net.eltatra.doctor.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.utils.CommonsLog;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class DefaultRosterListener implements RosterListener {

	private static CommonsLog logger = CommonsLog.getLog(DefaultRosterListener.class);
	
	private Context context;
	
	private static DefaultRosterListener instance = null;
	UserDaoImpl friendDao = new UserDaoImpl();
	
	private DefaultRosterListener(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the instance lazily on the first call; later calls return that same instance and
	 * ignore their context.
	 */
	public static DefaultRosterListener getInstance(Context context) {
		if (null ==  instance) {
			instance = new DefaultRosterListener(context);
		}
		
		return instance;
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
		
		if (addresses != null && addresses.size() > 0) {
			for (String adds : addresses) {
				// An entry may carry an auth token after "##", e.g. "u1@host##tok" gives address
				// "u1@host" and auth "tok". Any other number of parts keeps the whole string and
				// an empty auth.
				String[] parts = adds.split("##");
				String auth = "";
				String address = "";
				if (parts.length == 2) {
					address = parts[0];
					auth = parts[1];
				} else {
					address = adds;
				}
				address = address.substring(0, address.indexOf("@"));
				UserDaoImpl udi = new UserDaoImpl();
				User localUser = udi.getFriendById(address);
				// A user already stored with a nonzero relation is skipped. Unknown users, and
				// users stored with relation 0, are fetched again.
				if (localUser != null && localUser.getRelation() != 0) {
					continue;
				}
				try {
					// A failed lookup or insert for one address is printed, and the loop goes on
					// to the next address.
					User user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(address);
					friendDao.insertFriend(user);
					logger.info("entries add request received:" + user.getRealName() + ":relation:" + user.getRelation());
					// A friend-add broadcast carrying the id and the auth token is sent only when
					// the relation is not 0, 1 or 3.
					if ((user.getRelation() != 3) && (user.getRelation() != 1) && (user.getRelation() != 0)) {
						Intent intent = new Intent(Constance.ACTION_FRIENDADD);
						Bundle bundle = new Bundle();
						bundle.putString("from", address);
						bundle.putString("auth", auth);
						intent.putExtras(bundle);
						context.sendBroadcast(intent, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// Sent once per batch, after all addresses are handled.
			context.sendBroadcast(new Intent(Actions.UPDATE_UI));
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		// Unlike entriesAdded, there is no null or empty check here, and UPDATE_UI is sent even
		// for an empty collection.
		for (String address : addresses) {
			address = address.substring(0, address.indexOf("@"));
			User user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(address);
			logger.info("entries update request received:" + user.getRealName() + ":relation:" + user.getRelation());
			friendDao.insertFriend(user);
		}
		context.sendBroadcast(new Intent(Actions.UPDATE_UI));
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		for (String address : addresses) {
			address = address.substring(0, address.indexOf("@"));
			address = address.replace("@" + ConnectionManager.getInstance().getConnection().getServiceName(), "");
			friendDao.deleteFriend(address);
			SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
			// A session is deleted only when one exists for this id and it has a session id.
			Session session = sessionDaoImpl.getSessionByTargetId(address);
			if (null != session && null != session.getSessionId())
				sessionDaoImpl.deleteSession(session.getSessionId());
		}
		context.sendBroadcast(new Intent(Actions.UPDATE_UI));
	}

	/**
	 * Presence changes are ignored.
	 */
	@Override
	public void presenceChanged(Presence presence) {
		
	}

}

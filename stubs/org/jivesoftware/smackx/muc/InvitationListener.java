/*
 * Stand-in for the customised Smack 3.x InvitationListener, which also hands on the invited room's name.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;

public interface InvitationListener {

	void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message, String roomName);
}

/*
 * Creates a persistent, members-only multi-user chat room for an illness case, configures it,
 * joins it, and invites a list of users. It returns the short room id, or null after destroying a
 * room it had already created. The listener setters store their handler in static fields, so each
 * set call replaces the single handler used for every room and every instance.
 */
package net.eltatra.d2p.doctor.provider.impl;

import java.util.Iterator;
import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class DiscussRoomProviderImpl implements DiscussRoomProvider {

	
	private XMPPConnection connection;
	/**
	 * Static, so the stored listener is shared by all instances and readable through the static
	 * getter without an instance.
	 */
	private static DiscussRoomProvider.DiscussRoomAddListener addListener;
	public static GroupProvider.MessageListener messageListener;
	public static MessageProvider.AudioMessageReceiveHandler audioMessageReceiveHandler;
	public static MessageProvider.ImageMessageReceiveHandler imageMessageReceiveHandler;
	
	public static DiscussRoomProvider.DiscussRoomAddListener getDiscussRoomAddListener() {
		return addListener;
	}
	public DiscussRoomProviderImpl(XMPPConnection connection) {
		this.connection = connection;
	}
	@Override
	public DiscussRoomInfo createDiscussRoom(String illcaseId,List<String> inviteList) {
		
		DiscussRoomInfo roomInfo = null;
		MultiUserChat chat = null;
		// Set only after create succeeds, so the catch block destroys the room only when this call
		// created it.
		boolean created = false;
		try {
			
			String roomId = "#discuss#"+illcaseId+"@conference."+connection.getServiceName();
			chat = new MultiUserChat(connection, roomId);
			String nickname = connection.getUser().substring(0, connection.getUser().indexOf("@"));
			chat.create(nickname);
			created = true;
			Form form = chat.getConfigurationForm();
			Form answerForm = form.createAnswerForm();  
			// Copies the default value of each non-hidden field that has a variable into the
			// answer form. The fields set below then override those defaults before the form is
			// submitted.
			for (Iterator<FormField> fields = form.getFields(); fields  
			    
	                .hasNext();) {  
			FormField field = fields.next();
	        
	        if (!FormField.TYPE_HIDDEN.equals(field.getType())  
	        
	                && field.getVariable() != null) {
	            answerForm.setDefaultAnswer(field.getVariable());
	            
	        }  
	    }  
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
	         
			answerForm.setAnswer("muc#roomconfig_membersonly", true);
			answerForm.setAnswer("muc#roomconfig_allowinvites", true);
			answerForm.setAnswer("muc#roomconfig_enablelogging", true); 
			answerForm.setAnswer("x-muc#roomconfig_reservednick",  false);  
			answerForm.setAnswer("x-muc#roomconfig_canchangenick", false);  
			answerForm.setAnswer("x-muc#roomconfig_registration",  false); 
			
			
			   chat.sendConfigurationForm(answerForm); 
			   chat.join(connection.getUser().substring(0,
		                connection.getUser().indexOf("@")));
			   // Each invitee is addressed at resource "/Smack", with the illness case id as the
			   // reason. A failed invitation is printed and skipped, and the room is still
			   // returned.
			   for(String invitee:inviteList) {
				   try {
					   chat.invite(invitee+"@"+connection.getServiceName()+"/Smack", illcaseId);
				   } catch(Exception e) {
					   e.printStackTrace();
				   }
				   
			   }
			   roomInfo = new DiscussRoomInfo();
			   roomInfo.setIllcaseId(illcaseId);
			   roomInfo.setRoomId(chat.getRoom().substring(0, chat.getRoom().indexOf("@")));
			
		} catch(Exception e) {
			e.printStackTrace();
			if (created) {
				try {
					chat.destroy(null, null);
				} catch(Exception destroyError) {
					destroyError.printStackTrace();
				}
			}
			roomInfo = null;
		}
		
		return roomInfo;
		
	}

	@Override
	public void setDiscussRoomAddListener(DiscussRoomProvider.DiscussRoomAddListener listener) {
		addListener = listener;
		
	}
	@Override
	public void addMessageListener(String roomJid,GroupProvider.MessageListener listener) {
		messageListener = listener;
		
	}
	@Override
	public void addAudioMessageListener(String roomJid,
			MessageProvider.AudioMessageReceiveHandler handler) {
		audioMessageReceiveHandler = handler;
		
	}
	@Override
	public void addImageMessageListener(String roomJid,
			MessageProvider.ImageMessageReceiveHandler handler) {
		
		imageMessageReceiveHandler = handler;
		
	}
	
	
	
}

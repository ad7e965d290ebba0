/*
 * Holds a single process-wide unread system-message count in an eagerly created singleton that
 * callers read and set through getInstance().
 */
package net.eltatra.doctor.state;

public class MessageState {
	
	private static MessageState instance = new MessageState();
	
	public static MessageState getInstance() {
		return instance;
	}
	
	private int sysMsgUnreadCount = 0;
	
	public int getSysMsgUnreadCount() {
		return sysMsgUnreadCount;
	}
	
	public synchronized void setSysMsgUnreadCount(int sysMsgUnreadCount) {
		this.sysMsgUnreadCount = sysMsgUnreadCount;
	}
	
}

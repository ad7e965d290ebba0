/*
 * A Message that reports its type as ADDNUMBER and adds no fields of its own.
 */
package net.eltatra.d2p.doctor.beans;

public class AddNumMessage extends Message {  
	 
	private static final long serialVersionUID = 1L;  

	@Override
	public MessageType getMessageType() {
		return MessageType.ADDNUMBER;
	}

}

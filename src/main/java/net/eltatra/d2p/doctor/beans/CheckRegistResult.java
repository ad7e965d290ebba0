/*
 * An IQ holding a list of phone and status items, which it writes as item elements under a
 * checkregist query.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class CheckRegistResult extends IQ{
	
	/**
	 * Starts empty, so serializing with no items gives an empty query. setItems replaces the whole
	 * list object.
	 */
	private List<CheckRegistItem> items = new ArrayList<CheckRegistItem>();

	@Override
	public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:checkregist\">");
        for (int i = 0; i < items.size(); i++) {
        	CheckRegistItem item = items.get(i);
            buf.append("<").append("item").append(">");
            buf.append("<").append("phone").append(">");
            buf.append(item.getPhone());
            buf.append("</").append("phone").append(">");
            buf.append("<").append("status").append(">");
            // The status becomes a number. AUDIT gives -1, REGISTERED gives 1, and any other
            // status, null included, gives 0.
            buf.append(item.getRegistStatus()== RegistStatus.AUDIT ? -1
	            		: item.getRegistStatus() == RegistStatus.REGISTERED ? 1 : 0 );
            buf.append("</").append("status").append(">");
            buf.append("</").append("item").append(">");
        }
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
	}

	public List<CheckRegistItem> getItems() {
		return items;
	}

	public void setItems(List<CheckRegistItem> items) {
		this.items = items;
	}

	
}

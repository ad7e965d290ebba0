/*
 * Pairs a GiftOrder with the receiver's real name and header string. The accessors pass values
 * straight through.
 */
package net.eltatra.doctor.bean;

public class GiftReceiver {
	private GiftOrder giftinfo;
	private String realname;
	private String header;
	public GiftOrder getGiftinfo() {
		return giftinfo;
	}
	public String getHeader() {
		return header;
	}
	public String getRealname() {
		return realname;
	}
	public void setGiftinfo(GiftOrder giftinfo) {
		this.giftinfo = giftinfo;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
}

/*
 * Bundles one GiftDetail with a realname and a header string. It is a plain holder with getters
 * and setters and no checks.
 */
package net.eltatra.doctor.entity;

public class FindByGiftNumBean {

	private GiftDetail giftinfo;
	private String realname;
	private String header;
	public GiftDetail getGiftinfo() {
		return giftinfo;
	}
	public void setGiftinfo(GiftDetail giftinfo) {
		this.giftinfo = giftinfo;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
}

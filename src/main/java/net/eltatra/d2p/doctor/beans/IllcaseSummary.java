/*
 * Holds a serializable case summary in nine fields, each read and written through its own getter
 * and setter with no checks. Any field stays null, or zero for createTime, until it is set, and
 * toString prints every field for logging.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;

public class IllcaseSummary implements Serializable{
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String cpid;
	/**
	 * Kept as a raw long; this class applies no unit or range to it.
	 */
	private long createTime;
	private String headerPath;
	private String username;
	private String diagnose;
	private String remark;
	private String illprocess;
	private String sampleimage;
	private String guid;
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCpid() {
		return cpid;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public String getHeaderPath() {
		return headerPath;
	}
	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDiagnose() {
		return diagnose;
	}
	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIllprocess() {
		return illprocess;
	}
	public void setIllprocess(String illprocess) {
		this.illprocess = illprocess;
	}
	public String getSampleimage() {
		return sampleimage;
	}
	public void setSampleimage(String sampleimage) {
		this.sampleimage = sampleimage;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	@Override
	public String toString() {
		// String concatenation prints unset fields as the text null instead of failing.
		return "IllcaseSummary [cpid=" + cpid + ", createTime=" + createTime
				+ ", headerPath=" + headerPath + ", username=" + username + ", diagnose=" + diagnose + ", " +
						"remark=" + remark + ", illprocess=" + illprocess + ", sampleimage=" + sampleimage + ", guid=" + guid + "]";
	}
	
}

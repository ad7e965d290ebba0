/*
 * Serializable summary of one case record, holding a creation time plus text fields such as the
 * name, diagnosis, remark, process and sample image. Every field has a plain getter and setter,
 * and toString prints all of them.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;

public class ItemIllcaseSummary implements Serializable{

	/**
	 * Fixed at 1L, so serialized instances stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A long that defaults to 0 when never set, unlike the String fields, which default to null.
	 */
	private long createTime;

    private String cpid;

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
		// The label reads IllcaseSummary and lists cpid before createTime. Unset String fields
		// print as "null".
		return "IllcaseSummary [cpid=" + cpid + ", createTime=" + createTime
				+ ", headerPath=" + headerPath + ", username=" + username
				+ ", diagnose=" + diagnose + ", remark=" + remark
				+ ", illprocess=" + illprocess + ", sampleimage=" + sampleimage
				+ ", guid=" + guid + "]";
	}

}

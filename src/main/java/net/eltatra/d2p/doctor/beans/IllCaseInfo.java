/*
 * A medical case record that is both an IQ and a serializable bean. Gson converts it to and from
 * the DAO bean class by writing JSON and reading it back, so fields match by name and any field
 * without a match is dropped. Every string getter except getGuid turns a null field into an empty
 * string and stores that. Its own child XML is null; IllCaseOperation writes its fields one by
 * one.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.eltatra.d2p.doctor.utils.StringUtils;

import org.jivesoftware.smack.packet.IQ;

public class IllCaseInfo extends IQ implements Serializable{

	private static final long serialVersionUID = 1093813821661178924L;
	/**
	 * One Gson instance, shared by all three conversions.
	 */
	private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

	/** The case as the DAO keeps it (net.eltatra.doctor.bean.IllCaseInfo, of the same fields) by this name, and back. */
	public static IllCaseInfo of(net.eltatra.doctor.bean.IllCaseInfo info) {
		// A null input gives null. Otherwise the result is a new object, so changing it does not
		// touch the DAO bean.
		return info == null ? null : GSON.fromJson(GSON.toJson(info), IllCaseInfo.class);
	}

	public static List<IllCaseInfo> of(List<net.eltatra.doctor.bean.IllCaseInfo> infos) {
		// The anonymous TypeToken captures List<IllCaseInfo>, so Gson builds IllCaseInfo elements
		// rather than maps. A null list becomes JSON null and comes back as null.
		return GSON.fromJson(GSON.toJson(infos), new com.google.gson.reflect.TypeToken<List<IllCaseInfo>>() {
		}.getType());
	}

	public net.eltatra.doctor.bean.IllCaseInfo toBean() {
		// Builds a new DAO bean from this object's JSON. Later changes to either object do not
		// affect the other.
		return GSON.fromJson(GSON.toJson(this), net.eltatra.doctor.bean.IllCaseInfo.class);
	}

	/**
	 * Gson matches the fields from here on by name, so renaming one here or in the DAO bean stops
	 * that value from being copied, with no error.
	 */
	private int id;
	
	//类别(门诊病历，住院病历，化验等)
	private String category;
	//病历记录时间(用于检索)
	private long illdate;
	//就诊医院
	private String hospital;
	//就诊科室
	private String office;
	//检查id类型1
	private String numtype1;
	//检查id1
	private String num1;
	//检查id类型2
	private String numtype2;
	//检查id2
	private String num2;
	//就诊号
	private String infoid;
	
	//诊断
	private String diagnose;
	//病历备注
	private String remark;
	//附件列表
	private String affixids;
	//创建人(登录账号)
	private String createby;
	//创建时间
	private long createat;
	//可访问级别
	private int accessable = 11;
	//服务器同步状态
	private int syncstate;
	
	private String guid;
	
	/**
	 * When set, IllCaseOperation appends this object's own XML fragment inside the query.
	 */
	private IllCaseUserInfo userInfo;
	/**
	 * IllCaseOperation writes an affixs block only when this list is non-null and non-empty.
	 */
	private List<IllCaseAffix> affixs;
	//服务器同步更新时使用
	private int state;
	//数据版本
	private long version;
	//是否已读标志
	private int isRead;
	private String illProcess;
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	
	/**
	 * Like the other string getters, this replaces a null field with an empty string and keeps it.
	 * toString reads the fields directly, so it shows null before the first get and an empty value
	 * after.
	 */
	public String getIllProcess() {
		if(illProcess == null)
			illProcess = "";
		return illProcess;
	}
	public void setIllProcess(String illProcess) {
		this.illProcess = illProcess;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public List<IllCaseAffix> getAffixs() {
		return affixs;
	}
	public void setAffixs(List<IllCaseAffix> affixs) {
		this.affixs = affixs;
	}
	public IllCaseUserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(IllCaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Splits affixids on ##; for example, a##b gives [a, b]. Returns null, not an empty list, when
	 * isNullOrBlank holds. Arrays.asList gives a fixed-size list, so adding to or removing from
	 * the result throws.
	 */
	public List<String> getAffixIdList(){
		return StringUtils.isNullOrBlank(affixids)?null:Arrays.asList(affixids.split("##"));
	}
	public String getHospital() {
		if(hospital == null)
			hospital = "";
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	
	public String getCategory() {
		if(category == null)
			category = "";
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getOffice() {
		if(office == null)
			office = "";
		return office;
	}
	public void setOffice(String office) {
		this.office = office;
	}
	public int getAccessable() {
		return accessable;
	}
	public void setAccessable(int accessable) {
		this.accessable = accessable;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getIlldate() {
		return illdate;
	}
	public void setIlldate(long illdate) {
		this.illdate = illdate;
	}
	
	public String getNumtype1() {
		if(numtype1 == null)
			numtype1 = "";
		return numtype1;
	}
	public void setNumtype1(String numtype1) {
		this.numtype1 = numtype1;
	}
	public String getNum1() {
		if(num1 == null)
			num1 = "";
		return num1;
	}
	public void setNum1(String num1) {
		this.num1 = num1;
	}
	public String getNumtype2() {
		if(numtype2 == null)
			numtype2 = "";
		return numtype2;
	}
	public void setNumtype2(String numtype2) {
		this.numtype2 = numtype2;
	}
	public String getNum2() {
		if(num2 == null)
			num2 = "";
		return num2;
	}
	public void setNum2(String num2) {
		this.num2= num2;
	}
	public String getInfoid() {
		if(infoid == null)
			infoid = "";
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getDiagnose() {
		if(diagnose == null)
			diagnose = "";
		return diagnose;
	}
	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}
	public String getRemark() {
		if(remark == null)
			remark = "";
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Unlike getAffixIdList, this returns an empty string for a missing value rather than null.
	 */
	public String getAffixids() {
		if(affixids == null)
			affixids = "";
		return affixids;
	}
	public void setAffixids(String affixids) {
		this.affixids = affixids;
	}
	public String getCreateby() {
		if(createby == null)
			createby = "";
		return createby;
	}
	public void setCreateby(String createby) {
		this.createby = createby;
	}
	public long getCreateat() {
		return createat;
	}
	public void setCreateat(long createat) {
		this.createat = createat;
	}
	
	public int getSyncstate() {
		return syncstate;
	}
	public void setSyncstate(int syncstate) {
		this.syncstate = syncstate;
	}
	/**
	 * Several constants share a value: NORMAL and SYNCING are both 1, and DELETE, UNSYNC and
	 * UNREAD are all 0. A stored number only means something against the field it is used for.
	 */
	public static final int DELETE = 0;
	public static final int NORMAL = 1;
	public static final int SYNCED = 2;
	public static final int SYNCING = 1;
	public static final int UNSYNC = 0;
	public static final int UNREAD = 0;
	public static final int ISREAD = 1;
	/**
	 * ONLYME equals the default of accessable, which is 11.
	 */
	public static final int ONLYME = 11;
	public static final int FRIEND = 12;
	public static final int ANYONE = 13;
	@Override
	public String getChildElementXML() {
		// As an IQ this adds no child element, because IllCaseOperation writes the case's fields
		// itself.
		return null;
	}
	@Override
	public String toString() {
		// Reads the fields directly and skips the getters' null-to-empty replacement.
		return "IllCaseInfo [id=" + id + ", category=" + category
				+ ", illdate=" + illdate + ", hospital=" + hospital
				+ ", office=" + office + ", numtype1=" + numtype1 + ", num1="
				+ num1 + ", numtype2=" + numtype2 + ", num2=" + num2
				+ ", infoid=" + infoid + ", diagnose=" + diagnose + ", remark="
				+ remark + ", affixids=" + affixids + ", createby=" + createby
				+ ", createat=" + createat + ", accessable=" + accessable
				+ ", syncstate=" + syncstate + ", guid=" + guid + ", state="
				+ state + ", version=" + version + ", isRead=" + isRead
				+ ", userInfo=" + userInfo + ", affixs=" + affixs + ", illProcess="
				+ illProcess + "]";
	}
	
}

/*
 * Holds a user profile that Gson can fill, with realname, usertype and prop read from JSON keys of
 * those names. Two integer constant sets sit alongside it: relation values NONE to BOTH, and
 * status values NORMAL, DELETE, AUDIT and REMOVE. The user type lives in two places, the int
 * userType and the text stringType, and getUserType prefers the text once it is set.
 */
package net.eltatra.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.util2.StringUtils;

public class User implements Serializable{

	/**
	 * 关系枚举常量，无关。
	 */
    public static final int NONE = 0;
	/**
	 * 关系枚举常量，我向对方发出了请求。
	 */
    public static final int TO = 1;
	/**
	 * 关系枚举常量，对方向我发出了了请求。
	 */
	public static final int FROM = 2;
	/**
	 * 关系枚举常量，我和对方互为好友关系。
	 */
	public static final int BOTH = 3;
    
    /**
     * 该常量表示未被删除的用户
     */
    public static final int NORMAL = 0;
    /**
     * 该常量表示已经被删除的用户
     */
    public static final int DELETE = 1;
    /**
     * 该常量表示与已被申请绑定
     */
    public static final int AUDIT = 2;
    /**
     * 该常量表示被驳回
     */
    public static final int REMOVE = 4;
    
    /**
     * Kept at 1L; changing it breaks reading back instances serialized under the old value.
     */
    private static final long serialVersionUID = 1L;
	/**
	 * Can be blank, in which case getRealName falls back to the account number.
	 */
	@SerializedName("realname")
	private String realName;
	private String password;
	/**
	 * getDpNumber and setDpNumber read and write this lowercase field; the camel-case dpNumber
	 * field below is used only by toString.
	 */
	private String dpnumber;
	private String remark;//1，病历备注。即备注，主要用于绑定时填写。
	private String nickname;
	private String petName;//绑定时的昵称，也代表客户的名称。
	
	private String username;
	private String sign; //联系人个性签名
	private String title; //职业
	private String header;//virtualPath
	private int gender; //性别
	private int relation;  //好友关系
	private String phone;
	private String goodat;//擅长
	private String hospital;//就职医院
	private String department; //科室
	private String maritalStatus; //所属活动
	private String caseHistory; //行医病历，记录医生自己
	/**
	 * Gson fills this from usertype; getUserType returns it when stringType is null.
	 */
	@SerializedName("usertype")
	private int userType; //用户类型，普通用户或者医生用户
	
	private String exchangeFee;//营养费
	private String fee;//病情诊断费
	
	private long birthday;
	private int status;
	/**
	 * Takes precedence over userType once it is non-null. setUserType writes here rather than to
	 * userType.
	 */
	private String stringType;//userType为string类型
	private String dpNumber;
	/**
	 * Starts as an empty map. getProperties returns this same map, so callers can add entries to
	 * it directly.
	 */
	@SerializedName("prop")
	private HashMap<String, String> properties=new HashMap<String, String>();
	
	/**
	 * A separate profile object, distinct from the properties map. It has no SerializedName, so
	 * Gson would match it to a key named propertie.
	 */
	private DoctorProfile propertie;
	private int location;//地理位置（省级）
	
	public long getBirthday() {
		return birthday;
	}

	public String getCaseHistory() {
		return caseHistory;
	}

	public String getDepartment() {
		return department;
	}

	public String getDpNumber() {
		return dpnumber;
	}

	public String getExchangeFee() {
		return exchangeFee;
	}

	public String getFee() {
		return fee;
	}

	public int getGender() {
		return gender;
	}

	public String getGoodat() {
		return goodat;
	}

	public String getHeader() {
		return header;
	}

	public String getHospital() {
		return hospital;
	}

	public int getLocation() {
		return location;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}
	
	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getPetName() {
		return petName;
	}

	public String getPhone() {
		return phone;
	}

	public DoctorProfile getPropertie() {
		return propertie;
	}

	public HashMap<String, String> getProperties() {
		return properties;
	}

	/**
	 * When StringUtils.isNullOrBlank accepts realName, the result is getDpNumber(), which may
	 * itself be null.
	 */
	public String getRealName() {
		return StringUtils.isNullOrBlank(realName)?getDpNumber():realName;
	}

	public int getRelation() {
		return relation;
	}

	public String getRemark() {
		return remark;
	}

	public String getSign() {
		return sign;
	}

	public int getStatus() {
		return status;
	}

	public String getStringType() {
		return stringType;
	}

	public String getTitle() {
		return title;
	}

	public int getUserType() {
		// Parses stringType, which must hold a decimal integer. When stringType is null the
		// userType field is returned; other text makes Integer.parseInt throw NumberFormatException.
		return stringType == null ? userType : Integer.parseInt(stringType);
	}

	public String getUsername() {
		return username;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setCaseHistory(String caseHistory) {
		this.caseHistory = caseHistory;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDpNumber(String dpNumber) {
		this.dpnumber = dpNumber;
	}

	public void setExchangeFee(String exchangeFee) {
		this.exchangeFee = exchangeFee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPropertie(DoctorProfile propertie) {
		this.propertie = propertie;
	}

	/**
	 * Copies the entries, so later changes to the argument do not reach this user; a null argument
	 * throws NullPointerException from the HashMap constructor.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = new HashMap<String, String>(properties);
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStringType(String stringType) {
		this.stringType = stringType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stores the value as text in stringType and leaves the int field alone. After setUserType(2)
	 * on a user read with usertype 1, getUserType returns 2 while toString still shows userType=1.
	 */
	public void setUserType(int userType) {
		this.stringType=String.valueOf(userType);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints the raw fields: realName appears as stored, without the getRealName fallback, and
	 * userType shows the int field rather than getUserType(). propertie is not included.
	 */
	@Override
	public String toString() {
		return "User{" +
				"dpnumber='" + dpnumber + '\'' +
				", phone='" + phone + '\'' +
				", nickname='" + nickname + '\'' +
				", username='" + username + '\'' +
				", password='" + password + '\'' +
				", header='" + header + '\'' +
				", stringType='" + stringType + '\'' +
				", realName='" + realName + '\'' +
				", gender=" + gender +
				", location=" + location +
				", userType=" + userType +
				", birthday=" + birthday +
				", status=" + status +
				", relation=" + relation +
				", remark='" + remark + '\'' +
				", sign='" + sign + '\'' +
				", title='" + title + '\'' +
				", caseHistory='" + caseHistory + '\'' +
				", department='" + department + '\'' +
				", maritalStatus='" + maritalStatus + '\'' +
				", goodat='" + goodat + '\'' +
				", hospital='" + hospital + '\'' +
				", exchangeFee='" + exchangeFee + '\'' +
				", fee='" + fee + '\'' +
				", dpNumber='" + dpNumber + '\'' +
				", properties=" + properties +
				'}';
	}
}

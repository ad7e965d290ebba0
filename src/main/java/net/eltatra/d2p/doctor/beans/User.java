/*
 * Serves both as a friend record and as the userinfo IQ. getChildElementXML writes a query whose
 * content depends on the IQ type. For SET it carries the number, the real name, the header and
 * every entry of the properties map. For any other type it carries only the phone, so a caller
 * asking for a user must set phone first. The other fields are sent in neither case.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The older generation's user: a row of its friend table and the IQ by which the XMPP server is asked for a
 * user (get, by phone) and told of one (set). The user's other fields travel as "properties".
 */
public class User extends IQ implements Serializable {

	private String dpNumber, username, nickname, realName, header, remark, password, phone;
	private int userType, gender, location, status, relation;
	private long birthday;
	/**
	 * Backs getProperties, which returns this same map, so callers add properties by putting
	 * entries into it directly. Each key becomes an element name inside properties.
	 */
	private HashMap<String, String> infos = new HashMap<String, String>();

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"jabber:iq:userinfo\">");
		if (getType() == Type.SET) {
			// String.valueOf writes a null dpNumber as the text null. A null realName or header
			// becomes an empty element instead.
			buf.append("<user><dpnumber>").append(StringUtils.escapeForXML(String.valueOf(dpNumber))).append("</dpnumber><realname>").append(realName == null ? "" : StringUtils.escapeForXML(realName))
					.append("</realname><header>").append(header == null ? "" : StringUtils.escapeForXML(header)).append("</header><properties>");
			for (Map.Entry<String, String> e : infos.entrySet()) {
				// Values are escaped, but keys are used as tag names as they stand, so each key
				// must be a valid XML name. For example, key job with value a&b becomes a job
				// element containing a&amp;b.
				buf.append('<').append(e.getKey()).append('>').append(StringUtils.escapeForXML(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
			}
			buf.append("</properties></user>");
		} else {
			// Any type other than SET sends only the phone, and an unset phone goes out as the
			// text null.
			buf.append("<phone>").append(StringUtils.escapeForXML(String.valueOf(phone))).append("</phone>");
		}
		return buf.append("</query>").toString();
	}

	public HashMap<String, String> getProperties() { return infos; }
	public String getDpNumber() { return dpNumber; }
	public void setDpNumber(String dpNumber) { this.dpNumber = dpNumber; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }
	public int getLocation() { return location; }
	public void setLocation(int location) { this.location = location; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getRelation() { return relation; }
	public void setRelation(int relation) { this.relation = relation; }
	public long getBirthday() { return birthday; }
	public void setBirthday(long birthday) { this.birthday = birthday; }
}

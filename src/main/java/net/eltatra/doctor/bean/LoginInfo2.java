package net.eltatra.doctor.bean;

/**
 * All fields are Strings and stay null until set.
 */
public class LoginInfo2 {

	private String dpnumber;

	private String phone;

	private String status;

	private String userType;

	private String token;

	/**
	 * @return the dpnumber
	 */
	public String getDpnumber() {
		return dpnumber;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the userType
	 */
	public String getUsertype() {
		return userType;
	}

	/**
	 * @param dpnumber
	 *            the dpnumber to set
	 */
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @param userType
	 *            the userType to set
	 */
	public void setUsertype(String userType) {
		this.userType = userType;
	}

}

package net.eltatra.doctor.bean;

/** A phone contact as the server lists it, with the dpnumber of its account if it has one. */
public class PhoneContactorItem {
	private String name;
	private String phone;
	private String remark;
	private String dpnumber;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemark() {
		return remark;
	}

	public String getDpnumber() {
		return dpnumber;
	}
}

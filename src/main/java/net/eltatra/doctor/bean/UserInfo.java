/*
 * Plain holder of four independent nullable strings, dpunmber_from, dpunmber_to, doctor_data and
 * doctor_from, each set and read without validation.
 */
package net.eltatra.doctor.bean;

public class UserInfo {
   private String dpunmber_from;
   private String dpunmber_to;
   private String doctor_data;
   private String doctor_from;
public String getDpunmber_from() {
	return dpunmber_from;
}
public String getDpunmber_to() {
	return dpunmber_to;
}
public String getDoctor_data() {
	return doctor_data;
}
public String getDoctor_from() {
	return doctor_from;
}
public void setDpunmber_from(String dpunmber_from) {
	this.dpunmber_from = dpunmber_from;
}
public void setDpunmber_to(String dpunmber_to) {
	this.dpunmber_to = dpunmber_to;
}
public void setDoctor_data(String doctor_data) {
	this.doctor_data = doctor_data;
}
public void setDoctor_from(String doctor_from) {
	this.doctor_from = doctor_from;
}
/**
 * Prints all four fields in declaration order, so a null field appears as the text null.
 */
@Override
public String toString() {
	return "UserInfo [dpunmber_from=" + dpunmber_from + ", dpunmber_to="
			+ dpunmber_to + ", doctor_data=" + doctor_data + ", doctor_from="
			+ doctor_from + "]";
}
}

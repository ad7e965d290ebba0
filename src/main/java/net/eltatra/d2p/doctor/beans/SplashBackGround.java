/*
 * Value holder that receives all four values through its constructor and lets each be read or
 * replaced later through a getter and setter. sort1 and sort2 are also public fields, so callers
 * can reach the lists directly.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;

public class SplashBackGround {

	public ArrayList<Sort1> sort1;
	public ArrayList<Sort2> sort2;
	private String version;
	private int status;
	/**
	 * Stores the lists as given, so later changes the caller makes to them show through here.
	 */
	public SplashBackGround(ArrayList<Sort1> sort1, ArrayList<Sort2> sort2,String version,int status) {
		super();
		this.sort1 = sort1;
		this.sort2 = sort2;
		this.version = version;
		this.status = status;

	}
	public ArrayList<Sort1> getSort1() {
		return sort1;
	}
	public void setSort1(ArrayList<Sort1> sort1) {
		this.sort1 = sort1;
	}
	public ArrayList<Sort2> getSort2() {
		return sort2;
	}
	public void setSort2(ArrayList<Sort2> sort2) {
		this.sort2 = sort2;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}

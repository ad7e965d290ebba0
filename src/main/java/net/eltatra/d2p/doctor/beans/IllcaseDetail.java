/*
 * Groups a case with an OfUser, a user info, an attachment list and a list of image strings. It
 * only stores and returns these values.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;
import java.util.List;

public class IllcaseDetail {
	/**
	 * The fields are package-private, so classes in this package can read and set them without the
	 * accessors.
	 */
	IllCaseInfo info;
	OfUser ofUser;
	IllCaseUserInfo userInfo;
	List<IllCaseAffix> listAffix;
	/**
	 * Only listImage starts as an empty list; the other fields start as null.
	 */
	List<String> listImage = new ArrayList<String>();
	public IllCaseInfo getInfo() {
		return info;
	}
	public void setInfo(IllCaseInfo info) {
		this.info = info;
	}
	public OfUser getOfUser() {
		return ofUser;
	}
	public void setOfUser(OfUser ofUser) {
		this.ofUser = ofUser;
	}
	public List<IllCaseAffix> getListAffix() {
		return listAffix;
	}
	public void setListAffix(List<IllCaseAffix> listAffix) {
		this.listAffix = listAffix;
	}
	public List<String> getListImage() {
		return listImage;
	}
	public void setListImage(List<String> listImage) {
		this.listImage = listImage;
	}
	public IllCaseUserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(IllCaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	
}

package net.eltatra.doctor.bean;

/** A splash picture the server offers: its url, version and place. */
public class SortItem1 {
	private String imgurl;
	private String version;
	private int sort;

	public String getImgurl() {
		return imgurl;
	}

	public String getVersion() {
		return version;
	}

	public int getSort() {
		return sort;
	}
}

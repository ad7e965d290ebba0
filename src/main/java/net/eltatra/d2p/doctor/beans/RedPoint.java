package net.eltatra.d2p.doctor.beans;

/** An activity of the activity list: its picture and what tapping it opens ("h5": the page at content; "redpackage"). */
public class RedPoint {
	private String imgUrl;
	private String type;
	private String content;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}

package net.eltatra.d2p.doctor.beans;

/** A page of the home banner: a picture of the app and what tapping it opens (as {@link RedPoint}). */
public class RedPointLocal {
	private int imgRes;
	private String type;
	private String content;

	public RedPointLocal(int imgRes, String type, String content) {
		this.imgRes = imgRes;
		this.type = type;
		this.content = content;
	}

	public int getImgRes() {
		return imgRes;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}

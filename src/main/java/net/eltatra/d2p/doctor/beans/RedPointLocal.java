package net.eltatra.d2p.doctor.beans;

/** A page of the home banner: a picture of the app and what tapping it opens (as {@link RedPoint}). */
public class RedPointLocal {
	private int imgUrl;
	private String type;
	private String content;

	public RedPointLocal(int imgUrl, String type, String content) {
		this.imgUrl = imgUrl;
		this.type = type;
		this.content = content;
	}

	public int getImgUrl() {
		return imgUrl;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}

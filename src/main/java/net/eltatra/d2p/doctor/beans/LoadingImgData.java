package net.eltatra.d2p.doctor.beans;

/** The picture shown while the app loads, and how long it holds. */
public class LoadingImgData {
	private String path;
	private String remark;
	private long createat;
	private long expireat;

	public void setPath(String path) {
		this.path = path;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateat(long createat) {
		this.createat = createat;
	}

	public void setExpireat(long expireat) {
		this.expireat = expireat;
	}
}

/*
 * Holds an update descriptor: version text, a force-update flag kept as text, a list of feature
 * lines and a download location.
 */
package net.eltatra.doctor.bean;

import java.util.List;

public class AppVersion {
	private String version;//版本号
	private String mustUpdate;//是否强制更新
	private List<String> newFeatures;//更新描述
	private String url;//apk路径
		
	public String getMustUpdate() {
		return mustUpdate;
	}

	public List<String> getNewFeatures() {
		return newFeatures;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Parses the stored text on every call, so "12" gives 12, while null or non-numeric text
	 * throws NumberFormatException.
	 */
	public int getVersion() {
		return Integer.parseInt(version);
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setNewFeatures(List<String> newFeatures) {
		this.newFeatures = newFeatures;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}

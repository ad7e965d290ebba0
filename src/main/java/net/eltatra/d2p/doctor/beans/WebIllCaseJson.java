/*
 * Pairs a guid with an unparsed JSON string, both set and read without validation.
 */
package net.eltatra.d2p.doctor.beans;

public class WebIllCaseJson {
	private String guid;
	private String jsonString;
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getJsonString() {
		return jsonString;
	}
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	
}

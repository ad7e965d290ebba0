/*
 * Holds the parts of one message: a url, two text fields and a data type, all strings that stay
 * null until set.
 */
package net.eltatra.doctor.bean;

public class MessageContent {
	private String url;
	private String text;
	/**
	 * text and textMessage are separate fields; setting one leaves the other unchanged.
	 */
	private String textMessage;
	private String dataType;
	public String getDataType() {
		return dataType;
	}
	public String getText() {
		return text;
	}
	public String getTextMessage() {
		return textMessage;
	}
	public String getUrl() {
		return url;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}

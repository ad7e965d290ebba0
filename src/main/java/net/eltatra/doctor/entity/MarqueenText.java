package net.eltatra.doctor.entity;

/** A line of the scrolling notice. */
public class MarqueenText {
	private String content;

	public String getContent() {
		return content;
	}
}

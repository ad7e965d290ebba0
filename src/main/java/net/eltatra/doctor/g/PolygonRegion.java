/*
 * Holds a mutable record of a string id, a PointF offset and a list of PointF vertices; getters
 * return the stored references themselves and setters replace them.
 */
package net.eltatra.doctor.g;

import android.graphics.PointF;

import java.util.List;

public class PolygonRegion {

	private String bid;
	private PointF offset;
	private List<PointF> polygon;
	
	/**
	 * Keeps the given references as passed, with no null checks.
	 */
	public PolygonRegion(String bid, PointF offset, List<PointF> polygon) {
		this.bid = bid;
		this.offset = offset;
		this.polygon = polygon;
	}
	
	public String getBid() {
		return bid;
	}

	public PointF getOffset() {
		return offset;
	}

	public List<PointF> getPolygon() {
		return polygon;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setOffset(PointF offset) {
		this.offset = offset;
	}

	public void setPolygon(List<PointF> polygon) {
		this.polygon = polygon;
	}

}

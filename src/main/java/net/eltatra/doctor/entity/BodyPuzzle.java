/*
 * Pairs a string id with an offset point and a polygon of points. The constructor and setters
 * store the given PointF and list references without copying, so later changes made by the caller
 * show up here.
 */
package net.eltatra.doctor.entity;

import android.graphics.PointF;

import java.util.List;

public class BodyPuzzle {
    
    private String bid;
    private PointF offset;
    private List<PointF> polygon;
    
    public BodyPuzzle(String bid, PointF offset, List<PointF> polygon) {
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

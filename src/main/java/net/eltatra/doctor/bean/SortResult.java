/*
 * Carries two lists of SortItem1 and SortItem2 entries along with a version string and an int
 * status. The constructor sets all four values, and the setters can replace them.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

/**
 * 项目名称：doctor
 * 类名称：SortResult
 */
public class SortResult {
    /**
     * Public as well as exposed through getters, so callers can assign the lists directly without
     * going through setSort1 or setSort2.
     */
    public ArrayList<SortItem1> sort1;
    public ArrayList<SortItem2> sort2;
    private String version;
    private int status;

    /**
     * Stores the given lists by reference, without copying them or checking for null.
     */
    public SortResult(ArrayList<SortItem1> sort1, ArrayList<SortItem2> sort2, String version, int status) {
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.version = version;
        this.status = status;
    }

    public ArrayList<SortItem1> getSort1() {
        return sort1;
    }

    public ArrayList<SortItem2> getSort2() {
        return sort2;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void setSort1(ArrayList<SortItem1> sort1) {
        this.sort1 = sort1;
    }

    public void setSort2(ArrayList<SortItem2> sort2) {
        this.sort2 = sort2;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * One page of User records, with page number, a String result and an int total, all kept as plain
 * properties.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

public class DoctorPage {
    private ArrayList<User> doctorList;
    private int page;
    private String result;
    private int total;

    public ArrayList<User> getDoctorList() {
        return doctorList;
    }

    public int getPage() {
        return page;
    }

    public String getResult() {
        return result;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Keeps the passed ArrayList itself, so the caller's later changes appear through
     * getDoctorList; null is stored as given.
     */
    public void setDoctorList(ArrayList<User> doctorList) {
        this.doctorList = doctorList;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

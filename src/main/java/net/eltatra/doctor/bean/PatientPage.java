/*
 * One page of PatientInfo entries plus the nowNum and pageNo counters, with getters and setters
 * only.
 */
package net.eltatra.doctor.bean;

import java.util.List;

/**
 * 项目名称：doctor
 * 类名称：PatientPage
 */
public class PatientPage {
    private List<PatientInfo> patients;
    private int nowNum;
    private int pageNo;

    public List<PatientInfo> getPatients() {
        return patients;
    }

    /**
     * Keeps the caller's list reference; null is stored as given.
     */
    public void setPatients(List<PatientInfo> patients) {
        this.patients = patients;
    }

    public int getNowNum() {
        return nowNum;
    }

    public void setNowNum(int nowNum) {
        this.nowNum = nowNum;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}

/*
 * Plain property bag for a doctor's profile: title, department, hospital, goodat, caseHistory,
 * remark, sign and maritalStatus. All are stored as strings with matching getters and setters, and
 * nothing here links one value to another.
 */
package net.eltatra.doctor.bean;

/**
 * 项目名称：doctor
 * 类名称：DoctorProfile
 */
public class DoctorProfile {
    private String title;
    private String department;
    private String hospital;
    private String goodat;
    private String caseHistory;
    private String remark;
    private String sign;
    private String maritalStatus;

    public String getTitle() {
        return title;
    }

    /**
     * Stores the value unchanged, with no trimming or null check; every other setter in this class
     * follows the same pattern, so null and blank strings pass through as given.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public String getCaseHistory() {
        return caseHistory;
    }

    public void setCaseHistory(String caseHistory) {
        this.caseHistory = caseHistory;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }
}

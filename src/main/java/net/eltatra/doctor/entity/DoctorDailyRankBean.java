/*
 * Plain string holder for one ranking entry: an id, display fields (name, header, title,
 * department, hospital), and the score and position. Score and no are strings, so numeric sorting
 * needs parsing by the caller, and an unset value stays null.
 */
package net.eltatra.doctor.entity;

public class DoctorDailyRankBean {
    private String dpnumber;
    private String realName;
    private String header;
    private String title;
    private String department;
    private String hospital;
    /**
     * Kept as text: compared as strings, "10" sorts before "9".
     */
    private String score;
    private String no;
    public String getDpnumber() {
        return dpnumber;
    }
    public String getRealName() {
        return realName;
    }
    public String getHeader() {
        return header;
    }
    public String getTitle() {
        return title;
    }
    public String getDepartment() {
        return department;
    }
    public String getHospital() {
        return hospital;
    }
    public String getScore() {
        return score;
    }
    public String getNo() {
        return no;
    }
    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }
    public void setHeader(String header) {
        this.header = header;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDepartment(String department) {
        this.department = department;
    }
    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public void setNo(String no) {
        this.no = no;
    }
}

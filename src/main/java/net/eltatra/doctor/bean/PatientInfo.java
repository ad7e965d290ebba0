/*
 * Plain property bag for one patient row: pdnumber, category, illcaseremark, realname, gender,
 * header, birthday, location, acttime with its acttimetype, createat and distance. Every value
 * except acttimetype is a String, so dates, location and distance enter and leave as unparsed
 * text. Each setter stores its argument unchanged, with no checks.
 */
package net.eltatra.doctor.bean;

/**
 * 项目名称：doctor
 * 类名称：PatientInfo
 */
public class PatientInfo {
    private String pdnumber;
    private String category;
    private String illcaseremark;
    private String realname;
    private String gender;
    private String header;
    private String birthday;
    private String location;
    private String acttime;
    /**
     * The only int field, so it reads as 0 when never set, while every String field reads as null.
     */
    private int acttimetype;
    private String createat;
    /**
     * Held as text; nothing in this class parses, checks or converts it.
     */
    private String distance;

    public String getPdnumber() {
        return pdnumber;
    }

    public void setPdnumber(String pdnumber) {
        this.pdnumber = pdnumber;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIllcaseremark() {
        return illcaseremark;
    }

    public void setIllcaseremark(String illcaseremark) {
        this.illcaseremark = illcaseremark;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getActtime() {
        return acttime;
    }

    public void setActtime(String acttime) {
        this.acttime = acttime;
    }

    public int getActtimetype() {
        return acttimetype;
    }

    public void setActtimetype(int acttimetype) {
        this.acttimetype = acttimetype;
    }

    public String getCreateat() {
        return createat;
    }

    /**
     * Stores the string unchanged; no date parsing or validation happens here.
     */
    public void setCreateat(String createat) {
        this.createat = createat;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}

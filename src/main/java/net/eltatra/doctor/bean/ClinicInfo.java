/*
 * Public-field record for one clinic: id, start time, header, category, type and state codes,
 * doctor count and remark.
 */
package net.eltatra.doctor.bean;

public class ClinicInfo {
    public int id;
    public String startTime;
    public String header;
    public String category;
    public int clinicType;
    public int createType;
    public String realname;
    public int doctorCount;
    public int state;
    public String remark;
}

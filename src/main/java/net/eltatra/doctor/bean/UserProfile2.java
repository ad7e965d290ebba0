/*
 * Serializable profile holding realname and header as text, gender and location as int values, and
 * birthday as a long.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class UserProfile2 implements Serializable{
    private String realname;
    private String header;
    private int gender;
    /**
     * A primitive long, so an unset birthday reads as 0 rather than null; gender and location
     * likewise default to 0.
     */
    private long birthday;
    private int location;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}

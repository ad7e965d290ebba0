/*
 * Holds one income record: a name, a matter text, an amount as a float and a time in epoch
 * milliseconds. One constructor takes a ready long, and the other parses a "yyyy-MM-dd HH:mm:ss"
 * string.
 */
package net.eltatra.doctor.entity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoctorIncomeBean {
    private String userName;
    private String matter;
    private float money;
    private long dateTime;

    public DoctorIncomeBean(String userName, String matter, float money, String dateTime) {
        this.userName = userName;
        this.matter = matter;
        this.money = money;
        // Zero is the fallback: if parsing throws ParseException, the error is logged and dateTime
        // stays 0.
        this.dateTime = 0;
        // Parsed in the device's default time zone and locale; DateFormat.parse need not consume
        // the whole string, so text after the seconds is ignored.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(dateTime);
            this.dateTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public DoctorIncomeBean(String userName, String matter, float money, long dateTime) {
        this.userName = userName;
        this.matter = matter;
        this.money = money;
        this.dateTime = dateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMatter() {
        return matter;
    }

    public void setMatter(String matter) {
        this.matter = matter;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}

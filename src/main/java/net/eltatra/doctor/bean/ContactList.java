/*
 * Holds two lists of ContactEntry records, contactList and list. Each has its own getter and
 * setter, and nothing links the two. ContactEntry is a property bag for one contact with eight
 * String fields: department, dpnumber, gender, goodat, header, hospital, realname and reason. None
 * of its setters checks or changes the value it is given.
 */
package net.eltatra.doctor.bean;

import java.util.List;

/**
 * 项目名称：doctor
 * 类名称：ContactList
 */
public class ContactList {
    /**
     * Set and read independently of list; a null or empty list is stored as given.
     */
    private List<ContactEntry> contactList;
    private List<ContactEntry> list;

    /**
     * A non-static inner class, so an entry can only be created through an existing ContactList
     * instance, as in outer.new ContactEntry().
     */
    public class ContactEntry{
        private String department;
        private String dpnumber;
        private String gender;
        private String goodat;
        private String header;
        private String hospital;
        private String realname;
        private String reason;

        public String getDepartment() {
            return department;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public String getGender() {
            return gender;
        }

        public String getGoodat() {
            return goodat;
        }

        public String getHeader() {
            return header;
        }

        public String getHospital() {
            return hospital;
        }

        public String getRealname() {
            return realname;
        }

        public String getReason() {
            return reason;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setGoodat(String goodat) {
            this.goodat = goodat;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    public List<ContactEntry> getContactList() {
        return contactList;
    }

    public List<ContactEntry> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getContactList.
     */
    public void setContactList(List<ContactEntry> contactList) {
        this.contactList = contactList;
    }

    /**
     * Same reference-keeping rule as setContactList; the list set here is unrelated to
     * contactList.
     */
    public void setList(List<ContactEntry> list) {
        this.list = list;
    }
}

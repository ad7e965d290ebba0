/*
 * Groups a dpnumber, a petName and a friend value. The constructor sets all three together, and
 * each can be changed later through its setter.
 */
package net.eltatra.doctor.bean;

public class FriendRemark {
    String dpnumber;
    String petName;
    /**
     * The fields are package-private, so other classes in net.eltatra.doctor.bean can read and
     * write them directly without the accessors.
     */
    String friend;
    
    
    public FriendRemark(String dpnumber, String petName, String friend) {
        super();
        this.dpnumber = dpnumber;
        this.petName = petName;
        this.friend = friend;
    }
    public String getDpnumber() {
        return dpnumber;
    }
    public String getFriend() {
        return friend;
    }
    public String getPetName() {
        return petName;
    }
    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }
    public void setFriend(String friend) {
        this.friend = friend;
    }
    public void setPetName(String petName) {
        this.petName = petName;
    }
    
    
}

/*
 * Wraps a PhoneContact for spelling-based sorting. It computes the section letter the same way
 * PhoneContact does, but caches letters and pingString on the wrapper itself. Items are identified
 * by the wrapped contact's dpnumber.
 */
package net.eltatra.doctor.bean;

import java.util.Locale;

import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.StringUtils;

public class PhoneContactItem implements PinyinSortable{
    private PhoneContact user ;
    private String letters;
    private String pingString;

    /**
     * user must not be null, since toString and getLetters dereference it.
     */
    public PhoneContactItem(PhoneContact user){
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhoneContactItem)) {
            return false;
        } else {
            PhoneContactItem other = (PhoneContactItem) o;
            // 按 dpnumber 比较
            String dpnumber = toString();
            // Null-aware: two items whose contacts both have a null dpnumber are equal; "A1"
            // against "A1" is true, and "A1" against null is false.
            return dpnumber == null ? other.toString() == null : dpnumber.equals(other.toString());
        }
    }

    @Override
    public String getLetters() {
        if(StringUtils.isNotBlank(letters)){
            return letters;
        }else{
            String letterPing = String.valueOf(CharacterParser.getInstance().getSpell(
                    user.getName()))
                    .toUpperCase(Locale.CHINA);
            setPingString(letterPing);
            // There is no isEmpty check here, unlike PhoneContact.getLetters, so the contact's
            // name must give a non-empty spelling.
            if(String.valueOf(letterPing.charAt(0)).matches("[A-Z]")){
                this.letters = String.valueOf(letterPing.charAt(0));
            }else{
                this.letters = "#";
            }

            return this.letters;
        }
    }

    @Override
    public String getPingString() {
        return pingString;
    }

    public PhoneContact getUser() {
        return user;
    }

    public void setPingString(String pingString) {
        this.pingString = pingString;
    }

    @Override
    public String toString() {
        // Returns the wrapped contact's dpnumber, which may be null; equals compares by this
        // value.
        return user.getDpnumber();
    }
}

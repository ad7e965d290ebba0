/*
 * Wraps a User so doctors can be sorted and sectioned by the spelling of their displayed name
 * through PinyinSortable. getLetters computes and caches a one-character section and stores the
 * full upper-case spelling for getPingString, which PinyinComparator reads next. toString gives
 * the user's dpNumber, and equals is based on it.
 */
package net.eltatra.doctor.bean;

import java.util.Locale;

import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.StringUtils;

public class DoctorContactItem implements PinyinSortable{
    private User user ;
    private String letters;
    private String pingString;

    public DoctorContactItem(User user){
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DoctorContactItem)) {
            return false;
        } else {
            DoctorContactItem other = (DoctorContactItem) o;
            // Compares this item's user.toString() with the other item's toString(), which returns
            // that item's user.getDpNumber().
            return user.toString().equals(other.toString());
        }
    }

    @Override
    public String getLetters() {
        // Once letters is non-blank it is returned as is, so the spelling is computed at most once
        // per item.
        if(StringUtils.isNotBlank(letters)){
            return letters;
        }else{
            // Spells the nickname when it is not blank and otherwise the real name, then
            // upper-cases the result with Locale.CHINA.
            String letterPing = String.valueOf(CharacterParser.getInstance().getSpell(
                    StringUtils.isNotBlank(user.getNickname()) ? user.getNickname()
                    : user.getRealName()))
                    .toUpperCase(Locale.CHINA);
            // pingString stays null until getLetters runs or setPingString is called.
            setPingString(letterPing);
            // The first character picks the section: a spelling "WANG" gives "W", while an empty
            // spelling or one starting with a digit or symbol gives "#".
            if(!letterPing.isEmpty() && String.valueOf(letterPing.charAt(0)).matches("[A-Z]")){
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

    public User getUser() {
        return user;
    }

    public void setPingString(String pingString) {
        this.pingString = pingString;
    }

    @Override
    public String toString() {
        return user.getDpNumber();
    }
}

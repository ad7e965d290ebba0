/*
 * A phone contact (name, phone, remark, dpnumber and a Bitmap) that can be sorted by the spelling
 * of its name. getLetters derives a section letter from CharacterParser's spelling of getName(),
 * caches it, and stores the full upper-case spelling for getPingString. PinyinComparator then
 * compares that spelling after applying its section rules.
 */
package net.eltatra.doctor.bean;

import android.graphics.Bitmap;

import java.util.Locale;

import net.eltatra.doctor.util2.CharacterParser;
import net.eltatra.doctor.util2.StringUtils;

public class PhoneContact implements PinyinSortable {
	private String name;
	private String phone;
    private String remark;
    private String dpnumber;
    /**
     * An android.graphics.Bitmap held by reference; this class neither copies nor recycles it.
     */
    private Bitmap bitphone;
    private String letters;
    private String pingString;

    /**
     * Private, so only getLetters changes pingString.
     */
    private void setPingString(String pingString){
        this.pingString = pingString;
    }

    public Bitmap getBitphone() {
        return bitphone;
    }

    public String getDpnumber() {
        return dpnumber;
    }

    @Override
    public String getLetters() {
        // A non-blank letters value, whether computed earlier or passed to setLetters, is returned
        // as is without refilling pingString.
        if(StringUtils.isNotBlank(letters)){
            return letters;
        }else{
            String letterPing = CharacterParser.getInstance().getSpell(getName())
                    .toUpperCase(Locale.CHINA);
            setPingString(letterPing);
            // A spelling that is empty or does not start with A-Z is filed under "#".
            if(!letterPing.isEmpty() && String.valueOf(letterPing.charAt(0)).matches("[A-Z]")){
                // For example, a spelling "LIU" gives "L".
                this.letters = String.valueOf(letterPing.charAt(0));
            }else{
                this.letters = "#";
            }

            return this.letters;
        }
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getPingString() {
        return pingString;
    }

    public String getRemark() {
        return remark;
    }

    public void setBitphone(Bitmap bitphone) {
        this.bitphone = bitphone;
    }

    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }

    /**
     * A value set here skips the spelling step, so pingString stays null unless getLetters
     * computed it beforehand.
     */
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
	public String toString() {
		// Labelled "PhoneContactor"; it leaves out bitphone, letters and pingString.
		return "PhoneContactor [name=" + name + ", phone=" + phone
				+ ", remark=" + remark + ", dpnumber=" + dpnumber
				+ "]";
	}
}

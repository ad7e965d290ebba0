/*
 * Holds a phone contact's name, phone, remark, DP number and picture, and derives the pinyin keys
 * that PinyinComparator sorts by. getLetters spells the name through CharacterParser and caches
 * the upper-cased spelling in pingString and the section letter in letters. getPingString fills
 * pingString itself when getLetters has not run.
 */
package net.eltatra.doctor.entity;

import android.graphics.Bitmap;

import java.util.Locale;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.CharacterParser;

public class PhoneContactor implements PinyinCompareable {
	// 联系人名称
	private String name;
	// 联系人电话
	private String phone;
	// 联系人注释
	private String remark;
	/**
	 * Section letter: a single upper-case A–Z character or "#". A non-blank value set here is
	 * returned as it is.
	 */
	private String letters;
	/**
	 * Upper-cased full spelling of the name, compared when neither section letter is "@" or "#".
	 */
	private String pingString;
	// DP号码
	private String dpnumber;
	// 手机联系人头像图片
	private Bitmap bitphone;

	public String getDpnumber() {
		return dpnumber;
	}

	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBitphone() {
		return bitphone;
	}

	public void setBitphone(Bitmap bitphone) {
		this.bitphone = bitphone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLetters() {
		// A letter set through setLetters skips the code below; getPingString then makes pingString.
		if (StringUtils.isNotBlank(this.letters)) {
			return this.letters;
		}
		// Example: a spelling of "li" becomes "LI", so pingString is "LI" and letters is "L". An
		// empty spelling, or one starting with a digit, gives "#".
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.getSpell(getName());
		String sortString = pinyin.toUpperCase(Locale.CHINA);
		setPingString(sortString);
		// 正则表达式，判断首字母是否是英文字母
		if (!sortString.isEmpty() && String.valueOf(sortString.charAt(0)).matches("[A-Z]")) {
			this.letters = String.valueOf(sortString.charAt(0));
		} else {
			this.letters = "#";
		}
		return this.letters;
	}

	private void setPingString(String sortString) {
		this.pingString = sortString;
	};

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String toString() {
		return "PhoneContactor [name=" + name + ", phone=" + phone
				+ ", remark=" + remark + ", dpnumber=" + dpnumber + "]";
	}

	@Override
	public String getPingString() {
		// Computed only while null, so a later setName does not refresh it.
		if (this.pingString == null) {
			setPingString(CharacterParser.getInstance().getSpell(getName()).toUpperCase(Locale.CHINA));
		}
		return this.pingString;
	}

}

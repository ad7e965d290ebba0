/*
 * Wraps a PhoneContactor so PinyinComparator can sort it. The section letter and pinyin key come
 * from the contact's name and are cached in this wrapper, not taken from the contact's own cached
 * values. Its string form is the contact's DP number.
 */
package net.eltatra.doctor.entity;

import java.util.Locale;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.CharacterParser;

public class SortContant implements PinyinCompareable {
	private PhoneContactor user;
	private String letters;
	private String pingString;

	public void setPingString(String pingString) {
		this.pingString = pingString;
	}

	public SortContant(PhoneContactor user) {
		this.user = user;
	}

	public PhoneContactor getUser() {
		return user;
	}

	/**
	 * Computes the keys once and caches them. A spelling that is empty or does not start with A–Z
	 * puts the item under "#".
	 */
	public String getLetters() {
		if (StringUtils.isNotBlank(this.letters)) {
			return this.letters;
		}
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.getSpell(user.getName());
		// String.valueOf turns a null spelling into "null", so the item would land under "N".
		String sortString = String.valueOf(pinyin).toUpperCase(Locale.CHINA);
		setPingString(sortString);
		// 正则表达式，判断首字母是否是英文字母
		if (!sortString.isEmpty() && String.valueOf(sortString.charAt(0)).matches("[A-Z]")) {
			this.letters = String.valueOf(sortString.charAt(0));
		} else {
			this.letters = "#";
		}
		return this.letters;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SortContant))
			return false;
		SortContant u = (SortContant) o;
		return this.user.toString().equals(u.toString());
	}

	@Override
	public String toString() {
		
			// Null when the contact has no DP number set.
			return this.user.getDpnumber();
	}

	@Override
	public String getPingString() {
		return this.pingString;
	}
}

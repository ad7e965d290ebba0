/*
 * Wraps a User so PinyinComparator can sort it. The section letter and pinyin key come from the
 * user's real name and are cached on the first getLetters call. Its string form is the user's DP
 * number.
 */
package net.eltatra.doctor.entity;

import java.util.Locale;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.CharacterParser;

public class SortFriends implements PinyinCompareable {
	private User user;
	private String letters;
	private String pingString;

	public void setPingString(String pingString) {
		this.pingString = pingString;
	}

	public SortFriends(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Example: a spelling of "wang" yields pingString "WANG" and letters "W". Empty or non-letter
	 * spellings go under "#".
	 */
	public String getLetters() {
		if (StringUtils.isNotBlank(this.letters)) {
			return this.letters;
		}
		CharacterParser characterParser = CharacterParser.getInstance();
		// Uses getRealName, so the user's real name must be set before sorting.
		String pinyin = characterParser.getSpell(user.getRealName());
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
		if (!(o instanceof SortFriends))
			return false;
		SortFriends u = (SortFriends) o;
		return this.user.toString().equals(u.toString());
	}

	@Override
	public String toString() {

		return this.user.getDpNumber();
	}

	@Override
	public String getPingString() {
		return this.pingString;
	}
}

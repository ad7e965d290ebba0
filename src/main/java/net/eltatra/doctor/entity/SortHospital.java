/*
 * Holds a hospital's id and name along with keys for pinyin sorting. setName stores the full
 * spelling in spell, while getLetters keeps only the upper-cased first character, as both
 * pingString and section letter. Because pingString is that single letter, PinyinComparator treats
 * hospitals whose spellings share a first letter as equal.
 */
package net.eltatra.doctor.entity;

import java.util.Locale;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.utils.CharacterParser;

public class SortHospital implements PinyinCompareable {

	private String id;

	private String name;

	private String letters;
	
	private String pingString;
	
	private String spell;
	
	
	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Keeps spell in step with each new name, though setSpell can still overwrite it
		// afterwards.
		setSpell(CharacterParser.getInstance().getSpell(name));
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}

	public String getLetters() {
		if (StringUtils.isNotBlank(this.letters)) {
			return this.letters;
		}
		CharacterParser characterParser = CharacterParser.getInstance();
		// Reads name, not the cached spell. Example: a spelling of "beijing" gives pingString "B"
		// and letters "B". An empty spelling makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		String pinyin = characterParser.getSpell(name);
		String sortString = String.valueOf(pinyin.charAt(0)).toUpperCase(Locale.CHINA);
		setPingString(sortString);
		// 正则表达式，判断首字母是否是英文字母
		if (String.valueOf(sortString.charAt(0)).matches("[A-Z]")) {
			this.letters = String.valueOf(sortString.charAt(0));
		} else {
			this.letters = "#";
		}
		return this.letters;
	}

	private void setPingString(String sortString) {
		this.pingString = sortString;
	}
	
	@Override
	public String getPingString() {
		return this.pingString;
	}

}

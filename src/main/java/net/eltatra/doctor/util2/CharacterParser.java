package net.eltatra.doctor.util2;

import android.icu.text.Transliterator;

/** Spells Chinese names in pinyin, the key the contact lists sort and search by. */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static CharacterParser getInstance() {
		return instance;
	}

	/** The pinyin of each Chinese character, lower case, without tones or spaces; other characters stay as they are. */
	public String getSpell(String text) {
		return toPinyin.transliterate(text).replace(" ", "");
	}
}

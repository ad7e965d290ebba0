package net.eltatra.doctor.utils;

/** The old name of {@link net.eltatra.doctor.util2.CharacterParser}. */
public class CharacterParser extends net.eltatra.doctor.util2.CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}
}

package net.eltatra.doctor.utils;

import net.eltatra.doctor.entity.KeyValuePair;

/** The old name of {@link net.eltatra.doctor.util2.StringUtils}; its pairs are the old entity.KeyValuePair. */
public class StringUtils extends net.eltatra.doctor.util2.StringUtils {

	@SuppressWarnings("unchecked")
	public static KeyValuePair<String, Integer>[] packKeyValuePairArray(String... items) {
		KeyValuePair<String, Integer>[] pairs = new KeyValuePair[items.length];
		for (int i = 0; i < items.length; i++) {
			pairs[i] = new KeyValuePair<String, Integer>(items[i], i);
		}
		return pairs;
	}
}

/*
 * Hashes text by handing it to StringUtils.digest from util2.
 */
package net.eltatra.doctor.utils;

import net.eltatra.doctor.util2.StringUtils;

public class MD5 {

	public static String Md5(String text) {
		return StringUtils.digest(text);
	}
}

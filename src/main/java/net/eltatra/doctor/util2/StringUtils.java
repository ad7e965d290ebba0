package net.eltatra.doctor.util2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;

import net.eltatra.doctor.bean.KeyValuePair;

public class StringUtils {

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNullOrBlank(String s) {
		return !isNotBlank(s);
	}

	public static String NullToString(String s) {
		return s == null ? "" : s;
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}

	/** Digits only, e.g. a dpnumber typed into a search. */
	public static boolean isNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	public static boolean isNumeric(String s) {
		return isNumber(s);
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isPhoneNum(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** The SMS code is 6 digits (see SmsReceiver). */
	public static boolean isVerificationCode(String s) {
		return s != null && s.matches("\\d{6}");
	}

	/** The items of a choice list, each paired with its index. */
	@SuppressWarnings("unchecked")
	public static KeyValuePair<String, Integer>[] packKeyValuePairArray(String... items) {
		KeyValuePair<String, Integer>[] pairs = new KeyValuePair[items.length];
		for (int i = 0; i < items.length; i++) {
			pairs[i] = new KeyValuePair<String, Integer>(items[i], i);
		}
		return pairs;
	}

	public static String join(Collection<?> items, String separator) {
		StringBuilder builder = new StringBuilder();
		for (Object item : items) {
			builder.append(separator).append(item);
		}
		return items.isEmpty() ? "" : builder.substring(separator.length());
	}

	public static String ListToCommaString(Collection<?> items) {
		return join(items, ",");
	}

	/** Amounts are kept in fen and shown in yuan. */
	public static String longToString(DecimalFormat format, long fen) {
		return format.format(fen / 100.0);
	}

	/** The MD5 of s in hex, used as a cache file name. */
	public static String digest(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encodeBase64(String s) {
		return encodeBase64(s.getBytes());
	}

	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBase64(String s) {
		return Base64.getDecoder().decode(s);
	}

	/** The thumbnail beside an image: the same folder, the file name prefixed with "s_". */
	public static String getSmallImage(String path) {
		int slash = path.lastIndexOf("/");
		return path.substring(0, slash + 1) + "s_" + path.substring(slash + 1);
	}
}

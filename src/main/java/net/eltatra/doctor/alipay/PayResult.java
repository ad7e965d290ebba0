/*
 * Keeps the text between the first "result={" and the "}" that ends raw; null or non-matching
 * input leaves getResult null.
 */
package net.eltatra.doctor.alipay;

import java.util.regex.Matcher;

/** An Alipay payment's answer, "resultStatus={..};memo={..};result={..}": its result part. */
public class PayResult {
	private String result;

	public PayResult(String raw) {
		Matcher m = java.util.regex.Pattern.compile("result=\\{(.*)\\}$").matcher(raw == null ? "" : raw);
		if (m.find()) {
			result = m.group(1);
		}
	}

	public String getResult() {
		return result;
	}
}

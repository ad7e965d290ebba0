package net.eltatra.doctor.external.alipay;

import net.eltatra.doctor.alipay.PayResult;

/** The older name of {@link PayResult}, as widget/PayMethod reads an Alipay answer. */
public class Result extends PayResult {

	public Result(String raw) {
		super(raw);
	}
}

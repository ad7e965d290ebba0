package net.eltatra.doctor.res;

import net.eltatra.doctor.R;

/** The attributes of {@link net.eltatra.doctor.widget.TipedInput}, read by index in this order. */
public final class TipedInputStyleable {
	public static final int[] TipedInput = R.styleable.TipedInput;
}

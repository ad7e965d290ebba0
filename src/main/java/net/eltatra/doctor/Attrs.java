package net.eltatra.doctor;

/** Styleable attribute sets under the names widget/PayMethod2 reads them by (values/attrs.xml). */
public final class Attrs {

	public static final class TipedInputStyleable {
		public static final int[] PayMethod = R.styleable.PayMethod;
	}
}

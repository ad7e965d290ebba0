package net.eltatra.doctor.activity.settings;

import android.os.Bundle;

/** Paying for an extra slot: the payment screen, given the slot's price as the fee and its number as what is paid for. */
public class AddNumAlipayActivity extends NewPayForActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("fee", getIntent().getStringExtra("price")).putExtra("numId", getIntent().getStringExtra("orderno"));
		super.onCreate(savedInstanceState);
	}
}

package net.eltatra.doctor.activity.settings;

/** The payment screen under the older name that the legacy slot screen (AddNumSelectActivity) opens. */
public class AddNumAlipayActivity extends NewPayForActivity {
}

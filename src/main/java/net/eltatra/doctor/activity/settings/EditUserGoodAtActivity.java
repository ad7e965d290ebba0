/*
 * Edits the good-at text with key userGoodAt, result code 12412 and title 擅长.
 */
package net.eltatra.doctor.activity.settings;

public class EditUserGoodAtActivity extends EditUserTextActivity {
	public EditUserGoodAtActivity() {
		super("userGoodAt", 12412, "擅长");
	}
}

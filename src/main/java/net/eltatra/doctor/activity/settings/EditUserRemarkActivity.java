/*
 * Edits the remark text with key userRemark, result code 41463 and title 简介.
 */
package net.eltatra.doctor.activity.settings;

public class EditUserRemarkActivity extends EditUserTextActivity {
	public EditUserRemarkActivity() {
		super("userRemark", 41463, "简介");
	}
}

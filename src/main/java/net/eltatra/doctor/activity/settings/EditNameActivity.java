/*
 * Edits the name through EditUserTextActivity, with key userName, result code 16412 and title 姓名.
 */
package net.eltatra.doctor.activity.settings;

public class EditNameActivity extends EditUserTextActivity {
	public EditNameActivity() {
		super("userName", 16412, "姓名");
	}
}

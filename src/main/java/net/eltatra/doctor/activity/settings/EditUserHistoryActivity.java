/*
 * Edits the history text with key history, result code 158 and title 病史.
 */
package net.eltatra.doctor.activity.settings;

public class EditUserHistoryActivity extends EditUserTextActivity {
	public EditUserHistoryActivity() {
		super("history", 158, "病史");
	}
}

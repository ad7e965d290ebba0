/*
 * Sends an SMS invitation from the share screen and checks that the text shown in the composer
 * reaches the backend's SMS log for the entered phone unchanged.
 */
package net.eltatra.doctor.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Sms;
import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public App app = new App();

	@Test
	public void anSmsInvitationWithMyNumberIsSentToAPhone() {
		Activity share = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_share);
		// The share button is tapped only after the account number has been loaded into the
		// screen's private field.
		App.waitFor(() -> loaded(share));
		share.findViewById(R.id.button6).performClick();
		// Takes the first option of the menu that the share button opens.
		MeTab.choose(0);
		Activity mail = App.next(share);
		String invitation = ((TextView) mail.findViewById(R.id.mail_textview)).getText().toString();
		// The invitation shown must end with the sender's account number.
		assertTrue(invitation.endsWith("10000001"));

		EditText phone = mail.findViewById(R.id.user_edittext_phone);
		// The phone field is given focus before it is typed into, as a user's tap would give it.
		shadowOf(mail).setCurrentFocus(phone);
		phone.setText("13900000009");
		mail.findViewById(R.id.button_image_send).performClick();
		// Sending is asynchronous, so the check waits until the store's SMS log for that number
		// has a message.
		App.waitFor(() -> !app.backend.store.sms.to("13900000009").isEmpty());
		List<Sms.Message> sent = app.backend.store.sms.to("13900000009");
		// The first message sent must carry the shown invitation exactly.
		assertEquals(invitation, sent.get(0).text);
	}

	/** Its profile load has filled in the account number that invitations are sent from. */
	private static boolean loaded(Activity share) {
		try {
			// Reflection ties this check to the field name; if the screen renames it, the lookup
			// fails and the test stops with an AssertionError.
			Field dpnumber = ShareActivity.class.getDeclaredField("dpnumber");
			dpnumber.setAccessible(true);
			// Only an empty string counts as not loaded; a null field would count as loaded.
			return !"".equals(dpnumber.get(share));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

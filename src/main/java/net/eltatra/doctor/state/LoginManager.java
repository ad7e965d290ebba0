package net.eltatra.doctor.state;

import net.eltatra.doctor.util2.UserAccountStore;

/** The account's sign-in state: signing out forgets the chat account and token. */
public class LoginManager {

	public static void logout() {
		UserAccountStore.saveUserAccount("");
		UserAccountStore.saveUserToken("");
	}
}

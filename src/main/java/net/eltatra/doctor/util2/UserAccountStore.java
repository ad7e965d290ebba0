package net.eltatra.doctor.util2;

import net.eltatra.doctor.application.AppContext;

/** The chat (NIM) account and token of the last sign-in. */
public class UserAccountStore {

	public static void saveUserAccount(String account) {
		PrefsUtil.putString(AppContext.getContext(), "nim_account", account);
	}

	public static void saveUserToken(String token) {
		PrefsUtil.putString(AppContext.getContext(), "nim_token", token);
	}
}

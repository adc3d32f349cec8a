/*
 * Clears the signed-in state held in LoginState and in the application object.
 */
package com.ralrolio.lcgj.util;

import android.content.Context;

import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;

/** Ends the signed-in session of the older (ui) screens, e.g. before a forced sign-in. */
public class SessionUtil {

	/** Forgets the member in memory and the saved password of the account, so that no automatic sign-in follows. */
	public static void clearSession(Context context) {
		LoginState state = LoginState.getInstance();
		// The id must be read before state.clear() below wipes it. A userId of 0 or less means
		// there is no account, so no stored password is touched.
		if (state.userId > 0) {
			PasswordEncoder.clearPassword(state.userId);
		}
		state.clear();
		LoginState.token = null;
		LoginState.loggedIn = false;
		// The application object must be a ZYHApplication, or this cast throws.
		ZYHApplication app = (ZYHApplication) context.getApplicationContext();
		app.setUserInfo(null);
		app.setCurrentMileage(null);
	}
}

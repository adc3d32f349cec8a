/*
 * Keeps the signed-in member's identity in a single lazily made instance, and the session values
 * of the last login in static fields shared across the app. getInstance and load are synchronized
 * on the class, so two threads cannot make two instances. load also restores the first saved
 * account from PasswordEncoder into an empty instance, with emptiness judged by cardNumber being
 * null. clear wipes the instance fields so the next load can restore again, while the static
 * session fields keep their values until set anew.
 */
package com.ralrolio.lcgj.b;

import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.user.SavedUser;

import java.util.List;

/**
 * The signed-in member of the older (ui) screens: one instance for the running app (getInstance), plus the values
 * of the session that the login hands out (static).
 */
public class LoginState {
	/** UserinfoResult.getIsFull() of a member whose profile is still to be filled in (the full profile form). */
	public static final int INFO_FULL = 0;
	/** UserinfoResult.getIsFull() of a member whose profile is complete. */
	public static final int isFull = 1;

	public static String token;
	public static boolean loggedIn;
	/** The campaign and shop versions of the last login answer; "" until one came (HomePage compares them). */
	public static String activityVersion = "";
	public static String shopVersion = "";
	public static String messagePushVersion;
	public static String submitPersionVersion;
	public static String appDownloadUrl;

	private static LoginState instance;

	/** The member card number. */
	public String cardNumber;
	public String crmMemberId;
	public String phone;
	/** The saved password; empty when the member did not ask to be signed in automatically. */
	public String password;
	/** 1 while the member still has the initial password, 2 once it was changed. */
	public int isDefaultPassword;
	/** 1 signed in with the phone number, 2 with the card number. */
	public int loginType;
	/** The server time of the login. */
	public String date;
	/** The id of the saved account (PasswordEncoder), 0 for none. */
	public int userId;
	public String name;
	public String cardType;

	public static synchronized LoginState getInstance() {
		if (instance == null) {
			instance = new LoginState();
		}
		return instance;
	}

	/**
	 * The running member; when this run of the app holds none (e.g. the system restarted it), the newest
	 * remembered account (PasswordEncoder) is brought back into it.
	 */
	public static synchronized LoginState load() {
		LoginState state = getInstance();
		List<SavedUser> users = PasswordEncoder.loadUsers();
		// Only cardNumber decides emptiness. A state holding a card number is returned as is, even
		// if other fields are null, and with no saved accounts the empty instance is returned
		// unchanged.
		if (state.cardNumber == null && !users.isEmpty()) {
			SavedUser u = users.get(0);
			state.userId = u.getId();
			state.cardNumber = u.getCardNumber();
			state.crmMemberId = u.getCrmMemberId();
			state.phone = u.getPhone();
			state.password = u.getPassword();
			state.isDefaultPassword = u.getIsDefaultPassword();
			state.loginType = Integer.valueOf(u.getLoginType());
			state.date = u.getDate();
			state.name = u.getName();
			state.cardType = u.getCardType();
		}
		return state;
	}

	/** A state that is not the running one, e.g. to be saved as an account. */
	public static LoginState create() {
		return new LoginState();
	}

	/**
	 * Static fields such as token, loggedIn and the version strings are left as they are.
	 */
	public void clear() {
		cardNumber = null;
		crmMemberId = null;
		phone = null;
		password = null;
		isDefaultPassword = 0;
		loginType = 0;
		date = null;
		userId = 0;
		name = null;
		cardType = null;
	}
}

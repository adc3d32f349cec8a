/*
 * A static store over one SharedPreferences file. Remembered accounts live under one key as a JSON
 * array of SavedUser, and the search history under another key as a JSON array of strings. Each
 * public method that writes is synchronized on the class and does a full load, change and commit,
 * so two writes never interleave. prefs is opened lazily from the application instance if init was
 * not called. Separately, the class reads nations from the app database and derives a card's
 * initial password.
 */
package com.ralrolio.lcgj.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.database.DatabaseHelper;
import com.ralrolio.lcgj.ui.pickview.bean.Nation;
import com.ralrolio.lcgj.ui.search.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the older (ui) screens keep on the device: the remembered accounts (newest first) and the search history,
 * stored as JSON in the preferences "user_store"; and the nations of the app's database.
 */
public class PasswordEncoder {
	private static final String USERS = "users";
	private static final String HISTORY = "search_history";
	private static final int MAX_HISTORY = 10;
	/**
	 * Opened from the application context, so holding it statically does not keep an activity
	 * alive.
	 */
	private static SharedPreferences prefs;

	public static synchronized void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("user_store", Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		if (prefs == null) {
			init(ZYHApplication.getInstance());
		}
		return prefs;
	}

	/** Whether an account is remembered. */
	public static boolean hasLoginState() {
		return !loadUsers().isEmpty();
	}

	public static synchronized List<SavedUser> loadUsers() {
		String json = prefs().getString(USERS, null);
		// A missing key and a stored JSON null both yield an empty list.
		List<SavedUser> users = json == null ? null : JSON.parseArray(json, SavedUser.class);
		return users == null ? new ArrayList<SavedUser>() : users;
	}

	/** Whether no account was ever stored here, as in a new or cleared data folder of the app. */
	public static synchronized boolean isNew() {
		// Uses contains rather than checking for an empty list: an account list saved empty still
		// counts as stored, so deleting the last account does not make the install look new.
		return !prefs().contains(USERS);
	}

	/** Replaces the remembered accounts (newest first). */
	public static synchronized void saveUsers(List<SavedUser> users) {
		store(users);
	}

	private static void store(List<SavedUser> users) {
		prefs().edit().putString(USERS, JSON.toJSONString(users)).commit();
	}

	/** Remembers the account of the state as the newest one; state.userId keeps its id (a new one when it is 0). */
	public static synchronized void save(LoginState state) {
		List<SavedUser> users = loadUsers();
		int id = state.userId;
		// A new id is the highest stored id plus one, e.g. stored ids 2 and 5 give 6. With no
		// accounts and userId 0 it is 1.
		if (id <= 0) {
			for (SavedUser u : users) {
				id = Math.max(id, u.getId());
			}
			id++;
		}
		// Any entry with the same id is removed before inserting at the front, so a re-saved
		// account moves to the top instead of appearing twice.
		removeId(users, id);
		SavedUser user = new SavedUser();
		user.setId(id);
		user.setCardNumber(state.cardNumber);
		user.setCrmMemberId(state.crmMemberId);
		user.setPhone(state.phone);
		user.setPassword(state.password);
		user.setIsDefaultPassword(state.isDefaultPassword);
		// loginType is stored in its string form.
		user.setLoginType(String.valueOf(state.loginType));
		user.setDate(state.date);
		user.setName(state.name);
		user.setCardType(state.cardType);
		users.add(0, user);
		store(users);
		// The id is written back so the next save of this state updates the same entry.
		state.userId = id;
	}

	public static synchronized void delete(int id) {
		List<SavedUser> users = loadUsers();
		removeId(users, id);
		store(users);
	}

	/** Forgets the password of an account but keeps the account. */
	public static synchronized void clearPassword(int id) {
		List<SavedUser> users = loadUsers();
		for (SavedUser u : users) {
			if (u.getId() == id) {
				// Set to an empty string, not null; the account and its other fields stay.
				u.setPassword("");
			}
		}
		store(users);
	}

	private static void removeId(List<SavedUser> users, int id) {
		// Walks backwards so that a removal does not skip the entry sliding into the freed index;
		// every entry with the id is removed.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getId() == id) {
				users.remove(i);
			}
		}
	}

	/** The nations of the app's database (lcgj.db, table country): the name, and as info the English name. */
	public static List<Nation> getNationList(Context context) {
		List<Nation> list = new ArrayList<Nation>();
		Cursor cursor = DatabaseHelper.getInstance(context.getApplicationContext()).rawQuery("select countryname, countryinfo from country");
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new Nation(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return list;
	}

	/** The initial password of a card: its last six characters. */
	public static String encode(String cardNumber) {
		if (cardNumber == null) {
			return "";
		}
		// Keeps the last six characters, e.g. "1234567890" gives "567890". Six or fewer characters
		// are returned whole, and null gives "".
		return cardNumber.length() > 6 ? cardNumber.substring(cardNumber.length() - 6) : cardNumber;
	}

	private static synchronized List<String> keywords() {
		String json = prefs().getString(HISTORY, null);
		List<String> list = json == null ? null : JSON.parseArray(json, String.class);
		return list == null ? new ArrayList<String>() : list;
	}

	/** Puts the keyword on top of the search history. */
	public static synchronized void saveKeyword(String keyword) {
		// Blank keywords are ignored, but a kept keyword is stored untrimmed, so "a" and "a " are
		// separate entries.
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		List<String> list = keywords();
		// Removing the earlier exact copy first moves a repeated keyword to the top instead of
		// duplicating it. Cutting from the end then drops the oldest entries beyond ten.
		list.remove(keyword);
		list.add(0, keyword);
		while (list.size() > MAX_HISTORY) {
			list.remove(list.size() - 1);
		}
		prefs().edit().putString(HISTORY, JSON.toJSONString(list)).commit();
	}

	public static synchronized void deleteKeyword(String keyword) {
		List<String> list = keywords();
		list.remove(keyword);
		prefs().edit().putString(HISTORY, JSON.toJSONString(list)).commit();
	}

	public static synchronized List<SearchHistoryItem> getAllHistory() {
		List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
		for (String k : keywords()) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.setContent(k);
			items.add(item);
		}
		return items;
	}

	public static synchronized void clearHistory() {
		// Removes the key itself, after which keywords returns an empty list.
		prefs().edit().remove(HISTORY).commit();
	}
}

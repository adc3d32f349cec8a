/*
 * Every cache entry, whether a downloaded URL or a named text such as the hot search, maps through
 * getFile to one file in a single directory under FileStorage's root. That file is named from the
 * hash of its key. Texts are written and read as UTF-8. A null text or null data writes nothing,
 * which leaves any older file in place. syncUsers moves the remembered accounts between
 * PasswordEncoder's store and the "users" entry.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.user.SavedUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Disk caches under the storage root (see FileStorage, whose init must run first): downloaded
 * files keyed by their URL, the cached texts of the hot search, the loading page and the shop
 * promotion, and a copy of the remembered accounts.
 */
public class FileUtil {

	private static final String CACHE_PATH = "/lcgj/cache/";
	private static final String USERS = "users";

	/** The cache file of a URL (it may not exist yet). */
	public static File getFile(String url) {
		// The directory is created on demand at every call, so callers need not prepare it.
		File dir = new File(FileStorage.getStorageRoot() + CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is "f" plus the hex of key.hashCode(). Two keys with the same hash share one
		// file. The same key always finds the same file across runs, because String.hashCode is
		// fixed by the language.
		return new File(dir, "f" + Integer.toHexString(url.hashCode()));
	}

	public static boolean exists(String url) {
		return getFile(url).exists();
	}

	public static void saveFile(String url, byte[] data) {
		write(getFile(url), data);
	}

	/** The cached bytes of a URL, or null. */
	public static byte[] read(String url) {
		return readBytes(getFile(url).getPath());
	}

	/** The bytes of a file, or null when it cannot be read. */
	public static byte[] readBytes(String path) {
		try {
			return FileStorage.readFile(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveHotSearch(String json) throws IOException {
		saveText("hot_search", json);
	}

	public static String readHotSearch() throws IOException {
		return readText("hot_search");
	}

	public static void saveLoadingContent(String json) throws IOException {
		saveText("loading_content", json);
	}

	public static String readLoadingContent() throws IOException {
		return readText("loading_content");
	}

	/** The shop promotion of the home page. */
	public static void writeCache(String json) throws IOException {
		saveText("promote", json);
	}

	public static String readCache() throws IOException {
		return readText("promote");
	}

	/**
	 * Keeps a copy of the remembered accounts of the older (ui) screens (PasswordEncoder, whose init must run
	 * first) under the storage root, without their passwords, so that the list outlives a clearing of the app's
	 * data: a store that never held an account takes the copy back, and the copy then follows the store.
	 */
	public static void syncUsers(Context context) {
		try {
			// Restoring comes first, so the copy written below already includes the restored
			// accounts.
			if (PasswordEncoder.isNew()) {
				String copy = readText(USERS);
				if (copy != null) {
					PasswordEncoder.saveUsers(JSON.parseArray(copy, SavedUser.class));
				}
			}
			List<SavedUser> users = PasswordEncoder.loadUsers();
			for (SavedUser u : users) {
				// Passwords are blanked before the JSON is written, so the copy never holds them.
				u.setPassword("");
			}
			saveText(USERS, JSON.toJSONString(users));
		} catch (IOException e) {
			// A failed read or write is only logged, and the caller is told nothing.
			e.printStackTrace();
		}
	}

	private static void saveText(String name, String text) throws IOException {
		if (text != null) {
			FileOutputStream out = new FileOutputStream(getFile(name));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	/** The text of a cache file, or null when there is none. */
	private static String readText(String name) throws IOException {
		byte[] b = FileStorage.readFile(getFile(name).getPath());
		return b == null ? null : new String(b, "UTF-8");
	}

	private static void write(File file, byte[] data) {
		if (data == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

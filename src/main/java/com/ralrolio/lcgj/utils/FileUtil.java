package com.ralrolio.lcgj.utils;

import com.ralrolio.lcgj.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk caches under the storage root (see FileStorage, whose init must run first): downloaded
 * files keyed by their URL, and the cached texts of the hot search, the loading page and the shop
 * promotion.
 */
public class FileUtil {

	private static final String CACHE_PATH = "/lcgj/cache/";

	/** The cache file of a URL (it may not exist yet). */
	public static File getFile(String url) {
		File dir = new File(FileStorage.getStorageRoot() + CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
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

	public static void saveHotSearch(String json) {
		saveText("hot_search", json);
	}

	public static String readHotSearch() {
		return readText("hot_search");
	}

	public static void saveLoadingContent(String json) {
		saveText("loading_content", json);
	}

	public static String readLoadingContent() {
		return readText("loading_content");
	}

	/** The shop promotion of the home page. */
	public static void writeCache(String json) {
		saveText("promote", json);
	}

	public static String readCache() {
		return readText("promote");
	}

	private static void saveText(String name, String text) {
		if (text != null) {
			try {
				write(getFile(name), text.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String readText(String name) {
		byte[] b = read(name);
		try {
			return b == null ? null : new String(b, "UTF-8");
		} catch (IOException e) {
			return null;
		}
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

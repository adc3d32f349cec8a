package com.ralrolio.lcgj.utils;

/**
 * 管理log类
 */
public class LogUtil {

	/**
	 * 日志输出（当前不输出任何内容）
	 */
	public static void log(String str, String msg) {
	}

}

/*
 * Server result codes as strings; CODE1111 marks general success, while the rest apply only to CA
 * replies.
 */
package com.ralrolio.lcgj.common;

public class ResultCode {
	public static final String CODE1111="1111";//通用success
	public static final String CODE414="1000414";//国航
	public static final String SUCCESS="1";//成功（国航特有）
	public static final String PASSWORD_ERROR="3";//3密码错误（国航特有）
	public static final String PASSWORD_NULL_ERROR="22";//22密码为空（国航特有）
	public static final String DETAILS_FAIL="4";//4详情请求失败（国航特有）
}

/*
 * Request layer for the login and card screens: each method builds a parameter map and either
 * posts it to a member endpoint with the bean type to parse into, or runs an ApiService call
 * inside an ApiService.Task. All calls share one ApiService, so cancel() reaches whatever this
 * instance has pending, and results arrive only through the caller's Handler.
 */
package com.ralrolio.lcgj.ui.login;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.LoginBean;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.QueryPhoneBoundType;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The member requests of the ui screens, run on a worker thread; the answer goes to the caller's handler: what 1
 * with the bean in obj, -1 when the request failed, -2 when cancel() stopped it.
 */
public class CardQueryService {
	/**
	 * Shared by every request of this instance; cancel() acts on it.
	 */
	private final ApiService api = new ApiService();

	/** loginType 1 phone number, 2 card number; password is the password or the token of the last login. */
	public void requestLogin(Context context, Handler handler, String account, String password, int loginType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", password);
		// Sent as an Integer, not a string.
		params.put("loginType", loginType);
		api.post(handler, "member/login.cas", params, LoginBean.class);
	}

	/** The member's profile (UserinfoBean). */
	public void requestToken(final Context context, Handler handler, String memberNumber, String crmMemberId, String token) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberNumber", memberNumber);
		params.put("CRMMemberId", crmMemberId);
		params.put("token", token);
		// Task runs call() away from the caller and delivers its return value to the handler.
		new ApiService.Task(handler) {
			@Override
			protected Object call() throws Exception {
				return api.queryUserInfo(context, params);
			}
		}.start();
	}

	/**
	 * Same ids as requestToken, but without a token.
	 */
	public void fetchMileage(final Context context, Handler handler, String memberNumber, String crmMemberId) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberNumber", memberNumber);
		params.put("CRMMemberId", crmMemberId);
		new ApiService.Task(handler) {
			@Override
			protected Object call() throws Exception {
				return api.queryMileage(context, params);
			}
		}.start();
	}

	/** The cards of a phone number, of a card number or of an ID document (QueryCard). */
	public void queryCard(Context context, Handler handler, String phone, String cardNumber, String idType, String idNumber) {
		// All four keys are always sent, whichever the search uses; unused ones carry what the
		// caller passed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("MemberNumber", cardNumber);
		params.put("IDType", idType);
		params.put("IDNumber", idNumber);
		api.post(handler, "member/queryCard.cas", params, QueryCard.class);
	}

	/** Phone login of a card: operation "B" turns it on, "UN" off (ResultMsg). */
	public void updateBinding(Context context, Handler handler, String cardNumber, String crmMemberId, String operation,
			String channel, String phone) {
		api.post(handler, "member/phoneLogin.cas", bindingParams(cardNumber, crmMemberId, operation, channel, phone), ResultMsg.class);
	}

	/** Operation "Q": the card whose phone login the phone is (QueryPhoneBoundType). */
	public void queryPhoneBoundType(Context context, Handler handler, String cardNumber, String crmMemberId, String operation,
			String channel, String phone) {
		// Same endpoint and parameters as updateBinding; only the bean the answer is parsed into
		// differs.
		api.post(handler, "member/phoneLogin.cas", bindingParams(cardNumber, crmMemberId, operation, channel, phone),
				QueryPhoneBoundType.class);
	}

	/**
	 * Shared by both phoneLogin calls, so the two always send the same five keys.
	 */
	private static Map<String, Object> bindingParams(String cardNumber, String crmMemberId, String operation, String channel,
			String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberNumber", cardNumber);
		params.put("CRMMemberId", crmMemberId);
		params.put("operation", operation);
		params.put("channel", channel);
		params.put("mobile", phone);
		return params;
	}

	/** A new password after the SMS code of purpose 2 was checked; crmMemberId may be empty. */
	public void resetPassword(Context context, Handler handler, String mobile, String code, String crmMemberId,
			String cardNumber, String newPassword, String channel) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		// The SMS code is sent under the key "content".
		params.put("content", code);
		// The key is present even when crmMemberId is empty.
		params.put("CRMMemberId", crmMemberId);
		params.put("MemberNumber", cardNumber);
		params.put("newPassword", newPassword);
		params.put("channel", channel);
		api.post(handler, "member/resetPassword.cas", params, ResultMsg.class);
	}

	/** Sends the card number by SMS to the phone checked with a code of purpose 3. */
	public void findCard(Context context, Handler handler, String phone, String cardNumber, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("MemberNumber", cardNumber);
		params.put("type", type);
		api.post(handler, "member/findCard.cas", params, ResultMsg.class);
	}

	/** Reads the feature switches at url into AppConfig.switches; the handler (if any) gets them as a JSONObject. */
	public void requestOnOff(final Context context, Handler handler, final String url) {
		new ApiService.Task(handler) {
			@Override
			protected Object call() throws Exception {
				// The body is read as UTF-8 JSON and only its "result" object is kept; a body
				// without it leaves switches null, and the loop throws inside call().
				JSONObject switches = JSON.parseObject(new String(api.downloadBytes(context, url), "UTF-8")).getJSONObject("result");
				// Each value is stored as a string, overwriting an earlier one under the same key;
				// switches absent from this answer keep their old values.
				for (String key : switches.keySet()) {
					AppConfig.switches.put(key, switches.getString(key));
				}
				return switches;
			}
		}.start();
	}

	public void cancel() {
		// Delegates to the shared ApiService, so it reaches requests started by every method
		// above.
		api.cancel();
	}
}

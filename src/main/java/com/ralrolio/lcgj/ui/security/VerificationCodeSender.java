/*
 * Builds the form parameters for the two SMS calls and passes them, with the path and the bean
 * class for the reply, to one shared ApiService. cancel is forwarded to that same service.
 */
package com.ralrolio.lcgj.ui.security;

import android.content.Context;
import android.os.Handler;

import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.SendValidateCode;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS codes, on a worker thread like CardQueryService. Purposes: 2 reset password, 3 find card, 4 security check and
 * phone login, 5 end phone login, 6 change phone, 7 initial password, 9 sign-up.
 */
public class VerificationCodeSender {
	private final ApiService api = new ApiService();

	/** Sends a code to the phone (SendValidateCode). */
	public void sendCode(Context context, Handler handler, String phone, int purpose) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("purpose", purpose);
		// Takes the same parameters as matchCode minus the typed code; the purpose number is sent
		// as is.
		api.post(handler, "sms/sendCode.cas", params, SendValidateCode.class);
	}

	/** Checks the code typed for the phone (MatchVerificationCode, with the phone's cards). */
	public void matchCode(Context context, Handler handler, String phone, int purpose, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("purpose", purpose);
		params.put("content", code);
		// The typed code travels under the key "content".
		api.post(handler, "sms/matchCode.cas", params, MatchVerificationCode.class);
	}

	public void cancel() {
		api.cancel();
	}
}

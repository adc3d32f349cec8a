/*
 * Sends a staff sign-up as a multipart POST through its own private ApiService, with the photo in
 * the part named "photo". Since the service is not exposed, nothing outside can cancel() these
 * calls.
 */
package com.ralrolio.lcgj.net;

import android.content.Context;

import com.ralrolio.lcgj.net.bean.RegisterBean;

import java.util.Map;

/** Sign-up of a new member by a staff member (SubmitPerson, DivisionId), with the member's photo. */
public class MembershipApi {
	private final ApiService api = new ApiService();

	/** photoPath may be empty: no photo. Answers 30030 with the new card. */
	public RegisterBean register(Context context, Map<String, ?> params, String photoPath) throws Exception {
		return api.upload("member/directRegister.cas", params, "photo", photoPath, RegisterBean.class);
	}
}

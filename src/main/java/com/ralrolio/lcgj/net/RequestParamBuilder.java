/*
 * Starts a fresh HashMap on every call, so callers can add the changed fields without touching a
 * shared map.
 */
package com.ralrolio.lcgj.net;

import com.ralrolio.lcgj.net.bean.UserinfoBean;

import java.util.HashMap;
import java.util.Map;

/** The parameters that name the member in a profile update; the screen adds the changed fields. */
public class RequestParamBuilder {

	public static Map<String, Object> buildParams(UserinfoBean.UserinfoResult userinfo) {
		// A null card number or id is stored as null, and ApiService.post() then leaves that key
		// out of the form.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberNumber", userinfo.getCardNum());
		params.put("CRMMemberId", userinfo.getCRMMemberId());
		return params;
	}
}

/*
 * Makes three kinds of form posts through the shared HttpClient from the application singleton,
 * each tagged with the caller's Context. loadOnOffStatus and loadAviationCards run without a
 * caller callback: when the result code is "1" they write the parsed response into
 * application-wide state, and loadAviationCards also posts a CardEvent on EventBus; failures are
 * ignored. postSigned encrypts a parameter map with a key built from token and random, then
 * decrypts the reply with the same key. It reports through AuthCallback, which separates transport
 * errors, server or decode errors, and success.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolAviationCardNumber;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.net.callback.StringResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.http.request.ParamPost;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ApiClient {
	private HttpClient apiClient;
	private Context context;
	public ApiClient(Context context){
		this.context=context;
		// The client comes from the application, so every ApiClient shares its setup; here the
		// context is used only to tag requests.
		apiClient = LCGJApplication.getInstance().getHttpClient();
	}
	
	public void loadOnOffStatus(){
		 final String url =  "http://api.example/onoff/001.lcgj";
		Map<String, String> paramsOnOff = new HashMap<String, String>();
		((FormPost)apiClient.newFormPost().url(url)).setParams(paramsOnOff)
		.tag(context)
		.enqueue2(new JsonResponseCallback<ProtocolAirOnOff>(){
			@Override
			public void onFailure(int statusCode, String error_msg) {
			}
			@Override
			public void onSuccess(int statusCode, ProtocolAirOnOff response) {
				// Any other result code leaves the stored on/off state unchanged.
				if(response!=null && response.getResultCode().equals("1")){
					LCGJApplication.getInstance().setOnOff(response);
				}
			}
		});
	}
	
	public void loadAviationCards(String aid){
		String url = "http://api.example/accountAirCompany/002.lcgj";
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		((FormPost)apiClient.newFormPost().url(url)).setParams(params)
		.tag(context)
		.enqueue2(new JsonResponseCallback<ProtocolAviationCardNumber>(){
			@Override
			public void onFailure(int statusCode, String error_msg) {
			}
			@Override
			public void onSuccess(int statusCode, ProtocolAviationCardNumber response) {
				if(response != null && response.getResultCode().equals("1")){
					LCGJApplication ac=LCGJApplication.getInstance();
					// Card data is stored only while a user is logged in, but the event below is
					// posted either way so listeners can refresh.
					if(ac!=null && ac.isLogin()){
						ac.setCurrentTime(response.getCurrentTime());
						ac.setCardList(response.getList());
					}
					EventBus.getDefault().post(new CardEvent(2));
				}
			}
		});
	}
	
	
	public interface AuthCallback {
		/**
		 * 网络请求异常(网络、IO等)
		 */
		public void onRequestError(int statusCode, String error_msg);

		/**
		 * 数据异常(服务器返回错误码或解密失败)
		 * 
		 * @param result
		 */
		public void onResponseError(String result);


		/**
		 * 成功
		 */
		public void onSuccess(String token,String result) throws Exception;
	}
	
	
	
	
	public void postSigned(String action, final String token, final String random, Map<String, String> map,final AuthCallback callBack) {

		// Joins action, token and random with dashes; action "login", token "t" and random "r"
		// give "auth-login-t-r".
		String k = "auth-" + action + "-" + token + "-" + random;

		Gson gson = new Gson();

		String json = gson.toJson(map);
		try {
			// The same token + random string is the key for decrypting the reply, which is why
			// both are final and captured by the callback.
			json = CryptoUtils.encrypt(json, token + random);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String url = "http://auth.example/" + k;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", json);

		((ParamPost) apiClient.newParamPost().url(url)).setParams(params)
		.tag(context)
		.enqueue3(new StringResponseCallback() {
			@Override
			public void onFailure(int statusCode, String error_msg) {
				callBack.onRequestError(statusCode, error_msg);
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				// These three bodies are treated as server error codes and passed on without any
				// decrypt attempt.
				if (response.equals("-9999") || response.equals("-10000") || response.equals("-10001")) {

					callBack.onResponseError(response);
				} else {
					try {
						// The decrypted text must hold the token and the auth string joined by
						// "-mymiles-"; with no separator, s[1] throws and control goes to the
						// catch below.
						String[] s = CryptoUtils.decrypt(response, token + random).split("-mymiles-");
							String token1 = s[0];
							String auth = s[1];	
 
							callBack.onSuccess(token1,auth);

					} catch (Exception e) {
						// Any failure here is reported as a response error carrying the raw body,
						// including an exception thrown by the callback's own onSuccess.
						callBack.onResponseError(response);  //解密出现错误
						e.printStackTrace();
					}

				}

			}
		});

	}
	
}

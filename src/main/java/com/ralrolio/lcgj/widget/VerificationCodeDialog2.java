/*
 * Shows a verification code image with an input box and passes the typed code, together with the
 * cookie that belongs to the image, to a listener. The image first comes from the "vcode" url in
 * the constructor Bundle. When that url is empty, or when the user taps the image, a new code is
 * requested using the airId and airNo values. A successful reply replaces both the image and the
 * stored cookie. Requests are tagged with the dialog, so dismiss cancels any that are still
 * pending.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolVerificationCode;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeDialog2 extends Dialog {
	private LinearLayout layout;
	private EditText verificationCodeInput;
	private ImageView codeImage;
	private Button confirmButton;
	private Context context;
	private ProgressBar progressBar;
	private String verificationCodeUrl;
	private String airId;

	private String airNo;
	private HttpClient httpClient;
	/**
	 * Mirrors the touch-outside setting; it is false until setTouchOutsideCancelable changes it.
	 */
	boolean canceledOnTouchOutside = false;

	private VerificationCodeListener listener;

	/**
	 * Cookie for the image now on screen. It is replaced on each successful reload and handed to
	 * the listener with the typed code, and it becomes null if the Bundle has no "resultCookie"
	 * entry.
	 */
	private String resultCookie = "";

	public VerificationCodeDialog2(Context context, Bundle datas) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.verification_code_dialog);

		setCanceledOnTouchOutside(canceledOnTouchOutside);
		httpClient = LCGJApplication.getInstance().getHttpClient();
		// Without a Bundle, the url, airId and airNo stay null, so the check below requests a
		// fresh code straight away.
		if (datas != null) {
			verificationCodeUrl = datas.getString("vcode");
			resultCookie = datas.getString("resultCookie");
			airId = datas.getString("airId");
			airNo = datas.getString("airNo");
		}
		layout = (LinearLayout) findViewById(R.id.layout);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code);
		codeImage = (ImageView) findViewById(R.id.verification_code_img);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		confirmButton = (Button) findViewById(R.id.confirm);

		layout.getBackground().setAlpha(245);

		confirmButton.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onThrottledClick(View v) {
				// With no listener set, a click does nothing, not even the empty-input toast.
				if (listener != null) {
					String verificationCode = verificationCodeInput.getText()
							.toString();
					// Empty input only shows a hint toast and keeps the dialog open for another
					// try.
					if (StringUtils.isEmpty(verificationCode)) {
						ToastUtil.showToast(context,
								R.string.input_verification_code);
					} else {
						// The listener runs before dismiss, so it receives the cookie of the image
						// shown at the moment of the click.
						listener.onVerificationCode(verificationCode, resultCookie);
						dismiss();
					}
				}
			}
		});

		codeImage.setOnClickListener(new ClickThrottleListener() {
			@Override
			public void onThrottledClick(View v) {
				loadVerificationCode(airId, airNo);
			}
		});
		Glide.with(context).load(verificationCodeUrl).dontAnimate()
				.placeholder(R.mipmap.logo48).into(codeImage);
		// No image url was supplied, so a code is fetched from the server instead.
		if (StringUtils.isEmpty(verificationCodeUrl)) {
			loadVerificationCode(airId, airNo);
		}
	}

	public interface VerificationCodeListener {
		public void onVerificationCode(String code, String resultCookie);
	}

	public void setVerificationCodeListener(
			VerificationCodeListener onVerificationCodeListener) {
		this.listener = onVerificationCodeListener;

	}

	/**
	 * Decides whether the back key may cancel the dialog.
	 */
	public void setAllowCancel(boolean flag) {

		this.setCancelable(flag);

	}

	public void setTouchOutsideCancelable(boolean cancel) {
		canceledOnTouchOutside = cancel;
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * Shows the spinner and makes the image unclickable until a reply or failure arrives, so taps
	 * cannot start a second request meanwhile. The airId and airNo values go as form fields.
	 * Result code "1" swaps in the new cookie and image; any other code reloads the original url
	 * with a different placeholder.
	 */
	private void loadVerificationCode(String airId, String airNo) {
		progressBar.setVisibility(View.VISIBLE);
		codeImage.setClickable(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);

		((FormPost) httpClient
				.newFormPost()
				.url("http://api.service.example/accountAirCompany/009.lcgj"))
				.setParams(params)
				.tag(this)
				.enqueue2(
						new JsonResponseCallback<ProtocolVerificationCode>() {
							@Override
							public void onSuccess(int statusCode,
									ProtocolVerificationCode response) {
								codeImage.setClickable(true);
								progressBar.setVisibility(View.GONE);
								if (response != null) {
									// The server message is shown for every non-null reply,
									// whether or not the code was issued.
									ToastUtil.showToast(context,
											response.getResultMsg());
									if (response.getResultCode().equals("1")) {
										resultCookie = response
												.getResultCookie();
										Glide.with(context)
												.load(response
														.getResultImg())
												.dontAnimate()
												.placeholder(R.mipmap.logo48)
												.into(codeImage);
									} else {
										Glide.with(context)
												.load(verificationCodeUrl)
												.dontAnimate()
												.placeholder(R.mipmap.logo49)
												.into(codeImage);
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									String error_msg) {
								codeImage.setClickable(true);
								progressBar.setVisibility(View.GONE);
								Glide.with(context).load(verificationCodeUrl)
										.dontAnimate()
										.placeholder(R.mipmap.logo49)
										.into(codeImage);
								// The image is already reloaded at this point; only the three
								// error keys checked below produce a toast, and any other key
								// stays silent.
								String errormsg = ErrorMessages
										.getErrorMessage(statusCode, error_msg);
								if (errormsg.equals("generic_error")) {
									ToastUtil.showToast(context,
											R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.showToast(context,
											R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.showToast(context,
											R.string.network_slow);
								}
							}
						});
	}

	/**
	 * Closes first, then cancels any code request still tagged with this dialog. Exceptions from
	 * either step are logged.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (httpClient != null) {
				httpClient.cancelByTag(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for the first BACK key event (repeat count 0) to consume it, and false
	 * otherwise. It only acts once set as the dialog's key listener.
	 */
	DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
}

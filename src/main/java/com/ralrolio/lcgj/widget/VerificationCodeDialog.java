/*
 * Shows a dialog with a verification-code image and a text field, and passes the typed code and
 * the current cookie to a listener when the user confirms. The constructor reads the image path,
 * cookie and two ids from the Bundle, binds the views and loads the image with Glide. If no image
 * path was given, it requests a code at once. Tapping the image calls startVerificationCode, which
 * sends the ids through the dialog's Volley queue. A successful reply replaces both the image and
 * resultCookie, so confirm passes the cookie from the latest successful request, or the Bundle's
 * if none succeeded.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolVerificationCode;
import com.ralrolio.lcgj.http.HttpRequest;
import com.ralrolio.lcgj.utils.LCGJToast;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeDialog extends Dialog {
    private LinearLayout mLayout;
    private EditText mVerificationCode;
    private ImageView mVerificationCodeImg;
    private Button mConfirm;
    private Context context;
    private OnVerificationCodeListener onVerificationCodeListener;
    private HttpRequest<ProtocolVerificationCode> httpVerificationCode;
    private RequestQueue mQueue;
    private ProgressBar mProgress;
    boolean cancel = false;
    private String imagePath;
    private String resultCookie = "";
    private String airId;
    private String airNo;

    /**
     * A null Bundle leaves resultCookie as "" and the path and ids null, so the constructor then
     * requests a code with null ids.
     */
    public VerificationCodeDialog(Context context, Bundle b) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.verification_code_dialog);
        // Each dialog creates its own request queue, and every refresh request is added to it.
        mQueue = Volley.newRequestQueue(context);
        if (b != null) {
            imagePath = b.getString("vcode");
            resultCookie = b.getString("resultCookie");
            airId = b.getString("airId");
            airNo = b.getString("airNo");
        }
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mVerificationCode = (EditText) findViewById(R.id.verification_code);
        mVerificationCodeImg = (ImageView) findViewById(R.id.verification_code_img);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mConfirm = (Button) findViewById(R.id.confirm);
        // An alpha of 245 out of 255 keeps the background nearly opaque.
        mLayout.getBackground().setAlpha(245);
        mConfirm.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                // Confirm does nothing until a listener is set. Empty input shows a toast and
                // keeps the dialog open; otherwise the listener gets the text and the cookie
                // before the dialog closes.
                if (onVerificationCodeListener != null) {
                    String verificationCode = mVerificationCode.getText().toString();
                    if (StringUtils.isEmpty(verificationCode)) {
                        LCGJToast.makeText(context, R.string.input_verification_code);
                    } else {
                        onVerificationCodeListener.onClick(verificationCode, resultCookie);
                        dismiss();
                    }
                }
            }
        });

        mVerificationCodeImg.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                startVerificationCode(airId, airNo);
            }
        });
        // The image load starts even when the path is empty, and logo48 shows until it finishes.
        Glide.with(context).load(imagePath).dontAnimate().placeholder(R.drawable.logo48).into(mVerificationCodeImg);
        if (StringUtils.isEmpty(imagePath)) {
            startVerificationCode(airId, airNo);
        }
    }

    public void setOnVerificationCodeListener(OnVerificationCodeListener onVerificationCodeListener) {
        this.onVerificationCodeListener = onVerificationCodeListener;
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 拦截首次按下的返回键
            return keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0;
        }
    };

    /**
     * The flag is stored and also applied to the dialog's touch-outside cancelling.
     */
    public void setOnTouchOutside(boolean cancel) {
        this.cancel = cancel;
        setCanceledOnTouchOutside(cancel);
    }

    public interface OnVerificationCodeListener {
        void onClick(String verificationCode, String resultCookie);
    }

    /**
     * The spinner is shown and the image made unclickable so that another tap cannot queue a
     * second request while this one runs. Every callback path restores both.
     */
    private void startVerificationCode(String airId, String airNo) {
        mProgress.setVisibility(View.VISIBLE);
        mVerificationCodeImg.setClickable(false);
        Map<String, Object> params = new HashMap<>();
        params.put("airId", airId);
        params.put("airNo", airNo);
        httpVerificationCode = new HttpRequest<ProtocolVerificationCode>(context, "https://c.example/accountAirCompany/009.lcgj", params, ProtocolVerificationCode.class,
                new Response.Listener<ProtocolVerificationCode>() {

                    @Override
                    public void onResponse(ProtocolVerificationCode response) {
                        mVerificationCodeImg.setClickable(true);
                        mProgress.setVisibility(View.GONE);
                        // A null response only restores the spinner and clickability, leaving the
                        // image and cookie as they were.
                        if (response == null) {
                            return;
                        }
                        // The server message is shown whether or not the request succeeded.
                        LCGJToast.makeText(context, response.getResultMsg());
                        // Only result code "1" counts as success. Any other code reloads the
                        // original imagePath with the logo49 placeholder and keeps the old cookie.
                        if (response.getResultCode().equals("1")) {
                            resultCookie = response.getResultCookie();
                            Glide.with(context).load(response.getResultImg()).dontAnimate().placeholder(R.drawable.logo48).into(mVerificationCodeImg);
                        } else {
                            Glide.with(context).load(imagePath).dontAnimate().placeholder(R.drawable.logo49).into(mVerificationCodeImg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mVerificationCodeImg.setClickable(true);
                mProgress.setVisibility(View.GONE);
                Glide.with(context).load(imagePath).dontAnimate().placeholder(R.drawable.logo49).into(mVerificationCodeImg);
                // Only these three message keys produce a toast; any other error shows nothing
                // beyond the reloaded image.
                String errormsg = VolleyErrorHelper.getMessage(error, context);
                if (errormsg.equals("generic_error")) {
                    LCGJToast.makeText(context, R.string.network_error);
                }
                if (errormsg.equals("no_internet")) {
                    LCGJToast.makeText(context, R.string.unnetwork_connection);
                }
                if (errormsg.equals("generic_server_down")) {
                    LCGJToast.makeText(context, R.string.network_slow);
                }
            }
        });
        mQueue.add(httpVerificationCode);
    }

    @Override
    public void dismiss() {
        // Any exception from the superclass dismiss is printed and dropped, so callers such as the
        // confirm handler continue normally.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

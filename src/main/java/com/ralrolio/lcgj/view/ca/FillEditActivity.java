/*
 * Shows one card's airline, card number, holder name and boarding-pass image, lets the user type a
 * remark of up to 200 characters, and uploads the remark, the card's names and level and the image
 * as one multipart JSON post. Values arrive in the launching intent's extras or in saved instance
 * state and are bound to the views once in onCreate. The submit click passes the card's fields
 * into submitFillInfo. The server reply leads to one of four outcomes: a verification-code dialog
 * that resubmits with the typed code and cookie, a prompt that posts FillSubmittedEvent and
 * finishes with RESULT_OK, a prompt leading to AciationPasswordUpdateActivity, or a toast.
 * Requests are tagged with the activity so onDestroy can cancel any still pending.
 */
package com.ralrolio.lcgj.view.ca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolFillSubmit;
import com.ralrolio.lcgj.event.FillSubmittedEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.RequestBuilder2;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.ImagePreviewDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnTouchListener only for the scroll view, so a touch there hides the soft keyboard.
 */
public class FillEditActivity extends BaseActivity implements View.OnTouchListener {

    private TextView inputCount; // 剩余可输入字数
    private EditText remarkInput; // 备注输入
    private Button submitButton; // 提交

    private ImageView airLogo;
    private TextView airType;
    private ImageView boardingPass;
    private TextView cardUserName;
    private ScrollView scrollView;

    /**
     * Source of every card value sent to the server, so the submitted airId and airNo come from
     * card, while the string fields below only feed the display.
     */
    private ProtocolCard card;

    /**
     * Each of these is read under a fixed key (airIcon, airName, airId, airNo, cardNo,
     * card_username, image_path) in both saved state and extras, and onSaveInstanceState writes
     * them back under the same keys.
     */
    private String airIconUrl;
    private String airName;
    private String airId;
    private String airNo;
    private String cardNo;
    private String cardUsername;
    /**
     * Used three ways: Glide loads it into the thumbnail, the preview dialog shows it, and the
     * submit click wraps it in a File as the upload.
     */
    private String imagePath;

    /**
     * Shared client taken from the application; every request made here is tagged with this
     * activity so onDestroy can cancel it.
     */
    private HttpClient apiComponent;
    private InputMethodManager inputMethodManager;

    /**
     * Dispatches clicks by view id for the back icon, the submit button and the boarding-pass
     * thumbnail.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {

            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.submit:
                    try {

                        final String remark = remarkInput.getText().toString();

                        final Map<String, String> extra = new HashMap<String, String>();

                        LCGJApplication ac = (LCGJApplication) getApplication();
                        // Submitting only proceeds for a logged-in user; otherwise the click does
                        // nothing and shows no message. The empty imgcode and cookie mark a first
                        // attempt; the verification dialog supplies real ones on a retry.
                        if (null != ac && ac.isLogin()) {
                            showLoading();
                            submitFillInfo(card.getAirNo(), card.getAirId(), remark, card.getLastNameEn(),
                                    card.getFirstNameEn(),
                                    card.getLastName(),
                                    card.getFirstName(), card.getCardLevelId(), "", "", new File(imagePath));
                        }
                    } catch (Exception e) {
                        // Any exception here, for example a null card or a null imagePath reaching
                        // the File constructor, is only printed, and no request is sent.
                        e.printStackTrace();
                    }
                    break;

                case R.id.boarding_pass:
                    // The preview opens only when a path exists; with a null or empty path the tap
                    // does nothing.
                    if (!StringUtils.isEmpty(imagePath)) {
                        ImagePreviewDialog larger = new ImagePreviewDialog(FillEditActivity.this);
                        larger.setImagePath(imagePath);
                        larger.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Saved state is read before super.onCreate, but the extras read afterwards overwrite
        // every field whenever the intent carries extras. A key missing from the extras then sets
        // its field to null even if saved state had a value.
        if (null != savedInstanceState) {
            airIconUrl = savedInstanceState.getString("airIcon");
            airId = savedInstanceState.getString("airId");
            airName = savedInstanceState.getString("airName");
            airNo = savedInstanceState.getString("airNo");
            cardNo = savedInstanceState.getString("cardNo");
            cardUsername = savedInstanceState.getString("card_username");
            imagePath = savedInstanceState.getString("image_path");
            card = (ProtocolCard) savedInstanceState.getSerializable("card");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_edit);
        apiComponent = LCGJApplication.getInstance().getHttpClient();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            airIconUrl = extras.getString("airIcon");
            airName = extras.getString("airName");
            airId = extras.getString("airId");
            airNo = extras.getString("airNo");
            cardNo = extras.getString("cardNo");
            cardUsername = extras.getString("card_username");
            imagePath = extras.getString("image_path");
            card = (ProtocolCard) extras.getSerializable("card");
        }

        // Order matters: initViews must find the views before bindCardInfo writes into them.
        initTitleBar();

        initViews();

        bindCardInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any request that submitFillInfo tagged with this activity and that is still
        // pending.
        if (apiComponent != null) {
            apiComponent.cancelByTag(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            LCGJApplication ac = (LCGJApplication) getApplication();
            // State is written only for a logged-in user; otherwise none of these keys exist and
            // onCreate depends on the intent extras alone.
            if (null != ac && ac.isLogin()) {
                outState.putString("airIcon", airIconUrl);
                outState.putString("airId", airId);
                outState.putString("airName", airName);
                outState.putString("airNo", airNo);
                outState.putString("cardNo", cardNo);
                outState.putString("card_username", cardUsername);
                outState.putString("image_path", imagePath);
                outState.putSerializable("card", card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mTitleCenter.setText(getResources().getString(R.string.tab_fill));
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    // 绑定控件
    private void initViews() {
        // 获取scrollview对象
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        airLogo = (ImageView) findViewById(R.id.air_logo);
        airType = (TextView) findViewById(R.id.air_type);
        boardingPass = (ImageView) findViewById(R.id.boarding_pass);
        cardUserName = (TextView) findViewById(R.id.card_user_name);
        inputCount = (TextView) findViewById(R.id.input_count);
        remarkInput = (EditText) findViewById(R.id.beizu);

        submitButton = (Button) findViewById(R.id.submit);

        remarkInput.addTextChangedListener(remarkWatcher);

        submitButton.setOnClickListener(clickListener);
        boardingPass.setOnClickListener(clickListener);

        scrollView.setOnTouchListener(this);

    }

    // 绑定卡信息
    private void bindCardInfo() {
        try {
            // airId picks the airline name and logo: "1", "2", "4" and "5" have their own
            // branches, and any other value, including "3", falls to the last one. A null airId
            // throws here, and the catch then also skips the holder line and the image.
            if (airId.equals("1")) {
                airType.setText(getResources().getString(R.string.airline_cz));
                airLogo.setBackgroundResource(R.mipmap.logo24);
            } else if (airId.equals("2")) {
                airType.setText(getResources().getString(R.string.airline_mu));
                airLogo.setBackgroundResource(R.mipmap.logo23);
            } else if (airId.equals("4")) {
                airType.setText(getResources().getString(R.string.airline_hu));
                airLogo.setBackgroundResource(R.mipmap.logo72);
            } else if (airId.equals("5")) {
                airType.setText(getResources().getString(R.string.airline_mf));
                airLogo.setBackgroundResource(R.mipmap.logo82);
            } else {
                airType.setText(getResources().getString(R.string.airline_ca));
                airLogo.setBackgroundResource(R.mipmap.logo22);
            }

            // The line holds the formatted card number, six spaces, then the holder name.
            cardUserName.setText(StringUtils.formatWithSpaces(cardNo) + "      " + cardUsername);

            // The placeholder logo shows until the image at imagePath has loaded, and the image is
            // center-cropped into the thumbnail.
            Glide.with(this).load(imagePath).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(boardingPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提交数据
    private void submitFillInfo(final String airNo, final String airId, final String remark,
                                final String lastNameEn, final String firstNameEn, final String lastName, final String firstName, final int cardLevelId, final String imgcode, final String cookie, final File file) {
        ArrayList<File> fileList = new ArrayList<>();
        fileList.add(file);

        // Every value goes as a string: cardLevelId 3 is sent as "3", and imgcode and cookie are
        // empty strings on a first attempt.
        Map<String, String> params = new HashMap<>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("remark", remark);
        params.put("lastNameEn", lastNameEn);
        params.put("firstNameEn", firstNameEn);
        params.put("lastName", lastName);
        params.put("firstName", firstName);
        params.put("cardLevelId",
                String.valueOf(cardLevelId));
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);

        Map<String, File> mFiles = new HashMap<>();
        // The image is attached once, under the form field "file".
        mFiles.put("file", file);

        ((RequestBuilder2) ((RequestBuilder2) apiComponent.newJsonPost()
                .url("https://airmiles.example/airticket/001.lcgj")).setParams(params)).setFiles(mFiles).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolFillSubmit>() {
            @Override
            public void onSuccess(int statusCode,
                                  final ProtocolFillSubmit response) {
                // Loading is dismissed first on every reply. A null response then does nothing
                // more.
                dismissLoading();
                if (null != response) {
                    // "1" means accepted, unless resultImg is non-empty. In that case a
                    // verification image came back, and the dialog resubmits the same values and
                    // file with the typed code and the returned cookie. This can repeat for as
                    // long as the server keeps returning an image.
                    if (response.getResultCode().equals("1")) {
                        if (!StringUtils.isEmpty(response.getResultImg())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("airId", airId);
                            bundle.putString("airNo", airNo);
                            bundle.putString("vcode", response.getResultImg());
                            bundle.putString("resultCookie",
                                    response.getResultCookie());
                            VerificationCodeDialog vcd = new VerificationCodeDialog(FillEditActivity.this,
                                    bundle);
                            vcd.setOnVerificationCodeListener(new VerificationCodeDialog.OnVerificationCodeListener() {
                                @Override
                                public void onClick(String verificationCode,
                                                          String cookie) {
                                    showLoading();
                                    // The retry goes through this same method, so its reply is
                                    // handled by a fresh copy of this callback.
                                    submitFillInfo(airNo, airId, remark, lastNameEn, firstNameEn, lastName, firstName, cardLevelId, verificationCode, cookie, file);
                                }
                            });
                            vcd.show();
                        } else {
                            // Only the prompt text differs by airline: airId "1" shows
                            // cz_sms_prompt with an i_see button, and any other shows
                            // submit_succeed with confirm. Both confirm handlers post the event,
                            // set RESULT_OK with an empty intent and exit.
                            if (airId.equals("1")) {
                                PromptDialog prompt = new PromptDialog(FillEditActivity.this, getResources().getString(R.string.warm_prompt), getResources()
                                        .getString(R.string.cz_sms_prompt),
                                        getResources().getString(R.string.i_see));
                                prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        EventBus.getDefault().post(new FillSubmittedEvent());
                                        Intent intent = new Intent();
                                        FillEditActivity.this.setResult(Activity.RESULT_OK, intent);
                                        exit();
                                    }
                                });
                                prompt.show();
                            } else {
                                PromptDialog prompt = new PromptDialog(FillEditActivity.this,
                                        getResources().getString(R.string.warm_prompt),
                                        getResources().getString(R.string.submit_succeed),
                                        getResources().getString(R.string.confirm));
                                prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        EventBus.getDefault().post(new FillSubmittedEvent());
                                        Intent intent = new Intent();
                                        FillEditActivity.this.setResult(Activity.RESULT_OK, intent);
                                        exit();
                                    }
                                });
                                prompt.show();
                            }
                        }
                    } else if (response.getResultCode().equals("3")
                            || response.getResultCode().equals("22")) {
                        final PromptDialog prompt = new PromptDialog(FillEditActivity.this,
                                getResources().getString(R.string.warm_prompt), response
                                .getResultMsg(), response.getResultButMsg());
                        // The dialog stays open until onConfirm closes it itself; a touch outside
                        // also closes it.
                        prompt.setTouchOutsideCancelable(true);
                        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                            @Override
                            public void onConfirm() {
                                // The prompt is closed by hand before the next screen opens.
                                prompt.dismiss();
                                Bundle bundle = new Bundle();
                                // These values are read from card rather than from the submitted
                                // arguments. The result code is passed on so the next screen
                                // receives which of the two codes triggered it.
                                bundle.putString("airId", card.getAirId());
                                bundle.putString("airNo", card.getAirNo());
                                bundle.putString("cardNo", card.getCardNo());
                                bundle.putString("ResultCode", response.getResultCode());
                                showActivity(FillEditActivity.this, AciationPasswordUpdateActivity.class, bundle);
                            }
                        });
                        prompt.show();
                    } else {
                        // 其他失败
                        ToastUtil.showToast(FillEditActivity.this, response.getResultMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                dismissLoading();
                // ErrorMessages maps the status and message to a key. Only these three keys
                // produce a toast; any other leaves only the dismissed loading indicator.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg.equals("generic_error")) {
                    ToastUtil.showToast(FillEditActivity.this, R.string.network_error);
                }
                if (errormsg.equals("no_internet")) {
                    ToastUtil.showToast(FillEditActivity.this, R.string.unnetwork_connection);
                }
                if (errormsg.equals("generic_server_down")) {
                    ToastUtil.showToast(FillEditActivity.this, R.string.network_slow);
                }
            }
        });
    }

    // 触摸滚动区域时隐藏软键盘
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only when the keyboard was actually hidden, which marks that touch event as
        // consumed so the ScrollView does not receive it. With no focused view, getCurrentFocus()
        // returns null, the call throws, and false passes the touch on to the ScrollView.
        boolean result = false;
        try {
            result = inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 备注输入的监听，提示还可以输入多少字符
    TextWatcher remarkWatcher = new TextWatcher() {
        // 记录更改前的字符
        private CharSequence previousText;
        // Cursor range captured in afterTextChanged, after the edit has been applied.
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the reference passed in; afterTextChanged compares its length with 200.
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 剩余可输入多少文字
            int i = 200 - s.length();
            // 小于0
            if (i < 0) {
                inputCount.setText("0");
            } else {
                // 输入的文字大于200
                inputCount.setText(s.length() > 200 ? "0" : i + "");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Read after the edit, so the selection sits just past the newly entered text.
            selectionStart = remarkInput.getSelectionStart();
            selectionEnd = remarkInput.getSelectionEnd();

            // 当内容大于200时，删除光标前的字符
            if (previousText.length() > 200) {
                // Example: typing a 201st character at the end leaves the selection at 201. The
                // call deletes range 200 to 201, temp becomes 200, and the cursor is restored to
                // 200. Each pass removes only the one character before the cursor.
                s.delete(selectionStart - 1, selectionEnd);
                int temp = selectionStart - 1;
                // setText runs this watcher again, so the trimming repeats until the length is
                // back within 200. The cursor is then put where the removed character was.
                remarkInput.setText(s);
                remarkInput.setSelection(temp);
            }
        }
    };
}

/*
 * Lets a logged-in user complete a card form for one of three carriers: pick a document type, type
 * a document number and an optional remark of up to 200 characters, then upload them with a
 * boarding-pass image. Carrier, card and image details arrive in the launching intent's extras or,
 * after recreation, in the saved instance state. The click listener checks the input and calls
 * submitFillForm, which posts a multipart request. The server's result code then picks the next
 * step: a verification-code dialog that resubmits the same form, a success prompt that closes the
 * screen, a redirect to AciationPasswordUpdateActivity, or a toast.
 */
package com.ralrolio.lcgj.view.mu;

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
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolFillSubmit;
import com.ralrolio.lcgj.event.RefreshEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.RequestBuilder2;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.view.components.ImagePreviewDialog;
import com.ralrolio.lcgj.widget.ChooseDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the ScrollView's touch listener, so that touching the scrolling area dismisses
 * the soft keyboard.
 */
public class MuFillEditActivity extends BaseActivity implements View.OnTouchListener {

    private ScrollView scrollView;// 滚动条对象
    private ImageView airLogo;
    private TextView airTypeText;
    private ImageView boardingPass;
    private TextView cardUserNameText;
    private CursorEditText certificateTypeEdit;
    private CursorEditText certificateNoEdit;
    private TextView inputCountText;
    private EditText remarkEdit;
    private Button submitButton;
    /**
     * Holds the code taken from AirlineTables.certTypeCodes, not the label shown in
     * certificateTypeEdit; the empty default is how submit tells that no type has been chosen yet.
     */
    private String certificateType = "";
    /**
     * Source of the carrier ids, names and card level sent on submit, and of the card number
     * passed on when the password-update screen is opened.
     */
    private ProtocolCard protocolCard;
    private HttpClient httpClient;
    private InputMethodManager inputMethodManager;
    private String airIcon;
    private String airName;
    private String airId;
    private String airNo;
    private String cardNo;
    private String cardUsername;
    /**
     * Local path of the boarding-pass image; it is shown by Glide, enlarged on tap and uploaded as
     * the form's file part.
     */
    private String imagePath;


    /**
     * Saved values are read before super.onCreate, and intent extras read afterwards replace them
     * whenever the intent has any extras. The three init calls must run in this order, because
     * bindAirInfo writes into views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            this.airIcon = savedInstanceState.getString("airIcon");
            this.airId = savedInstanceState.getString("airId");
            this.airName = savedInstanceState.getString("airName");
            this.airNo = savedInstanceState.getString("airNo");
            this.cardNo = savedInstanceState.getString("cardNo");
            this.cardUsername = savedInstanceState.getString("card_username");
            this.imagePath = savedInstanceState.getString("image_path");
            this.protocolCard = (ProtocolCard) savedInstanceState.getSerializable("card");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mu_fill_edit);

        httpClient = LCGJApplication.getInstance().getHttpClient();
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.airIcon = bundle.getString("airIcon");
            this.airName = bundle.getString("airName");
            this.airId = bundle.getString("airId");
            this.airNo = bundle.getString("airNo");
            this.cardNo = bundle.getString("cardNo");
            this.cardUsername = bundle.getString("card_username");
            this.imagePath = bundle.getString("image_path");
            this.protocolCard = (ProtocolCard) bundle.getSerializable("card");
        }
        initTitleBar();
        initViews();
        bindAirInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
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
        if (httpClient != null) {
            // Cancels requests queued under this activity as their tag, which matches the
            // tag(this) set on the upload in submitFillForm.
            httpClient.cancelByTag(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            LCGJApplication application = (LCGJApplication) getApplication();
            // State is only saved while the user is logged in; otherwise the fields stay unset
            // after recreation unless the intent extras supply them again.
            if (application != null && application.isLogin()) {
                savedInstanceState.putString("airIcon", this.airIcon);
                savedInstanceState.putString("airId", this.airId);
                savedInstanceState.putString("airName", this.airName);
                savedInstanceState.putString("airNo", this.airNo);
                savedInstanceState.putString("cardNo", this.cardNo);
                savedInstanceState.putString("card_username", this.cardUsername);
                savedInstanceState.putString("image_path", this.imagePath);
                savedInstanceState.putSerializable("card", this.protocolCard);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mTitleCenter.setText(getResources().getString(R.string.tab_fill));
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnLeft.setVisibility(View.VISIBLE);
        // The back arrow shares the throttled click listener, which routes it to exit().
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        airLogo = (ImageView) findViewById(R.id.air_logo);
        airTypeText = (TextView) findViewById(R.id.air_type);
        boardingPass = (ImageView) findViewById(R.id.boarding_pass);
        cardUserNameText = (TextView) findViewById(R.id.card_user_name);
        certificateTypeEdit = (CursorEditText) findViewById(R.id.certificate_type);
        certificateNoEdit = (CursorEditText) findViewById(R.id.certificate_no);
        inputCountText = (TextView) findViewById(R.id.input_count);
        remarkEdit = (EditText) findViewById(R.id.beizu);
        submitButton = (Button) findViewById(R.id.submit);
        // remarkWatcher keeps the remaining-character counter up to date and limits the remark to
        // 200 characters.
        remarkEdit.addTextChangedListener(remarkWatcher);
        certificateTypeEdit.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        boardingPass.setOnClickListener(clickListener);
        scrollView.setOnTouchListener(this);
    }

    /**
     * Chooses the carrier title and logo from airId and shows the card line and the boarding-pass
     * thumbnail; everything is wrapped in try so that a null airId or a bad image does not stop
     * the screen from opening.
     */
    private void bindAirInfo() {
        try {
            // airId "1" and "2" each choose their own string and logo resource, and any other
            // value falls through to the third pair.
            if (airId.equals("1")) {
                airTypeText.setText(getResources().getString(R.string.airline_cz));
                this.airLogo.setBackgroundResource(R.mipmap.logo24);
            } else if (airId.equals("2")) {
                airTypeText.setText(getResources().getString(R.string.airline_mu));
                this.airLogo.setBackgroundResource(R.mipmap.logo23);
            } else {
                airTypeText.setText(getResources().getString(R.string.airline_ca));
                this.airLogo.setBackgroundResource(R.mipmap.logo22);
            }
            // The formatted card number and the holder name are joined by six spaces on a single
            // line.
            cardUserNameText.setText(StringUtils.formatWithSpaces(cardNo) + "      " + cardUsername);
            // The default_logo placeholder shows while the image loads, and centerCrop fills the
            // thumbnail area.
            Glide.with(this).load(this.imagePath).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(boardingPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every click on the screen through a throttling wrapper, so rapid repeat taps, for
     * example on submit, do not all reach the handler.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {

            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.certificate_type:
                    try {
                        // The label array and AirlineTables.certTypeCodes are matched by position:
                        // choosing label i stores code i, so the two arrays must have the same
                        // order and length.
                        final String[] certificate = getResources().getStringArray(R.array.certificate_mu);
                        ChooseDialog alert = new ChooseDialog(MuFillEditActivity.this, certificate, R.string.text_credential_type);
                        alert.setListener(new ChooseDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                certificateTypeEdit.setText(certificate[which]);
                                certificateType = AirlineTables.certTypeCodes[which];
                            }
                        });
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.submit:
                    try {

                        // Checks run in a set order: document type chosen, document number not
                        // empty, then, only for the first type code, an identity-card check. The
                        // first failing check shows its toast and stops the submit.
                        String beizhu = remarkEdit.getText().toString();
                        String certificateNo = certificateNoEdit.getText().toString();
                        if (StringUtils.isEmpty(certificateType)) {
                            ToastUtil.showToast(MuFillEditActivity.this, R.string.select_the_type_of_document);
                            return;
                        }
                        if (StringUtils.isEmpty(certificateNo)) {
                            ToastUtil.showToast(MuFillEditActivity.this, R.string.input_licenseNo);
                            return;
                        }
                        if (certificateType.equals(AirlineTables.certTypeCodes[0])) {
                            IdCardUtil testId = new IdCardUtil();
                            // A 15-character number is converted with upgradeTo18Digits before the
                            // check; if the conversion gives an empty result, the original number
                            // is checked unchanged.
                            if (certificateNo.length() == 15) {
                                String result = testId.upgradeTo18Digits(19, certificateNo);
                                if (!StringUtils.isEmpty(result))
                                    certificateNo = result;
                            }
                            if (!testId.isValid(certificateNo)) {
                                ToastUtil.showToast(MuFillEditActivity.this, R.string.please_input_correct_id_card);
                                return;
                            }
                        }

                        // Submitting happens only for a logged-in user; if nobody is logged in,
                        // the tap does nothing and no loading indicator appears.
                        final Map<String, Object> params = new HashMap<String, Object>();
                        LCGJApplication application = (LCGJApplication) getApplication();
                        if (application != null && application.isLogin()) {
                            params.put("airNo", protocolCard.getAirNo());
                            params.put("airId", protocolCard.getAirId());
                            params.put("remark", beizhu);
                            params.put("licenseType", certificateType);
                            params.put("licenseNo", certificateNo);
                            params.put("lastNameEn", protocolCard.getLastNameEn());
                            params.put("firstNameEn", protocolCard.getFirstNameEn());
                            params.put("lastName", protocolCard.getLastName());
                            params.put("firstName", protocolCard.getFirstName());
                            params.put("cardLevelId", protocolCard.getCardLevelId());

                            // The loading indicator shown here is dismissed in both onSuccess and
                            // onFailure of the request.
                            showLoading();
                            // The first attempt sends an empty verification code and an empty
                            // cookie; those two are filled only when the server asks for a code
                            // and the form is resubmitted.
                            submitFillForm(protocolCard.getAirNo(),
                                    protocolCard.getAirId(),
                                    beizhu,
                                    certificateType,
                                    certificateNo,
                                    protocolCard.getLastNameEn(),
                                    protocolCard.getFirstNameEn(),
                                    protocolCard.getLastName(),
                                    protocolCard.getFirstName(), protocolCard.getCardLevelId(),
                                    "", "", new File(imagePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.boarding_pass:
                    // The preview only opens when there is an image path; tapping with no path
                    // does nothing.
                    if (!StringUtils.isEmpty(imagePath)) {
                        ImagePreviewDialog larger = new ImagePreviewDialog(MuFillEditActivity.this);
                        larger.setImagePath(imagePath);
                        larger.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Turns the remark length into a remaining count out of 200 and trims input once the limit is
     * passed. The fields keep the previous text and the cursor span between callbacks.
     */
    TextWatcher remarkWatcher = new TextWatcher() {
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remaining count equals 200 minus the current length, shown as 0 when negative: a
            // 150-character remark shows "50", and a 205-character one shows "0".
            int len = 200 - s.length();
            if (len < 0) {
                inputCountText.setText("0");
            } else {
                inputCountText.setText(s.length() > 200 ? "0" : len + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            this.lastText = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read after the edit, so selectionStart sits just past the newly
            // typed character; deleting from selectionStart - 1 removes that character.
            selectionStart = remarkEdit.getSelectionStart();
            selectionEnd = remarkEdit.getSelectionEnd();
            // Once the text before the change exceeded 200 characters, the span just before the
            // cursor is removed. The text is then re-set and the cursor put back at its earlier
            // start, less the removed character.
            if (this.lastText.length() > 200) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                remarkEdit.setText(s);
                remarkEdit.setSelection(tempSelection);
            }

        }
    };


    /**
     * Builds one multipart POST with the image under the key "file" and all form values as
     * strings; cardLevelId is sent as decimal text. Every argument is final so that the
     * verification dialog callback can call this method again with the same values, changing only
     * imgcode and cookie.
     */
    private void submitFillForm(final String airNo,
                                final String airId,
                                final String remark,
                                final String licenseType,
                                final String licenseNo,
                                final String lastNameEn,
                                final String firstNameEn,
                                final String lastName,
                                final String firstName, final int cardLevelId,
                                final String imgcode, final String cookie, final File file) {

        // The image File is placed in the request unchanged; this method does not check whether it
        // exists.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("remark", remark);
        params.put("licenseType", licenseType);
        params.put("licenseNo", licenseNo);
        params.put("lastNameEn", lastNameEn);
        params.put("firstNameEn", firstNameEn);
        params.put("lastName", lastName);
        params.put("firstName", firstName);
        params.put("cardLevelId", cardLevelId + "");
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);

        ((RequestBuilder2) ((RequestBuilder2) httpClient.newJsonPost()
                .url("https://api.example/airticket/001.lcgj"))
                .setParams(params))
                .setFiles(files)
                .headers(null)
                .tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolFillSubmit>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolFillSubmit response) {
                        // The loading indicator is dismissed before the response is examined; a
                        // null response does nothing else.
                        dismissLoading();

                        if (response != null) {
                            // Result code "1" with a non-empty result image means the server needs
                            // a verification code; "1" with no image means the submit succeeded.
                            if (response.getResultCode().equals("1")) {

                                if (!StringUtils.isEmpty(response.getResultImg())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("airId", airId);
                                    bundle.putString("airNo", airNo);
                                    bundle.putString("vcode", response.getResultImg());
                                    bundle.putString("resultCookie", response.getResultCookie());
                                    // The dialog receives the result image and cookie from the
                                    // server; the code the user types and the cookie it returns
                                    // are sent back by calling submitFillForm again.
                                    VerificationCodeDialog2 vcd = new VerificationCodeDialog2(MuFillEditActivity.this, bundle);
                                    vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

                                        @Override
                                        public void onVerificationCode(String verificationCode, String cookie) {
                                            // Each resubmit shows loading again, because the
                                            // previous response already dismissed it.
                                            showLoading();
                                            submitFillForm(airNo, airId, remark,
                                                    licenseType, licenseNo, lastNameEn, firstNameEn, lastName, firstName,
                                                    cardLevelId, verificationCode, cookie, file);
                                        }
                                    });
                                    vcd.show();
                                } else {
                                    PromptDialog prompt = new PromptDialog(
                                            MuFillEditActivity.this,
                                            getResources().getString(R.string.warm_prompt),
                                            getResources().getString(
                                                    R.string.submit_succeed),
                                            getResources().getString(
                                                    R.string.confirm));

                                    prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Before closing, a RefreshEvent is posted so that
                                            // EventBus subscribers can reload, and the result code
                                            // -1 (Activity.RESULT_OK) is set for the caller.
                                            EventBus.getDefault().post(new RefreshEvent());
                                            Intent intent = new Intent();
                                            setResult(-1, intent);
                                            exit();
                                        }
                                    });
                                    prompt.show();
                                }
                            } else if (response.getResultCode().equals("3") || response.getResultCode().equals("22")) {
                                final PromptDialog prompt = new PromptDialog(
                                        MuFillEditActivity.this,
                                        getResources().getString(R.string.warm_prompt),
                                        response.getResultMsg(),
                                        response.getResultButMsg());
                                // Touching outside the dialog dismisses it without opening the
                                // password-update screen.
                                prompt.setTouchOutsideCancelable(true);
                                prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        prompt.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("airId", protocolCard.getAirId());
                                        bundle.putString("airNo", protocolCard.getAirNo());
                                        bundle.putString("cardNo", protocolCard.getCardNo());
                                        // The result code is passed along so the password-update
                                        // screen can tell which of the two cases started it.
                                        bundle.putString("ResultCode", response.getResultCode());
                                        showActivity(MuFillEditActivity.this, AciationPasswordUpdateActivity.class, bundle);
                                    }
                                });
                                prompt.show();
                            } else {
                                // Any other result code only shows the server's message as a
                                // toast, and the form stays open for another try.
                                ToastUtil.showToast(MuFillEditActivity.this, response.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // ErrorMessages maps the status and error text to a key, and only three
                        // keys produce a toast; any other key, or a null one, is ignored after
                        // loading is dismissed.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);

                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.showToast(MuFillEditActivity.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.showToast(MuFillEditActivity.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.showToast(MuFillEditActivity.this, R.string.network_slow);
                            }
                        }
                    }
                });
    }

    /**
     * Runs for every touch on the scroll view. The return value of the hide call becomes the
     * return value here, and true marks the event as consumed by this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        try {
            // 点击空白处收起键盘
            result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}

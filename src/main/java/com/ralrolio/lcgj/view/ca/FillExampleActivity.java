/*
 * Screen that shows a sample form for one airline, chosen by the string airId, and lets the user
 * pick one of the cards passed in by the caller and supply a photo. onCreate reads the airline
 * fields and card list, finds the views, fills in the airline-specific text and preselects the
 * first card, then posts a request that may reveal an extra row linking to a browser page. Tapping
 * the album or photo button asks for camera permission; when it is granted, the Matisse picker or
 * CameraActivity opens. Their result is sent, together with the selected card's fields, to
 * editScreen() under request code 100. airId, cardList and the selected-card fields are shared by
 * the click handler, the permission callbacks and onActivityResult.
 */
package com.ralrolio.lcgj.view.ca;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolFillActivity;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.PermissionUtils2;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.CameraActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.SizeFilter;
import com.ralrolio.lcgj.view.mu.MuFillEditActivity;
import com.ralrolio.lcgj.widget.ChooseDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also implements PermissionUtils2.PermissionCallback, so camera-permission outcomes come back
 * through onPermissionGranted and onPermissionDenied, keyed by request code 5000 (album) or 6000
 * (camera).
 */
public class FillExampleActivity extends BaseActivity implements PermissionUtils2.PermissionCallback {
    private RelativeLayout contentLayout3;
    private ImageView tipsImage, templateImage, airLogo;
    private TextView reminderText, nameText, userNotesText, airTypeText;
    private EditText cardNumberEdit;
    private Button albumButton, photoButton;
    /**
     * Shared client from the application; also used in onDestroy to cancel any request tagged with
     * this activity.
     */
    private HttpClient apiClient;
    /**
     * Target page for the promotional row; it stays null until loadFillExample gets a successful
     * response that has a list title.
     */
    private String fillUrl;
    /**
     * airNo, cardNo and cardUsername always mirror selectedCard; they are set together from it on
     * preselection and on each dialog choice.
     */
    private String airIcon, airName, airId, airNo, cardNo, cardUsername;
    /**
     * Cards to choose from; updateAirlineUi preselects index 0, and the dialog indexes into this
     * same list, so its order decides the default card.
     */
    private List<ProtocolCard> cardList = new ArrayList<>();
    private ProtocolCard selectedCard;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        apiClient = LCGJApplication.getInstance().getHttpClient();
        // Saved values are read before super.onCreate, but intent extras further down replace them
        // whenever the intent carries a bundle.
        if (savedInstanceState != null) {
            airIcon = savedInstanceState.getString("airIcon");
            airId = savedInstanceState.getString("airId");
            airName = savedInstanceState.getString("airName");
            cardList = (ArrayList<ProtocolCard>) savedInstanceState.getSerializable("cardList");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_example);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airIcon = bundle.getString("airIcon");
            airName = bundle.getString("airName");
            airId = bundle.getString("airId");
            cardList = (ArrayList<ProtocolCard>) bundle.getSerializable("cardList");
        }
        // The order matters: initViews must find the views before updateAirlineUi writes to them,
        // and loadFillExample's callback uses contentLayout3, tipsImage and nameText.
        initTitleBar();
        initViews();
        updateAirlineUi();
        loadFillExample(airId);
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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            LCGJApplication ac = (LCGJApplication) getApplication();
            // State is saved only while the application reports a logged-in user; otherwise
            // recreation relies on the intent extras alone. Any exception here is caught, so
            // saving never breaks the lifecycle.
            if (ac != null && ac.isLogin()) {
                savedInstanceState.putString("airIcon", airIcon);
                savedInstanceState.putString("airId", airId);
                savedInstanceState.putString("airName", airName);
                savedInstanceState.putSerializable("cardList", (Serializable) cardList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One throttled listener serves every clickable view on the screen, and the view id picks the
     * action. The album and photo buttons differ only in request code, which later tells the
     * picker flow from the camera flow.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.album_selection:
                    // Both buttons request the CAMERA permission; the real work starts in
                    // onPermissionGranted once PermissionUtils2 reports the result.
                    PermissionUtils2.with(FillExampleActivity.this)
                            .rationale(getString(R.string.permission_camera))
                            .requestCode(5000)
                            .permissions(new String[]{Manifest.permission.CAMERA})
                            .request();
                    break;
                case R.id.photograph:
                    PermissionUtils2.with(FillExampleActivity.this)
                            .rationale(getString(R.string.permission_camera))
                            .requestCode(6000)
                            .permissions(new String[]{Manifest.permission.CAMERA})
                            .request();
                    break;
                case R.id.card_number:
                    try {
                        // Each label is card number, four spaces, last name, two spaces, first
                        // name. For example, card 12345 for ZHANG WEI gives "12345    ZHANG  WEI".
                        // An empty cardList gives an empty dialog.
                        String[] airs = new String[cardList.size()];
                        for (int i = 0; i < airs.length; i++) {
                            ProtocolCard prd = cardList.get(i);
                            airs[i] = prd.getCardNo() + "    " + prd.getLastNameEn() + "  " + prd.getFirstNameEn();
                        }
                        ChooseDialog alert = new ChooseDialog(FillExampleActivity.this, airs, R.string.choose_fill_cardnumber);
                        alert.setListener(new ChooseDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // The chosen index maps straight back into cardList, because the
                                // labels were built in list order.
                                selectedCard = cardList.get(which);
                                airNo = selectedCard.getAirNo();
                                cardNo = selectedCard.getCardNo();
                                cardUsername = selectedCard.getLastNameEn() + "  " + selectedCard.getFirstNameEn();
                                // The card number is passed through StringUtils.formatWithSpaces
                                // for display only; cardNo itself keeps the raw value that is
                                // later sent on.
                                cardNumberEdit.setText(StringUtils.formatWithSpaces(cardNo) + "      " + cardUsername);
                            }
                        });
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.user_notes:
                    String url;
                    // The help page is a bundled asset chosen by airId. IDs "1", "2" and "4" each
                    // have their own page, and every other value, "5" included, falls through to
                    // the last asset.
                    if (airId.equals("1")) {
                        url = "file:///android_asset/club/instructions_mzjlb.html";
                    } else if (airId.equals("2")) {
                        url = "file:///android_asset/club/instructions_dfwlx.html";
                    } else if (airId.equals("4")) {
                        url = "file:///android_asset/club/instructions_jpjlb.html";
                    } else {
                        url = "file:///android_asset/club/instructions_fhzyh.html";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    showActivity(FillExampleActivity.this, AgreementActivity.class, bundle);
                    break;
                case R.id.fill_activity_layout:
                    Bundle bundle3 = new Bundle();
                    // fillUrl is null unless loadFillExample succeeded. The row is only made
                    // visible in that same branch, so a visible row always has a URL.
                    bundle3.putString("url", fillUrl);
                    showActivity(FillExampleActivity.this, FillBrowserActivity.class, bundle3);
                    break;
            }
        }
    };

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mTitleCenter.setText(getResources().getString(R.string.tab_fill));
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {
        contentLayout3 = (RelativeLayout) findViewById(R.id.fill_activity_layout);
        tipsImage = (ImageView) findViewById(R.id.tips_img);
        airLogo = (ImageView) findViewById(R.id.air_logo);
        templateImage = (ImageView) findViewById(R.id.template);
        reminderText = (TextView) findViewById(R.id.filladd_reminder);
        nameText = (TextView) findViewById(R.id.activity_name);
        airTypeText = (TextView) findViewById(R.id.air_type);
        userNotesText = (TextView) findViewById(R.id.user_notes);
        cardNumberEdit = (EditText) findViewById(R.id.card_number);
        albumButton = (Button) findViewById(R.id.album_selection);
        photoButton = (Button) findViewById(R.id.photograph);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //模板的宽和高
        int phone_width = ScreenUtils.getScreenWidth(this) - 80;
        ll.width = phone_width;
        int h = phone_width * 640 / 1360;
        ll.height = h;
        templateImage.setLayoutParams(ll);
        // userNotesText is not wired here; updateAirlineUi adds its listener only for the branches
        // that show the underlined link text.
        albumButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        cardNumberEdit.setOnClickListener(clickListener);
        contentLayout3.setOnClickListener(clickListener);
    }

    private void updateAirlineUi() {
        // The whole method shares one try block. A null airId, a missing resource or an empty
        // cardList throws, which skips every later step, including the card preselection, and
        // leaves the card fields null.
        try {
            // IDs "1" and "5" show a plain orange note with no click listener, so the help-page
            // action is reachable only from the other branches.
            if (airId.equals("1")) {
                airTypeText.setText(getResources().getString(R.string.airline_cz));
                airLogo.setBackgroundResource(R.mipmap.logo24);
                reminderText.setText(getResources().getString(R.string.text_filladd_reminder_cz));

                userNotesText.setText(getResources().getString(R.string.fill_user_notes_cz));
                userNotesText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));

            } else if (airId.equals("2")) {
                airTypeText.setText(getResources().getString(R.string.airline_mu));
                airLogo.setBackgroundResource(R.mipmap.logo23);
                reminderText.setText(getResources().getString(R.string.text_filladd_reminder_mu));

                String agreementText = getResources().getString(R.string.fill_user_notes);
                SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
                // Color and underline cover characters 5 to the end, leaving the first five plain.
                // For a 12-character string, indices 5 to 11 are styled. A string shorter than 5
                // makes setSpan throw, which lands in the catch below.
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)),
                        5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan span = new UnderlineSpan();
                style.setSpan(span, 5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                userNotesText.setText(style);
                userNotesText.setOnClickListener(clickListener);

            } else if (airId.equals("4")) {
                airTypeText.setText(getResources().getString(R.string.airline_hu));
                airLogo.setBackgroundResource(R.mipmap.logo72);
                reminderText.setText(getResources().getString(R.string.text_filladd_reminder_hu));

                String agreementText = getResources().getString(R.string.fill_user_notes);
                SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)),
                        5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan span = new UnderlineSpan();
                style.setSpan(span, 5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                userNotesText.setText(style);
                userNotesText.setOnClickListener(clickListener);
            }else if (airId.equals("5")) {
                airTypeText.setText(getResources().getString(R.string.airline_mf));
                airLogo.setBackgroundResource(R.mipmap.logo82);
                reminderText.setText(getResources().getString(R.string.text_filladd_reminder_mf));

                userNotesText.setText(getResources().getString(R.string.fill_user_notes_mf));
                userNotesText.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
            } else {
                airTypeText.setText(getResources().getString(R.string.airline_ca));
                airLogo.setBackgroundResource(R.mipmap.logo22);
                reminderText.setText(getResources().getString(R.string.text_filladd_reminder_ca));

                String agreementText = getResources().getString(R.string.fill_user_notes);
                SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange)),
                        5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan span = new UnderlineSpan();
                style.setSpan(span, 5, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                userNotesText.setText(style);
                userNotesText.setOnClickListener(clickListener);
            }
            // The first card is preselected, so the edit screen gets card data even if the user
            // never opens the chooser.
            selectedCard = cardList.get(0);
            airNo = selectedCard.getAirNo();
            cardNo = selectedCard.getCardNo();
            cardUsername = selectedCard.getLastNameEn() + "  " + selectedCard.getFirstNameEn();
            cardNumberEdit.setText(StringUtils.formatWithSpaces(cardNo) + "      " + cardUsername);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载填单赚里程示例
     */
    private void loadFillExample(String airCompanyId) {
        Map<String, String> params = new HashMap<>();
        // airCompanyId is sent as a form parameter; the callback reads listTitle, listTitleImg and
        // url from the parsed ProtocolFillActivity.
        params.put("airCompanyId", airCompanyId);
        ((FormPost) apiClient.newFormPost()
                .url("http://api.example/airticket/010.lcgj"))
                .setParams(params)
                .tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolFillActivity>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolFillActivity response) {
                        // Only resultCode "1" counts as success; any other code leaves the row as
                        // the layout defines it.
                        if (response != null && response.getResultCode().equals("1")) {
                            // With a title present, the row (hidden in the layout) is shown and
                            // fillUrl is set.
                            if (!StringUtils.isEmpty(response.getListTitle())) {
                                contentLayout3.setVisibility(View.VISIBLE);
                                // The image is center-cropped into tipsImage, with default_logo
                                // shown until it loads.
                                Glide.with(FillExampleActivity.this).load(response.getListTitleImg())
                                        .centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(tipsImage);
                                nameText.setText(response.getListTitle());
                                fillUrl = response.getUrl();
                            } else {
                                contentLayout3.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only RESULT_OK results are handled; a cancelled picker, camera or edit screen leaves
            // this screen unchanged.
            if (resultCode == RESULT_OK) {
                if (requestCode == 5000) {
                    // Matisse returns a list of paths. maxSelectable(1) means only the first one
                    // is used.
                    List<String> imgPath = Matisse.obtainPathResult(data);
                    if (imgPath != null && imgPath.size() > 0 && airId != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("airIcon", airIcon);
                        bundle.putString("airId", airId);
                        bundle.putString("airName", airName);
                        // The album and camera branches build the same bundle and differ only in
                        // where the image path comes from. Keys such as card_username and
                        // image_path must match what the edit screens read.
                        bundle.putString("airNo", airNo);
                        bundle.putString("cardNo", cardNo);
                        bundle.putString("card_username", cardUsername);
                        bundle.putString("image_path", imgPath.get(0));
                        bundle.putSerializable("card", selectedCard);
                        // Request code 100 brings the edit screen's result back to the branch
                        // below.
                        showActivityForResult(FillExampleActivity.this, editScreen(), bundle, 100);
                    } else {
                        ToastUtil.showToast(FillExampleActivity.this, "图片处理错误,请重试");
                    }
                } else if (requestCode == 6000) {
                    if (data != null) {
                        // CameraActivity sends the captured file location in the image_path extra.
                        // A missing extra or a null airId shows the same error toast as the album
                        // branch.
                        String path = data.getStringExtra("image_path");
                        if(path != null && airId != null){
                            Bundle bundle = new Bundle();
                            bundle.putString("airIcon", airIcon);
                            bundle.putString("airId", airId);
                            bundle.putString("airName", airName);
                            bundle.putString("airNo", airNo);
                            bundle.putString("cardNo", cardNo);
                            bundle.putString("card_username", cardUsername);
                            bundle.putString("image_path", path);
                            bundle.putSerializable("card", selectedCard);
                            showActivityForResult(FillExampleActivity.this, editScreen(), bundle, 100);
                        }else{
                            ToastUtil.showToast(FillExampleActivity.this, "图片处理错误,请重试");
                        }

                    } else {
                        ToastUtil.showToast(FillExampleActivity.this, "图片处理错误,请重试");
                    }
                } else if (requestCode == 100) {
                    // A successful edit also closes this screen, so the user returns past it.
                    exit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** MU claims carry a document type and number, so they have their own form. */
    private Class<?> editScreen() {
        return "2".equals(airId) ? MuFillEditActivity.class : FillEditActivity.class;
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 5000:
                // Gallery picker allows one image, with in-picker capture that stores photos
                // through the named FileProvider authority. It adds a SizeFilter built with 320,
                // 320 and 5 * 1024 * 1024 (5242880) and returns through onActivityResult under
                // code 5000.
                Matisse.from(FillExampleActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.ralrolio.lcgj.fileprovider"))
                        .maxSelectable(1)
                        .addFilter(new SizeFilter(320, 320, 5 * 1024 * 1024))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(5000);
                break;
            case 6000:
                // CameraActivity gets the same 6000 both as its type extra and as the request
                // code, so its result reaches the 6000 branch of onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6000);
                showActivityForResult(FillExampleActivity.this, CameraActivity.class, bundle, 6000);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Both request codes show the same deny_permission toast, and no picker or camera is
        // opened.
        switch (requestCode) {
            case 5000:
                ToastUtil.showToast(FillExampleActivity.this, R.string.deny_permission);
                break;
            case 6000:
                ToastUtil.showToast(FillExampleActivity.this, R.string.deny_permission);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils2 gets the system result first, so the request it sent with code 5000 or
        // 6000 can be resolved through this class's PermissionCallback methods.
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            // Cancels the form post from loadFillExample if it is still pending, because its
            // callback writes to this activity's views.
            apiClient.cancelByTag(this);
        }
    }
}

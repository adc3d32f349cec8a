/*
 * Shows and edits the logged-in user's profile: avatar, nickname and gender, plus links to the
 * mobile, email and password screens. onResume copies the current values from the LCGJApplication
 * object into the views. Each edit is posted through the shared requestClient, tagged with this
 * activity, and only a result code of "1" writes the new value back into the application object.
 * An avatar change runs as a chain: dialog choice, CAMERA permission, CameraActivity for request
 * 5000, a system crop intent for request 3 that writes to cropUri, then decode, save with
 * ImageSaver, and upload.
 */
package com.ralrolio.lcgj.view.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolHeadIcon;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.http.request.RequestBuilder2;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.ImageSaver;
import com.ralrolio.lcgj.utils.PermissionUtils2;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.CameraActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CircleImageView;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.widget.ChooseDialog;
import com.ralrolio.lcgj.widget.PhotoChooseDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own touch listener, so touches on the ScrollView close the keyboard. It is also the
 * PermissionCallback that PermissionUtils2 reports to once onRequestPermissionsResult forwards the
 * grant results.
 */
public class PersonalInformationActivity extends BaseActivity implements
        View.OnTouchListener, PermissionUtils2.PermissionCallback {

    private RelativeLayout headIconLayout, modifyPasswordLayout;
    private LinearLayout sexLayout, mobileLayout, emailLayout;
    private TextView sexText, mobileText, emailText;
    private CircleImageView headIcon;
    private ScrollView scrollView;
    private CursorEditText nickNameEdit;

    /**
     * Set from AirlineTables.genderValues as soon as a dialog item is picked, before the server
     * has confirmed the change.
     */
    private int sexCode;

    /**
     * Taken from the application in onCreate. Every request built from it is tagged with this
     * activity, so onDestroy can cancel them all by that tag.
     */
    private HttpClient requestClient;
    private InputMethodManager inputMethodManager;
    private Bitmap avatarBitmap;

    /**
     * One listener is shared by the back button and every clickable row. It dispatches on the
     * clicked view's id inside onThrottledClick.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {


        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.headicon_layout:
                    PhotoChooseDialog photoDialog = new PhotoChooseDialog(
                            PersonalInformationActivity.this);
                    photoDialog
                            .setOnChooseClickListener(new PhotoChooseDialog.OnChooseClickListener() {

                                @Override
                                public void onChoose(int type) {
                                    // Both choices ask for the CAMERA permission with the same
                                    // rationale. They differ only in request code, 5000 or 6000,
                                    // which onPermissionGranted later turns into the "type" extra
                                    // for CameraActivity.
                                    if (type == 5000) {

                                        PermissionUtils2
                                                .with(PersonalInformationActivity.this)
                                                .rationale(
                                                        getString(R.string.permission_camera))
                                                .requestCode(5000)
                                                .permissions(
                                                        new String[]{Manifest.permission.CAMERA})
                                                .request();

                                    } else {
                                        PermissionUtils2
                                                .with(PersonalInformationActivity.this)
                                                .rationale(
                                                        getString(R.string.permission_camera))
                                                .requestCode(6000)
                                                .permissions(
                                                        new String[]{Manifest.permission.CAMERA})
                                                .request();
                                    }
                                }
                            });
                    photoDialog.show();
                    break;
                case R.id.modify_password:
                    showActivity(PersonalInformationActivity.this,
                            ModifyPasswordActivity.class);
                    break;
                case R.id.sex_layout:
                    // This try covers only building and showing the dialog. The selection callback
                    // runs later, outside it.
                    try {
                        String[] sex = getResources().getStringArray(
                                R.array.sex);
                        ChooseDialog alert = new ChooseDialog(
                                PersonalInformationActivity.this, sex,
                                R.string.sex);
                        alert.setListener(new ChooseDialog.ItemSelectListener() {

                            @Override
                            public void onItemSelected(int which) {
                                // The picked index is used directly as an index into genderValues,
                                // so the order of R.array.sex must match that table. For example,
                                // picking item 1 sends genderValues[1].
                                sexCode = AirlineTables.genderValues[which];
                                LCGJApplication ac = (LCGJApplication) getApplication();
                                if (ac != null) {
                                    // The request goes out only for a logged-in user. Otherwise
                                    // sexCode changes but nothing is sent and the label stays the
                                    // same.
                                    if (ac.isLogin()) {
                                        showLoading();
                                        updateSex(ac.getAid(), sexCode);
                                    }
                                }

                            }
                        });
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.mobile_layout:
                    showActivity(PersonalInformationActivity.this,
                            ModifyMobileActivity.class);
                    break;
                case R.id.email_layout:
                    showActivity(PersonalInformationActivity.this,
                            ModifyEmailActivity.class);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews, because both look up views by
        // id.
        this.setContentView(R.layout.personal_information);

        requestClient = LCGJApplication.getInstance().getHttpClient();

        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        initTitleBar();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than in onCreate, re-reads the profile from the application
        // object every time the screen returns to the front, including after the modify screens
        // this activity opens.
        refreshUserInfo();
        // Paired with the onPause call below, so analytics sees each visible span of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isRecycled avoids recycling the same bitmap twice.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        if (requestClient != null) {
            // Drops any pending nickname, sex or avatar request from this screen, since all three
            // are tagged with this activity.
            requestClient.cancelByTag(this);
        }
    }

    /**
     * Does nothing when the user is not logged in. The phone number is shown masked through
     * StringUtils.maskPhone. The gender label is set only when the stored value equals
     * genderValues[0] or genderValues[1]; any other value leaves the label as it was.
     */
    private void refreshUserInfo() {
        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null) {
            if (ac.isLogin()) {
                nickNameEdit.setText(ac.getNickName());
                mobileText.setText(StringUtils.maskPhone(ac.getMobile()));
                emailText.setText(ac.getEmail());
                if (ac.getSex() == AirlineTables.genderValues[0]) {
                    sexText.setText(getResources().getString(R.string.male));
                } else if (ac.getSex() == AirlineTables.genderValues[1]) {
                    sexText.setText(getResources().getString(R.string.female));
                }
                // logo14 is shown while the stored avatar loads and stays if it fails. dontAnimate
                // avoids a crossfade into the circular view.
                Glide.with(PersonalInformationActivity.this).load(ac.getHeadIcon()).dontAnimate().placeholder(R.mipmap.logo14).into(headIcon);

            }
        }
    }

    /**
     * Only the back button gets a click handler here, and its click reaches exit() through
     * clickListener.
     */
    private void initTitleBar() {
        ImageView mBtnLeft;
        TextView mTitleCenter;
        mBtnLeft = (ImageView) this.findViewById(R.id.btn_left_img);
        mTitleCenter = (TextView) this.findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(
                R.string.personal_information));

        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {

        scrollView = (ScrollView) this.findViewById(R.id.scrollview);

        headIconLayout = (RelativeLayout) this
                .findViewById(R.id.headicon_layout);
        headIcon = (CircleImageView) this
                .findViewById(R.id.head_portrait_iamge);
        nickNameEdit = (CursorEditText) this.findViewById(R.id.nick_name);
        sexText = (TextView) this.findViewById(R.id.sex);
        mobileText = (TextView) this.findViewById(R.id.mobile);
        emailText = (TextView) this.findViewById(R.id.email);
        sexLayout = (LinearLayout) this.findViewById(R.id.sex_layout);
        mobileLayout = (LinearLayout) this.findViewById(R.id.mobile_layout);
        emailLayout = (LinearLayout) this.findViewById(R.id.email_layout);
        modifyPasswordLayout = (RelativeLayout) this
                .findViewById(R.id.modify_password);
        // Shows the default logo until onResume loads the real avatar over it.
        Glide.with(PersonalInformationActivity.this).load(R.mipmap.logo14).into(headIcon);
        headIconLayout.setOnClickListener(clickListener);
        sexLayout.setOnClickListener(clickListener);
        mobileLayout.setOnClickListener(clickListener);
        modifyPasswordLayout.setOnClickListener(clickListener);
        emailLayout.setOnClickListener(clickListener);

        // Any touch on the scroll area goes through onTouch below, which closes the soft keyboard.
        scrollView.setOnTouchListener(this);

        // Runs for any editor action and always returns true, consuming it. Checks run in order:
        // empty text, then fewer than 2 characters, each with its own toast, then isValidNickname.
        // A request is sent only when the text passes and differs from the stored nickname. For
        // example, "A" gets the length toast, and re-entering the current name sends nothing.
        nickNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                LCGJApplication ac = (LCGJApplication) getApplication();
                String nickname = nickNameEdit.getText().toString();
                if (StringUtils.isEmpty(nickname)) {
                    ToastUtil.showToast(
                            PersonalInformationActivity.this,
                            R.string.input_nickname);
                } else if (nickname.length() < 2) {
                    ToastUtil.showToast(
                            PersonalInformationActivity.this,
                            R.string.nickname_length);
                } else if (StringUtils.isValidNickname(nickname)) {
                    if (!nickname.equals(ac.getNickName())) {
                        showLoading();
                        updateNickName(ac.getAid(), nickname);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Hides the keyboard using the window token of the focused view. With no focused view,
     * getCurrentFocus returns null; the exception is caught and false is returned. Returning true
     * only when the keyboard was actually hidden consumes that touch, so the touch that closes the
     * keyboard does not also reach the ScrollView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHide = false;
        try {
            isHide = inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHide;

    }

    /**
     * Posts aid and nickName as a form. nickName is final because the callback stores it on
     * success. showLoading is always called just before this, so both callback paths call
     * dismissLoading to pair with it.
     */
    private void updateNickName(String aid, final String nickName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("nickName", nickName);
        ((FormPost) requestClient.newFormPost()
                .url("http://api.example/account/009.lcgj")).setParams(params)
                .tag(this).enqueue2(
                new JsonResponseCallback<ProtocolResultMsg>() {

                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolResultMsg response) {
                        dismissLoading();
                        // The server's message is toasted whatever the result code. Only "1"
                        // updates the cached nickname, so a refused change reverts to the old name
                        // on the next onResume.
                        if (response != null) {
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                LCGJApplication ac = (LCGJApplication) getApplication();
                                if (ac != null) {
                                    ac.setNickName(nickName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // ErrorMessages maps the status and message to a key. Only the three keys
                        // checked below produce a toast; any other key fails silently apart from
                        // closing the loading view.
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);
                        if (errormsg.equals("generic_error"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_error);
                        if (errormsg.equals("no_internet"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.unnetwork_connection);
                        if (errormsg
                                .equals("generic_server_down"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_slow);
                    }

                });
    }

    /**
     * Posts aid and the gender value as a string, the same way as updateNickName. On success the
     * label is set from the stored value instead of from the dialog text.
     */
    private void updateSex(String aid, final int sex) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("sex", String.valueOf(sex));
        ((FormPost) requestClient.newFormPost()
                .url("http://api.example/account/010.lcgj")).setParams(params)
                .tag(this).enqueue2(
                new JsonResponseCallback<ProtocolResultMsg>() {

                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                LCGJApplication ac = (LCGJApplication) getApplication();
                                if (ac != null) {
                                    ac.setSex(sex);
                                    // Only genderValues[0] maps to male here; every other value,
                                    // not just genderValues[1], is shown as female.
                                    if (ac.getSex() == AirlineTables.genderValues[0]) {
                                        sexText.setText(getResources()
                                                .getString(R.string.male));
                                    } else {
                                        sexText.setText(getResources()
                                                .getString(R.string.female));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);
                        if (errormsg.equals("generic_error"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_error);
                        if (errormsg.equals("no_internet"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.unnetwork_connection);
                        if (errormsg
                                .equals("generic_server_down"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_slow);
                    }

                });
    }

    /**
     * Sends the saved image under the part name "file" together with aid. Each cast brings the
     * chain back to RequestBuilder2, so setParams and setFiles can be called on it.
     */
    private void uploadHeadIcon(String aid, String path) {
        Map<String, File> mFiles = new HashMap<String, File>();
        File file = new File(path);
        mFiles.put("file", file);

        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);

        ((RequestBuilder2) ((RequestBuilder2) requestClient.newJsonPost()
                .url("http://api.example/account/011.lcgj")).setParams(params))
                .setFiles(mFiles).tag(this).enqueue2(
                new JsonResponseCallback<ProtocolHeadIcon>() {

                    @Override
                    public void onSuccess(int statusCode, ProtocolHeadIcon response) {
                        dismissLoading();
                        if (response != null) {
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    response.getResultMsg());
                            // On code "1", the avatar address returned by the server replaces the
                            // cached one, so the next refreshUserInfo loads it. It is also drawn
                            // right away, without the placeholder.
                            if (response.getResultCode().equals("1")) {
                                LCGJApplication ac = (LCGJApplication) getApplication();
                                if (ac != null) {
                                    ac.setHeadIcon(response.getHeadIcon());
                                }
                                Glide.with(PersonalInformationActivity.this).load(response.getHeadIcon()).into(headIcon);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);
                        if (errormsg.equals("generic_error"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_error);
                        if (errormsg.equals("no_internet"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.unnetwork_connection);
                        if (errormsg
                                .equals("generic_server_down"))
                            ToastUtil.showToast(
                                    PersonalInformationActivity.this,
                                    R.string.network_slow);
                    }

                });

    }

    /**
     * Written by startCrop just before the crop intent starts. Read when request 3 returns, to
     * find the cropped image.
     */
    Uri cropUri;

    /**
     * Only RESULT_OK is handled; a cancelled camera or crop does nothing. Request 5000 carries
     * CameraActivity's "image_path" extra, which goes on to cropping. Request 3 means the crop
     * finished into cropUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 5000) {
                if (data != null) {
                    try {
                        String path = data.getStringExtra("image_path");
                        if (path != null) {
                            File tempFile = new File(path);
                            startCrop(Uri.fromFile(tempFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 3) {
                try {
                    // If cropUri cannot be opened, the FileNotFoundException leaves bitmap null,
                    // and nothing is saved or uploaded.
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory
                                .decodeStream(getContentResolver()
                                        .openInputStream(
                                                cropUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        // The decoded crop is saved through ImageSaver, and the returned path
                        // becomes the file sent by uploadHeadIcon.
                        String path = ImageSaver.saveBitmap(bitmap);
                        LCGJApplication ac = (LCGJApplication) getApplication();
                        showLoading();
                        uploadHeadIcon(ac.getAid(), path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // super is always called last, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a system crop activity for a square 1:1 crop scaled to 100 by 100. The "output" extra
     * is first set to the source uri and then overwritten with cropUri, so the result is written
     * to small.jpg at the root of external storage as JPEG. Request code 3 routes the result back
     * to onActivityResult.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        cropUri = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/small.jpg");
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Both grants open CameraActivity with request code 5000 and differ only in the "type" extra.
     * Because of that, both results come back through the same 5000 branch of onActivityResult and
     * go on to cropping.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 5000:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 5000);

                showActivityForResult(PersonalInformationActivity.this,
                        CameraActivity.class, bundle,
                        5000);
                break;
            case 6000:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 6000);
                showActivityForResult(PersonalInformationActivity.this,
                        CameraActivity.class, bundle1,
                        5000);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // A denial of either request shows the same deny_permission toast, and the photo flow
        // stops there.
        switch (requestCode) {
            case 5000:
                ToastUtil.showToast(PersonalInformationActivity.this,
                        R.string.deny_permission);
                break;
            case 6000:
                ToastUtil.showToast(PersonalInformationActivity.this,
                        R.string.deny_permission);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Passing the results to PermissionUtils2 is what triggers onPermissionGranted or
        // onPermissionDenied above, with the request code used when asking.
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }
}

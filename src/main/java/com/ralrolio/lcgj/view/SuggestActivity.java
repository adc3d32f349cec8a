/*
 * Collects a feedback message of at most 140 characters plus up to three photos, and posts them to
 * the feedback endpoint. Tapping the grid's trailing cell opens a chooser; the chosen option asks
 * for camera permission under code 5000 or 6000. On grant, CameraActivity starts for result 5000,
 * and the path it returns is appended to imageFiles, which both PhotoAdapter and submitFeedback
 * read. On confirm, the text is trimmed and escaped, the ids to send are picked from login state,
 * and the request is tagged with this activity so onDestroy can cancel it.
 */
package com.ralrolio.lcgj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.request.RequestBuilder2;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.PermissionUtils2;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.XCRoundRectImageView;
import com.ralrolio.lcgj.view.user.MyNewsActivity;
import com.ralrolio.lcgj.widget.PhotoChooseDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestActivity extends BaseActivity implements
        PermissionUtils2.PermissionCallback {
    // 返回按钮
    private ImageView backButton;
    private RelativeLayout autographInput;
    // 输入框
    private EditText inputEdit;
    private InputMethodManager inputMethodManager;
    // 确定按钮
    private Button confirmButton;
    private TextView messageAlert;
    // 消息
    private RelativeLayout newsLayout;
    // 剩余字数
    private TextView countText;
    private LCGJApplication app;
    /**
     * Set to true by afterTextChanged on every edit, including the edits the watcher makes itself.
     */
    protected boolean inputChanged;
    /**
     * Character cap used by the text watcher; onCreate reads it from the counter label, so it is
     * 140.
     */
    private int maxLength;
    private HttpClient requestManager;
    /**
     * Photos in the order they were taken; the adapter shows them in this order, and
     * submitFeedback uploads them under keys file0, file1, and so on in the same order.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    private GridView photoGrid;
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        app = (LCGJApplication) getApplication();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        initViews();
        // Must run after initViews, which sets the counter to "140"; before that countText is
        // null. parseInt would throw if the label ever held non-numeric text.
        this.maxLength = Integer.parseInt(countText.getText().toString());
        LCGJApplication ac = (LCGJApplication) getApplication();
        // The message alert is shown only when the user is logged in and the application's status
        // flag is also true.
        if (ac != null && ac.isLogin() && ac.isStatus()) {
            messageAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; every onResume here is paired with the onPause call
        // below.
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
        if (requestManager != null) {
            // Cancels any feedback request tagged with this activity, so its callbacks cannot
            // reach views or dialogs after destruction.
            requestManager.cancelByTag(this);
        }
    }

    private void initViews() {
        inputEdit = (EditText) this.findViewById(R.id.input_et);
        autographInput = (RelativeLayout) this
                .findViewById(R.id.autograph_input);
        messageAlert = (TextView) this.findViewById(R.id.message_alert);
        newsLayout = (RelativeLayout) this.findViewById(R.id.news);
        countText = (TextView) this.findViewById(R.id.input_count);
        backButton = (ImageView) this.findViewById(R.id.back);
        photoGrid = (GridView) this.findViewById(R.id.noScrollgridview);
        confirmButton = (Button) this.findViewById(R.id.confirm);
        countText.setText("140");
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        newsLayout.setOnClickListener(clickListener);
        inputEdit.addTextChangedListener(textWatcher);
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoAdapter = new PhotoAdapter(SuggestActivity.this);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The cell at index imageFiles.size() is the add-photo cell. With two photos,
                // cells 0 and 1 are photos and cell 2 opens the chooser. With three photos,
                // getCount returns 3, so no index equals the size and the chooser cannot open.
                if (arg2 == imageFiles.size()) {
                    PhotoChooseDialog photoDialog = new PhotoChooseDialog(SuggestActivity.this);
                    photoDialog.setOnChooseClickListener(new PhotoChooseDialog.OnChooseClickListener() {
                        @Override
                        public void onChoose(int type) {
                            // Both options request the same CAMERA permission and differ only in
                            // request code; the code comes back in onPermissionGranted, which
                            // passes it to CameraActivity as the "type" extra.
                            if (type == 5000) {
                                PermissionUtils2.with(SuggestActivity.this).rationale(getString(R.string.permission_camera)).requestCode(5000)
                                        .permissions(new String[]{"android.permission.CAMERA"}).request();
                            } else {
                                PermissionUtils2.with(SuggestActivity.this).rationale(getString(R.string.permission_camera)).requestCode(6000)
                                        .permissions(new String[]{"android.permission.CAMERA"}).request();
                            }
                        }
                    });
                    photoDialog.show();
                }
            }
        });
        /*
         * 禁止点击空白区域
         */
        autographInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * One listener shared by the back, confirm and news views, which dispatches on the clicked
     * view's id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                // 处理返回键
                case R.id.back:
                    // Hides the keyboard before leaving so it does not stay open over the previous
                    // screen.
                    inputMethodManager.hideSoftInputFromWindow(
                            inputEdit.getWindowToken(), 0);
                    exit();
                    break;

                // 确定
                case R.id.confirm:
                    inputMethodManager.hideSoftInputFromWindow(
                            inputEdit.getWindowToken(), 0);
                    String suggest = inputEdit.getText().toString();
                    String suggest_content = trimSpaces(suggest);
                    String suggest_question;
                    // Every '&' and '#' is replaced by the escape form from
                    // StringUtils.toUnicodeEscape before sending; text without them is passed
                    // through unchanged.
                    if (suggest_content.contains("&") || suggest_content.contains("#")) {
                        suggest_question = suggest_content.replaceAll("&", StringUtils.toUnicodeEscape("&"));
                        suggest_question = suggest_question.replaceAll("#", StringUtils.toUnicodeEscape("#"));
                    } else {
                        suggest_question = suggest_content;
                    }
                    // Checked after trimming, so input of only spaces shows the prompt toast and
                    // stops here, before the loading indicator appears.
                    if (StringUtils.isEmpty(suggest_question)) {
                        ToastUtil.showToast(SuggestActivity.this,
                                R.string.input_suggest);
                        break;
                    }
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    // The loading indicator shown here is dismissed in both the success and
                    // failure callbacks of submitFeedback.
                    showLoading();
                    if (ac != null && ac.isLogin()) {
                        // 已登录
                        String accountType = ac.getAccountType();
                        // Account type "1" sends aid, airNo and airId. Any other logged-in type
                        // sends an empty aid with airNo and airId. A guest sends all three ids
                        // empty.
                        if (accountType.equals("1")) {
                            submitFeedback(ac.getAid(), ac.getAirNo(), ac.getAirId(),
                                    suggest_question, imageFiles);
                        } else {
                            submitFeedback("", ac.getAirNo(), ac.getAirId(), suggest_question, imageFiles);
                        }
                    } else {
                        submitFeedback("", "", "", suggest_question, imageFiles);
                    }
                    break;

                // 处理消息
                case R.id.news:
                    showActivity(SuggestActivity.this, MyNewsActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the remaining-characters label in step with the input and cuts text that goes past
     * maxLength.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence previousText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the CharSequence from before the change; afterTextChanged compares its length
            // against maxLength.
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remaining count is 140 minus the current length, floored at zero: 130 characters
            // shows "10", and 150 shows "0".
            int len = 140 - s.length();
            if (len < 0) {
                countText.setText("0");
            } else {
                countText.setText(s.length() > 140 ? "0" : "" + len);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            inputChanged = true;
            selectionStart = inputEdit.getSelectionStart();
            selectionEnd = inputEdit.getSelectionEnd();
            // Over the limit, the range from one before the cursor start to the cursor end is
            // deleted. For example, 141 characters with the cursor at 141 removes index 140,
            // leaving 140 with the cursor at 140.
            if (previousText.length() > maxLength) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // setText and delete re-enter this watcher; once the text is back at maxLength the
                // length check fails, so the nested calls stop.
                inputEdit.setText(s);
                // Math.min keeps the cursor inside the new text, since tempSelection can exceed
                // the length after the cut.
                inputEdit.setSelection(Math.min(tempSelection, inputEdit.getText().length()));
            }
        }
    };

    // 掐头去尾去空白
    public String trimSpaces(String str) {
        // trim drops leading and trailing characters at or below a space; each loop then removes
        // one edge space at a time and trims again. For example, "  hi  " becomes "hi", and
        // all-space input becomes "".
        String s = str.trim();
        while (s.startsWith(" "))
            s = s.substring(1, s.length()).trim();
        while (s.endsWith(" "))
            s = s.substring(0, s.length() - 1).trim();
        return s;
    }

    /**
     * 发表意见反馈
     */
    private void submitFeedback(String aid, String airNo, String airId, String feedbackContent, ArrayList<File> file) {
        // Text fields and files go into separate maps so the request builder can send them as form
        // parameters and file parts.
        Map<String, String> params = new HashMap<>();
        Map<String, File> mFiles = new HashMap<>();
        for (int i = 0; i < file.size(); i++) {
            // Keys follow list order, so the first photo is sent as file0; an empty list sends no
            // files.
            mFiles.put("file" + i, file.get(i));
        }
        params.put("aid", aid);
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("feedbackContent", feedbackContent);
        ((RequestBuilder2) ((RequestBuilder2) requestManager.newJsonPost().url("https://api.example/feedback/001.lcgj"))
                .setParams(params)).setFiles(mFiles).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolResultMsg response) {
                        dismissLoading();
                        // The server message is shown for any non-null response; only result code
                        // "1" counts as success and opens the thank-you dialog.
                        if (response != null) {
                            ToastUtil.showToast(SuggestActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                // 隐藏输入法
                                inputMethodManager.hideSoftInputFromWindow(inputEdit
                                        .getWindowToken(), 0);
                                PromptDialog prompt = new PromptDialog(SuggestActivity.this, getResources()
                                        .getString(R.string.submit_succeed), getResources()
                                        .getString(R.string.thank_feedback), getResources()
                                        .getString(R.string.confirm));
                                prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Leaving the screen only after the user confirms the
                                        // dialog keeps the success message visible until
                                        // dismissed.
                                        exit();
                                    }
                                });
                                prompt.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // ErrorMessages maps the status code and message to a key. Only the three
                        // keys checked below show a toast; any other key fails silently.
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(SuggestActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(SuggestActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(SuggestActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class PhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        /**
         * Initialised to -1 and not read or changed anywhere in this adapter.
         */
        private int selectedPosition = -1;// 选中的位置

        public PhotoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per photo plus the add cell, capped at three: 0 photos gives 1, 2 gives 3,
            // and 3 gives 3, so a full set shows no add cell.
            return imageFiles.size()!= 3?imageFiles.size() + 1:3;
        }

        @Override
        public Object getItem(int arg0) {
            // Items are not looked up through the adapter; getView reads imageFiles directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the holder stored in the view tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (XCRoundRectImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.deleteButton = (ImageView) convertView
                        .findViewById(R.id.delete_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The trailing add cell shows the choose-photo icon with its delete button hidden;
            // every other cell loads its photo from the file path.
            if (position == imageFiles.size()) {
                Glide.with(FileStorage.appContext).load(R.mipmap.choose_photo_icon).into(holder.image);
                holder.deleteButton.setVisibility(View.GONE);
                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                Glide.with(FileStorage.appContext).load(imageFiles.get(position).getPath()).into(holder.image);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            // Re-bound on every getView because the listener captures this call's position.
            // Removing a photo shifts later photos down one index, and the refresh redraws the
            // grid, bringing the add cell back.
            holder.deleteButton.setOnClickListener(new ClickThrottleListener() {
                @Override
                public void onThrottledClick(View v) {
                    imageFiles.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public XCRoundRectImageView image;
            public ImageView deleteButton;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 5000 that has data is handled. Both permission
        // branches launch the camera with 5000, so photos from either mode arrive here.
        if (resultCode == Activity.RESULT_OK && requestCode == 5000 && data != null) {
            try {
                // CameraActivity returns the saved photo's path in the "image_path" extra; a
                // missing extra adds nothing.
                String path = data.getStringExtra("image_path");
                if (path != null) {
                    File tempFile = new File(path);
                    imageFiles.add(tempFile);
                    photoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 5000:
                // The type extra carries the chosen mode, 5000 or 6000, into CameraActivity, while
                // the result request code stays 5000 for both.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 5000);
                showActivityForResult(SuggestActivity.this, CameraActivity.class, bundle, 5000);
                break;
            case 6000:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 6000);
                showActivityForResult(SuggestActivity.this, CameraActivity.class, bundle1, 5000);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Both request codes ask for the same camera permission, so a denial under either shows
        // the same toast.
        switch (requestCode) {
            case 5000:
                ToastUtil.showToast(this, R.string.deny_permission);
                break;
            case 6000:
                ToastUtil.showToast(this, R.string.deny_permission);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Hands the system result to PermissionUtils2 together with this activity, which
        // implements its PermissionCallback interface.
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

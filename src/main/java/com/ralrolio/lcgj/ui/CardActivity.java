/*
 * Shows the signed-in member's card: it picks a card image by brand and level and fills in number,
 * name and validity. It then requests the member's tier on a worker thread and draws a QR code
 * from it. User info comes from the application object; without it only a toast appears. The
 * request handler passes a result code to handleCardLevelResult, which builds the QR only for
 * 30020 and otherwise shows the QR error text. Tapping the level area opens the full-screen card
 * and disables itself until onResume re-enables it 500 ms later.
 */
package com.ralrolio.lcgj.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.QrContentBuilder;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.qrcode.QrCodeGenerator;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.CardLevel;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.MyTextView2;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.pickview.MyTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员卡界面
 */
public class CardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cardLayout;
    private RelativeLayout levelLayout;
    private ImageView cardImage;
    private TextView cardNumText;
    private MyTextView nameText;
    private TextView validityText;
    private Button homeButton;
    private ImageView qrImage;
    private TextView errorText;

    private TextView codeTypeText;
    private MyTextView2 reminderText;
    private Button copyButton;

    /**
     * First tier of the first result in the card-level response; set only for code 30020 and read
     * by showValidityAndQr.
     */
    private CardLevel.CardLevelResult.TierList tier;
    /**
     * Written by the worker thread and checked by the request handler on the main thread.
     */
    private CardLevel cardLevel;
    /**
     * Holds the image last decoded by loadCardBitmap; recycled in onDestroy.
     */
    private Bitmap cardBitmap = null;
    private Bitmap qrBitmap = null;
    /**
     * Trimmed tier end date, passed to FullScreenCardActivity as "validity"; stays null until a
     * tier loads.
     */
    private String validity = null;
    Display display;// 获取屏幕信息
    private UserinfoBean.UserinfoResult userInfo;
    private LoadingDialog loadingDialog;
    /**
     * Parsed in bindCard; level 5 shows "LIFE TIME" and keeps showValidityAndQr from writing a
     * date.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uia_card);
        WindowManager m = getWindowManager();
        display = m.getDefaultDisplay();
        initViews();

        userInfo = ((ZYHApplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            // Neither the card views nor the tier request are loaded on this path.
            ToastUtil.showToast(CardActivity.this, "数据有误,请退出重新登录");
        } else {
            bindCard();
            loadCardLevel(this, userInfo.getCRMMemberId(), userInfo.getCardNum());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the level area 500 ms after resuming, undoing the setClickable(false) set
        // when it opened the full-screen card.
        clearHandler.sendEmptyMessageDelayed(0, 500);
        MobclickAgent.onResume(this);
        ActivityTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    // ===============================================================================================
    private Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            levelLayout.setClickable(true);
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        cardLayout = (LinearLayout) findViewById(R.id.card_layout);
        levelLayout = (RelativeLayout) findViewById(R.id.home_card_level);
        cardImage = (ImageView) findViewById(R.id.card_image);
        homeButton = (Button) findViewById(R.id.card_home);
        cardNumText = (TextView) findViewById(R.id.card_cardNum);
        nameText = (MyTextView) findViewById(R.id.card_Name);
        qrImage = (ImageView) findViewById(R.id.card_qrCode_show);
        errorText = (TextView) findViewById(R.id.card_error);
        reminderText = (MyTextView2) findViewById(R.id.card_reminder);
        validityText = (TextView) findViewById(R.id.card_validity);
        codeTypeText = (TextView) findViewById(R.id.card_codeType);
        copyButton = (Button) findViewById(R.id.copy);

        // 监听
        levelLayout.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // 默认文本信息
        String reminder = getResources().getString(R.string.card_kindly_reminder);
        reminderText.setText(reminder);
    }

    /**
     * 绑定会员卡信息到界面
     */
    private void bindCard() {

        // Integer.valueOf throws on a non-numeric level, and bindCard has no catch around it.
        level = Integer.valueOf(userInfo.getIncentiveLevel());

        // 获取品牌代号
        String brand = userInfo.getMemberBrand();
        // 根据品牌代号, 确定品牌图
        // 根据等级,判断卡图不同
        if (brand != null && !brand.equals("")) {
            // Each known brand maps levels 1 to 4 to its own images, while levels 0 and 5 use the
            // shared ca0 and ca5 images. A level outside 0 to 5, or an unknown brand, loads
            // nothing here.
            if (brand.equals("ZH")) {
                if (level == 0) {
                    loadCardBitmap(this, R.drawable.card_ca0);
                } else if (level == 1) {
                    loadCardBitmap(this, R.drawable.card_zh1);
                } else if (level == 2) {
                    loadCardBitmap(this, R.drawable.card_zh2);
                } else if (level == 3) {
                    loadCardBitmap(this, R.drawable.card_zh3);
                } else if (level == 4) {
                    loadCardBitmap(this, R.drawable.card_zh4);
                } else if (level == 5) {
                    loadCardBitmap(this, R.drawable.card_ca5);
                }
            } else if (brand.equals("NX")) {
                if (level == 0) {
                    loadCardBitmap(this, R.drawable.card_ca0);
                } else if (level == 1) {
                    loadCardBitmap(this, R.drawable.card_nx1);
                } else if (level == 2) {
                    loadCardBitmap(this, R.drawable.card_nx2);
                } else if (level == 3) {
                    loadCardBitmap(this, R.drawable.card_nx3);
                } else if (level == 4) {
                    loadCardBitmap(this, R.drawable.card_nx4);
                } else if (level == 5) {
                    loadCardBitmap(this, R.drawable.card_ca5);
                }
            } else if (brand.equals("SC")) {
                if (level == 0) {
                    loadCardBitmap(this, R.drawable.card_ca0);
                } else if (level == 1) {
                    loadCardBitmap(this, R.drawable.card_sc1);
                } else if (level == 2) {
                    loadCardBitmap(this, R.drawable.card_sc2);
                } else if (level == 3) {
                    loadCardBitmap(this, R.drawable.card_sc3);
                } else if (level == 4) {
                    loadCardBitmap(this, R.drawable.card_sc4);
                } else if (level == 5) {
                    loadCardBitmap(this, R.drawable.card_ca5);
                }
            } else if (brand.equals("CA") || brand.equals("TV")) {
                //若是CA,根据等级,判断卡图不同
                if (level == 0) {
                    loadCardBitmap(this, R.drawable.card_ca0);
                } else if (level == 1) {
                    loadCardBitmap(this, R.drawable.card_ca1);
                } else if (level == 2) {
                    loadCardBitmap(this, R.drawable.card_ca2);
                } else if (level == 3) {
                    loadCardBitmap(this, R.drawable.card_ca3);
                } else if (level == 4) {
                    loadCardBitmap(this, R.drawable.card_ca4);
                } else if (level == 5) {
                    loadCardBitmap(this, R.drawable.card_ca5);
                }
            }
        }


        // The code type label is always "CA", whatever the brand.
        codeTypeText.setText("CA");
        if (level == 5) { // 等级为5时显示终身有效
            validityText.setText("LIFE TIME");
        } else {
            // Other levels get a blank field here; showValidityAndQr may fill in the date later.
            validityText.setText("                ");
        }

        // When no branch loaded an image, the level-0 image is used instead; for example brand
        // "ZH" with level 7 shows card_ca0.
        if (cardBitmap != null) {
            cardImage.setImageBitmap(cardBitmap);
        } else {
            loadCardBitmap(this, R.drawable.card_ca0);
            cardImage.setImageBitmap(cardBitmap);
        }

            // 去掉卡号中的 CA 后格式化显示
            String c = StringUtils.formatWithSpaces(userInfo.displayCardNUm().replace("CA",""));
            cardNumText.setText(c);

        // 加载姓  和 名.
        String n = userInfo.getENlastName().trim() + "   " + userInfo.getENfirstName().trim();
        // Last and first names are trimmed and joined by three spaces; the outer trim removes the
        // gap when one name is empty.
        nameText.setText(n.trim());

        // 卡布局信息
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card image and the level area share a 619:389 ratio at full display width; a
        // 720-pixel-wide display gives 720 * 389 / 619 = 452 by integer division.
        int height = 389;
        int width = 619;
        p.width = display.getWidth();
        p.height = display.getWidth() * height / width;
        cardImage.setLayoutParams(p);

        // 卡等级信息
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.width = display.getWidth();
        p1.height = display.getWidth() * height / width;
        levelLayout.setLayoutParams(p1);
    }

    /**
     * 监听
     *
     * @param v
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.card_home:
                exit();
                break;

            // 查看大卡
            case R.id.home_card_level:
                intent = new Intent();
                intent.setClass(this, FullScreenCardActivity.class);
                intent.putExtra("validity", validity);
                startActivity(intent);
                // Disabled right after FullScreenCardActivity starts; clearHandler re-enables it
                // after the return to this screen.
                levelLayout.setClickable(false);
                break;
            case R.id.copy:
                if (userInfo != null) {
                    // Copying needs user info; without it the tap does nothing.
                    copyToClipboard(userInfo.getMemberNumber());
                    ToastUtil.showToast(this, R.string.copy_prompt);
                }
                break;

            default:
                break;
        }
    }

    private void copyToClipboard(String memberNumber) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Places the trimmed member number on the system clipboard as plain text.
        clip.setText(memberNumber.trim());
    }

    // =================================退出操作=======================================================================

    /**
     * 生命周期结束方式.
     *
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmaps(); // 尝试释放内存
    };

    /**
     * 释放内存.
     */
    private void recycleBitmaps() {
        // Recycles each bitmap at most once, since the isRecycled check skips one already freed,
        // then drops the reference.
        try {
            if (cardBitmap != null && !cardBitmap.isRecycled()) {
                cardBitmap.recycle();
                cardBitmap = null;
            }
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                qrBitmap.recycle();
                qrBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包含了二维码生成.
     */
    private void showValidityAndQr() {
        String validity1;// 有效期起始时间
        String validity2;// 有效期 结束时间
        // A 10-character end date is shortened to characters 0 to 2 followed by 6 to 9, so
        // "ABCDEFGHIJ" shows as "ABCGHIJ"; other lengths show unchanged, and level 5 keeps "LIFE
        // TIME".
        validity = tier.getEndDate() == null ? null : tier.getEndDate().trim();
        if (validity != null && !validity.equals("") && level != 5) {
            if (validity.length() == 10) {
                validity1 = validity.substring(0, 3);
                validity2 = validity.substring(6, 10);
                validityText.setText(validity1 + validity2);
            } else {
                validityText.setText(validity);
            }
        }
        String iniLevel = userInfo.getPrimaryTierName();
        // 等级须为数字
        try {
            // The primary tier name must parse as an integer; otherwise the error text shows and
            // the card appears without a code. A null name ends in the same branch, because trim
            // throws a RuntimeException.
            Integer.parseInt(iniLevel.trim());
        } catch (RuntimeException e) {
            showQrError();
            showCardLayout();
            return;
        }
        // 设置二维码信息
        String content = QrContentBuilder.build(
                userInfo.getCardNum(),
                userInfo.getENlastName().trim(),
                userInfo.getENfirstName().trim(),
                tier.getTierName(),
                validity);

        try {
            // The QR view is a square of half the display width minus 50 (310 on a 720-pixel
            // display), while the bitmap itself is generated at size 200 and scaled.
            int w = (display.getWidth() / 2) - 50;
            qrBitmap = QrCodeGenerator.generate(content, 200);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.width = w;
            p.height = w;
            // A null bitmap only sets the error text; showCardLayout runs here only after a bitmap
            // is set, and a WriterException is only logged.
            if (qrBitmap == null) {
                showQrError();
            } else {
                qrImage.setImageBitmap(qrBitmap);
                qrImage.setLayoutParams(p);
                showCardLayout();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示卡布局.
     */
    private void showCardLayout() {
        cardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载卡信息,(请求会员等级,奖励奖励等级信息.显示二维码)
     */
    private void loadCardLevel(final Context context, final String CRMMemberId, final String MemberNumber) {

        // The dialog uses BackKeyListener for its keys; handleCardLevelResult dismisses it before
        // any other step.
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.setOnKeyListener(new BackKeyListener());
        loadingDialog.show();

        // Success needs a non-null response whose first result has a non-empty tier list;
        // otherwise "ERROR_RESULT_NULL" goes to the final else branch. An exception in the request
        // passes "102".
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {// 网络成功!
                    if (cardLevel != null && cardLevel.getResult().size() > 0 && cardLevel.getResult().get(0).getTierList().size() > 0) {
                        handleCardLevelResult(cardLevel.getType());
                    } else {
                        handleCardLevelResult("ERROR_RESULT_NULL");
                    }
                } else {// 网络失败
                    handleCardLevelResult("102");
                }
            }
        };

        new Thread() {// 网络请求异步执行
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("CRMMemberId", CRMMemberId);
                    params.put("MemberNumber", MemberNumber);
                    ApiService infor = new ApiService();
                    cardLevel = infor.getCardLevel(context, params);
                    msg.what = 1;// 请求成功!!!
                } catch (Exception e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 处理 返回信息.
     */
    private void handleCardLevelResult(String msg) {
        // Dismissed first, so the dialog closes on every outcome.
        dismissLoading();

        // Safe to index here because the handler passes the server's type code only after checking
        // that the first tier list is non-empty.
        if (msg.equals("30020")) {
            tier = cardLevel.getResult().get(0).getTierList().get(0);
            showValidityAndQr();
        } else if (msg.equals("102")) {
            // 网络错误, 显示二维码错误界面
            ToastUtil.showToast(this, R.string.toast_error_web);
            showQrError();
            showCardLayout();// 显示卡信息界面
        } else if (msg.equals("3002-1")) {
            ToastUtil.showToast(this, R.string.toast_systemException);
            showQrError();
            showCardLayout();// 显示卡信息界面
        } else {
            ToastUtil.showToast(this, R.string.toast_systemException);
            showQrError();
            showCardLayout();// 显示卡信息界面
        }
    }

    /**
     * 显示错误二维码. 信息.
     */
    private void showQrError() {
        errorText.setText("二维码加载失败了");
    }

    /**
     * 加载图片.
     */
    private void loadCardBitmap(Context context, int resId) {
        // Decodes the raw resource at RGB_565, two bytes per pixel instead of four for ARGB_8888.
        // The result goes only into cardBitmap, which callers read after the call.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        cardBitmap = BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * 关闭加载框.
     */
    private void dismissLoading() {
        // Dismisses only a dialog that is still showing, and only while this activity is not
        // finishing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (this != null && !this.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }
}

/*
 * Shows a member card sized to the screen, with its number, name and level, on a background picked
 * by card level while the user is logged in. The ProtocolCard is read from saved state and then
 * from the intent extras. onCreate binds the views, and adjustCardLayout sizes the card and ends
 * by calling showCardInfo to fill it in. Tapping the card snapshots its layout, rotates it and
 * shows it in a fullscreen dialog. The copy button puts the raw card number on the clipboard. The
 * last snapshot bitmap is recycled in onDestroy.
 */
package com.ralrolio.lcgj.view.hu;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyTextView;
import com.ralrolio.lcgj.widget.FullscreenCardDialog;
import com.umeng.analytics.MobclickAgent;

public class AciationHuActivity extends BaseActivity {
    private ImageView cardImage;
    private RelativeLayout cardLayout;
    /** 卡等级 */
    private TextView levelText;
    private TextView memberNumberText;
    private MyTextView nameText;
    /** 复制按钮 */
    private Button copyButton;
    /**
     * This is set from the saved state or the intent extras, and stays null if neither holds a
     * "card" entry.
     */
    private ProtocolCard card;
    /**
     * This holds the rotated snapshot from the most recent preview; each tap replaces it, and
     * onDestroy recycles only the one held last.
     */
    private Bitmap cardBitmap;

    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.card_layout:
                    showCardPreview(cardLayout);
                    break;
                // The copy only happens while logged in, and it copies the unformatted number from
                // the card rather than the spaced text shown on screen.
                case R.id.copy_card_number:
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null && ac.isLogin()) {
                        copyToClipboard(card.getCardNo());
                        ToastUtil.showToast(AciationHuActivity.this, R.string.copy_prompt);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved card is read first, and the intent extras override it when present, so the
        // intent's card wins if both exist.
        if (savedInstanceState != null) {
            card = (ProtocolCard) savedInstanceState.getSerializable("card");
        }
        setContentView(R.layout.aviation_hu);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            card = (ProtocolCard) bundle.getSerializable("card");
        }
        initTitleBar();
        bindViews();
        // This has to follow bindViews, because it uses cardLayout and then, through showCardInfo,
        // the text and image views.
        adjustCardLayout();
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

            // The card is saved only while logged in; otherwise a recreated activity has only the
            // intent extras to go on.
            if (ac != null && ac.isLogin()) {
                savedInstanceState.putSerializable("card", card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 头部
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.electronic_aviation_card));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void bindViews() {
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        levelText = (TextView) findViewById(R.id.card_level);
        cardImage = (ImageView) findViewById(R.id.card_image);
        memberNumberText = (TextView) findViewById(R.id.card_memberNumber);
        nameText = (MyTextView) findViewById(R.id.card_name);
        copyButton = (Button) findViewById(R.id.copy_card_number);
        cardLayout.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
    }

    /**
     * The texts and the level background are filled in only for a logged-in user; a logged-out
     * user gets the default card_hu1 background and the texts keep their layout values.
     */
    private void showCardInfo() {
        try {
            LCGJApplication ac = (LCGJApplication) getApplication();
            if (ac != null && ac.isLogin()) {
                // The number is shown with spaces inserted by StringUtils, and the name is printed
                // as last name, two spaces, then first name.
                memberNumberText.setText(StringUtils.formatWithSpaces(card.getCardNo()));
                nameText.setText(card.getLastNameEn() + "  " + card.getFirstNameEn());
                levelText.setText(card.getLevelName());
                // Level ids 16 to 19 map to card_hu1 through card_hu4, and any other id falls back
                // to card_hu0; for example, id 18 shows card_hu3.
                int cardLevelId = card.getCardLevelId();
                if (cardLevelId == 16) {
                    setCardBackground(R.mipmap.card_hu1);
                } else if (cardLevelId == 17) {
                    setCardBackground(R.mipmap.card_hu2);
                } else if (cardLevelId == 18) {
                    setCardBackground(R.mipmap.card_hu3);
                } else if (cardLevelId == 19) {
                    setCardBackground(R.mipmap.card_hu4);
                } else {
                    setCardBackground(R.mipmap.card_hu0);
                }
            } else {
                setCardBackground(R.mipmap.card_hu1);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setCardBackground(int resId) {
        try {
            cardImage.setBackgroundResource(resId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕像素，按一定的比例设置不同屏幕的卡面图片
     */
    @SuppressWarnings("deprecation")
    private void adjustCardLayout() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The card is 40dp narrower than the screen. For example, a 1080px screen at density 3
        // loses 120px, giving a width of 960.
        int phone_width = ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 40);
            ll.width = phone_width;
        // This keeps a 619:389 width-to-height ratio using integer division, so 960 * 389 / 619 =
        // 603 (rounded down from about 603.3).
        int h = (ll.width * 389) / 619;
        ll.height = h;
        cardLayout.setLayoutParams(ll);
        showCardInfo();
    }

    /**
     * 复制文字信息
     * @param content 内容
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁需要回收的内容
        recycleBitmap();
    }

    /**
     * 回收bitmap
     */
    private void recycleBitmap() {
        try {
            // The null and isRecycled checks mean recycle runs at most once per bitmap, even if no
            // preview was ever opened.
            if (cardBitmap != null && !cardBitmap.isRecycled()) {
                cardBitmap.recycle();
                cardBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 全屏显示卡片信息
     * @param view view视图
     */
    private void showCardPreview(View view) {
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            // The bitmap is taken from the drawing cache before the cache is switched off on the
            // next line.
            cardBitmap = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);

            if (cardBitmap != null) {
                Matrix matrix = new Matrix();
                // The card is wider than it is tall, so a 90-degree turn makes the snapshot tall,
                // which suits a full portrait screen.
                matrix.postRotate(90);
                // The field is replaced by the rotated bitmap, so only that one is kept for
                // recycling in onDestroy.
                cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
                FullscreenCardDialog full = new FullscreenCardDialog(this, cardBitmap);
                full.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the member's electronic airline card. onCreate binds the shared e-card layout and sizes
 * the card from the screen width. When the user is logged in and a card came in the "card" extra,
 * it fills in the number, name, level and a level-specific image. One click listener serves three
 * views: the back button, the card, which opens a rotated full-screen copy of itself, and the copy
 * button, which puts the card number on the clipboard. The analytics agent is told of every resume
 * and pause.
 */
package com.ralrolio.lcgj.view.cz;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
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

/**
 * 南航电子会员卡 (CZ levels 1-3, images from AirlineTables.getCardImages)
 */
public class AciationCzActivity extends BaseActivity {
    private RelativeLayout cardLayout;
    private ProtocolCard card;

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
                case R.id.copy_card_number:
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    // Copies only for a logged-in user who has a card; otherwise the tap does
                    // nothing.
                    if (ac != null && ac.isLogin() && card != null) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, card.getCardNo()));
                        ToastUtil.showToast(AciationCzActivity.this, R.string.copy_prompt);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the e-card layouts of the airlines hold the same views
        setContentView(R.layout.aviation_ca);
        // This is null when the intent carries no card; the checks below then fall back to the
        // default image.
        card = (ProtocolCard) getIntent().getSerializableExtra("card");
        ImageView back = (ImageView) findViewById(R.id.btn_left_img);
        TextView title = (TextView) findViewById(R.id.title_center_text);
        back.setBackgroundResource(R.mipmap.back_grey);
        title.setText(R.string.electronic_aviation_card);
        back.setOnClickListener(clickListener);
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(clickListener);
        findViewById(R.id.copy_card_number).setOnClickListener(clickListener);
        // 卡面按屏宽 619:389
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 40), 0);
        // The width is the screen width less 40 dp, and the height follows the 389:619 ratio with
        // integer division. Example: 1080 px at density 3 gives a card 960 wide and 603 high.
        ll.height = ll.width * 389 / 619;
        cardLayout.setLayoutParams(ll);

        ImageView cardImage = (ImageView) findViewById(R.id.card_image);
        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null && ac.isLogin() && card != null) {
            ((TextView) findViewById(R.id.card_memberNumber)).setText(StringUtils.formatWithSpaces(card.getCardNo()));
            ((MyTextView) findViewById(R.id.card_name)).setText(card.getLastNameEn() + "  " + card.getFirstNameEn());
            ((TextView) findViewById(R.id.card_level)).setText(card.getLevelName());
            // Card images are looked up with the level id as a string key, and an unknown level
            // falls back to card_cz1.
            Integer image = AirlineTables.getCardImages().get("" + card.getCardLevelId());
            cardImage.setBackgroundResource(image != null ? image : R.mipmap.card_cz1);
        } else {
            cardImage.setBackgroundResource(R.mipmap.card_cz1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is matched by the pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 全屏显示卡片(旋转90度)
     */
    private void showCardPreview(View view) {
        try {
            // The view's picture is copied out of the drawing cache before the cache is turned off
            // again.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // Rotating by 90 degrees swaps the bitmap's width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            new FullscreenCardDialog(this, bitmap).show();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}

/*
 * Renders the signed-in member's electronic card, filling the number, English name and level text,
 * and choosing a background image from the level id. onCreate takes the ProtocolCard from the
 * intent or the saved state, builds the title bar and views, then sizes the card area, which in
 * turn fills its contents. Tapping the card snapshots the card layout into a rotated bitmap for a
 * full-screen dialog. That bitmap is recycled in onDestroy. The copy button and the content fill
 * both act only while LCGJApplication reports a login.
 */
package com.ralrolio.lcgj.view.mu;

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

public class AciationMuActivity extends BaseActivity {
    private RelativeLayout cardLayout;
    private ImageView cardImageView;
    private TextView cardLevelView;
    private TextView memberNumberView;
    private MyTextView nameView;
    private Button copyButton;
    private Bitmap cardBitmap;
    /**
     * Holds the member data shown on the card. It is read by fillCardInfo and the copy handler
     * without a null check.
     */
    private ProtocolCard card;
    /**
     * A single listener handles the back button, the copy button and taps on the card area,
     * telling them apart by view id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                // 标题栏返回按钮
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.copy_card_number:
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    // Copying happens only while logged in. Otherwise the tap is ignored silently,
                    // with no toast.
                    if (ac != null && (ac.isLogin())) {
                        copyToClipboard(card.getCardNo());
                        ToastUtil.showToast(AciationMuActivity.this,
                                R.string.copy_prompt);
                    }
                    break;
                case R.id.card_layout:
                    showCardScreenshot(cardLayout);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the saved card is read. When the intent carries extras, their
        // "card" entry then overrides the restored one, even if that entry is null.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            card = (ProtocolCard) savedInstanceState.getSerializable("card");
        }
        setContentView(R.layout.aviation_mu);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            card = (ProtocolCard) bundle.getSerializable("card");
        }
        initTitleBar();
        initViews();
        // Must follow initViews: adjustCardSize sets layout params on cardLayout and then calls
        // fillCardInfo, which writes into the views found there.
        adjustCardSize();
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
            // The card goes into the saved state only while logged in. The try block keeps a
            // failure here, such as an unserializable field, from escaping the save.
            if (ac != null && (ac.isLogin())) {
                savedInstanceState.putSerializable("card", card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.electronic_aviation_card));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        cardLevelView = (TextView) findViewById(R.id.card_level);
        cardImageView = (ImageView) findViewById(R.id.card_image);
        memberNumberView = (TextView) findViewById(R.id.card_memberNumber);
        nameView = (MyTextView) findViewById(R.id.card_name);
        copyButton = (Button) findViewById(R.id.copy_card_number);
        cardLayout.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
    }

    private void fillCardInfo() {
    	LCGJApplication ac;
		try {
				ac = (LCGJApplication) getApplication();
			// Without a login, no text is written and the card shows the default card_mu1
			// background.
			if ((ac != null) && (ac.isLogin())) {
	            memberNumberView.setText(StringUtils.formatWithSpaces(card.getCardNo()));
	            nameView.setText(card.getLastNameEn()+"  "+card.getFirstNameEn());
	            cardLevelView.setText(card.getLevelName());
	            int cardLevelId = card.getCardLevelId();
	            // Level id 5 uses card_mu2, 4 card_mu3, 7 card_mu0, and 14 card_mu4. Any other id
	            // uses card_mu1, as does no login.
	            if (cardLevelId==5) {
	                setCardBackground(R.mipmap.card_mu2);
	            }else if(cardLevelId==4){
	                setCardBackground(R.mipmap.card_mu3);
	            }else if(cardLevelId==7){
	                setCardBackground(R.mipmap.card_mu0);
	            }else if(cardLevelId==14){
	                setCardBackground(R.mipmap.card_mu4);
	            }
	            else {
	                setCardBackground(R.mipmap.card_mu1);
	            }}else{
	            	setCardBackground(R.mipmap.card_mu1);
	            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    private void setCardBackground(int resId) {
        try {
            // Wraps setBackgroundResource so a failure to load the drawable only prints a stack
            // trace and leaves the old background in place.
            cardImageView.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustCardSize() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Available width is the screen width minus 40 dp converted to pixels. For example, on a
        // 720 px screen where 40 dp is 80 px, the card is 640 px wide.
        int phone_width = ScreenUtils.getScreenWidth(this)
                - DensityUtils.dp2px(this, 40.0F);
        ll.width = phone_width;
        // Height keeps a 389:619 ratio with integer division. For the 640 px example, 640 × 389 /
        // 619 = 402.2, so the card is 402 px tall.
        int cardHeight = phone_width * 389 / 619;
        ll.height = cardHeight;
        cardLayout.setLayoutParams(ll);
        fillCardInfo();
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the card number on the system clipboard as plain text with a null label.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the framework teardown, releasing the snapshot bitmap's pixel memory.
        recycleBitmap();
    }

    private void recycleBitmap() {
        try {
            // The isRecycled check and the reset to null make repeated calls harmless.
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

    private void showCardScreenshot(View view) {
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // A copy of the cache is taken so the bitmap stays valid after the drawing cache is
            // switched off.
            cardBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            if (cardBitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(90f);
                // A 90° rotation swaps width and height, so a 640 × 402 card becomes a 402 × 640
                // bitmap for the full-screen dialog. An out-of-memory error here is caught and
                // only printed.
                cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,
                        cardBitmap.getWidth(), cardBitmap.getHeight(), m, true);
                FullscreenCardDialog full = new FullscreenCardDialog(this,
                        cardBitmap);
                full.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}

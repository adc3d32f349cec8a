/*
 * Shows the user's aviation card: a ProtocolCard is taken from the intent extras or from saved
 * state, the card area is sized to the screen width at a 619:389 ratio, and number, name, level
 * and a level-specific background are filled in while logged in. One listener dispatches by view
 * id: back, a rotated full-screen snapshot of the card, or copying the card number. The snapshot
 * bitmap is kept in a field and recycled in onDestroy.
 */
package com.ralrolio.lcgj.view.ca;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
 *显示富卡
 */
public class AciationCaActivity extends BaseActivity {
    /**
     * Card area: resized in adjustCardSize and captured for the full-screen view on click.
     */
    private RelativeLayout cardLayout;
    private TextView levelText;
    private MyTextView nameText;
    private ImageView cardImage;
    private TextView memberNumberText;
    private Button copyButton;
    /**
     * Read by every logged-in path; must be non-null there, or those steps throw.
     */
    private ProtocolCard card;
    /**
     * Holds the latest rotated snapshot until onDestroy recycles it.
     */
    private Bitmap cardBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; intent extras, when present, override it below.
        if(savedInstanceState!=null){
            card=(ProtocolCard) savedInstanceState.getSerializable("card");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aviation_ca);
        // With extras present, their "card" value replaces the saved one, and card becomes null if
        // the extras lack that key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            card = (ProtocolCard) bundle.getSerializable("card");
        }

        // Order matters: initViews must find the views before adjustCardSize resizes cardLayout
        // and fills the text views.
        initTitleBar();
        initViews();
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
            LCGJApplication ac=(LCGJApplication)getApplication();
            // Saved only while logged in, the same condition under which the base class saves the
            // login data.
            if (ac!=null&&ac.isLogin()) {
                savedInstanceState.putSerializable("card", card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 标题栏设置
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

    /**
     * 视图初始化
     */
    private void initViews(){
        cardLayout=(RelativeLayout)findViewById(R.id.card_layout);
        levelText=(TextView)findViewById(R.id.card_level);
        cardImage=(ImageView)findViewById(R.id.card_image);

        memberNumberText=(TextView)findViewById(R.id.card_memberNumber);
        nameText=(MyTextView)findViewById(R.id.card_name);
        copyButton=(Button)findViewById(R.id.copy_card_number);
        cardLayout.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);

    }
    private void updateCardInfo(){
        try {
            LCGJApplication ac=(LCGJApplication)getApplication();
            // Logged out, no text is set and only the default background is applied; a null card
            // makes the setters throw, which is logged after any earlier lines already ran.
            if (ac!=null&&ac.isLogin()) {
                memberNumberText.setText(StringUtils.formatWithSpaces(card.getCardNo()));
                nameText.setText(card.getLastNameEn() + "  " + card.getFirstNameEn());
                // The numeric level id is turned into a string, mapped to a title, and matched
                // against levelNames[0] to [5] to pick card_ca0 to card_ca5; no match leaves the
                // background unchanged. The level text shows the card's own level name, not this
                // title.
                String incentiveLevel = AirlineTables.getLevelTitle(card.getCardLevelId() + "");
                levelText.setText(card.getLevelName());
                if (incentiveLevel.equals(AirlineTables.levelNames[0])) {
                    this.setCardBackground(R.mipmap.card_ca0);
                } else if (incentiveLevel.equals(AirlineTables.levelNames[1])) {
                    this.setCardBackground(R.mipmap.card_ca1);
                } else if (incentiveLevel.equals(AirlineTables.levelNames[2])) {
                    this.setCardBackground(R.mipmap.card_ca2);
                } else if (incentiveLevel.equals(AirlineTables.levelNames[3])) {
                    this.setCardBackground(R.mipmap.card_ca3);
                } else if (incentiveLevel.equals(AirlineTables.levelNames[4])) {
                    this.setCardBackground(R.mipmap.card_ca4);
                } else if (incentiveLevel.equals(AirlineTables.levelNames[5])) {
                    this.setCardBackground(R.mipmap.card_ca5);
                }
            }else {
                this.setCardBackground(R.mipmap.card_ca1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A bad resource id is only logged, leaving the previous background.
     */
    private void setCardBackground(int resId) {
        try {
            cardImage.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 卡背景按照图片尺寸适配
     */
    private void adjustCardSize(){
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is screen width less 40dp and height keeps 619:389. Example: 1080px screen at
        // density 3 gives 1080 - 120 = 960, and 960 * 389 / 619 = 373440 / 619 = 603 after integer
        // division. Multiplying first keeps precision.
        int phone_width = ScreenUtils.getScreenWidth(this)-DensityUtils.dp2px(this,40);
        ll.width = phone_width;
        int h=(phone_width * 389) / 619;
        ll.height = h;
        cardLayout.setLayoutParams(ll);
        // Filled after sizing, so the background is set on the resized card.
        updateCardInfo();
    }
    /*
     * 将文本复制到剪切板
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(String content){
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain-text clip with a null label replaces the current primary clip.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * Frees the snapshot's pixels and nulls the field, so a second call does nothing.
     */
    private void recycleBitmap(){
        try {
            if(cardBitmap!=null&&!cardBitmap.isRecycled()){
                cardBitmap.recycle();
                cardBitmap=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }
    /**
     * 显示卡画面
     */
    private void showCardScreenshot(View view){
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // Copied out of the drawing cache because disabling the cache on the next line
            // discards it.
            cardBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            if (cardBitmap != null) {
                Matrix m = new Matrix();
                int with = cardBitmap.getWidth();
                int height = cardBitmap.getHeight();
                // Rotated 90 degrees with filtering into a new bitmap, swapping sides: a 960 x 603
                // capture becomes 603 x 960 for the full-screen dialog.
                m.postRotate(90);
                cardBitmap = Bitmap.createBitmap( cardBitmap, 0, 0, with, height, m, true);

                FullscreenCardDialog full = new FullscreenCardDialog(this,cardBitmap);
                full.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }

    }
    /**
     * One listener for the back button, card area and copy button, dispatched by view id.
     */
    ClickThrottleListener clickListener=new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View view) {
            switch (view.getId()) {
                //左按钮
                case R.id.btn_left_img:
                    // BaseActivity.exit removes this screen from the stack and finishes it.
                    exit();
                    break;
                case R.id.card_layout:
                    showCardScreenshot(cardLayout);
                    break;
                case R.id.copy_card_number: {
                    LCGJApplication ac=(LCGJApplication)getApplication();
                    // Copies only while logged in; otherwise the tap does nothing and no toast
                    // shows.
                    if (ac!=null&&ac.isLogin()) {
                        copyToClipboard(card.getCardNo());
                        ToastUtil.showToast(AciationCaActivity.this, R.string.copy_prompt);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
}

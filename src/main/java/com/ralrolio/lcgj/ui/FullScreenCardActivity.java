/*
 * Shows the signed-in member's card full screen. onCreate reads a validity string from the
 * launching Intent and binds the views. If the application holds user info, refreshCard picks a
 * card image by brand and level, decodes it through loadCardBitmap into the cardBitmap field, and
 * fills in the number, name, validity and code-type text. Half a second after creation the delay
 * handler attaches the click listener to the level layout, and a click there calls exit().
 * onDestroy recycles cardBitmap.
 */
package com.ralrolio.lcgj.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.pickview.MyTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * 我的会员卡全屏activiy
 */
public class FullScreenCardActivity extends BaseActivity implements View.OnClickListener {
    private ImageView cardImage;
    private TextView cardNumText;
    private MyTextView nameText;
    private TextView validityText;
    private TextView codeTypeText;
    private int cardLevel;
    private RelativeLayout levelLayout;
    private UserinfoBean.UserinfoResult userInfo;
    /**
     * Null when the Intent carries no "validity" extra; refreshCard treats null and empty alike.
     */
    private String validity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_card);
        validity = this.getIntent().getStringExtra("validity");
        bindViews();
        // Without user info refreshCard is skipped and the views keep their layout content, but
        // the delayed click listener is still installed, so the screen can still be closed.
        userInfo = ((ZYHApplication) getApplication()).getUserInfo();
        if (userInfo != null) {
            refreshCard();
        }
        // The message content is ignored; whichever message arrives makes the level layout
        // clickable.
        delayHandler.sendEmptyMessageDelayed(0, 500);
    }


    @Override
    public void onResume() {
        super.onResume();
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

    private void bindViews() {
        levelLayout = (RelativeLayout) findViewById(R.id.fullscreen_level);
        cardImage = (ImageView) findViewById(R.id.fullcard_image);
        cardNumText = (TextView) findViewById(R.id.fullscreen_cardNum);
        nameText = (MyTextView) findViewById(R.id.fullscreen_Name);
        validityText = (TextView) findViewById(R.id.fullscreen_validity);
        codeTypeText = (TextView) findViewById(R.id.fullscreen_codeType);
    }

    // The card can only be closed by a click once the delay has passed
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            levelLayout.setOnClickListener(FullScreenCardActivity.this);
        }
    };

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Only R.id.fullscreen_level closes the screen; any other id does nothing.
        switch (v.getId()) {
            case R.id.fullscreen_level:
                exit();
                break;
            default:
                break;
        }
    }

    /**
     * 销毁Activity是释放Bitmap资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    /**
     * 实现图片的回收
     */
    private void recycleBitmap() {
        try {

            // The null check covers screens where nothing was decoded, such as when user info was
            // missing; isRecycled keeps the bitmap from being recycled twice.
            if ((cardBitmap != null) && (!cardBitmap.isRecycled())) {
                cardBitmap.recycle();
                cardBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新用户卡等级
     */
    private void refreshCard() {
        // Integer.valueOf throws NumberFormatException if the level string is not a whole number,
        // and nothing here catches it.
        cardLevel = Integer.valueOf(userInfo.getIncentiveLevel());
        String cardBrand = userInfo.getMemberBrand();
        // A null or empty brand loads no image here. An unrecognised brand or a level outside 0 to
        // 5 also loads none, and all three cases are covered by the card_ca0 fallback further
        // down. Every brand uses card_ca0 for level 0 and card_ca5 for level 5.
        if ((cardBrand == null) || cardBrand.equals("")) {
        } else if (cardBrand.equals("ZH")) {
            if (cardLevel == 0) {
                loadCardBitmap(this, R.drawable.card_ca0);
            } else if (cardLevel == 1) {
                loadCardBitmap(this, R.drawable.card_zh1);
            } else if (cardLevel == 2) {
                loadCardBitmap(this, R.drawable.card_zh2);
            } else if (cardLevel == 3) {
                loadCardBitmap(this, R.drawable.card_zh3);
            } else if (cardLevel == 4) {
                loadCardBitmap(this, R.drawable.card_zh4);
            } else if (cardLevel == 5) {
                loadCardBitmap(this, R.drawable.card_ca5);
            }
        } else if (cardBrand.equals("NX")) {
            if (cardLevel == 0) {
                loadCardBitmap(this, R.drawable.card_ca0);
            } else if (cardLevel == 1) {
                loadCardBitmap(this, R.drawable.card_nx1);
            } else if (cardLevel == 2) {
                loadCardBitmap(this, R.drawable.card_nx2);
            } else if (cardLevel == 3) {
                loadCardBitmap(this, R.drawable.card_nx3);
            } else if (cardLevel == 4) {
                loadCardBitmap(this, R.drawable.card_nx4);
            } else if (cardLevel == 5) {
                loadCardBitmap(this, R.drawable.card_ca5);
            }
        } else if (cardBrand.equals("SC")) {
            if (cardLevel == 0) {
                loadCardBitmap(this, R.drawable.card_ca0);
            } else if (cardLevel == 1) {
                loadCardBitmap(this, R.drawable.card_sc1);
            } else if (cardLevel == 2) {
                loadCardBitmap(this, R.drawable.card_sc2);
            } else if (cardLevel == 3) {
                loadCardBitmap(this, R.drawable.card_sc3);
            } else if (cardLevel == 4) {
                loadCardBitmap(this, R.drawable.card_sc4);
            } else if (cardLevel == 5) {
                loadCardBitmap(this, R.drawable.card_ca5);
            }
        } else if (cardBrand.equals("CA") || cardBrand.equals("TV")) {
            if (cardLevel == 0) {
                loadCardBitmap(this, R.drawable.card_ca0);
            } else if (cardLevel == 1) {
                loadCardBitmap(this, R.drawable.card_ca1);
            } else if (cardLevel == 2) {
                loadCardBitmap(this, R.drawable.card_ca2);
            } else if (cardLevel == 3) {
                loadCardBitmap(this, R.drawable.card_ca3);
            } else if (cardLevel == 4) {
                loadCardBitmap(this, R.drawable.card_ca4);
            } else if (cardLevel == 5) {
                loadCardBitmap(this, R.drawable.card_ca5);
            }
        }
        // The code type shown is "CA" whatever the member brand.
        String codeType = "CA";
        codeTypeText.setText(codeType);

        // Level 5 shows LIFE TIME and ignores the Intent's validity. A 10-character value keeps
        // its first three and last four characters, so "abcdefghij" becomes "abcghij". Any other
        // non-empty length is shown unchanged, and a missing value becomes a run of spaces.
        if (cardLevel == 5) {
            validityText.setText("LIFE TIME");
        } else if ((validity == null) || validity.equals("")) {
            validityText.setText("                ");
        } else if (validity.length() == 10) {
            String one = validity.substring(0, 3);
            String two = validity.substring(6, 10);
            validityText.setText(one + two);
        } else {validityText.setText(validity);}

        // cardBitmap is still null here when no branch above matched, so the level-0 image is
        // decoded as the fallback.
        if (cardBitmap != null) {
            cardImage.setImageBitmap(cardBitmap);
        } else {
            loadCardBitmap(this, R.drawable.card_ca0);
            cardImage.setImageBitmap(cardBitmap);
        }
        // Every "CA" in the display number is removed before formatting, so "CA123" becomes "123".
        String displayCard = userInfo.displayCardNUm();
        displayCard = displayCard.replace("CA", "");
        String displayCardStr = StringUtils.formatWithSpaces(displayCard);
        cardNumText.setText(displayCardStr);
        // Trimming each part and then the joined string leaves no stray spaces when one name is
        // blank; two present names are separated by three spaces.
        String enLastName = userInfo.getENlastName().trim();
        String enFirstName = userInfo.getENfirstName().trim();
        String enNameString = enLastName + "   " + enFirstName;
        nameText.setText(enNameString.trim());
    }

    /**
     * Written by loadCardBitmap, shown by refreshCard and released by recycleBitmap; each load
     * replaces the reference.
     */
    Bitmap cardBitmap = null;

    /**
     * 设置会员卡图片
     * @param context
     * @param resId
     */
    private void loadCardBitmap(Context context, int resId) {
        // RGB_565 stores two bytes per pixel and no alpha channel, half the memory of ARGB_8888.
        // The purgeable and input-shareable flags let older Android versions reclaim the pixel
        // data.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        cardBitmap = BitmapFactory.decodeStream(is, null, opt);
    }
}

/*
 * Builds one ViewPager page for each card, showing the image for its level from
 * AirlineTables.getCardImages, the formatted number and the English name. Every page's delete
 * button is collected in deleteButtons. A long press shows all of them, and a tap while they are
 * visible hides them all. A tap at other times opens a 90-degree rotated snapshot of the page in
 * FullscreenCardDialog. The delete button only posts a DeleteCardEvent with the page position on
 * EventBus and does not change the list. notifyDataSetChanged clears the collected buttons, and
 * because getItemPosition returns POSITION_NONE, every page is then rebuilt.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.event.DeleteCardEvent;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.widget.FullscreenCardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 航空公司卡ViewPager适配器
 */
public class CardPagerAdapter extends PagerAdapter {

    private Context context;
    private Resources resources;
    private List<ProtocolCard> cards;
    // 所有删除按钮的引用
    private List<View> deleteButtons = new ArrayList<View>();
    /**
     * The keys are card level ids written as strings, such as "13". instantiateItem needs an entry
     * for the level of every card it shows.
     */
    private Map<String, Integer> cardImageResources;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Holds the bitmap of the open fullscreen dialog until that dialog is dismissed and recycles
     * it.
     */
    private Bitmap snapshot;

    public CardPagerAdapter(Context context, List<ProtocolCard> cards) {
        this.context = context;
        this.cards = cards;
        cardImageResources = AirlineTables.getCardImages();
        resources = context.getResources();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The width is the screen width less 80dp, and the height keeps the same 619:389 ratio,
        // e.g. 1000 * 389 / 619 = 628.
        int width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 80.0F);
        int height = width * 389 / 619;
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is cleared before super so that the rebuilt pages add their own buttons again.
        // Otherwise the list would keep buttons from destroyed pages and grow with each refresh.
        deleteButtons.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-create all pages on
        // notifyDataSetChanged. This keeps the position captured in each delete listener in step
        // with the current list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed. Its delete button stays in deleteButtons until the next
        // notifyDataSetChanged.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        ProtocolCard card = cards.get(position);

        // The page is inflated without a parent and then added by hand, because PagerAdapter
        // requires instantiateItem to put the view into the container.
        final View convertView = LayoutInflater.from(context).inflate(R.layout.card_item, null);
        container.addView(convertView);
        final ImageView image = (ImageView) convertView.findViewById(R.id.card_image);
        final TextView mCardNum = (TextView) convertView.findViewById(R.id.card_cardNum);
        final TextView mCardName = (TextView) convertView.findViewById(R.id.card_Name);
        final ImageView mDeleteCard = (ImageView) convertView.findViewById(R.id.delete_card);

            // The map value is unboxed from Integer to an int resource id. Level 13, for example,
            // is looked up as "13".
            image.setImageResource(cardImageResources.get("" + card.getCardLevelId()));

            String name = "";
            if (!StringUtils.isEmpty(card.getLastNameEn())) {
                // Two spaces separate the last and first names. Either part may be missing, and
                // both missing gives "".
                name = card.getLastNameEn().trim() + "  ";
            }
            if (!StringUtils.isEmpty(card.getFirstNameEn())) {
                name = name + card.getFirstNameEn().trim();
            }

            mCardNum.setText(StringUtils.formatWithSpaces(card.getCardNo()));
            mCardName.setText(name);

            // The button is registered so that a listener on any page can show or hide the buttons
            // on every live page.
            deleteButtons.add(mDeleteCard);

            // 删除按钮显示时隐藏所有删除按钮，否则全屏显示卡片
            image.setOnClickListener(new ClickThrottleListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The check uses this page's button as the sign of delete mode. INVISIBLE
                    // hides the buttons but keeps their layout space.
                    if (mDeleteCard.getVisibility() == View.VISIBLE) {
                        for (int i =0;i<deleteButtons.size();i++){
                            deleteButtons.get(i).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        showCardSnapshot(convertView);
                    }
                }
            });

            // 通知删除卡
            mDeleteCard.setOnClickListener(new ClickThrottleListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The position is the one captured when the page was built. It stays current
                    // because each refresh rebuilds every page.
                    EventBus.getDefault().post(new DeleteCardEvent(position));
                }
            });

            // 进入删除状态
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // If this page's button is hidden, all buttons are shown and the method
                    // returns true, which consumes the long press. If it is already visible, the
                    // method returns false and does not consume it.
                    boolean inDeleteState = false;
                    if (mDeleteCard.getVisibility() != View.VISIBLE) {
                        for (int i = 0; i < deleteButtons.size(); i++) {
                            View deleteCard = deleteButtons.get(i);
                            if (deleteCard.getVisibility() != View.VISIBLE) {
                                deleteCard.setVisibility(View.VISIBLE);
                            }
                        }
                        inDeleteState = true;
                    }
                    return inDeleteState;
                }
            });

        return convertView;
    }

    /**
     * 截屏
     */
    private void showCardSnapshot(View refView) {
        try {
            // The cache is built and then copied with createBitmap before it is disabled, because
            // disabling it destroys the cached bitmap that the copy comes from.
            refView.setDrawingCacheEnabled(true);
            refView.buildDrawingCache();
            snapshot = Bitmap.createBitmap(refView.getDrawingCache());
            refView.setDrawingCacheEnabled(false);
            if (snapshot != null) {
                Matrix m = new Matrix();
                // Rotating by 90 degrees swaps the dimensions, so a 1000x629 page becomes a
                // 629x1000 bitmap. The filter argument set to true smooths the result.
                m.postRotate(90.0F);
                snapshot = Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth(), snapshot.getHeight(), m, true);
                // 对话框关闭时回收snapshot
                FullscreenCardDialog full = new FullscreenCardDialog(context, snapshot);
                full.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            // The isRecycled check and setting the field to null keep this handler
                            // from recycling the same bitmap twice.
                            if (snapshot != null && !snapshot.isRecycled()) {
                                snapshot.recycle();
                                snapshot = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                });
                full.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}

/*
 * Bottom-anchored dialog for choosing a card mileage amount in whole units of the guide price,
 * shown on a seek bar with add and subtract buttons. Progress counts units up to max/unit. Every
 * change passes through onProgressChanged, which raises it to the minimum, keeps it in multiplier,
 * and displays and reports multiplier times unit. Unlike the airline variant, it shows no minimum
 * label and skips the minimum floor when the unit is zero.
 */
package com.ralrolio.lcgj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoCardGuidePrice;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.components.LongClickButton;

/**
 * 卡里程数量选择dialog
 * 
 */
public class CardMileageDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private Context context;

    private TextView confirmView, mileageView, minNumberView;

    private LongClickButton subButton, addButton;

    private SeekBar seekBar;

    /**
     * Currently chosen unit count; the reported amount is multiplier * unit, and this can sit
     * above the thumb position when clamped to the minimum.
     */
    private int multiplier = 1;

    private OnCardMileageListener listener;

    private ProtocoCardGuidePrice guidePrice;

    public interface OnCardMileageListener {

        void onMileageChanged(int mileage);
    }

    public void setOnMileageChangeListener(OnCardMileageListener listener) {
        this.listener = listener;
    }

    /**
     * defaultMileage is truncated to whole units, and a value of zero or below starts at the
     * minimum.
     */
    public CardMileageDialog(@NonNull Context context, int defaultMileage, ProtocoCardGuidePrice bean) {
        super(context, R.style.dialog);
        this.context = context;
        guidePrice = bean;
        setContentView(R.layout.recharge_card_select_mileage_dialog);
        setCanceledOnTouchOutside(false);

        confirmView = (TextView) findViewById(R.id.confirm);
        mileageView = (TextView) findViewById(R.id.mileage);
        minNumberView = (TextView) findViewById(R.id.min_number);
        subButton = (LongClickButton) findViewById(R.id.mileage_sub_bt);
        addButton = (LongClickButton) findViewById(R.id.mileage_add_bt);
        seekBar = (SeekBar) findViewById(R.id.mileageline);
        
        confirmView.setOnClickListener(clickListener);
        subButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        subButton.setRepeatListener(subPressListener, 50L);
        addButton.setRepeatListener(addPressListener, 50L);

        seekBar.setOnSeekBarChangeListener(this);

        Window window = this.getWindow();
        Activity activity = (Activity) context;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        this.onWindowAttributesChanged(wl);
        // Overrides the earlier false, so touching outside closes the dialog.
        this.setCanceledOnTouchOutside(true);
        try {
            // Example: max 5000 with unit 100 gives a bar of 0..50, and a default of 350 becomes 3
            // units showing 300.
            int mileagePrice = bean.getMax() / bean.getUnit();
            int dm = defaultMileage;
            seekBar.setMax(mileagePrice);
            if (dm <= 0) {
                dm = bean.getMin() / bean.getUnit();
            } else {
                dm = defaultMileage / bean.getUnit();
            }
            seekBar.setProgress(dm);
            // setProgress does not notify when the value is unchanged, so this direct call makes
            // sure multiplier and the label start out set.
            onProgressChanged(seekBar, seekBar.getProgress(), false);
        } catch (Exception e) {
            // A zero unit makes the division throw; the bar then falls back to the raw maximum
            // with no starting progress.
            seekBar.setMax(bean.getMax());
        }
    }

    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.confirm:
                    if (listener != null) {
                        // Sends the final amount again before closing, even though each change was
                        // already reported.
                        listener.onMileageChanged(multiplier * guidePrice.getUnit());
                    }
                    dismiss();
                    break;
                case R.id.mileage_add_bt:
                    increaseMileage();
                    break;
                case R.id.mileage_sub_bt:
                    decreaseMileage();
                    break;
                default:
                    break;
            }
        }
    };

    LongClickButton.RepeatListener subPressListener = new LongClickButton.RepeatListener() {
        @Override
        public void onRepeat() {
            decreaseMileage();
        }
    };

    LongClickButton.RepeatListener addPressListener = new LongClickButton.RepeatListener() {

        @Override
        public void onRepeat() {
            increaseMileage();
        }
    };

    /**
     * Goes through the seek bar so the minimum clamp in onProgressChanged applies; counts of 1 or
     * below are left alone.
     */
    private void decreaseMileage() {
        if (multiplier > 1) {
            seekBar.setProgress(multiplier - 1);
        }
    }

    private void increaseMileage() {
        // Same bound as the bar's max, so add stops at the last step.
        int maxMultiplier = guidePrice.getMax() / guidePrice.getUnit();
        if (multiplier < maxMultiplier) {
            seekBar.setProgress(multiplier + 1);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        multiplier = progress;
        // The unit check avoids dividing by zero. Example: unit 200 with min 600 gives a floor of
        // 3, so progress 1 becomes multiplier 3.
        if (guidePrice.getUnit() != 0 && progress <= guidePrice.getMin() / guidePrice.getUnit()) {
            multiplier = guidePrice.getMin() / guidePrice.getUnit();
        }
        updateMileage(multiplier);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void updateMileage(int mileage) {
        try {
            // Failures here, including from the listener, are caught and ignored so the progress
            // callback completes.
            mileageView.setText(String.valueOf(guidePrice.getUnit() * mileage));
            if (listener != null) {
                listener.onMileageChanged(guidePrice.getUnit() * mileage);
            }
        } catch (Exception e) {
        }
    }
}

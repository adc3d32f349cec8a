/*
 * Inflates one caaccumulate_dialog_item row per detail item into detail_rows, key on the left and
 * value on the right, then docks the window at the bottom with the main_menu_animstyle animation.
 * The content is measured up front, at most the screen width wide and with unlimited height. This
 * lets the window be capped at maxHeight when the rows would be taller; otherwise the window wraps
 * its content.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileageDetailItem;

import java.util.List;

/**
 * The key/value rows of one mileage record, in a sheet at the bottom of the screen no higher than
 * maxHeight; a tap outside closes it.
 */
public class MileageDetailDialog extends Dialog {

    public MileageDetailDialog(Context context, List<ProtocolMileageDetailItem> items, int maxHeight) {
        super(context, R.style.dialog);
        setContentView(R.layout.mileage_detail_dialog);
        setCanceledOnTouchOutside(true);
        LinearLayout rows = (LinearLayout) findViewById(R.id.detail_rows);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ProtocolMileageDetailItem item : items) {
            // Inflating against the parent with attachToRoot false gives the row LinearLayout
            // layout params, and addView then attaches it exactly once.
            View row = inflater.inflate(R.layout.caaccumulate_dialog_item, rows, false);
            ((TextView) row.findViewById(R.id.mileage_detail_left)).setText(item.getKey());
            ((TextView) row.findViewById(R.id.mileage_detail_right)).setText(item.getValue());
            rows.addView(row);
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.main_menu_animstyle);
            View content = findViewById(android.R.id.content);
            content.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            // Example: maxHeight 800 with a measured 1200 gives 800, a measured 500 gives
            // WRAP_CONTENT, and a maxHeight of 0 or less turns the cap off.
            int height = maxHeight > 0 && content.getMeasuredHeight() > maxHeight ? maxHeight
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }
}

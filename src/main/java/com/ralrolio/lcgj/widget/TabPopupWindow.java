/*
 * Full-screen popup that shows a three-column grid of tabs, each with a text label and an icon,
 * and reports the index of the tapped tab. The constructor inflates the layout, sets up the
 * window, and builds the grid adapter from two parallel resource-id arrays. The adapter hides the
 * divider under the last grid row. A tap notifies the listener and closes the popup, but only when
 * a listener is set.
 */
package com.ralrolio.lcgj.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.components.MyGridView;

public class TabPopupWindow extends PopupWindow {

    OnTabClickListener listener;

    private Context context;

    private MyGridView gridView;

    /**
     * Parallel arrays of string and drawable resource ids: entry i of each describes tab i, so
     * tabLogos must be at least as long as focusList.
     */
    private int[] focusList, tabLogos;

    public TabPopupWindow(Context context, int[] focusList, int[] tabsLogo) {
        super(context);
        this.context = context;
        this.focusList = focusList;
        this.tabLogos = tabsLogo;
        // The literal service name is the layout inflater service; inflating with a null parent
        // leaves sizing to the popup settings below.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
                .inflate(R.layout.mileage_detail_tab_popup, null);

        gridView = (MyGridView) layout.findViewById(R.id.gridview);

        setContentView(layout);
        // 窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 窗体可获取焦点
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(0);

        // An empty BitmapDrawable draws nothing but gives the popup a non-null background, which
        // older platforms need before outside touches and back presses dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        setupGrid();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the tapped position; with no listener set, taps neither report nor close the
            // popup.
            if (listener != null) {
                listener.onTabSelected(arg2);
                dismiss();
            }
        }

    };

    private void setupGrid() {
        gridView.setAdapter(new GridAdapter(context, focusList, tabLogos));
        // The 3 here must match the 3 in updateDividerVisibility, or the wrong dividers get
        // hidden.
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0); 
        // The grid is not focusable, and the transparent selector means taps show no highlight.
        gridView.setFocusable(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(itemClickListener);
    
    }

    public interface OnTabClickListener {

        void onTabSelected(int index);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    class GridAdapter extends BaseAdapter {

        private Context context;

        private int[] labels;

        private int[] logoResIds;

        public GridAdapter(Context context, int[] focusList, int[] tabsLogo) {
            this.context = context;
            this.labels = focusList;
            this.logoResIds = tabsLogo;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the label's resource id, boxed, not the label text.
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are recycled: a new row stores its holder as the tag, and a reused row
                // reads it back to skip the view lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);

                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.logo = (ImageView) convertView.findViewById(R.id.detail_logo);
                viewHolder.divider = convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Because the array values are ints, setText and setBackgroundResource treat them as
            // resource ids.
            viewHolder.label.setText(labels[position]);
            viewHolder.logo.setBackgroundResource(logoResIds[position]);

            updateDividerVisibility(position, viewHolder.divider);

            return convertView;
        }

        // 最后一行的分隔线不显示
        private void updateDividerVisibility(int position, View view) {
            // Example with 3 columns: 6 tabs (remainder 0) hide positions 3 to 5. With 7 tabs
            // (remainder 1), only position 6 is hidden, since 6+1+1 > 7. With 8 tabs, positions 6
            // and 7 are hidden.
            int remainder = labels.length % 3;
            if (remainder == 0) {
                if (labels.length - 3 <= position) {
                    view.setVisibility(View.GONE);
                }
            } else if (position + remainder + 1 > labels.length) {
                view.setVisibility(View.GONE);
            }
        }

        private final class ViewHolder {
            private TextView label;

            private ImageView logo;

            private View divider;
        }

    }
}

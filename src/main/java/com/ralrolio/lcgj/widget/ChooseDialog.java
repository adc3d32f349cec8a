/*
 * Shows a titled ListView in a dialog. The public constructor wraps plain strings in a
 * ChooseDialogAdapter, while package subclasses pass their own adapter to the package-private
 * constructor. A row tap dismisses the dialog first and then reports the row position to the
 * listener given to setListener, which can be set any time before the tap.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.adapter.ChooseDialogAdapter;

/**
 * A titled list of texts; a tap closes it and reports the position.
 */
public class ChooseDialog extends Dialog {

    public interface ItemSelectListener {
        void onItemSelected(int which);
    }

    private ItemSelectListener listener;

    public ChooseDialog(Context context, String[] items, int titleId) {
        this(context, new ChooseDialogAdapter(context, items), titleId);
    }

    /**
     * Package-private so that only classes in this package, such as AirlineListDialog, supply a
     * custom adapter; titleId is a string resource id.
     */
    ChooseDialog(Context context, ListAdapter adapter, int titleId) {
        super(context, R.style.dialog);
        setContentView(R.layout.list_dialog);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.title)).setText(titleId);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}

/*
 * Builds a ChooseDialog whose list comes from an AirlineLogoAdapter over matching name and logo
 * arrays; selection, dismissal and the listener work as in ChooseDialog.
 */
package com.ralrolio.lcgj.widget;

import android.content.Context;

import com.ralrolio.lcgj.view.adapter.AirlineLogoAdapter;

/**
 * The airline picker: a ChooseDialog whose rows show the airline's logo and name.
 */
public class AirlineListDialog extends ChooseDialog {

    public interface AirlineSelectListener extends ItemSelectListener {
    }

    public AirlineListDialog(Context context, String[] names, int[] logos, int titleId) {
        super(context, new AirlineLogoAdapter(context, names, logos), titleId);
    }
}

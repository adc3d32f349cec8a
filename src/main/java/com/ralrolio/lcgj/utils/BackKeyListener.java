/*
 * Dialog key listener that consumes the search and back keys, so neither reaches the dialog's
 * default handling; all other keys pass through.
 */
package com.ralrolio.lcgj.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
		//84 为搜索键 4 为back
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截该事件
		        return true;
		              
		}
		return false;
	}

}

/*
 * Dialog key listener that consumes the search and back keys, so they cannot dismiss or cancel the
 * dialog, and passes every other key on.
 */
package com.ralrolio.lcgj.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 进度到的监听
 */
public class ProgressListener implements DialogInterface.OnKeyListener{
	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		} 
	}
}

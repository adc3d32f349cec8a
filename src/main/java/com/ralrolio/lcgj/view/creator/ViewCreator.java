/*
 * Declares one method that builds a view from a context and a parent group.
 */
package com.ralrolio.lcgj.view.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewCreator {
	View createView(Context context,ViewGroup parent);
}

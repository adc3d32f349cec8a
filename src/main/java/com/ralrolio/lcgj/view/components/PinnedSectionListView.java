/*
 * Plain ListView with the two standard constructors, plus a nested interface through which an
 * adapter answers whether a given view type is a pinned section.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with section rows; its adapter tells which view types are sections.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListener {
        boolean isPinnedViewType(int viewType);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

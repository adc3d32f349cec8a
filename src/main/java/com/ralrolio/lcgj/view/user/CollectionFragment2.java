/*
 * The same collection screen over the same items, shown through CollectionAdapter instead of the
 * expired-activity adapter.
 */
package com.ralrolio.lcgj.view.user;

import android.widget.BaseAdapter;

import com.ralrolio.lcgj.view.adapter.CollectionAdapter;

/**
 * "My collection": the ongoing activities the user collected.
 */
public class CollectionFragment2 extends CollectionFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new CollectionAdapter(getActivity(), items);
    }
}

/*
 * Shows the user's collected activities through the adapter that createAdapter returns, so a
 * subclass can change how rows look without touching the layout. The empty state is shown when
 * items has no entries at the time the view is built.
 */
package com.ralrolio.lcgj.view.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolActivityItem;
import com.ralrolio.lcgj.view.adapter.CollectionExpiredAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * "My collection": the expired activities the user collected.
 */
public class CollectionFragment extends BaseFragment {
    /**
     * Protected so that a subclass's adapter can wrap the same list.
     */
    protected final List<ProtocolActivityItem.ActivityItem> items = new ArrayList<ProtocolActivityItem.ActivityItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, unlike the cached view of the market lists.
        View rootView = inflater.inflate(R.layout.collection_fragment, container, false);
        initStatusLayout(rootView);
        ((ListView) rootView.findViewById(R.id.listview)).setAdapter(createAdapter());
        // When items has entries, the status layout is left as it is.
        if (items.isEmpty()) {
            statusLayout.showEmpty();
        }
        return rootView;
    }

    protected BaseAdapter createAdapter() {
        return new CollectionExpiredAdapter(getActivity(), items);
    }
}

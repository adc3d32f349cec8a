/*
 * Base of the market lists and the my-release lists: it builds the view once, wires pull to
 * refresh and load more to a single load method, and leaves the action, url, query, parsing and
 * adapter to subclasses. load posts through SignedRequest; the callback then calls addPage,
 * notifies the adapter and switches the status layout between content, empty and error. The first
 * load waits until the fragment is both resumed and visible, whichever comes last, and loaded
 * keeps it from running twice. Requests are tagged with the fragment and cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.release;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreContainer;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreHandler;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreListViewContainer;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A paged list of the mileage market, loaded through SignedRequest when the page becomes visible, with pull to
 * refresh and load more, as the release list fragments beside it do.
 */
public abstract class ReleaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Kept across onCreateView calls so the list, its adapter and the loaded rows survive when the
     * view is recreated.
     */
    private View rootView;
    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    private BaseAdapter adapter;
    /**
     * True while a request is in flight; load returns early then, so a pull and a load more never
     * overlap.
     */
    private boolean loading;
    /**
     * Set when the first request starts, not when it succeeds, so a failed first load waits for
     * the retry button instead of running again on every resume.
     */
    private boolean loaded;
    /** The page that load more asks for. */
    protected int nextPage = 1;

    protected abstract String action();

    protected abstract String url(String auth);

    /** The list's own query params (type, sort, page...). */
    protected abstract void putQuery(Map<String, String> query, int page);

    /** Adds a decrypted page to the list (cleared first on a refresh); returns whether more pages follow. */
    protected abstract boolean addPage(String json, boolean refresh);

    protected abstract int count();

    protected abstract BaseAdapter createAdapter();

    /** The card lists send the auth code as "water". */
    protected boolean withWater() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.release_recharge_list, container, false);
            initStatusLayout(rootView);
            final ListView listView = (ListView) rootView.findViewById(R.id.listview);
            ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
            loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_listview_container);
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull starts a refresh only when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    load(true);
                }
            });
            loadMoreContainer.useDefaultFooter();
            loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreContainer container) {
                    load(false);
                }
            });
            adapter = createAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        // A cached view that is still attached to its old parent cannot be added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint each check the other's condition because either can come
        // last: a page shown before resume loads here, and one shown after resume loads in
        // setUserVisibleHint.
        if (getUserVisibleHint() && !loaded) {
            onRetryClick();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded && isResumed()) {
            onRetryClick();
        }
    }

    @Override
    public void onRetryClick() {
        // The first load also goes through this retry path, so the loading state covers the first
        // screen too.
        statusLayout.showLoading();
        load(true);
    }

    /** Reloads the first page, e.g. after a detail screen changed an item. */
    public void refresh() {
        // Goes through the header's auto refresh, which reaches onRefreshBegin and so load(true);
        // it needs onCreateView to have run first.
        ptrFrame.autoRefresh();
    }

    private void load(final boolean refresh) {
        LCGJApplication app = LCGJApplication.getInstance();
        // refreshComplete still runs so a pulled header does not hang when the request is skipped;
        // while signed out the status layout is left unchanged.
        if (loading || app == null || !app.isLogin()) {
            ptrFrame.refreshComplete();
            return;
        }
        loading = true;
        loaded = true;
        Map<String, String> query = new HashMap<String, String>();
        // A refresh always asks for page 1; load more asks for nextPage, which addPage updates
        // from each reply.
        putQuery(query, refresh ? 1 : nextPage);
        SignedRequest.post(getActivity(), this, action(), new SignedRequest.Url() {
            @Override
            public String of(String auth) {
                return url(auth);
            }
        }, withWater(), query, new SignedRequest.Callback() {
            @Override
            public void onData(String json) throws Exception {
                // Reset before parsing because an exception from addPage is caught in
                // SignedRequest and turned into onError(false), and the list must not stay locked.
                loading = false;
                ptrFrame.refreshComplete();
                boolean more = addPage(json, refresh);
                adapter.notifyDataSetChanged();
                if (count() <= 0) {
                    statusLayout.showEmpty();
                } else {
                    statusLayout.showContent();
                }
                // The first argument tells the footer that the list is empty and the second
                // whether more pages follow; for example, 0 items and no next page gives (true,
                // false).
                loadMoreContainer.loadMoreFinish(count() <= 0, more);
            }

            @Override
            public void onError(boolean network) {
                loading = false;
                ptrFrame.refreshComplete();
                // Reports that more may follow, so the user can try load more again after a failed
                // page.
                loadMoreContainer.loadMoreFinish(false, true);
                if (network) {
                    statusLayout.showNetworkError();
                } else {
                    statusLayout.showError();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this fragment so that its callback does not reach
        // views that are gone.
        LCGJApplication.getInstance().getHttpClient().cancelByTag(this);
    }
}

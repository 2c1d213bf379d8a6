package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;

import net.quanotec.app.yodoosaas.adapter.ReadUserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：公告
 */

public abstract class NoticeBaseFragment extends BaseFragment {
    /**
     * Holds the last list given to setItems, so items set before the views exist are loaded when
     * initListener runs.
     */
    private List<String> items = new ArrayList<>();
    private ReadUserAdapter adapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ReadUserAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Fills the adapter only if setItems has not already done it, so the same items are not
        // added twice.
        if (adapter.getCount() == 0) {
            adapter.clear();
            adapter.addAll(items);
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
        // The adapter is null before initData; in that case the items wait in the field until
        // initListener.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(items);
        }
    }

    public ReadUserAdapter getAdapter() {
        return adapter;
    }
}

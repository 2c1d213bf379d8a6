package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.adapter.ReadUserAdapter;
import net.quanotec.app.yodoosaas.util.ViewInject;

import java.util.List;

/**
 * 描述：未读
 */

public class UnreadNoticeFragment extends NoticeBaseFragment {

    @ViewInject(R.id.gv_unread)
    private GridView gridView;
    @ViewInject(R.id.view_none_unread)
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_unread, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Six reader avatars per row, the same as the read list.
        gridView.setNumColumns(6);
        gridView.setAdapter(getAdapter());
        // Called once the adapter is attached so the first layout shows either the grid or the
        // empty view.
        updateEmptyState();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void setItems(List<String> items) {
        super.setItems(items);
        // Does nothing if the views are not bound yet; initListener shows the right state later.
        updateEmptyState();
    }

    private void updateEmptyState() {
        ReadUserAdapter adapter = getAdapter();
        // Null before the view and adapter exist, so the update is skipped.
        if (emptyView == null || gridView == null || adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }
}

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
 * 描述：已读
 */

public class ReadedNoticeFragment extends NoticeBaseFragment {

    @ViewInject(R.id.gv_readed)
    private GridView gridView;
    @ViewInject(R.id.view_none_readed)
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_readed, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Six reader avatars per row.
        gridView.setNumColumns(6);
        gridView.setAdapter(getAdapter());
        // Called after the adapter is attached so the first layout shows either the grid or the
        // empty view, never both.
        updateEmptyState();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void setItems(List<String> items) {
        super.setItems(items);
        // setItems can run before the views are bound; updateEmptyState then does nothing, and
        // initListener applies the state later.
        updateEmptyState();
    }

    private void updateEmptyState() {
        ReadUserAdapter adapter = getAdapter();
        // Any of these is null until the view is created, so the call is skipped rather than
        // throwing.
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

/*
 * Shows system notices in a paged list of 20 per request, with the activity itself as the list
 * callback. onRefresh resets pageIndex to 1, and onGetMore increments it before each further
 * request. Tapping a notice marks it as read in the list, fetches the full notice by id, and on
 * success opens NoticeDetailActivity with it stored under "notice".
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.SystemNoticeAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * @Description:系统通知列表界面
 */
public class NoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, ResponseCallback<List<SystemNotice>>, RTPullListView.OnGetMoreListener {
    @ViewInject(R.id.refresh_notice)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_notice)
    private RTPullListView noticeList;
    @ViewInject(R.id.view_none_notice)
    private View emptyView;

    private SystemNoticeAdapter noticeAdapter;
    /**
     * Page of the latest request; it is 0 until the first onRefresh sets it to 1.
     */
    private int pageIndex;
    private YodooApi noticeApi;

    /**
     * A failed detail fetch opens nothing and shows no message.
     */
    private ResponseCallback<SystemNotice> detailCallback = new ResponseCallback<SystemNotice>() {

        @Override
        public void onSuccess(SystemNotice t) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", t);
            openActivity(NoticeDetailActivity.class, bundle);
        }

        @Override
        public void onFailure(int code, String reason) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        noticeAdapter = new SystemNoticeAdapter(this);
        noticeApi = YodooApi.getInstance(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        noticeList.setPageSize(20);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setRefreshable(false);
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        noticeList.setOnItemClickListener(this);
        noticeList.setOnGetMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemNotice notice = (SystemNotice) parent.getItemAtPosition(position);
        // Status 1 marks the notice read in the local list before the fetch and is not reverted if
        // the fetch fails.
        notice.setStatus(1);
        noticeAdapter.notifyDataSetChanged();// 设置已读
        noticeApi.queryNoticeById(notice.getId(), detailCallback);
    }

    @Override
    public void onSuccess(List<SystemNotice> t) {
        noticeList.finishLoad(t.size());
        refreshLayout.setRefreshing(false);
        // Only a first-page response replaces the list; later pages are appended.
        if (pageIndex == 1) {
            noticeAdapter.clear();
        }
        noticeAdapter.addAll(t);
        updateEmptyView();
    }

    @Override
    public void onFailure(int code, String reason) {
        // The list keeps its current items on failure, and the empty view reflects whatever is
        // left.
        noticeList.finishLoad(0);
        refreshLayout.setRefreshing(false);
        updateEmptyView();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        noticeApi.queryNotices(this, pageIndex, 20);
    }

    @Override
    public void onGetMore() {
        // Incremented before the request, so after a refresh of page 1 the first get-more asks for
        // page 2.
        pageIndex++;
        noticeApi.queryNotices(this, pageIndex, 20);
    }

    private void updateEmptyView() {
        if (noticeAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}

/*
 * Pages through work reports from YodooApi. The kind of report comes from a filter code picked in
 * the title popup, and for most codes the list is also narrowed by an author and a category chosen
 * in two dropdown menus. Every filter change sets pageNo to 1 and calls loadReports, while
 * onGetMore raises the page. The activity itself receives the replies and clears the adapter only
 * when page 1 arrives, so later pages are appended. An item tap either fetches the full report or
 * opens it directly, and returning from a screen with RESULT_OK reloads from page 1.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.ReportAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ReportCatePopup;
import net.quanotec.app.yodoosaas.view.RTPullListView;
import net.quanotec.app.yodoosaas.view.SelectListMenu;
import net.quanotec.app.yodoosaas.view.WorkReportCatePopup;

public class WorkReportActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<WorkReport>>, RTPullListView.OnGetMoreListener,
        SelectListMenu.SingleChoiceListener, WorkReportCatePopup.WorkReportCateListener {

    @ViewInject(R.id.ll_operation)
    private View operationLayout;

    @ViewInject(R.id.lv_report)
    private RTPullListView reportList;

    @ViewInject(R.id.btn_all_author)
    private Button authorButton;

    @ViewInject(R.id.btn_all_report)
    private Button reportButton;

    @ViewInject(R.id.refresh_report)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.none_report)
    private View noneReportView;

    private SelectListMenu authorMenu;
    private SelectListMenu categoryMenu;
    private ReportCatePopup filterPopup;
    private WorkReportCatePopup titlePopup;
    private ReportAdapter adapter;
    /**
     * Page number is 1-based. It is reset to 1 on every filter change and raised by onGetMore.
     */
    private int pageNo;
    /**
     * Maps the remark text shown in the author menu to its user. If two users share a remark, the
     * later one wins.
     */
    private Map<String, User> usersByRemark = new HashMap<String, User>();
    /**
     * Maps each category name to its index in work_report_cates. That index is sent as the
     * category parameter.
     */
    private Map<String, Integer> categoryIndexes = new HashMap<String, Integer>();

    /**
     * The current filter code. It starts at 239, which onRefresh passes on the first load, and
     * applyFilter replaces it.
     */
    private int filterType = 239;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        filterPopup = new ReportCatePopup(this);
        titlePopup = new WorkReportCatePopup(this);
        authorMenu = new SelectListMenu(self);
        categoryMenu = new SelectListMenu(self);
        adapter = new ReportAdapter(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_plus);
        setBackTitleRes(R.string.back);
        reportList.setPageSize(10);
        reportList.setRefreshable(false);
        reportList.setAdapter(adapter);

        // 初始化下拉列表
        List<String> users = new ArrayList<String>();
        // The "all authors" entry is not put in usersByRemark, so choosing it makes loadReports
        // send user id 0.
        users.add(getString(R.string.btn_all_author));
        Map<String, User> map = YodooApplication.getInstance().getUserMap();
        String easemobId = UserManager.getInstance(self).getCurrentUser().getEasemobId();
        for (User user : map.values()) {
            String emId = user.getEasemobId();
            // Leaves out the entry whose easemob id is "item_groups" and the current user, so
            // neither can be picked as an author.
            if (!emId.equals("item_groups") && !emId.equals(easemobId)) {
                users.add(user.getRemark());
                usersByRemark.put(user.getRemark(), user);
            }
        }
        authorMenu.setCallbackEnabled(false);
        authorMenu.setItems(users);
        authorMenu.setDefaultSelected(true);
        String[] categories = getResources().getStringArray(R.array.work_report_cates);
        for (int i = 0; i < categories.length; i++) {
            categoryIndexes.put(categories[i], i);
        }
        categoryMenu.setCallbackEnabled(false);
        categoryMenu.setItemsArray(categories);
        categoryMenu.setDefaultSelected(true);

        // Loads the first page with the initial filter. This runs before initEvents attaches the
        // listeners.
        onRefresh();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        titlePopup.setOnCateSelectListener(this);
        reportList.setOnItemClickListener(this);
        reportList.setOnGetMoreListener(this);
        authorMenu.setSingleChoiceListener(this);
        categoryMenu.setSingleChoiceListener(this);
    }

    @Override
    public void onRightIbClick(View button) {
        super.onRightIbClick(button);
        filterPopup.showAsDropDown(button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_all_author:
                authorMenu.show();
                break;
            case R.id.btn_all_report:
                categoryMenu.show();
                break;
        }
    }

    /**
     * 工作汇报分类标题点击
     */
    @Override
    public void onTitleClick(View textView) {
        super.onTitleClick(textView);
        titlePopup.showAsDropDown(textView);
    }

    /**
     * 工作汇报分类选中
     */
    @Override
    public void onCateSelected(View cateView, String cate, int filter) {
        pageNo = 1;
        applyFilter(cate, filter);
    }

    /**
     * 工作汇报点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkReport work = (WorkReport) parent.getItemAtPosition(position);
        Report report = work.getReport();
        if (filterType != 255 &&
                filterType != 303) {
            // Codes other than 255 and 303 fetch the full report by id. For those two codes the
            // list item is passed to detailCallback as it is.
            YodooApi.getInstance(self).readWorkReport(report.getId(), detailCallback);
        } else {
            detailCallback.onSuccess(work);
        }
    }

    /**
     * 工作汇报详情
     */
    private BaseHttpApi.ResultCallback<WorkReport> detailCallback = new BaseHttpApi.ResultCallback<WorkReport>() {
        @Override
        public void onSuccess(WorkReport data) {
            Report report = data.getReport();
            String workJson = JsonUtil.toJson(data);
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", filterType);
            bundle.putInt("reportType", report.getType());
            bundle.putString("report", workJson);
            openActivity(ReportDetailActivity.class, bundle, 0X9f);
        }
    };

    /**
     * 下拉列表选择监听
     */
    @Override
    public void onItemSelected(SelectListMenu menu, int position) {
        // The chosen text is written into the button, and loadReports reads it back from there.
        // The button text is the only record of the selection.
        String item = menu.getItemText(position);
        if (menu == authorMenu) {
            authorButton.setText(item);
        } else {
            reportButton.setText(item);
        }
        pageNo = 1;
        loadReports(filterType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onSuccess(List<WorkReport> reports) {
        dismissProgress();
        refreshLayout.setRefreshing(false);
        // For example, page 1 with 10 reports replaces the list with 10 items, and page 2 with 4
        // reports appends them to make 14.
        if (pageNo == 1) adapter.clear();
        adapter.addAll(reports);
        reportList.setLoadedCount(reports.size());
        adapter.setFilterType(filterType);
        toggleEmptyView(adapter.getCount());
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
        refreshLayout.setRefreshing(false);
        // A failed first page empties the list, while a failed later page keeps what was already
        // loaded.
        if (pageNo == 1) adapter.clear();
        reportList.setLoadedCount(0);
        toggleEmptyView(adapter.getCount());
    }

    @Override
    public void onRefresh() {
        // Keeps the current title text and filter code and restarts at page 1.
        onCateSelected(null, titlePopup.getSelectedText(), filterType);
    }

    @Override
    public void onGetMore() {
        // The page is raised before the request, and the same filter is reapplied.
        pageNo++;
        applyFilter(titlePopup.getSelectedText(), filterType);
    }

    /**
     * 切换分类
     */
    private void applyFilter(String cate, int filter) {
        // Stored first so that onSuccess, item taps and detailCallback all use the new code.
        filterType = filter;
        setTitle(cate);
        // The author and category controls are hidden for codes 255 and 303, since loadReports
        // ignores them for those codes.
        if (filterType != 255
                && filterType != 303) {
            operationLayout.setVisibility(View.VISIBLE);
        } else {
            operationLayout.setVisibility(View.GONE);
        }

        Drawable titleDrawable = DrawableUtil.getDrawable(self, R.drawable.draw_arrows_down);
        getTitleView().setCompoundDrawables(null, null, titleDrawable, null);
        loadReports(filterType);
    }

    private void toggleEmptyView(int count) {
        if (count == 0) {
            noneReportView.setVisibility(View.VISIBLE);
        } else {
            noneReportView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载工作汇报
     */
    private void loadReports(int filter) {
        // 303 requests type 0 and 255 type 1, with no user or category (-1, -1) and mode 1.
        // Otherwise 239 gives mode 2 and any other code mode 3. For example, code 239 with all
        // authors and a category at index 2 calls queryWorkReports(pageNo, 10, 0, 2, 2, 0).
        if (filter == 255 || filter == 303) {
            int type = (filter == 303 ? 0 : 1);
            YodooApi.getInstance(self).queryWorkReports(pageNo, reportList.getPageSize(), -1, -1, 1, type, this);
        } else {
            User user = usersByRemark.get(getTrimmedText(authorButton));
            String categoryName = getTrimmedText(reportButton);
            // A category text that is not in the map sends -1.
            Integer categroyIndex = categoryIndexes.get(categoryName);
            int type = (filter == 239 ? 2 : 3);
            YodooApi.getInstance(self).queryWorkReports(pageNo, reportList.getPageSize(), user == null ? 0 : user.getId(),
                    categroyIndex == null ? -1 : categroyIndex, type, 0, this);
        }
    }
}

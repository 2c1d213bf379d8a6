/*
 * Lists one cost category's expense bills for a month, newest first, in a pull-to-refresh list.
 * onRefresh requests the month's bills for the cost status from the intent, and it runs once from
 * initListener for the first load and again on each swipe. The request answers through onSuccess
 * or onFailure, and both stop the refresh spinner. onSuccess keeps only bills whose tempType
 * matches, turns each into a Blotter row with a name, amount and time, sorts them and replaces the
 * adapter's contents.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BlotterAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.Blotter;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * The records of one cost category (tempType) in the month (yyyyMM) and cost status that the
 * monthly table hands over.
 */
public class BlotterActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<ExpensesList>> {
    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_unamortized)
    private ListView blotterListView;
    /**
     * Created in initData, so it must exist before initListener attaches it to the list.
     */
    private BlotterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blotter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BlotterAdapter(self);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitleVisible(false);
        setBackTitleRes(R.string.back);

        blotterListView.setAdapter(adapter);
        // Starts the first load directly, without waiting for the user to swipe.
        onRefresh();
    }

    @Override
    public void onSuccess(List<ExpensesList> result) {
        refreshLayout.setRefreshing(false);
        // Bundle.getInt gives 0 when the key is missing, and then only bills with tempType 0 are
        // kept.
        int tempType = getIntentBundle().getInt("tempType");
        // May be null when the category is unknown; the name fallback below handles that case.
        CostCate cate = CostCateManager.getInstance(self).getCostCateById(tempType);
        List<Blotter> list = new ArrayList<>();
        for (ExpensesList item : result) {
            // The response covers every category of the month, so other categories are dropped
            // here.
            if (item.getTempType() != tempType) {
                continue;
            }
            Blotter blotter = new Blotter();
            // The name is the remark if there is one, else the category name, else the bill's own
            // tempName; for example, an empty remark with a known category shows the category
            // name.
            blotter.setName(!TextUtils.isEmpty(item.getRemark()) ? item.getRemark()
                    : cate != null ? cate.getName() : item.getTempName());
            blotter.setAmount(item.getAmount());
            blotter.setTime(item.getCreatedOn());
            list.add(blotter);
        }
        sortByTimeDesc(list);
        // Clearing first makes each refresh replace the rows instead of appending duplicates.
        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        refreshLayout.setRefreshing(false);
        showToast(strMsg);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        blotterListView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // A page size of 0 asks for all of the month's records.
        BusinessApi.getInstance(this).loadExpenseBills(getIntentBundle().getString("month"),
                (ExpensesActivity.CostStatus) getIntentBundle().getSerializable("costStatus"), 0, 0, this);
    }

    private synchronized void sortByTimeDesc(List<Blotter> result) {
        // This sets a property for the whole process, and it stays set after this sort finishes.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Blotter statuBilldto1 = (Blotter) o1;
                Blotter statuBilldto2 = (Blotter) o2;
                return compareByTime(statuBilldto1, statuBilldto2);
            }

            public int compareByTime(Blotter statuBilldto1, Blotter statuBilldto2) {
                // Equal times compare as 0, and since Collections.sort is stable, tied bills keep
                // the order the server sent.
                if (statuBilldto1.getTime() == statuBilldto2.getTime()) {
                    return 0;
                } else {
                    // Later times sort first: with times 100 and 200, compare returns 1 for (100,
                    // 200), so the 200 row comes before the 100 row.
                    return statuBilldto2.getTime() > statuBilldto1.getTime() ? 1
                            : -1;
                }
            }

        });
    }
}

package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BlotterAdapter;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Blotter;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class BlotterActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_unamortized)
    private ListView blotterListView;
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

        List<Blotter> list = new ArrayList<>();

        long now = 0;
        try {
            String curTime = CommonConfig.dateFormat.format(new Date());
            now = CommonConfig.dateFormat.parse(curTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 10; i++) {
            Blotter blotter = new Blotter();
            blotter.setName(getResources().getString(R.string.lable_local_transportation_charges));
            blotter.setAmount(80);
            blotter.setTime(now + (1000 * 60 * 60 * 24) * (i % 3));
            list.add(blotter);
        }

        sortByTimeDesc(list);
        adapter.addAll(list);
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

        refreshLayout.setRefreshing(false);
    }

    private synchronized void sortByTimeDesc(List<Blotter> result) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Blotter statuBilldto1 = (Blotter) o1;
                Blotter statuBilldto2 = (Blotter) o2;
                return compareByTime(statuBilldto1, statuBilldto2);
            }

            public int compareByTime(Blotter statuBilldto1, Blotter statuBilldto2) {
                if (statuBilldto1.getTime() == statuBilldto2.getTime()) {
                    return 0;
                } else {
                    return statuBilldto2.getTime() > statuBilldto1.getTime() ? 1
                            : -1;
                }
            }

        });
    }
}

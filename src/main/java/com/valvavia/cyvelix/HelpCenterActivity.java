/*
 * Help center home screen. One ArrayAdapter shows either the document categories from
 * getTicketCategoriesList or the results of searchDocument. Both responses go through show, which
 * replaces items and titles together, so a row position indexes both lists. The searching flag
 * records which list is on screen: category rows open HelpCenterTypeChildActivity, and result rows
 * are ignored. An empty search reloads the categories, and the right text view opens
 * FeedBackActivity.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.internet.presenter.contact.HelpCenterContact;
import com.cyvelix.internet.presenter.response.HelpCenterResponseAPI;
import com.cyvelix.model.HelpCenterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：文档分类列表和文档搜索（HelpCenterContact）；点分类看其中的文章，右上角提交工单。
 */
public class HelpCenterActivity extends BaseActivity implements HelpCenterResponseAPI, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * items and titles are parallel: after show they have the same size and order, and titles is
     * the list the adapter draws.
     */
    private final List<HelpCenterItem> items = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private HelpCenterContact presenter;
    private EditText etSearch;
    /**
     * Set to true just before a search request and to false when categories are requested;
     * onItemClick reads it.
     */
    private boolean searching;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_help_center";
    }

    @Override
    protected void initView() {
        ((TextView) getWidgetByID("kf5_title")).setText("帮助中心");
        etSearch = (EditText) getWidgetByID("kf5_search_content_edittext");
        getWidgetByID("kf5_return_img").setOnClickListener(this);
        getWidgetByID("kf5_search_btn").setOnClickListener(this);
        getWidgetByID("kf5_right_text_view").setOnClickListener(this);
        ListView listView = (ListView) getWidgetByID("kf5_listview");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        presenter = new HelpCenterContact(this, this);
    }

    @Override
    protected void setUpData() {
        // Clearing the flag here makes rows tappable again once the category list is requested.
        searching = false;
        presenter.getTicketCategoriesList(true, "正在加载...", 1, 100);
    }

    @Override
    public void onClick(View v) {
        if (v == getWidgetByID("kf5_return_img")) {
            finish();
        } else if (v == getWidgetByID("kf5_search_btn")) {
            String key = etSearch.getText().toString().trim();
            // Searching with an empty box is the way back from search results to the category
            // list.
            if (key.length() == 0) {
                setUpData();
            } else {
                searching = true;
                presenter.searchDocument(true, "正在搜索...", key);
            }
        } else {
            startActivity(new Intent(this, FeedBackActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Search results are listed but not opened; only category rows start the article list.
        if (searching) {
            return;
        }
        HelpCenterItem item = items.get(position);
        Intent intent = new Intent(this, HelpCenterTypeChildActivity.class);
        // HelpCenterTypeChildActivity reads these extras in getDataIntent: "id" chooses the
        // section's articles, and "title" becomes its header.
        intent.putExtra("id", item.getId());
        intent.putExtra("title", item.getValue());
        startActivity(intent);
    }

    @Override
    public void onSuccess(int code, String message, int nextPage, List<HelpCenterItem> list) {
        show(code, message, list);
    }

    @Override
    public void onSearchSuccess(int code, String message, int nextPage, List<HelpCenterItem> list) {
        show(code, message, list);
    }

    private void show(int code, String message, List<HelpCenterItem> list) {
        // On a non-zero code both lists keep their previous contents, so rows and positions still
        // match.
        if (code != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        items.clear();
        items.addAll(list);
        titles.clear();
        for (HelpCenterItem item : list) {
            titles.add(item.getValue());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }
}

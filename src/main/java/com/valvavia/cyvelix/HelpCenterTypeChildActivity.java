/*
 * Article list screen that reuses the help center layout with the search bar and the right text
 * view hidden. getDataIntent reads the "id" and "title" extras before initView puts the title in
 * the header. setUpData chooses the request: no id lists all posts, and an id lists that section's
 * posts. onSuccess replaces the shown titles, and the rows have no click listener.
 */
package com.valvavia.cyvelix;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.internet.presenter.contact.HelpCenterTypeChildContact;
import com.cyvelix.internet.presenter.response.HelpCenterTypeChildResponseAPI;
import com.cyvelix.model.HelpCenterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心文章列表（HelpCenterTypeChildContact）：Intent带"id"时是该分区的文章，否则是全部文章。
 */
public class HelpCenterTypeChildActivity extends BaseActivity implements HelpCenterTypeChildResponseAPI {

    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String forumId;
    private String title;

    @Override
    protected void getDataIntent() {
        // Both are null when the extras are missing; a null title leaves the header empty.
        forumId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected String getLayoutName() {
        return "kf5_activity_help_center";
    }

    @Override
    protected void initView() {
        ((TextView) getWidgetByID("kf5_title")).setText(title);
        // The shared layout's search bar and right text view are not used on this screen.
        getWidgetByID("kf5_search_layout").setVisibility(View.GONE);
        getWidgetByID("kf5_right_text_view").setVisibility(View.GONE);
        getWidgetByID("kf5_return_img").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        ((ListView) getWidgetByID("kf5_listview")).setAdapter(adapter);
    }

    @Override
    protected void setUpData() {
        // A new presenter is made on each setUpData call and kept only by the request it starts.
        HelpCenterTypeChildContact presenter = new HelpCenterTypeChildContact(this, this);
        // For example, HelpCenterActivity always passes an id, so its rows take the second branch.
        if (forumId == null) {
            presenter.getTicketPostList(true, "正在加载...", 1, 100);
        } else {
            presenter.getTicketPostByID(true, "正在加载...", forumId, 1, 100);
        }
    }

    @Override
    public void onSuccess(int code, String message, int nextPage, List<HelpCenterItem> list) {
        // On a non-zero code the previous titles stay and only the server's message is shown.
        if (code != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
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

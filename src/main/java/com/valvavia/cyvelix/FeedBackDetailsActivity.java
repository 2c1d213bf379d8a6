/*
 * Shows the replies of one ticket as "author：content" lines and posts new replies through
 * FeedBackDetailsContact. ticketId is read in getDataIntent before the views exist. setUpData
 * loads the reply list and is called again after a successful reply, so the whole list is reloaded
 * instead of one line being added locally. The comments list backs the ArrayAdapter directly and
 * is changed in place before notifyDataSetChanged.
 */
package com.valvavia.cyvelix;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.internet.presenter.contact.FeedBackDetailsContact;
import com.cyvelix.internet.presenter.response.FeedBackDetailsResponseAPI;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 工单详情（FeedBackDetailsContact）：Intent的"ticket_id"工单的回复列表，底部回复工单。
 */
public class FeedBackDetailsActivity extends BaseActivity implements FeedBackDetailsResponseAPI, View.OnClickListener {

    /**
     * The adapter holds this same list object, so it is cleared and refilled rather than replaced;
     * a new list would no longer be shown.
     */
    private final List<String> comments = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private FeedBackDetailsContact presenter;
    private String ticketId;
    private EditText etReply;

    @Override
    protected void getDataIntent() {
        // Null when the extra is missing; it is passed on unchanged to both requests.
        ticketId = getIntent().getStringExtra("ticket_id");
    }

    @Override
    protected String getLayoutName() {
        return "kf5_activity_feed_back_details";
    }

    @Override
    protected void initView() {
        etReply = (EditText) getWidgetByID("kf5_edittext");
        getWidgetByID("kf5_return_img").setOnClickListener(this);
        getWidgetByID("kf5_send_btn").setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, comments);
        ((ListView) getWidgetByID("kf5_listview")).setAdapter(adapter);
        presenter = new FeedBackDetailsContact(this, this);
    }

    @Override
    protected void setUpData() {
        // The arguments 1 and 100 never change and the response's nextPage is unused, so every
        // reload repeats the same request.
        presenter.getTicketReplyDetail(true, "正在加载...", ticketId, 1, 100);
    }

    @Override
    public void onClick(View v) {
        if (v == getWidgetByID("kf5_return_img")) {
            finish();
            return;
        }
        String text = etReply.getText().toString().trim();
        // Whitespace-only input is ignored. The field is cleared only after the server accepts the
        // reply, so a failed reply stays in place to retry.
        if (text.length() == 0) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ticket_id", ticketId);
        params.put("content", text);
        // The current line count is sent as the position and comes back in loadReplyTicketData,
        // which does not use it.
        presenter.replyTicket(true, "正在发送...", comments.size(), params);
    }

    @Override
    public void loadTicketReplyDetailData(int code, String message, int nextPage, List<Comment> list, Requester requester) {
        if (code != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        ((TextView) getWidgetByID("kf5_title")).setText(requester.getTitle());
        comments.clear();
        for (Comment comment : list) {
            // For example, author "A" with content "hi" becomes "A：hi", using the full-width
            // colon.
            comments.add(comment.getAuthorName() + "：" + comment.getContent());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadReplyTicketData(int code, String message, int position, Requester requester) {
        if (code != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        etReply.setText("");
        // Reloads the list from the server so the new reply shows in the order the server stores
        // it.
        setUpData();
    }

    @Override
    public void loadUploadAttachmentData(int code, String message, List<Attachment> attachments) {
    }

    @Override
    public void onError() {
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }
}

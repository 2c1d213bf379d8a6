/*
 * Ticket form: a title and a content field sent through FeedBackContact.createTicket. The result
 * comes back through the FeedBackResponseAPI callbacks. Code 0 shows a success toast and closes
 * the screen, any other code shows the server's message, and onError shows a general failure. No
 * attachments are sent from here, so the upload callback does nothing.
 */
package com.valvavia.cyvelix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.internet.presenter.contact.FeedBackContact;
import com.cyvelix.internet.presenter.response.FeedBackResponseAPI;
import com.cyvelix.model.Attachment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交工单（FeedBackContact）：标题和内容，提交成功后关闭。
 */
public class FeedBackActivity extends BaseActivity implements FeedBackResponseAPI, View.OnClickListener {

    private EditText etTitle;
    private EditText etContent;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_feed_back";
    }

    @Override
    protected void initView() {
        ((TextView) getWidgetByID("kf5_title")).setText("提交工单");
        etTitle = (EditText) getWidgetByID("kf5_feed_back_title");
        etContent = (EditText) getWidgetByID("kf5_feed_back_content_et");
        getWidgetByID("kf5_return_img").setOnClickListener(this);
        getWidgetByID("kf5_right_text_view").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against a fresh lookup; only the back image and the right
        // text view have this listener, so anything else is the submit button.
        if (v == getWidgetByID("kf5_return_img")) {
            finish();
            return;
        }
        // Both values are trimmed and may be empty; nothing here checks them before the request.
        // LinkedHashMap keeps title before content in the order they were added.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("title", etTitle.getText().toString().trim());
        params.put("content", etContent.getText().toString().trim());
        new FeedBackContact(this, this).createTicket(true, "正在提交...", params);
    }

    @Override
    public void loadCreateTicketData(int code, String message) {
        if (code == 0) {
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            // Closing only on code 0 keeps the typed text on screen after a refused request, so
            // the user can resend it.
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadUploadAttachmentData(int code, String message, List<Attachment> attachments) {
    }

    @Override
    public void onError() {
        Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
    }
}

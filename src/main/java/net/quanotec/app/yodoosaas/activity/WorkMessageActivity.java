/*
 * Lists work messages in one of two modes, chosen by the optional workMessageType extra. With no
 * type, messageType is null and the screen is a summary: up to 100 items per page, and placeholder
 * rows keep types 0, 1 and 2 present. With a type, it pages 10 at a time, offers swipe-to-delete,
 * and opens bill details on tap. refresh and loadNextPage share the 1-based page counter, and
 * onSuccess/onFailure use it to decide whether to clear the adapter. An Easemob command listener,
 * registered in onResume and removed in onDestroy, marks messages read and reloads when a "WORKS"
 * command arrives.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.WorkMessageAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.entity.WorkMessage;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 工作消息详情页面
 */
public class WorkMessageActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, EMEventListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator,
        HttpRequest.ResponseCallback<List<WorkMessage>>,
        SwipRefreshListView.LoadMoreListener, SwipRefreshListView.GetMoreListener {

    /**
     * Only new command messages are requested, which is why onEvent can cast every body to
     * CmdMessageBody.
     */
    public static final EMNotifierEvent.Event[] NEW_CMD_EVENTS = {EMNotifierEvent.Event.EventNewCMDMessage};

    private WorkMessageAdapter adapter;

    private View searchView;
    private TextView searchButton;

    @ViewInject(R.id.lv_message)
    private SwipRefreshListView messageList;

    @ViewInject(R.id.view_none_cost)
    private View emptyView;

    @ViewInject(R.id.refresh_message)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.btn_record)
    private Button recordButton;

    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    /**
     * 1-based page number. refresh resets it to 1, loadNextPage increments it, and the callbacks
     * clear the adapter only on page 1.
     */
    private int page;
    /**
     * Null selects summary mode; otherwise it holds the single message type shown.
     */
    private Integer messageType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_message);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchView = View.inflate(this, R.layout.view_search_button, null);
        searchButton = (TextView) searchView.findViewById(R.id.btn_search);
        adapter = new WorkMessageAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        refreshLayout.setEnabled(false);
        Bundle extras = getIntentBundle();
        // A missing bundle or extra yields -1, which is then turned into null. For example, no
        // extra gives summary mode with a page size of 100.
        messageType = extras == null ? -1 : extras.getInt("workMessageType", -1);
        messageType = messageType == -1 ? null : messageType;
        adapter.setMessageType(messageType);
        WorkMessageManager2 messageManager = WorkMessageManager2.getInstance(this);
        setTitle(messageType == null ? R.string.title_work_message : messageManager.getTypeTitle(messageType));
        if (messageType == null) {
            messageManager.markAllRead();
            messageList.setPageSize(100);
        } else {
            messageManager.markTypeRead(messageType);
            messageList.setPageSize(10);
        }
        messageList.setRefreshable(true);
        messageList.setEnabled(true);
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_work_message);
        messageList.addHeaderView(searchView);
        messageList.setAdapter(adapter);
        messageList.setRefreshViewBackground(getResources().getColor(R.color.def_background));
        // Runs before any load. In summary mode it seeds the three placeholder rows; in typed mode
        // it shows the empty view.
        updateEmptyView(0);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // The delete menu is created only in typed mode, so the summary rows cannot be swiped.
        if (messageType != null)
            messageList.setMenuCreator(this);
        messageList.setOnMenuItemClickListener(this);
        searchView.setOnClickListener(this);
        messageList.setOnItemClickListener(this);
        messageList.setOnRefreshListener(this);
        messageList.setOnGetMoreListener(this);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage msg = (EMMessage) event.getData();
        String action = ((CmdMessageBody) msg.getBody()).action;
        if (!TextUtils.isEmpty(action) && action.equals("WORKS")) {
            WorkMessageManager2 messageManager = WorkMessageManager2.getInstance(this);
            ChatMessageStore.recordMessageType(self, msg);
            // Read state is updated before the reload so the refreshed rows show the new state.
            if (messageType == null)
                messageManager.markAllRead();
            else
                messageManager.markTypeRead(messageType);
            // refresh is posted to the UI thread so the reload and adapter updates start on the
            // main thread, whichever thread delivers the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this, NEW_CMD_EVENTS);
        // Reloads from page 1 each time the screen returns to the foreground.
        refresh();
    }

    @Override
    protected void onDestroy() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDestroy();
    }

    /**
     * Only the search header is given this listener, so no view ID check is needed.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", SearchActivity.ContentType.Work);
        openActivity(SearchActivity.class, bundle);
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();

        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(0xFFFFFFFF);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);

        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Deletes on the server by ID and reloads from page 1 only if the delete succeeds.
        WorkMessage item = adapter.getItem(position);
        final String id = item.getId();
        WorkMessageManager2.getInstance(self).deleteMessage(id, new BaseHttpApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                refresh();
            }
        });
        return false;
    }

    // callback

    @Override
    public void onSuccess(List<WorkMessage> data) {
        // Page 1 replaces the list, and later pages append. onLoadComplete gets the count of this
        // page's items only.
        if (page == 1)
            adapter.clear();
        adapter.addAll(data);
        messageList.onLoadComplete(data.size());
        updateEmptyView(adapter.getCount());
        if (messageType == null) {
            List<Integer> types = new ArrayList<>();
            for (WorkMessage item : data)
                types.add(item.getType());
            // Summary mode appends a placeholder for each of types 0, 1 and 2 missing from a
            // non-empty result. For example, data with types 0 and 2 gets a WorkMessage(1) added.
            // An empty page-1 result already got all three from updateEmptyView.
            if (types.size() > 0) {
                if (!types.contains(0))
                    adapter.add(new WorkMessage(0));
                if (!types.contains(1))
                    adapter.add(new WorkMessage(1));
                if (!types.contains(2))
                    adapter.add(new WorkMessage(2));
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // On failure, page 1 is cleared and nothing is reported as loaded, so summary mode falls
        // back to the placeholders. page is not rolled back after a failed next page.
        if (page == 1) {
            adapter.clear();
        }
        messageList.onLoadComplete(0);
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void loadNextPage() {
        // The counter is advanced before the request, so the callbacks see the page being loaded.
        ++page;
        WorkMessageManager2.getInstance(this).loadMessages(messageType, page, messageList.getPageSize(), this);
    }

    @Override
    public void refresh() {
        page = 1;
        WorkMessageManager2.getInstance(this).loadMessages(messageType, page, messageList.getPageSize(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // getItemAtPosition on the parent is used here, so the position includes the search header
        // row.
        WorkMessage item = (WorkMessage) parent
                .getItemAtPosition(position);
        logError("item createBy==" + item.getCreatedBy());
        String msgId = item.getId();
        int type = item.getType();
        int category = item.getCategory();
        // A single message is marked read only in typed mode with a non-empty ID; otherwise the
        // whole type is marked read.
        if (!TextUtils.isEmpty(msgId) && messageType != null)
            WorkMessageManager2.getInstance(this).markMessageRead(msgId);
        else
            WorkMessageManager2.getInstance(this).markTypeRead(type);
        adapter.notifyDataSetChanged();
        // In summary mode a tap opens this same activity filtered to the tapped type.
        if (messageType == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("workMessageType", type);
            bundle.putString("msgId", msgId);
            openActivity(WorkMessageActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("msgId", msgId);
            bundle.putInt("workMessageType", type);
            BaseBillDetailActivity.LookType lookType;
            // Type 0 starts a fresh bundle, dropping msgId and workMessageType, and carries only
            // the status. Subtype 2 opens as an inform notice, and anything else opens as waiting
            // for approval.
            if (messageType == 0) {
                bundle = new Bundle();
                if (item.getSubType() == 2) {// 通知页面
                    bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_INFORM);
                } else {// 审批页面
                    bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL);
                }
                lookType = BaseBillDetailActivity.LookType.APPROVAL;
            } else {// 单据页面
                lookType = BaseBillDetailActivity.LookType.COMMON;
                // Non-approval messages are deleted on the server when opened, and the list
                // reloads once that succeeds.
                deleteMessage(item);
            }
            BillCateManager.getInstance(this).openDetailFromFields(
                    this, category, item.getIndex(), item.getUpdatedOn(),
                    item.getCreatedBy(), item.getApprovalStatus(),
                    lookType, bundle);
        }
    }

    private void deleteMessage(WorkMessage item) {
        final String id = item.getId();
        WorkMessageManager2.getInstance(self).deleteMessage(id, new BaseHttpApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                refresh();
            }
        });
    }

    /**
     * 添加默认的消息
     */
    private void addDefaultMessages() {
        // Clears the list first, so exactly three placeholder rows of types 0, 1 and 2 remain.
        adapter.clear();
        adapter.add(new WorkMessage(0));
        adapter.add(new WorkMessage(1));
        adapter.add(new WorkMessage(2));
    }

    /**
     * Summary mode never shows the empty view and refills placeholders when the count is 0. Typed
     * mode shows the empty view only when the count is 0.
     */
    private void updateEmptyView(int adapterCount) {
        if (messageType == null) {
            emptyView.setVisibility(View.GONE);
            if (adapterCount == 0) {
                addDefaultMessages();
            }
        } else {
            if (adapterCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}

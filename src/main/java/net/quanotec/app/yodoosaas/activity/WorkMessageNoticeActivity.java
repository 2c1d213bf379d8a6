/*
 * Shows one kind of work message, a list of WilddogResult entries, picked by the "infos_type"
 * value in the launch bundle. The value 0, 1 or 2 sets the title and which MainActivity list is
 * loaded, and only type 1 gets the swipe-delete menu and the clear-all button. The list starts
 * from the "infos" bundle list. It is then replaced from MainActivity.currentInstance on every
 * onResume and on every "WORK_MEASSAGE_CHANGE" broadcast. Deletes remove the matching WilddogPaths
 * nodes and update the adapter at once, without waiting for a reload. An item tap goes to a detail
 * screen by the item's category number, in some cases after a YodooApi request whose callback
 * opens the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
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
import net.quanotec.app.yodoosaas.adapter.WilddogResultAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.WilddogPaths;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.WilddogResult;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class WorkMessageNoticeActivity extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener,
        EMEventListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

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

    private TextView searchButton;
    private View searchButtonView;
    private IOSDialog clearDialog;
    private WilddogResultAdapter adapter;
    private WorkReceiver receiver;
    /**
     * Only new command messages are delivered to onEvent, which is why it can cast the message
     * body to CmdMessageBody.
     */
    public static final EMNotifierEvent.Event[] eventTypes = {EMNotifierEvent.Event.EventNewCMDMessage};
    /**
     * Set from the bundle, or -1 when the key is absent. With -1 the title falls back to the
     * default and neither onResume nor the receiver loads any list.
     */
    private int infosType;
    /**
     * The private copy made by showResults. onRightIbClick sorts and redisplays this copy, not the
     * caller's list.
     */
    private ArrayList<WilddogResult> results;
    /**
     * Set by onItemClick before the work-report request. workDetailCallback reads it when the
     * reply arrives, so the value belongs to the most recent tap.
     */
    private int filterType = 239;
    /**
     * True means the shown order is ascending, matching the asc icon set in initListener. The
     * first sort tap therefore sorts descending.
     */
    private boolean ascending = true; // 升序
    /**
     * Each code is passed to getInfosRef when the user confirms clear-all, so every listed
     * category node is removed.
     */
    private static final String[] categoryCodes = {"02", "05", "07", "04/02", "04/03"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_message);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchButtonView = View.inflate(this, R.layout.view_search_button, null);
        searchButton = (TextView) searchButtonView.findViewById(R.id.btn_search);
        adapter = new WilddogResultAdapter(this);
        clearDialog = new IOSDialog(self);
    }


    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        messageList.setRefreshable(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        getRightButton().setText(R.string.label_push_msg);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.asc);
        clearDialog.setTitle(R.string.lable_del_wilddog_title);
        clearDialog.setMessage(R.string.lable_del_wilddog);
        clearDialog.setPositiveButton(R.string.btn_sure, this);
        clearDialog.setNegativeButton(R.string.btn_cancel, null);

        // -1 is the default when the launcher supplied no type, and getTitleResId maps it to the
        // wait title.
        infosType = getIntentBundle().getInt("infos_type", -1);
        setTitle(getTitleResId(infosType));
        // Starts from the empty state, which hides both title-bar buttons and shows the empty
        // view. showResults below shows them again if items arrive.
        updateCountView(0);
        results = getIntentBundle().getParcelableArrayList("infos");
        // The page size equals the number of passed items, or 10 when no list was passed.
        messageList.setPageSize(results != null ? results.size() : 10);

        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_null_msg);
        // ListView needs headers added before setAdapter on older platforms, so this order must be
        // kept. The header shifts item positions by one.
        messageList.addHeaderView(searchButtonView);
        messageList.setAdapter(adapter);
        if (results != null && results.size() > 0)
            showResults(results);
        // Paired with unregisterReceiver in onDestroy.
        registerWorkReceiver();
    }


    /**
     * Maps a type to a title string. For example 1 gives the notify title, 2 the warning title,
     * and 0, -1 or any other value the wait title.
     */
    public int getTitleResId(int infosType) {
        int titleResId = R.string.lable_wait_title;
        switch (infosType) {
            case 1:
                titleResId = R.string.lable_notify;
                break;
            case 2:
                titleResId = R.string.lable_warning_title;
                break;
        }
        return titleResId;
    }


    private void registerWorkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach WorkReceiver.
        intentFilter.addAction("WORK_MEASSAGE_CHANGE");
        receiver = new WorkReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        searchButtonView.setOnClickListener(this);
        messageList.setOnItemClickListener(this);
        messageList.setOnMenuItemClickListener(this);
        // Only type 1 gets a menu creator, so swipe-to-delete and the clear button exist only for
        // that type.
        if (infosType == 1) {
            messageList.setMenuCreator(this);
            getRightButton().setVisibility(View.VISIBLE);
        } else {
            getRightButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed only in onDestroy.
        EMChatManager.getInstance().registerEventListener(this, eventTypes);
        // Replaces the list seeded from the bundle with MainActivity's current list, so items
        // deleted or added elsewhere show up. Type 0 reads warning results, type 1 alert results
        // and type 2 reminder results.
        switch (infosType) {
            case 0:
                showResults(MainActivity.currentInstance.getWarningResults());
                break;
            case 1:
                showResults(MainActivity.currentInstance.getAlertResults());
                break;
            case 2:
                showResults(MainActivity.currentInstance.getReminderResults());
                break;
        }
    }



    @Override
    protected void onDestroy() {
        // The receiver is unregistered after super.onDestroy(). If registerWorkReceiver never ran,
        // receiver is null and unregisterReceiver throws.
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", SearchActivity.ContentType.Work);
        openActivity(SearchActivity.class, bundle);
    }


    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        if (clearDialog != null) {
            clearDialog.show();
        }
    }

    /**
     * Toggles the sort order of the stored list in place and flips the icon, then refills the
     * adapter from the re-sorted list.
     */
    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
        if (results != null) {
            if (ascending) {
                NetworkUtil.sortDescending(results);
                getRightImageButton().setImageResource(R.drawable.desc);
            } else {
                NetworkUtil.sortAscending(results);
                getRightImageButton().setImageResource(R.drawable.asc);
            }
            // The flag flips only after the sort, so taps alternate: descending with the desc
            // icon, then ascending with the asc icon, and so on.
            ascending = !ascending;
            adapter.clear();
            adapter.addAll(results);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Guards against other dialogs routed to this listener. The remote nodes are removed per
        // category, and the adapter is emptied locally at the same time.
        if (dialog == clearDialog) {
            WilddogPaths paths = WilddogPaths.getInstance(self);
            for (int i = 0; i < categoryCodes.length; i++) {
                paths.getInfosRef(categoryCodes[i]).removeValue();
            }
            adapter.clear();
            adapter.notifyDataSetChanged();
            updateCountView(0);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The item is taken from the adapter at the position reported by the swipe list. Its first
        // key, second key and message id locate the single node to remove.
        WilddogResult wilddogResult = adapter.getItem(position);
        String messageId = wilddogResult.getMsgID();
        WilddogPaths.getInstance(self)
                .getInfoRef(wilddogResult.getFirstKey(), wilddogResult.getSecondKey(), messageId).removeValue();
        adapter.remove(wilddogResult);
        adapter.notifyDataSetChanged();
        return false;
    }

    private void showResults(List<WilddogResult> results) {
        // Copies the list so that later sorting does not reorder MainActivity's list. The adapter
        // is filled from the argument, and the count view then reflects the adapter size.
        this.results = new ArrayList<WilddogResult>(results);
        adapter.clear();
        adapter.addAll(results);
        updateCountView(adapter.getCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's header-aware adapter, so the header row does
        // not shift the item looked up.
        WilddogResult result = (WilddogResult) parent.getItemAtPosition(position);
        String messageId = result.getMsgID();
        int category = result.getCategory();
        logError("id==" + messageId + "==categirt==" + category);
        Bundle bundle = new Bundle();
        bundle.putString("msgId", messageId);
        bundle.putInt("workMessageType", infosType);
        BaseBillDetailActivity.LookType lookType = null;
        // Sets the detail mode and filterType for each type. Type 0 also marks the item as waiting
        // for approval. For type 1 a second key of "01" gives 239 and anything else 287. Type 2
        // leaves filterType as it was.
        switch (infosType) {
            case 0:
                bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL);
                lookType = BaseBillDetailActivity.LookType.APPROVAL;
                filterType = 239;
                break;
            case 1:
                lookType = BaseBillDetailActivity.LookType.COMMON;
                if (result.getSecondKey().equals("01"))
                    filterType = 239;
                else
                    filterType = 287;
                break;
            case 2:
                lookType = BaseBillDetailActivity.LookType.COMMON;
                break;
        }

        // Categories below 6 go to BillCateManager with the send date converted to milliseconds. 6
        // opens the leave form and 7 the overtime form, each in approve mode only for type 0 and
        // in query mode otherwise. 8 and 10 to 12 fetch data first, and 9 builds a Schedule
        // locally. Any other category does nothing.
        if (category < 6) {
            BillCateManager.getInstance(this).openDetailFromFields(this, category
                    , messageId,
                    NetworkUtil.parseDate(result.getSendDate()).getTime()
                    , result.getSenderId(), -1, lookType, bundle);
        } else if (category == 6) {
            bundle.putString("detail_id", messageId);
            if (infosType == 0) {
                bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.APPROVE);
            } else {
                bundle.putSerializable("aflStatus", InvoiceConverter.OperationType.QUERY);
            }
            openActivity(CreateAskforleaveActivity.class, bundle);
        } else if (category == 7) {
            bundle.putString("detail_id", messageId);
            if (infosType == 0) {
                bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.APPROVE);
            } else {
                bundle.putSerializable("wotStatus", InvoiceConverter.AccessType.QUERY);
            }
            openActivity(CreateWorkOTActivity.class, bundle);
        } else if (category == 8) {
            // The message id must be numeric here and in the later branches, since Integer.valueOf
            // throws NumberFormatException otherwise.
            YodooApi.getInstance(self).queryNoticeById(Integer.valueOf(messageId), noticeCallback);
        } else if (category == 9) {
            Schedule schedule = new Schedule();
            schedule.setId(Integer.valueOf(messageId));
            schedule.setUserId(result.getSenderId());
            bundle.putString("schedule", JsonUtil.toJson(schedule));
            bundle.putBoolean("userSchedule", false);
            bundle.putBoolean("fromConflict", false);
            openActivity(ScheduleDetailActivity.class, bundle);
        } else if (category == 10 ||
                category == 11 ||
                category == 12) {
            YodooApi.getInstance(self).readWorkReport(Integer.valueOf(messageId), workDetailCallback);
        }
    }

    /**
     * Opens the report detail for a fetched work report, passing the filterType set by the tap
     * that started the request and request code 0X9f.
     */
    private BaseHttpApi.ResultCallback<WorkReport> workDetailCallback = new BaseHttpApi.ResultCallback<WorkReport>() {

        @Override
        public void onSuccess(WorkReport work) {
            String workJson = JsonUtil.toJson(work);
            Report report = work.getReport();
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", filterType);
            bundle.putInt("reportType", report.getType());
            bundle.putString("report", workJson);
            openActivity(ReportDetailActivity.class, bundle, 0X9f);
        }
    };


    /**
     * Count 0 shows the empty view and hides both buttons. For example, 3 items with type 0 show
     * the sort icon and a title formatted with 3. With type 1 they show the clear button and hide
     * the sort icon.
     */
    private void updateCountView(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            getRightButton().setVisibility(View.GONE);
            getRightImageButton().setVisibility(View.GONE);
            if (infosType == 0)
                setTitle(getString(R.string.lable_wait_title));
        } else {
            emptyView.setVisibility(View.GONE);
            getRightButton().setVisibility(infosType == 1 ? View.VISIBLE : View.GONE);

            if (infosType == 0) {
                getRightImageButton().setVisibility(View.VISIBLE);
                setTitle(getString(R.string.lable_wait_title_size, count));
            } else {
                getRightImageButton().setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        CmdMessageBody msgBody = (CmdMessageBody) message.getBody();
        String action = msgBody.action;
        if (TextUtils.isEmpty(action)) {

        }
    }

    /**
     * Opens the notice detail with the notice returned for a category 8 tap.
     */
    private HttpRequest.ResponseCallback<SystemNotice> noticeCallback = new HttpRequest.ResponseCallback<SystemNotice>() {

        @Override
        public void onSuccess(SystemNotice systemNotice) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notice", systemNotice);
            openActivity(NoticeDetailActivity.class, bundle);
        }

        @Override
        public void onFailure(int code, String message) {

        }
    };

    /**
     * Handles the refresh broadcast like onResume: it registers the event listener again and
     * reloads the list for the current type from MainActivity.
     */
    public class WorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            EMChatManager.getInstance().registerEventListener(WorkMessageNoticeActivity.this, eventTypes);
            switch (infosType) {
                case 0:
                    showResults(MainActivity.currentInstance.getWarningResults());
                    break;
                case 1:
                    showResults(MainActivity.currentInstance.getAlertResults());
                    break;
                case 2:
                    showResults(MainActivity.currentInstance.getReminderResults());
                    break;
            }
        }
    }
}

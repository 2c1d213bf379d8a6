/*
 * Shows the current user's stored messages of type "0" in a swipe-menu list, with an empty-state
 * layout when there are none. Tapping a message opens it in WebViewActivity; swiping one offers
 * deletion after confirmation. The list is reloaded from the DAO on every onResume, so a status
 * written on tap shows on return. A swipe reveals the single delete item built by create. Tapping
 * it stores the message in pendingDelete and shows the dialog, whose positive button removes the
 * message from the adapter and the store. Pull to refresh only stops the spinner.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.MessageSysAdapter;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

/**
 * 系统消息列表界面<br>
 */
public class MessageSysActivity extends BaseActivity implements DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    @ViewInject(R.id.lay_undata)
    private LinearLayout emptyLayout;//空白消息布局

    @ViewInject(R.id.lay_data)
    private LinearLayout dataLayout;//列表消息布局

    @ViewInject(R.id.refresh_message_sys)
    private SwipeRefreshLayout refreshLayout;//SwipeRefreshLayout布局

    @ViewInject(R.id.lv_message_sys)
    private SwipRefreshListView listView;//消息列表

    private MessageSysAdapter adapter;//适配器

    /**
     * Confirmation for swipe deletes. Its positive button calls onClick; the negative button has
     * no listener.
     */
    private IOSDialog deleteDialog;
    //删除记录
    private FkbSysMessage pendingDelete;
    //当前用户
    private User currentUser;
    //消息操作数据类
    private FkbMessgeDao messageDao;
    //消息列表
    private List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_sys);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new MessageSysAdapter(this);
        deleteDialog = new IOSDialog(this);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.message_system_txt);
        setBackTitleRes(R.string.back);
        // loadMessages reads this user's mobile number.
        currentUser = UserManager.getInstance(this).getCurrentUser();
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter from the store each time. The data layout shows only for a non-empty
     * list; with zero messages the empty layout shows instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<FkbSysMessage> sysMessages = loadMessages();
        adapter.clear();
        adapter.addAll(sysMessages);
        dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Nothing is reloaded; the spinner is switched off at once.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view, not from an index into messages, so it is the object
        // the adapter holds.
        FkbSysMessage item = (FkbSysMessage) parent.getItemAtPosition(position);
        if (item != null) {
            String title = item.getTitle();
            String content = item.getMsgContent();
            String url = item.getUrl();
            // A status of 0 is saved as 1 for this message id. onResume shows the change when the
            // list reloads after the web view.
            if (item.getStatus() == 0) {
                ContentValues cValues = new ContentValues();
                cValues.put("status", 1);
                messageDao.updateMessageById(item.getMsgId(), cValues
                );
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("conetnt", content);
            bundle.putString("message_web_url", url);
            // Opens without sharing, unlike the type "1" message screen.
            bundle.putBoolean("isShare", false);
            openActivity(WebViewActivity.class, bundle);
        }

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Remembers the swiped message and asks for confirmation; the delete itself happens in
        // onClick.
        this.pendingDelete = adapter.getItem(position);
        deleteDialog.show();
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes the remembered message from the adapter, refreshes the empty-state layouts, then
        // deletes it from the store by its id as a string.
        if (this.pendingDelete != null) {
            adapter.remove(this.pendingDelete);
            dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            messageDao.deleteMessages(pendingDelete.getMsgId() + "");
        }
    }

    @Override
    public void create(SwipeMenu menu) {
        // Builds one delete item per menu, using MessageFragment's delete color and a width from
        // the delete_item_width dimension.
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(MessageFragment.DELETE_COLOR);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    private List<FkbSysMessage> loadMessages() {
        // Clears the old list object, then points the field at the list the DAO returns for the
        // user's mobile and type "0".
        messages.clear();
        messages = messageDao.loadMessagesByType(currentUser.getMobile(), "0");
        return messages;
    }

}

/*
 * Lists the current user's stored messages of type "1" in a RecyclerView and opens the tapped one
 * in WebViewActivity. initData sets up the list layout and the message DAO. initListener loads the
 * messages once and builds the adapter from them. onItemClick writes a status change to the store
 * before opening the message. The list is loaded only in initListener.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.FkbMessageAdapter;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class MessageFkbActivity extends BaseActivity implements FkbMessageAdapter.OnItemClickListener {

    @ViewInject(R.id.recycler_view_msg_fkb)
    private RecyclerView recyclerView;//显示数据列表的RecyclerView

    private FkbMessageAdapter adapter;//适配器

    /**
     * Replaced by the DAO's list in loadMessages; onItemClick indexes it by adapter position.
     */
    private List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();//消息List
    private FkbMessgeDao messageDao;//消息操作数据类
    private User currentUser;//当前用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_fkb);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //让RecyclerView固定大小
        recyclerView.setHasFixedSize(true);
        //让RecyclerView呈现线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //RecyclerView设置布局layoutManager
        recyclerView.setLayoutManager(layoutManager);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.message_fkb_txt);
        setBackTitleRes(R.string.back);
        // loadMessages filters by this user's mobile number, so the user must be read first.
        currentUser = UserManager.getInstance(this).getCurrentUser();
        List<FkbSysMessage> sysMessages = loadMessages();
        adapter = new FkbMessageAdapter(this, sysMessages);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    @Override
    public void onItemClick(int position) {
        // Indexes the activity's messages list, which loadMessages replaced with the list the
        // adapter was built from, so positions match the list as loaded in initListener.
        FkbSysMessage item = messages.get(position);
        if (item != null) {
            String title = item.getTitle();
            String content = item.getMsgContent();
            String url = item.getUrl();
            // A status of 0 is written as 1 for this message id before the page opens.
            if (item.getStatus() == 0) {
                ContentValues cValues = new ContentValues();
                cValues.put("status", 1);
                messageDao.updateMessageById(item.getMsgId(), cValues
                );
            }
            // Opens with isShare true, while the system message list passes false.
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("conetnt", content);
            bundle.putString("message_web_url", url);
            bundle.putBoolean("isShare", true);
            openActivity(WebViewActivity.class, bundle);
        }
    }

    /**
     * Clears the old list object, then points the field at the list the DAO returns for the user's
     * mobile and type "1".
     */
    private List<FkbSysMessage> loadMessages() {
        messages.clear();
        messages = messageDao.loadMessagesByType(currentUser.getMobile(), "1");
        return messages;
    }

}

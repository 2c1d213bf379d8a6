/*
 * Searches local chat conversations and contacts together with server-side work records: reports,
 * schedules, notices, trips, expenses and bills. loadDataAsync reads local rows on a plain
 * background thread into the shared searchResults map, and the canSearch flag blocks searching
 * until that load ends. Each search calls YodooApi, and its callback hands the Work result to a
 * HandlerThread. There the work lists are merged into searchResults page by page and the map is
 * filtered against the typed text. The filtered list is then posted to resultHandler on the main
 * thread, which refills the adapter. A null contentType means a top-level page with a few matches
 * per section, while a set contentType with is_detail true shows one section that pages.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.SearchAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.TravelTypeController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.ScheduleUser;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.SearchReport;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.TravelBook;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.Work;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener,
        RTPullListView.OnGetMoreListener {
    /**
     * Set to the newest created instance in onCreate, so other code can reach the current search
     * page.
     */
    public static SearchActivity instance;
    private EditText searchEditText;
    private SearchAdapter adapter;
    /**
     * Null on the top-level page that searches every section; otherwise Message, Contact or a work
     * type, which decides both what the server is asked for and which cached sections are
     * filtered.
     */
    private ContentType contentType;
    /**
     * Unfiltered rows per section, read by searchData on the search thread; iteration follows the
     * order in which each key was first put, which fixes the order of sections in the shown list.
     */
    private Map<ContentType, List<SearchData>> searchResults = new LinkedHashMap<SearchActivity.ContentType, List<SearchData>>();
    /**
     * False while loadDataAsync is reading messages or contacts; search does nothing until it is
     * true again.
     */
    private boolean canSearch;
    private Handler searchHandler;
    private RTPullListView listView;
    private View noResultView, noDataView;
    private TextView promptView;
    private View messageLayout, contactLayout, workLayout;
    /**
     * Read from the "is_detail" extra; turns on paging, removes the three-rows-per-section limit
     * and shows the back button.
     */
    private boolean isDetail;
    /**
     * One-based page for searchMoreUsers; reset to 1 on new text and on resume, raised by
     * onGetMore and stepped back by loadWorkData when a page fails.
     */
    private int page = 1;
    /**
     * Success and failure both go to postWorkResult, a failure as a null Work, so the local filter
     * still runs and messages and contacts are still shown after a failed request.
     */
    private HttpRequest.ResponseCallback<Work> workCallback = new HttpRequest.ResponseCallback<Work>() {
        @Override
        public void onSuccess(Work t) {
            postWorkResult(t);
        }

        @Override
        public void onFailure(int errno, String errmsg) {
            postWorkResult(null);
        }
    };

    /** 后台搜索线程 */
    private HandlerThread searchThread = new HandlerThread("SearchThread");

    /** 展现结果的对象 */
    @SuppressWarnings("unchecked")
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This handler is built with the activity on the main thread, so it runs on the main
            // looper; results arriving after finish() are ignored.
            if (!isFinishing()) {
                List<SearchData> list = (List<SearchData>) msg.obj;
                int size = list == null ? 0 : list.size();
                // Number of rows this result adds over what the adapter held, for the load-more
                // footer; for example 23 shown and 43 received gives 20, and a shorter list gives
                // a negative value that is clamped to 0 below.
                int margin = size - adapter.getCount();
                adapter.clear();
                if (list != null) {
                    adapter.addAll(list);
                }
                // b is false for the Message and Contact sections, which are filtered only
                // locally, so the first branch covers work sections.
                boolean b = true;
                if (contentType == ContentType.Message || contentType == ContentType.Contact) {
                    b = false;
                }
                // Only detail pages page, so only they report how many rows arrived; a detail
                // Message page never calls onGetMoreComplete.
                if (isDetail && b) {
                    listView.onGetMoreComplete(margin < 0 ? 0 : margin);
                } else if (isDetail && contentType == ContentType.Contact) {
                    listView.onGetMoreComplete(margin <= 0 ? 0 : margin);
                }
                // With no rows, the no-data view shows when the box is empty and the no-result
                // view when text was typed but nothing matched.
                if (adapter.getCount() > 0) {
                    if (noDataView != null && noResultView != null) {
                        noDataView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                    }
                } else {
                    if (noDataView != null && noResultView != null) {
                        if (TextUtils.isEmpty(getTrimmedText(searchEditText))) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * Runs on searchThread for each Work result that postWorkResult queues.
     */
    private Handler.Callback searchCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Work work = (Work) msg.obj;
            // 是否为工作类型
            boolean b = true;
            if (contentType == ContentType.Message || contentType == ContentType.Contact) {
                b = false;
            }
            // Work lists are merged only on the top-level page and on work sections, so a Message
            // or Contact page ignores the Work it receives.
            if (contentType == null || b) {
                loadWorkData(work);
            }

            // The text is read again here instead of being carried with the request, so the filter
            // always uses what the box holds now.
            String text = getTrimmedText(searchEditText);
            adapter.setSearchText(text);
            List<SearchData> results = searchData(text, contentType);
            // 取消所有等待消息
            resultHandler.removeMessages(0);
            Message message = new Message();
            // An empty box sends a null list, which the result handler treats as zero rows and
            // answers with the no-data view.
            if (!TextUtils.isEmpty(text)) {
                message.obj = results;
            }
            resultHandler.sendMessage(message);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        instance = this;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置标题栏
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setCustomView(R.layout.view_search_title_bar);
        // The search box lives in the custom action bar view, not in the activity layout.
        searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.et_search);

        listView = (RTPullListView) findViewById(R.id.lv_search_data);
        noDataView = findViewById(R.id.data_none);
        noResultView = findViewById(R.id.view_none);
        adapter = new SearchAdapter(this);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        messageLayout = findViewById(R.id.ll_message);
        contactLayout = findViewById(R.id.ll_contact);
        workLayout = findViewById(R.id.ll_work);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        noResultView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        Bundle bundle = getIntentBundle();
        // Both extras come from the bundle that opened the page; onClick builds it when a section
        // page is opened from the top-level page.
        isDetail = bundle.getBoolean("is_detail", false);
        contentType = (ContentType) bundle.getSerializable("content_type");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBackView = actionBar.getCustomView().findViewById(R.id.ib_back);
            actionBackView.setVisibility(isDetail ? View.VISIBLE : View.GONE);
        }
        listView.setMoreViewBackgroundResource(R.color.def_background);
        // Detail pages load 20 rows per page, matching the size passed to searchMoreUsers; other
        // pages use 50.
        listView.setPageSize(isDetail ? 20 : 50);
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        // getLooper returns null for a thread that has not started, so start must come first;
        // searchHandler must exist before any search result is posted.
        searchThread.start();
        searchHandler = new Handler(searchThread.getLooper(), searchCallback);
        initEvents(savedInstanceState);
        // Runs last because it starts the local load, whose end triggers a search, and it may fill
        // the box from the "search_text" extra.
        updateContentType(contentType);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        searchEditText.addTextChangedListener(this);
        listView.setOnTouchListener(this);
        noDataView.setOnTouchListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEditText.requestFocus();
        String text = getTrimmedText(searchEditText);
        // Puts the caret after the existing text when the page returns.
        searchEditText.setSelection(text.length());
        // Searches again each time the page comes back, so results reflect anything that changed
        // while it was hidden. Paging restarts at page 1 so the cached work lists are replaced.
        page = 1;
        search(searchEditText.getText());
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    public void cancel(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * @param contentType
     *            The contentType to set.
     */
    public void updateContentType(ContentType contentType) {
        // A null type keeps the default search drawable and leaves the prompt and the three
        // layouts as they are.
        this.contentType = contentType;
        int drawableId = R.drawable.draw_search;
        if (this.contentType != null) {
            promptView.setText(R.string.lable_search_content);
            switch (this.contentType) {
                case Message:
                    messageLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.GONE);
                    drawableId = R.drawable.draw_search_message_small;
                    break;
                case Contact:
                    messageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.VISIBLE);
                    workLayout.setVisibility(View.GONE);
                    drawableId = R.drawable.draw_search_contact_small;
                    break;
                default:
                    messageLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.VISIBLE);
                    drawableId = R.drawable.draw_search_work_small;
                    break;
            }
        }
        Drawable drawable = DrawableUtil.getDrawable(self, drawableId);
        searchEditText.setCompoundDrawables(drawable, null, null, null);
        // Reloads local messages or contacts for this section; work sections load nothing here and
        // only clear and set canSearch again before searching.
        loadDataAsync(this.contentType);
        Bundle bundle = getIntentBundle();
        // setText fires afterTextChanged, so a passed-in text starts a search at once; a null or
        // empty extra leaves the box unchanged.
        setSearchText(bundle.getString("search_text"));
    }

    public void setSearchText(String text) {
        if (!TextUtils.isEmpty(text)) {
            searchEditText.setText(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hides the empty-input view as soon as anything is typed; the result handler decides
        // later which empty view to show.
        if (!TextUtils.isEmpty(s)) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit starts a fresh query from page 1, so putResults replaces the cached work rows
        // instead of appending to them.
        page = 1;
        search(s);
    }

    @Override
    public void onGetMore() {
        // Requests the next page for the same text; loadWorkData appends its rows, or steps page
        // back if the request fails.
        page += 1;
        search(searchEditText.getText());
    }

    /** 根据输入内容发起搜索 */
    private void search(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            // Keeps the caret at the end of the text.
            Selection.setSelection(s, s.length());
        }
        // Searches made while local data is loading are dropped; loadDataAsync calls
        // afterTextChanged when it finishes, so the latest text is searched then.
        if (canSearch) {
            // 是否为工作类型
            boolean b = true;
            if (contentType == ContentType.Message || contentType == ContentType.Contact) {
                b = false;
            }
            // Only the top-level page and work sections ask the server; Message and Contact pages,
            // and any page without network, pass a null Work so the local filter still runs.
            if (NetworkUtil.isNetworkConnected((Context) self) && (contentType == null || b)) {
                String text = s.toString();
                YodooApi yodooApi = YodooApi.getInstance(self);
                // A detail page with a section asks for one page of 20 rows with that section's
                // code; otherwise a single unpaged request is made.
                if (isDetail && contentType != null) {
                    yodooApi.searchMoreUsers(page, 20, contentType.getCode(), text, workCallback);
                } else {
                    yodooApi.searchUsers(text, workCallback);
                }
            } else {
                workCallback.onSuccess(null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list or the empty view hides the keyboard; returning false leaves the
        // touch to the view's own handling.
        hideKeyboard();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child page ending with result code 1 closes this page too; a successful result for
        // request 159 refreshes the search.
        if (resultCode == 1) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 159) {
            search(searchEditText.getText());
        }
    }

    /** 通过一个工作结果，绑定工作中的数据 */
    private void postWorkResult(Work work) {
        // Drops any Work still waiting on the search thread, so an older response queued behind a
        // newer one is not processed.
        searchHandler.removeMessages(0);
        Message message = new Message();
        message.obj = work;
        searchHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search thread's looper; messages still queued are discarded rather than
        // handled.
        searchThread.quit();
        searchHandler.removeMessages(0);
    }

    /** 内容类型 */
    public enum ContentType {
        /** 消息 */
        Message(-1),
        /** 联系人 */
        Contact(0),

        /**
         * Covers all server-side sections together; its code is sent only by a detail Work page.
         */
        Work(-2),
        /** 日程 */
        Schedule(4),
        /** 工作报告 */
        Report(1),
        /** 账单报销 */
        Bill(7),
        /** 费用报销 */
        Expenses(6),
        /** 出差 */
        Travel(8),
        /** 通知 */
        Notice(5);
        /**
         * Section code sent to searchMoreUsers by detail pages.
         */
        private int code;

        ContentType(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so a section page opened from here starts with the same query.
        String text = getTrimmedText(searchEditText);
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.ib_message:
                bundle = new Bundle();
                bundle.putSerializable("content_type", ContentType.Message);
                break;
            case R.id.ib_work:
                bundle = new Bundle();
                bundle.putSerializable("content_type", ContentType.Work);
                break;
            case R.id.ib_contact:
                bundle = new Bundle();
                bundle.putSerializable("content_type", ContentType.Contact);
                break;
            default:
                break;
        }
        // Only the top-level page opens a section page, passing the section and any typed text; on
        // a section page these buttons do nothing.
        if (bundle != null && contentType == null) {
            if (!TextUtils.isEmpty(text)) {
                bundle.putString("search_text", text);
            }
            this.openActivity(SearchActivity.class, bundle, 0);
        }
    }

    /** 根据文本与类型过滤数据 */
    private List<SearchData> searchData(String text, ContentType contentType) {
        // Top-level pages filter every loaded section except a Work key, the Work section filters
        // every section except Contact and Message, and other types filter only their own section;
        // empty text gives an empty list.
        List<SearchData> results = new ArrayList<SearchData>();
        if (!TextUtils.isEmpty(text)) {
            if (contentType != null) {
                if (contentType == ContentType.Work) {
                    for (ContentType type : searchResults.keySet()) {
                        if (type != ContentType.Contact && type != ContentType.Message) {
                            List<SearchData> datas = searchResults.get(type);
                            // Rows are cloned before filtering, so the filtered lists handed to
                            // the adapter are separate objects from the cached ones.
                            results.addAll(filterData(copySearchData(datas), text, type));
                        }
                    }
                } else {
                    List<SearchData> datas = searchResults.get(contentType);
                    results.addAll(filterData(copySearchData(datas), text, contentType));
                }
            } else {
                for (ContentType type : searchResults.keySet()) {
                    if (type != ContentType.Work) {
                        List<SearchData> datas = searchResults.get(type);
                        results.addAll(filterData(copySearchData(datas), text, type));
                    }
                }
            }
        }
        return results;
    }

    /** 将被过滤的数据进行拷贝 */
    private List<SearchData> copySearchData(List<SearchData> datas) {
        // A section that was never loaded filters as empty.
        if (datas == null) {
            datas = new ArrayList<SearchData>();
        }
        List<SearchData> results = new ArrayList<SearchData>(datas.size());
        for (SearchData data : datas) {
            results.add(data.clone());
        }
        return results;
    }

    /** 过滤数据 */
    private List<SearchData> filterData(List<SearchData> beginDatas, String text,
                                        ContentType contentType) {
        // Two passes over the same rows: the first keeps the rows to show, the second only counts
        // matches to decide whether a look-more row is needed.
        List<SearchData> beginToList = new ArrayList<SearchData>();
        List<SearchData> behindToList = new ArrayList<SearchData>();
        if (!TextUtils.isEmpty(text)) {
            text = text.toLowerCase(Locale.getDefault());
            for (SearchData data : beginDatas) {
                int maxSize = beginToList.size();
                // Outside detail mode the loop stops once three rows are kept, so at most three
                // rows show per section.
                if (!isDetail && maxSize >= 3) {
                    break;
                }
                // Work rows from the server are kept without a local text match.
                if (data.isWork()) {
                    beginToList.add(data);
                } else {
                    // A conversation is searched one message at a time from newest to oldest; each
                    // message is wrapped in a one-message conversation so toMessageData builds a
                    // row for that message alone, and only the newest match is kept, so each
                    // conversation gives at most one row.
                    if (data.getDataType() == SearchData.DataType.Message) {
                        EMConversation source = ((Notice) data.getSource()).getConversation();
                        String usernmae = source.getUserName();
                        List<EMMessage> messages = source.getAllMessages();
                        boolean isGroup = source.isGroup();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            EMConversation conversation = new EMConversation(usernmae, isGroup);
                            conversation.addMessage(messages.get(i));
                            SearchData searchData = matchData(text, toMessageData(new Notice(conversation)));
                            if (searchData != null) {
                                beginToList.add(searchData);
                                break;
                            }
                        }
                    } else {
                        SearchData searchData = matchData(text, data);
                        if (searchData != null) {
                            beginToList.add(searchData);
                        }
                    }
                }
            }
            for (SearchData data : beginDatas) {
                int maxSize = behindToList.size();
                // This pass stops only once more than three rows are held, so it reaches four when
                // at least four match; ten matches give three shown rows and a count of four,
                // which adds the look-more row, while exactly three matches add none.
                if (!isDetail && maxSize > 3) {
                    break;
                }
                if (data.isWork()) {
                    behindToList.add(data);
                } else {
                    if (data.getDataType() == SearchData.DataType.Message) {
                        EMConversation source = ((Notice) data.getSource()).getConversation();
                        String usernmae = source.getUserName();
                        List<EMMessage> messages = source.getAllMessages();
                        boolean isGroup = source.isGroup();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            EMConversation conversation = new EMConversation(usernmae, isGroup);
                            conversation.addMessage(messages.get(i));
                            SearchData searchData = matchData(text, toMessageData(new Notice(conversation)));
                            if (searchData != null) {
                                behindToList.add(searchData);
                                break;
                            }
                        }
                    } else {
                        SearchData searchData = matchData(text, data);
                        if (searchData != null) {
                            behindToList.add(searchData);
                        }
                    }
                }
            }
            // Both lists are grouped the same way, though only the first is returned for display.
            beginToList = groupByDepartment(beginToList);
            behindToList = groupByDepartment(behindToList);
            return addHeaderAndMore(contentType, beginToList, behindToList);
        }
        // Empty text returns an empty list.
        return beginToList;
    }

    /** 匹配关键字 */
    private SearchData matchData(String text, SearchData data) {
        // A row matches when NicknameHighlighter.highlight returns non-empty text for its nickname
        // or its content; the row itself is returned, or null when neither matches.
        boolean isMatch;
        SearchData searchData = null;
        String nickname = data.getNickname();
        String content = data.getContent();
        isMatch = !TextUtils.isEmpty(NicknameHighlighter.highlight(this, text, nickname));
        if (isMatch) {
            searchData = data;
        }
        isMatch = !TextUtils.isEmpty(NicknameHighlighter.highlight(this, text, content));
        if (isMatch && searchData == null) {
            searchData = data;
        }
        return searchData;
    }

    /** 添加头部和更多 */
    private List<SearchData> addHeaderAndMore(ContentType contentType, List<SearchData> beginToList,
                                              List<SearchData> behindToList) {
        String header;
        String more = getString(R.string.btn_look_more);
        switch (contentType) {
            case Message:
                header = getString(R.string.header_message);
                break;
            case Contact:
                header = getString(R.string.header_contact);
                break;
            case Schedule:
                header = getString(R.string.header_schedule);
                break;
            case Report:
                header = getString(R.string.header_work_report);
                break;
            case Bill:
                header = getString(R.string.header_bill);
                break;
            case Expenses:
                header = getString(R.string.header_expenses);
                break;
            case Travel:
                header = getString(R.string.header_travel);
                break;
            case Notice:
                header = getString(R.string.header_notice);
                break;
            // Work and any type without its own header use the work label.
            default:
                header = getString(R.string.btn_work);
                break;
        }
        int size = beginToList.size();
        logError("head size=" + size + "maxsize=" + behindToList.size());
        // A section with no matches gets neither a header nor a look-more row, so it leaves
        // nothing in the list.
        if (size > 0) {
            // A contact detail page gets department headers from groupByDepartment instead of a
            // section header.
            if (this.contentType != ContentType.Contact || !isDetail) {// 全文搜索搜指定部分时，不需要添加Header
                beginToList.add(0, buildHeader(header));
            }
            // The look-more row holds its button text as the source and goes after the three shown
            // rows.
            if (!isDetail && behindToList.size() > 3) {
                SearchData data = new SearchData<Object>();
                data.setSource(more);
                data.setDataType(SearchData.DataType.More);
                beginToList.add(data);
            }
        }
        return beginToList;
    }

    /** 加载所有消息记录 */
    private List<Notice> loadConversations() {
        // The loop holds the lock of the returned table while reading it.
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, Notice>> sortList = new ArrayList<Pair<Long, Notice>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations without messages are skipped, so getLastMessage is only called
                // where a message exists.
                if (conversation.getMsgCount() != 0) {
                    Notice notice = new Notice();
                    notice.setConversation(conversation);
                    sortList.add(new Pair<Long, Notice>(conversation.getLastMessage().getMsgTime(), notice));
                }
            }
        }
        // If sorting throws, the error is printed and the list is used in whatever order it then
        // has.
        try {
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Notice> list = new ArrayList<Notice>();
        for (Pair<Long, Notice> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    private void sortConversations(List<Pair<Long, Notice>> sortList) {
        Collections.sort(sortList, new Comparator<Pair<Long, Notice>>() {
            @Override
            public int compare(Pair<Long, Notice> lhs, Pair<Long, Notice> rhs) {
                return compareByTop(lhs, rhs);
            }

            public int compareByTop(Pair<Long, Notice> lhs, Pair<Long, Notice> rhs) {
                Notice leftObj = lhs.second;
                Notice rightObj = rhs.second;
                // Each conversation's pin value is read from preferences under "top" plus its
                // username, with 0 meaning not pinned.
                long leftTop = preferences.getLong("top" + leftObj.getUsername(), 0);
                long rightTop = preferences.getLong("top" + rightObj.getUsername(), 0);
                int result = 0;
                // When neither is pinned, the newer last message comes first; otherwise the larger
                // pin value comes first. Pins 0 and 5 put the pinned one first, while two equal
                // non-zero pins compare as equal without looking at time.
                if (leftTop == 0 && leftTop == rightTop) {
                    long leftTime = lhs.first;
                    long rightTime = rhs.first;
                    result = leftTime == rightTime ? 0 : (rightTime > leftTime ? 1 : -1);
                } else {
                    result = leftTop == rightTop ? 0 : (rightTop > leftTop ? 1 : -1);
                }
                return result;
            }
        });
    }

    private void loadDataAsync(final ContentType type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Searches started while this runs are ignored until the flag is set again below.
                canSearch = false;
                // The top-level page loads messages and all contacts, a Message page only
                // messages, and a Contact page the sorted contact list; work pages load nothing.
                if (type == null) {
                    loadMessages();
                    loadContacts();
                } else if (type == ContentType.Message) {
                    loadMessages();
                } else if (type == ContentType.Contact) {
                    loadContactsFromDb();
                }
                canSearch = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reruns the search for the current text once loading is done, on the main
                        // thread where the view is read.
                        afterTextChanged(searchEditText.getEditableText());
                    }
                });
            }
        }).start();
    }

    /** 按部门进行分组 */
    private List<SearchData> groupByDepartment(List<SearchData> datas) {
        // Only contact detail pages are grouped, and each source is cast to User. A header goes
        // before the first row and before each row whose non-empty department differs from the
        // previous one, so departments A, A, B give header A, two rows, header B, one row.
        if (contentType == ContentType.Contact && isDetail) {
            List<SearchData> newDatas = new ArrayList<SearchData>();
            for (int i = 0; i < datas.size(); i++) {
                SearchData item = datas.get(i);
                String department = ((User) item.getSource()).getDepartment();
                String before = i == 0 ? null : ((User) datas.get(i - 1).getSource()).getDepartment();
                if (i == 0 || (!TextUtils.isEmpty(department) && !department.equals(before))) {
                    newDatas.add(buildHeader(department));
                }
                newDatas.add(item);
            }
            datas.clear();
            // The list passed in is changed in place and then returned.
            datas.addAll(newDatas);
        }
        return datas;
    }

    /** 加载聊天信息 */
    private void loadMessages() {
        // 加载消息
        List<Notice> messages = loadConversations();
        List<SearchData> messageDatas = new ArrayList<SearchData>();
        for (Notice notice : messages) {
            messageDatas.add(toMessageData(notice));
        }
        // Replaces the Message section with a fresh snapshot, in the sorted conversation order.
        searchResults.put(ContentType.Message, messageDatas);
    }

    /**
     * Builds one message row whose content and nickname come from the Notice, which is kept as the
     * row's source.
     */
    private SearchData toMessageData(Notice notice) {
        SearchData messageData = new SearchData<Object>();
        messageData.setContent(notice.getMessage(self));
        messageData.setNickname(notice.getNickname(self));
        messageData.setDataType(SearchData.DataType.Message);
        messageData.setSource(notice);
        return messageData;
    }

    /** 加载联系人 */
    private void loadContacts() {
        Map<String, User> friendsMap = YodooApplication.getInstance().getUserMap();
        List<SearchData> contacts = new ArrayList<SearchData>();
        for (User user : friendsMap.values()) {
            // The entry whose easemob id is "item_groups" is left out of the contacts.
            if (!user.getEasemobId().equals("item_groups")) {
                SearchData data = new SearchData<Object>();
                data.setNickname(user.getRemark());
                data.setDataType(SearchData.DataType.Contact);
                data.setSource(user);
                contacts.add(data);
            }
        }
        searchResults.put(ContentType.Contact, contacts);
    }

    /** 加载全文联系人 */
    private void loadContactsFromDb() {
        Map<String, User> friendsMap = YodooApplication.getInstance().getUserMap();
        // Contact rows arrive in sortUsersFiltered's order, and groupByDepartment only merges
        // adjacent rows of the same department.
        List<User> users = UserManager.sortUsersFiltered(this, new ArrayList<User>(friendsMap.values()), true);
        // 去掉群组条目
        users.remove(friendsMap.get("item_groups"));
        List<SearchData> contacts = new ArrayList<SearchData>();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            SearchData data = new SearchData<Object>();
            data.setNickname(user.getRemark());
            data.setDataType(SearchData.DataType.Contact);
            data.setSource(user);
            contacts.add(data);
        }
        searchResults.put(ContentType.Contact, contacts);
    }

    /** 构建头部 */
    private SearchData buildHeader(String header) {
        // Header rows carry their label text as the source.
        SearchData data = new SearchData<Object>();
        data.setSource(header);
        data.setDataType(SearchData.DataType.Header);
        return data;
    }

    private void loadWorkData(Work work) {
        // A null Work, from a failed request or no network, turns every work section into an empty
        // list.
        List<SearchReport> copyReports = work == null ? null : work.getCopyToMeReports();
        List<SearchReport> myReports = work == null ? null : work.getMyWorkReports();
        List<SearchReport> toMeReports = work == null ? null : work.getSendToMeReports();
        List<SearchReport> saveReports = work == null ? null : work.getSaveWorkReports();
        List<Schedule> schedules = work == null ? null : work.getSchedules();
        List<TravelBook> travels = work == null ? null : work.getTravelBookBeans();
        List<ExpensesDetail> expenses = work == null ? null : work.getBillboks();
        List<BusinessBillList> bills = work == null ? null : work.getBillinfo();
        List<SystemNotice> notices = work == null ? null : work.getNotices();
        List<SearchData> reports = new ArrayList<SearchData>();
        // The four report lists are joined in this order, each row tagged with its own filter
        // value through setFilterType.
        if (copyReports != null) {
            reports.addAll(buildReportData(copyReports, 287));
        }
        if (myReports != null) {
            reports.addAll(buildReportData(myReports, 255));
        }
        if (toMeReports != null) {
            reports.addAll(buildReportData(toMeReports, 239));
        }
        if (saveReports != null) {
            reports.addAll(buildReportData(saveReports, 303));
        }
        putResults(ContentType.Report, reports);
        putResults(ContentType.Schedule, buildScheduleData(schedules));
        putResults(ContentType.Notice, buildNoticeData(notices));
        putResults(ContentType.Travel, buildTravelData(travels));
        putResults(ContentType.Expenses, buildExpensesData(expenses));
        putResults(ContentType.Bill, buildBillData(bills));
        // 请求失败时回退页码
        if (work == null && page > 1) {
            page--;
        }
    }

    private void putResults(ContentType contentType, List<SearchData> datas) {
        if (datas == null) {
            datas = new ArrayList<SearchData>();
        }
        // Page 1 replaces a section's rows and later pages append, so page 2 with 20 reports after
        // page 1's 20 leaves 40.
        if (page <= 1) {
            searchResults.put(contentType, datas);
        } else {
            List<SearchData> currentDatas = searchResults.get(contentType);
            if (currentDatas == null) {
                currentDatas = new ArrayList<SearchData>();
            }
            currentDatas.addAll(datas);
            searchResults.put(contentType, currentDatas);
        }
    }

    private List<SearchData> buildReportData(List<SearchReport> reports, int filterType) {
        if (reports == null) {
            reports = new ArrayList<SearchReport>();
        }
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        UserManager userManager = UserManager.getInstance(self);
        for (SearchReport searchReport : reports) {
            Report report = searchReport.getReport();
            String copyTo = report.getCopyTo();
            StringBuilder nicknameBuilder = new StringBuilder();
            // copyTo holds comma-separated numeric user ids, each parsed with Integer.valueOf, so
            // a non-numeric id throws NumberFormatException; copyTo "3,7" gives the remarks of
            // users 3 and 7, each followed by a comma, then the recipient's remark.
            if (!TextUtils.isEmpty(copyTo)) {
                String[] ids = copyTo.split(",");
                for (String id : ids) {
                    nicknameBuilder.append(userManager.getUserById(Integer.valueOf(id)).getRemark());
                    nicknameBuilder.append(",");
                }
            }
            nicknameBuilder.append(userManager.getUserById(report.getRecientId()).getRemark());
            searchReport.setFilterType(filterType);
            data = new SearchData<Object>();
            // Summary and next plan are joined with "-" so a match in either one finds the report.
            data.setContent(report.getTodaySummary() + "-" + report.getNextPlan());
            data.setNickname(nicknameBuilder.toString());
            data.setDataType(SearchData.DataType.Report);
            data.setSource(searchReport);
            datas.add(data);
        }
        return datas;
    }

    private List<SearchData> buildScheduleData(List<Schedule> schedules) {
        if (schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        for (Schedule schedule : schedules) {
            List<ScheduleUser> scheduleUsers = schedule.getScheduleUsers();
            StringBuilder nicknameBuilder = new StringBuilder();
            // Content becomes "-content-address", followed by "-" and the participants' remarks
            // joined by commas when the list is not null, such as "-content-address-name1,name2";
            // the schedule's name is the nickname.
            nicknameBuilder.append("-");
            nicknameBuilder.append(schedule.getContent());
            nicknameBuilder.append("-");
            nicknameBuilder.append(schedule.getAddress());
            if (scheduleUsers != null) {
                nicknameBuilder.append("-");
                UserManager userManager = UserManager.getInstance(self);
                for (int i = 0; i < scheduleUsers.size(); i++) {
                    ScheduleUser scheduleUser = scheduleUsers.get(i);
                    if (i != 0) {
                        nicknameBuilder.append(",");
                    }
                    nicknameBuilder.append(userManager.getUserById(scheduleUser.getUserId()).getRemark());
                }
            }

            data = new SearchData<Object>();
            data.setContent(nicknameBuilder.toString());
            data.setNickname(schedule.getName());
            data.setDataType(SearchData.DataType.Schedule);
            data.setSource(schedule);
            datas.add(data);
        }
        return datas;
    }

    /** 构建公告数据 */
    public List<SearchData> buildNoticeData(List<SystemNotice> notices) {
        if (notices == null) {
            notices = new ArrayList<SystemNotice>();
        }
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        for (SystemNotice notice : notices) {
            data = new SearchData<Object>();
            data.setContent(notice.getContent());
            // The title is matched as the nickname and the body as the content.
            data.setNickname(notice.getTitle());
            data.setDataType(SearchData.DataType.Notice);
            data.setSource(notice);
            datas.add(data);
        }
        return datas;
    }

    /** 构建出差数据 */
    public List<SearchData> buildTravelData(List<TravelBook> travels) {
        if (travels == null) {
            travels = new ArrayList<TravelBook>();
        }
        TravelTypeController travelTypeController = TravelTypeController.getInstance();
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        for (TravelBook travelBook : travels) {
            data = new SearchData<Object>();
            data.setContent(travelBook.getRemark());
            // The nickname is the localized name of the trip type, taken from the resource that
            // TravelTypeController gives for it.
            data.setNickname(getString(travelTypeController.getTypeNameRes(travelBook.getTbType())));
            data.setDataType(SearchData.DataType.Travel);
            data.setSource(travelBook);
            datas.add(data);
        }
        return datas;
    }

    /** 构建费用报销数据 */
    public List<SearchData> buildExpensesData(List<ExpensesDetail> expensesDetails) {
        if (expensesDetails == null) {
            expensesDetails = new ArrayList<ExpensesDetail>();
        }
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        for (ExpensesDetail expensesDetail : expensesDetails) {
            data = new SearchData<Object>();
            data.setContent(expensesDetail.getRemark());
            // The template name is matched as the nickname and the remark as the content.
            data.setNickname(expensesDetail.getTempName());
            data.setDataType(SearchData.DataType.Expenses);
            data.setSource(expensesDetail);
            datas.add(data);
        }
        return datas;
    }

    /** 构建单据数据 */
    private List<SearchData> buildBillData(List<BusinessBillList> billLists) {
        if (billLists == null) {
            billLists = new ArrayList<BusinessBillList>();
        }
        List<SearchData> datas = new ArrayList<SearchData>();
        SearchData data;
        for (BusinessBillList businessBillList : billLists) {
            data = new SearchData<Object>();
            data.setContent(businessBillList.getRemark());
            // The bill's type name is matched as the nickname and its remark as the content.
            data.setNickname(businessBillList.getTypeName());
            data.setDataType(SearchData.DataType.Bill);
            data.setSource(businessBillList);
            datas.add(data);
        }
        return datas;
    }

}

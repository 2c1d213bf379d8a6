/*
 * Shows the colleague list loaded by UserManager, with a search header that opens SearchActivity
 * and item taps that open either the groups screen or a user's info page. Loads start from a
 * swipe, from onVisible, or from a broadcast with the RefreshContact action, which initData
 * registers on the activity and onDestroy unregisters. The refreshing flag drops any new request
 * while a load is running, and a successful reply replaces the adapter contents with the sorted
 * users. The header and adapter are set up only when the saved state has no "isConflict" flag,
 * which onSaveInstanceState writes while MainActivity's conflict dialog is showing.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.GroupsActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.SearchActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.adapter.ContactAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.Sidebar;

/**
 * 通讯录
 */
public class ContactFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        TextWatcher,
        View.OnClickListener,
        View.OnTouchListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<User>> {
    private ListView contactList;
    private ContactAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View searchHeader;

    private Sidebar sidebar;
    private View progressBar;
    /**
     * Set by onRefresh and cleared by both callbacks before their early return, so a reply that
     * lands after the activity starts finishing still lets later refreshes through.
     */
    private boolean refreshing;
    /**
     * Counts started loads; it is used only in the log line.
     */
    private int refreshCount;

    @ViewInject(R.id.status_bar_bg)
    private View statusBarBg; // 状态栏背景

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These views are looked up by hand and fill fields that the other init methods, the
        // callbacks and the guards in onVisible and refreshReceiver read.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_contact);
        contactList = (ListView) findView(R.id.lv_contact);
        searchHeader = View.inflate(getActivity(), R.layout.view_search_button, null);
        progressBar = findView(R.id.progress_bar);
        sidebar = (Sidebar) findView(R.id.sidebar);
        // 註冊刷新广播接收者
        IntentFilter filter = new IntentFilter("net.quanotec.app.yodoosaas.fragment.ContactFragment.RefreshContact");
        // Registered on the host activity, and removed again in onDestroy.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void initListener(Bundle savedInstanceState) {
        // 设置状态栏背景
        if (NetworkUtil.isKitKat()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarBg.getLayoutParams();
            params.height = NetworkUtil.getStatusBarHeight(getActivity());
            statusBarBg.setLayoutParams(params);
        } else {
            statusBarBg.setVisibility(View.GONE);
        }

        // With a saved conflict flag the adapter stays null and no header is added, so onVisible
        // and refreshReceiver return without loading.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isConflict", false)) {
            contactList.addHeaderView(searchHeader, null, false);
            adapter = new ContactAdapter(getBaseActivity(), R.layout.item_contact);
            contactList.setAdapter(adapter);
            sidebar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        contactList.setOnItemClickListener(this);
        contactList.setOnTouchListener(this);
        searchHeader.setOnClickListener(this);
        contactList.setOnScrollListener(this);
    }

    @Override
    public void onRefresh() {
        // Example: a swipe made while the load started by onVisible is still running is dropped,
        // and its spinner is stopped when that first load answers.
        if (!refreshing) {
            refreshing = true;
            refreshCount++;
            logError("---------------------同事列表刷新" + refreshCount + "次---------------------");
            UserManager.getInstance(getActivity()).loadAllUsers(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The host must be a MainActivity. The conflict flag takes precedence, so at most one of
        // the two flags is written.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.conflictDialogShowing) {
            outState.putBoolean("isConflict", true);
        } else if (activity.isRemovedDialogShowing()) {
            outState.putBoolean("account_removed", true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        String easemobId = user.getEasemobId();
        // The "item_groups" id marks the groups entry in the list, not a real user.
        if ("item_groups".equals(easemobId)) { // 点击的是群组按钮
            openActivity(GroupsActivity.class);
        } else { // 跳转到用户信息详情页
            Bundle bundle = new Bundle();
            bundle.putString("easemobId", easemobId);
            openActivity(UserInfoActivity.class, bundle);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list still handle the touch, so scrolling and clicks keep
        // working.
        hideKeyboard();
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);
    }

    @Override
    public void onClick(View v) { // 跳转到搜索页面
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", SearchActivity.ContentType.Contact);
        String transitionName = getString(R.string.transition_name_search);
        ActivityUtils.openActivityWithTransition(getBaseActivity(), SearchActivity.class, bundle, v, transitionName);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Swipe-to-refresh is on only when the list is at its very top: the first visible row is
        // the header at position 0 and the header sits at y 0. Example: once the header is
        // scrolled up to y -40, a downward pull scrolls the list instead of refreshing.
        if (firstVisibleItem == 0 && searchHeader.getY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same guards as onVisible, then goes through onVisible, so the base class's
            // visibility handling also runs.
            if (refreshLayout == null || progressBar == null || adapter == null || getBaseActivity() == null) {
                return;
            }
            onVisible();
        }
    };

    @Override
    public void onSuccess(List<User> response) {
        refreshing = false;
        // The flag is cleared before this check, so a late reply cannot leave refreshing stuck at
        // true.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // 同事列表
        adapter.clear();
        adapter.addAll(UserManager.sortUsers(getContext(), response));
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        refreshing = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // On failure the rows already shown are kept and only the spinners stop.
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (refreshLayout == null || progressBar == null || adapter == null || getBaseActivity() == null) {
            return;
        }
        onRefresh();
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in initData.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}

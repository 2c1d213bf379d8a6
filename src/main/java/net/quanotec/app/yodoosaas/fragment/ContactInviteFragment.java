/*
 * Loads the phone's contacts through ContactLoader into a PhoneContactAdapter shown under a search
 * header, with a Sidebar bound to the same list and adapter. initListener starts the first load.
 * The request code 52 passed to loadContacts is the one onRequestPermissionsResult checks: on a
 * grant it loads again, and on a denial it shows a toast. Tapping the header opens
 * ContactSearchActivity, and touching the list hides the keyboard.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.ContactSearchActivity;
import net.quanotec.app.yodoosaas.adapter.PhoneContactAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.ContactLoader;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.Sidebar;

/**
 * 邀请联系人
 */
public class ContactInviteFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnTouchListener {
    @ViewInject(R.id.lv_contact)
    private ListView contactList;
    private PhoneContactAdapter adapter;
    private View searchHeader;
    private TextView searchHint;

    private Sidebar sidebar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_invite, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new PhoneContactAdapter(getBaseActivity());
        searchHeader = View.inflate(getActivity(), R.layout.view_search_button, null);
        searchHint = (TextView) searchHeader.findViewById(R.id.btn_search);
        sidebar = (Sidebar) findView(R.id.sidebar);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The header is added before setAdapter, which ListView required on older platform
        // versions, and it is not selectable.
        contactList.addHeaderView(searchHeader, null, false);
        contactList.setAdapter(adapter);
        // The sidebar gets both the list and the adapter, so it works on the same rows that are
        // shown.
        sidebar.setListView(contactList);
        sidebar.setAdapter(adapter);

        searchHint.setHint(R.string.hint_contact_search);
        loadContacts();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        contactList.setOnTouchListener(this);
        searchHeader.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the base class call above.
        if (requestCode == 52) {
            if (!NetworkUtil.verifyPermissions(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                loadContacts();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false keeps scrolling and clicks working after the keyboard is hidden.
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
        openActivity(ContactSearchActivity.class);
    }

    // 加载联系人
    private void loadContacts() {
        ContactLoader.getInstance(getBaseActivity()).loadContacts(52, new HttpRequest.ResponseCallback<List<Contact>>() {
            @Override
            public void onSuccess(List<Contact> contacts) {
                // The shown rows are replaced, and the same list is also passed to
                // replaceContacts. A failed load is silent and leaves the list unchanged.
                adapter.clear();
                adapter.addAll(contacts);
                adapter.replaceContacts(contacts);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

}

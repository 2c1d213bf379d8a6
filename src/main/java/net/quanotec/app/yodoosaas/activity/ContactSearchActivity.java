/*
 * Shows the device's contacts in a list and narrows them as the user types in a search box placed
 * in the action bar. initData builds the views and adapter. initListener adds a footer and starts
 * loading through ContactLoader. initEvents then attaches this activity as the text watcher, so
 * filtering starts only once the list and adapter exist. Request code 52 ties the load to the
 * permission callback, which runs the load again once permissions are granted.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ContactSearchAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.ContactLoader;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

/**
 * 联系人-搜索
 */
public class ContactSearchActivity extends BaseActivity implements TextWatcher {

    private EditText searchEdit;
    private ListView resultList;
    private View footerLine;
    private ContactSearchAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setCustomView(R.layout.view_search_title_bar);
        // The search field sits inside the custom action bar view, so it has to be found through
        // that view and not through the activity's own findViewById.
        searchEdit = (EditText) actionBar.getCustomView().findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.lv_search_data);
        contactAdapter = new ContactSearchAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        searchEdit.requestFocus();
        searchEdit.setHint(R.string.hint_contact_search);
        // The footer is inflated with no parent and added with isSelectable false, so it scrolls
        // below the results but is never treated as a list item. Its divider starts hidden until
        // updateFooterLine finds rows.
        View footerView = View.inflate(self, R.layout.view_contact_search_footer, null);
        footerLine = footerView.findViewById(R.id.line);
        footerLine.setVisibility(View.GONE);
        TextView promptText = (TextView) footerView.findViewById(R.id.tv_prompt);
        promptText.setText(Html.fromHtml(getString(R.string.lable_phone_invite_prompt)));
        resultList.addFooterView(footerView, null, false);
        resultList.setAdapter(contactAdapter);
        loadContacts();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 52 must match the code passed to loadContacts. A grant runs the load again; a denial
        // only shows a toast.
        if (requestCode == 52) {
            if (NetworkUtil.verifyPermissions(grantResults)) {
                loadContacts();
            } else {
                showToast(R.string.toast_not_permission);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.requestFocus();
    }

    public void cancel(View v) {
        finish();
    }

    /**
     * Shows the footer divider only when the adapter holds at least one row; for example, it stays
     * hidden after a failed first load with an empty adapter. The null check covers calls made
     * before initListener has built the footer.
     */
    public void updateFooterLine() {
        if (footerLine != null) {
            if (contactAdapter.getCount() > 0) {
                footerLine.setVisibility(View.VISIBLE);
            } else {
                footerLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit runs the adapter's filter again with the whole current text, not only the
        // characters that changed.
        contactAdapter.getFilter().filter(s);
    }

    private void loadContacts() {
        ContactLoader contactLoader = ContactLoader.getInstance(this);
        contactLoader.loadContacts(52,
                new HttpRequest.ResponseCallback<List<Contact>>() {

                    @Override
                    public void onSuccess(List<Contact> contacts) {
                        // Clearing before adding keeps a second load, after a permission grant,
                        // from doubling the rows. setContacts gets the same list apart from the
                        // displayed rows.
                        contactAdapter.clear();
                        contactAdapter.addAll(contacts);
                        contactAdapter.setContacts(contacts);
                        updateFooterLine();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A failed load keeps whatever rows were there and only brings the divider
                        // in line with them.
                        updateFooterLine();
                    }
                });
    }
}

/*
 * Loads all suppliers into a list behind a progress dialog; a tap returns the tapped supplier
 * under "supplier" with RESULT_OK. The add button opens a text-input screen through EditLauncher,
 * and its result is sent with addSupplier. After the server accepts it, the whole list is loaded
 * again through this activity's own callbacks, which also close the progress dialog.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.SupplierAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 选择供应商：点一行把 "supplier" 交回调用方；右上角按钮新增一个供应商。
 */
public class SupplierActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        HttpRequest.ResponseCallback<List<Supplier>> {

    /**
     * Request code that onActivityResult checks to recognise the input screen's answer.
     */
    private static final int REQUEST_ADD_SUPPLIER = 0x31;

    @ViewInject(R.id.lv_supplier)
    private ListView supplierList;

    private SupplierAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new SupplierAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_supplier);
        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_add);
        supplierList.setAdapter(adapter);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        supplierList.setOnItemClickListener(this);
        // The dialog is shown before the load and dismissed in both onSuccess and onFailure.
        showProgress(this).show();
        BusinessApi.getInstance(this).loadSuppliers(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        EditLauncher.openEditByResId(this, R.string.title_supplier, R.string.hint_please_input_supplier, null, 50,
                REQUEST_ADD_SUPPLIER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_SUPPLIER && resultCode == RESULT_OK && data != null) {
            String name = getEditContent(data);
            // A blank name, or a cancelled input, sends nothing.
            if (!TextUtils.isEmpty(name)) {
                showProgress(this).show();
                // The current row count goes along with the name.
                BusinessApi.getInstance(this).addSupplier(adapter.getCount(), name,
                        new HttpRequest.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The progress dialog stays up through this reload and is closed
                                // by onSuccess or onFailure below.
                                BusinessApi.getInstance(SupplierActivity.this).loadSuppliers(SupplierActivity.this);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                dismissProgress();
                            }
                        });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // No header is added to this list, so the position is used as is.
        data.putExtra("supplier", adapter.getItem(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSuccess(List<Supplier> suppliers) {
        dismissProgress();
        // The list is replaced, not appended to; a null answer leaves it empty.
        adapter.clear();
        if (suppliers != null) {
            adapter.addAll(suppliers);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // A failed load keeps whatever rows were shown before.
        dismissProgress();
    }
}

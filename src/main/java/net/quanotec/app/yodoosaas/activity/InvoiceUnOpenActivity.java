/*
 * Placeholder screen shown when the invoice feature is not open; it shows only a back button and a
 * title supplied by the caller.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

/**
 * 类描述：发票未开放
 */
public class InvoiceUnOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invoice_not_opened);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    /**
     * The title comes from the "title" extra in the intent bundle.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        setTitle(getIntentBundle().getString("title"));
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }
}

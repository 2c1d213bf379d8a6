/*
 * Screen offered when scanning an invoice code fails. It lets the user choose between retaking the
 * photo and typing the invoice in by hand, and hands that choice back to the calling screen as a
 * result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.InvoiceConverter;

/**
 * 类描述：扫发票二维码失败时补录
 */
public class InvoiceScanResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scan_result);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_scanresult_title);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

    /**
     * Maps the retake button to FLAG_ONE and the manual-input button to FLAG_TWO; other ids do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_activity_invoiceresult_again: //发票重新拍照的所有流程
                sendFailureResult(InvoiceConverter.FlagType.FLAG_ONE);
                break;
            case R.id.tv_activity_invoiceresult_input: //手动输入发票的所有流程
                sendFailureResult(InvoiceConverter.FlagType.FLAG_TWO);
                break;
        }
    }

    /**
     * Returns RESULT_OK with the flag under "scan_result_failure" and then closes, so the caller
     * must read that extra, not the result code, to tell the two paths apart.
     */
    private void sendFailureResult(InvoiceConverter.FlagType flagType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scan_result_failure", flagType);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}

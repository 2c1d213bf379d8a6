/*
 * Screen that only shows the advance verification layout. All three init hooks are empty, so it
 * loads no data and wires no listeners.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

public class AdvanceVerificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_verification);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }

}

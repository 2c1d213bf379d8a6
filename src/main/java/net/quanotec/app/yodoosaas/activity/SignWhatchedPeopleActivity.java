/*
 * Shows a fixed page titled with the default check-person label and a back label. All three init
 * hooks inherited from BaseActivity are left empty, so no data is loaded and no listeners or
 * events are set up.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

public class SignWhatchedPeopleActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_whatched_people);
        setTitle(getString(R.string.sign_lable_default_check_man));
        setBackTitleRes(R.string.sign_btn_back);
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

/*
 * Sets the layout and titles in onCreate. The right image button gets its icon in initData and its
 * click handler in initEvents, which calls CYVELIXConfig.INSTANCE.startZaldaRixActivity with this
 * activity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.cyvelix.init.CYVELIXConfig;
import com.yodoo.fkb.brcc.android.R;

/**
 * Screen with only a title and a back label. The customer-service button is given its chat handler
 * but is hidden in initData.
 */
public class DiDiTravelNotOpenedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_travel_not_opened);
        setTitle(R.string.title_didi_travel);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getRightImageButton().setImageResource(
                R.drawable.customer_center);
        getRightImageButton().setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CYVELIXConfig.INSTANCE.startZaldaRixActivity(DiDiTravelNotOpenedActivity.this);
            }
        });

    }
}

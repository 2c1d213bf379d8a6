/*
 * Lets the user pick a train seat class. Tapping one of the three tier headers shows only that
 * tier's option layout, ticks only its CheckedTextView and records the tier as 1, 2 or 3. Tapping
 * tvTouMing closes the screen with no result. Any other clicked view is taken as an option, and
 * its text and tag go back to the caller together with the current tier.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 座位等级选择
 * 
 */
public class TrainSeatLevelActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout baseLayout, niceLayout, businessLayout;
    private CheckedTextView baseCheck, niceCheck, businessCheck;
    /**
     * Holds 0 until a tier header is tapped, because int fields start at 0; that 0 is returned if
     * an option is picked before any tier.
     */
    private int selectedLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_seat_level);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The action bar is hidden only when one exists; getSupportActionBar can return null.
            bar.hide();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        baseLayout = (LinearLayout) findViewById(R.id.llBase);
        niceLayout = (LinearLayout) findViewById(R.id.llNice);
        businessLayout = (LinearLayout) findViewById(R.id.llBusiness);

        baseCheck = (CheckedTextView) findViewById(R.id.tvBase);
        niceCheck = (CheckedTextView) findViewById(R.id.tvNice);
        businessCheck = (CheckedTextView) findViewById(R.id.tvBusiness);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTouMing:
                finish();
                break;
            case R.id.tvBase:
                baseLayout.setVisibility(View.VISIBLE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.GONE);

                selectedLevel = 1;

                baseCheck.setChecked(true);
                niceCheck.setChecked(false);
                businessCheck.setChecked(false);
                break;

            case R.id.tvNice:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.VISIBLE);
                businessLayout.setVisibility(View.GONE);

                selectedLevel = 2;

                baseCheck.setChecked(false);
                niceCheck.setChecked(true);
                businessCheck.setChecked(false);
                break;

            case R.id.tvBusiness:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.VISIBLE);

                selectedLevel = 3;

                baseCheck.setChecked(false);
                niceCheck.setChecked(false);
                businessCheck.setChecked(true);
                break;

            default:
                // The cast and the tag read assume that every other clickable view is a TextView
                // carrying a tag; toString is called on the tag, so a null tag throws.
                TextView tv = (TextView) v;
                Intent data = new Intent();
                data.putExtra("name", tv.getText().toString());
                data.putExtra("code", tv.getTag().toString());
                // The caller receives the option's display text as "name", its tag as "code" and
                // the tier number as "travelLevel".
                data.putExtra("travelLevel", selectedLevel);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}

/*
 * Search screen that needs a "content_type" extra: without it the activity closes during setup,
 * otherwise it shows the content-search prompt; back and cancel both just finish.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

public class SearchDetailActivity extends SearchActivity {

    @ViewInject(R.id.tv_prompt)
    private TextView promptText;

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Event wiring is started from here, once the inherited listener setup is done.
        initEvents(savedInstanceState);
        ContentType contentType = (ContentType) getIntentBundle().getSerializable("content_type");
        if (contentType == null) {
            finish();
        } else {
            promptText.setText(R.string.lable_search_content);
        }
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void cancel(View v) {
        finish();
    }

}

/*
 * Turns the colleague chooser into a search-only screen. initData builds a search bar, and
 * initListener inserts it as a list header, hides the adapter's header rows and any sidebar,
 * focuses the bar and hands it to the parent through setSearchBox.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.view.SearchBarView;

public class SearchColleaguesActivity extends ChooseColleaguesActivity {
    private SearchBarView searchHeader2;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        searchHeader2 = new SearchBarView(this, this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Runs before super.initListener so the header already exists when the inherited setup
        // runs; the false flag makes the header row unselectable.
        getListView().addHeaderView(searchHeader2.getRootView(), null, false);
        super.initListener(savedInstanceState);
        getAdapter().setHeaderHidden(true);
        View view = findViewById(R.id.sidebar);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        searchHeader2.setSearchFocus(true);
        setSearchBox(searchHeader2);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
    }
}

/*
 * Lets the user pick an expense category from an animated grid and returns it to the caller.
 * Categories come from CostCateManager in SHOW_ALL mode, and an empty list returns at once with
 * "cate_is_null". finish is routed through GridAnimationHelper's close animation, and only
 * onAnimationEnd really finishes the activity, so every exit plays that animation. The static
 * activeInstance exposes the live instance between onCreate and onDestroy.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CostCateAdapter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.util.GridAnimationHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 费用类别选择
 */
public class CostCateActivity extends BaseActivity implements Animation.AnimationListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.gv_cate)
    private GridView cateGrid;

    private CostCateAdapter cateAdapter;

    /**
     * Set in onCreate and reset to null in onDestroy, so it holds this screen only while the
     * screen exists.
     */
    public static CostCateActivity activeInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_cate);
        activeInstance = this;
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cateAdapter = new CostCateAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_expenditure_items);
        // The title and back button get dark grey text, and the back button loses its icon and
        // reads as cancel.
        getTitleView().setTextColor(0xff333333);
        getBackButton().setTextColor(0xff333333);
        getBackButton().setCompoundDrawables(null, null, null, null);
        getBackButton().setText(R.string.btn_cancel);
        cateGrid.setAdapter(cateAdapter);

        List<CostCate> costCates = CostCateManager.getInstance(this)
                .getCostCateList(CostCateManager.CostCateListMode.SHOW_ALL);
        // A null or empty list returns RESULT_OK with cate_is_null true, so the caller has to
        // check that flag before it reads costCate.
        if (costCates != null && costCates.size() > 0) {
            cateAdapter.addAll(costCates);
            GridAnimationHelper.getInstance(this, cateGrid).open();
        } else {
            Intent intent = new Intent();
            intent.putExtra("cate_is_null", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        cateGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CostCate cate = (CostCate) parent.getItemAtPosition(position);
        // A tap on a MORE-type tile does nothing. Any other tile returns its grid position and its
        // CostCate.
        if (cate.getType() != CostCateManager.CostType.MORE.getId()) {
            Intent in = new Intent();
            in.putExtra("position", position);
            in.putExtra("costCate", cate);
            setResult(RESULT_OK, in);
            finish();
        }
    }

    @Override
    public void finish() {
        // Passing this as the listener makes onAnimationEnd call super.finish once the grid has
        // closed. A call to finish therefore does not end the activity at once.
        GridAnimationHelper.getInstance(this, cateGrid).close(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        activeInstance = null;
        super.onDestroy();
    }
}

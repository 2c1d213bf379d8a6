/*
 * Full-screen pager for previewing images and choosing some of them. Paths come from
 * PictureSelectDialog.imagePaths and the starting selection from the "selectedPictures" extra. The
 * right button toggles the current image in selectedPaths, onPageSelected keeps the title and
 * check state in step with the page, and send returns the selection as "PATHS". Tapping the pager
 * hides or shows the bottom bar and the action bar together.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.PictureSelectDialog;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.b_2;

public class SelectImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @ViewInject(R.id.vp_image)
    private GalleryViewPager imagePager;
    @ViewInject(R.id.tv_send)
    private TextView sendText;
    @ViewInject(R.id.rl_operation)
    private RelativeLayout operationLayout;
    /**
     * All previewed paths, in pager order; selectedPaths keeps the chosen ones in the order they
     * were picked.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        getBackButton().setTextColor(getResources().getColor(R.color.def_blue));
        getBackButton().setCompoundDrawables(
                DrawableUtil.getDrawable(self, R.drawable.btn_back_blue), null, null, null);
        getTitleView().setTextColor(0xff333333);

        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.selector_picture_check);
        Bundle bundle = getIntentBundle();
        int position = bundle.getInt("currentPosition");
        bundle.getStringArrayList("PATHS");
        ArrayList<String> initselectedPaths = bundle.getStringArrayList("selectedPictures");
        selectedPaths.clear();
        // The extra must be present, because addAll throws on a null list.
        selectedPaths.addAll(initselectedPaths);
        imagePaths.clear();
        // The pages come from the dialog's shared static list, copied here so later changes to it
        // do not shift the pages.
        imagePaths.addAll(PictureSelectDialog.imagePaths);
        b_2 adapter = new b_2(this, imagePaths);
        adapter.a(this);
        // Keeps up to three pages on each side of the current one, so nearby images need not be
        // rebuilt when swiped back to.
        imagePager.setOffscreenPageLimit(3);
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(position, false);
        imagePager.setPageMargin(40);
        // The page listener is only registered in initEvents, so the first title and check state
        // come from calling onPageSelected directly.
        onPageSelected(position);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        imagePager.setOnPageChangeListener(this);
        imagePager.setOnClickListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        int position = imagePager.getCurrentItem();
        String path = imagePaths.get(position);
        // Toggles the current path: tapping again on the same image removes it.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            v.setSelected(false);
        } else {
            selectedPaths.add(path);
            v.setSelected(true);
        }
        // Resets the label before adding the count, so two selected images show the send text
        // followed by "(2)"; nothing is added at zero.
        sendText.setText(R.string.btn_send);
        int selectedSize = selectedPaths.size();
        if (selectedSize > 0) {
            sendText.append("(" + selectedSize + ")");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Sending with nothing chosen selects the image on screen, so the result holds at
                // least one path.
                if (selectedPaths.size() == 0) {
                    getRightImageButton().setSelected(true);
                    String path = imagePaths.get(imagePager.getCurrentItem());
                    selectedPaths.add(path);
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("PATHS", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
                break;

            default:
                // Any other view, such as a tap on the pager, toggles the bottom bar and the
                // action bar together; without an action bar nothing changes.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar == null) {
                    return;
                }
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    operationLayout.setVisibility(View.GONE);
                    actionBar.hide();
                } else {
                    operationLayout.setVisibility(View.VISIBLE);
                    actionBar.show();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Positions start at zero, so the first of five images shows "1/5".
        setTitle(pos + 1 + "/" + imagePaths.size());
        getRightImageButton().setSelected(selectedPaths.contains(imagePaths.get(pos)));
    }
}

/*
 * One page of a guide pager, showing a single image and, on the last page, a block of login and
 * register buttons. newInstance stores the image resource and the button flag in the arguments
 * bundle, and initData reads them back into the injected views. Because Android restores a
 * fragment's arguments, recreated pages keep their image and flag.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 引导页的一页: 一张引导图; 最后一页另有登录、注册按钮(btn_login、btn_register, 由 GuideActivity.onClick 处理)。
 */
public class StartPageFragment extends BaseFragment {

    @ViewInject(R.id.iv_start_page)
    private ImageView pageImage;
    @ViewInject(R.id.ll_start_buttons)
    private View buttonLayout;

    public static StartPageFragment newInstance(int imageRes, boolean showBtn) {
        StartPageFragment fragment = new StartPageFragment();
        Bundle args = new Bundle();
        args.putInt("imageRes", imageRes);
        args.putBoolean("showBtn", showBtn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_page, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pageImage.setImageResource(getArguments().getInt("imageRes"));
        // GONE removes the button block from the layout entirely on every page except the last.
        buttonLayout.setVisibility(getArguments().getBoolean("showBtn") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }
}

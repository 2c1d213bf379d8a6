/*
 * Shows a help image in an ImageZoom view that can be enlarged and shrunk, under the invoice-help
 * title with a back label; the screen registers no events.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.view.ImageZoom;

/**
 * 帮助说明图片，可放大放小查看
 */
public class GestureZoomActivity extends BaseActivity {

    ImageZoom zoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_zoom_activity);
    }

    @Override//初始化数据
    public void initData(Bundle savedInstanceState) {
        // Looked up directly rather than injected; it needs the layout that onCreate sets.
        zoomView = (ImageZoom) findViewById(R.id.img_matrix);
    }

    @Override//初始化监听器
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.lable_invoice_help);
        setBackTitleRes(R.string.back);
    }

    @Override//初始化事件
    public void initEvents(Bundle savedInstanceState) {
    }


}

/*
 * Shows a transparent context menu for one chat message and sends the chosen action back to the
 * caller as a result code. The layout depends on the intent's "isIndiana" flag, or else on the
 * "type" extra compared with EMMessage.Type ordinals. The withdraw entry appears only when the
 * "direct" extra is present and is not EMMessage.Direct.RECEIVE. Each action returns the caller's
 * "position" extra unchanged.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.io.Serializable;

/**
 * 上下文菜单
 */
public class ContextMenuActivity extends BaseActivity {

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = EMMessage.Type.TXT.ordinal();
        type = getIntent().getIntExtra("type", -1);

        // The isIndiana flag wins over the message type. The type is compared by ordinal, so the
        // caller must put Type.ordinal() in the extra.
        if (getIntent().getBooleanExtra("isIndiana", false)) {
            setContentView(R.layout.activity_context_menu_for_indiana);
        } else if (type == EMMessage.Type.TXT.ordinal()) {
            setContentView(R.layout.activity_context_menu_for_text);
        } else if (type == EMMessage.Type.LOCATION.ordinal()) {
            setContentView(R.layout.activity_context_menu_for_location);
        } else if (type == EMMessage.Type.IMAGE.ordinal()) {
            setContentView(R.layout.activity_context_menu_for_image);
        } else if (type == EMMessage.Type.VOICE.ordinal()) {
            setContentView(R.layout.activity_context_menu_for_voice);
        } else if (type == EMMessage.Type.VIDEO.ordinal()) {
            setContentView(R.layout.activity_context_menu_for_video);
        }
        // A missing direction is handled like a received message and hides withdraw. Each branch
        // looks up tv_withdraw, so every chosen layout is expected to contain it.
        Serializable direct = getIntent().getSerializableExtra("direct");
        if (direct != null) {
            if (direct == EMMessage.Direct.RECEIVE) {
                findViewById(R.id.tv_withdraw).setVisibility(View.GONE); //撤销
            } else {
                findViewById(R.id.tv_withdraw).setVisibility(View.VISIBLE); //撤销
            }
        } else {
            findViewById(R.id.tv_withdraw).setVisibility(View.GONE); //撤销
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // -1 stands for a missing position and is returned unchanged.
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // A transparent background keeps the message list visible behind the menu. Swipe is turned
        // off, so only touches close it.
        getContentView().setBackgroundColor(Color.TRANSPARENT);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

    }

    /**
     * A touch that no menu item handles closes the menu without calling setResult.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void copy(View view) {
        // Result codes are offsets from RESULT_FIRST_USER: copy 0, delete 1, forward 2, open 3,
        // download 4, toCloud 5 and withdraw 7. A caller must decode them with the same offsets.
        setResult(RESULT_FIRST_USER, new Intent().putExtra("position", position));
        finish();
    }

    public void delete(View view) {
        setResult(RESULT_FIRST_USER + 1, new Intent().putExtra("position", position));
        finish();
    }

    public void forward(View view) {
        setResult(RESULT_FIRST_USER + 2, new Intent().putExtra("position", position));
        finish();
    }

    public void open(View view) {
        setResult(RESULT_FIRST_USER + 3, new Intent().putExtra("position", position));
        finish();
    }

    public void download(View view) {
        setResult(RESULT_FIRST_USER + 4, new Intent().putExtra("position", position));
        finish();
    }

    public void toCloud(View view) {
        setResult(RESULT_FIRST_USER + 5, new Intent().putExtra("position", position));
        finish();
    }

    //自定义 - 撤销
    public void withdraw(View view) {
        setResult(RESULT_FIRST_USER + 7, new Intent().putExtra("position", position));
        finish();
    }

}

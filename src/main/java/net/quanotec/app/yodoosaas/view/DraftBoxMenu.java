/*
 * Builds a vertical list of three text rows separated by one-pixel lines, each row tagged with its
 * MenuItem, and sends every row's clicks to one handler. The handler closes the menu and then
 * tells the registered listener which item was chosen; with no listener the menu just closes.
 * Width is fixed at 120dp and height follows the rows.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 草稿箱中报告的操作菜单（编辑、删除、提交），从标题栏按钮下方弹出；点一项后关闭并回调监听器。
 */
public class DraftBoxMenu extends BasePopup implements View.OnClickListener {

    public enum MenuItem {
        EDIT, DELETE, SUBMIT
    }

    private OnDraftBoxMenuItemClickListener listener;

    public DraftBoxMenu(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.view_dialog_bg));
        addItem(layout, MenuItem.EDIT, R.string.view_menu_edit);
        addLine(layout);
        addItem(layout, MenuItem.DELETE, R.string.view_menu_delete);
        addLine(layout);
        addItem(layout, MenuItem.SUBMIT, R.string.view_menu_submit);
        setContentView(layout);
        // Progress.dp converts 120dp to pixels for the current screen density.
        setWidth(Progress.dp(context, 120));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 makes this background fully transparent, so only the layout's own colour shows.
        setBackgroundDrawable(new PaintDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addItem(LinearLayout layout, MenuItem item, int textId) {
        Context context = layout.getContext();
        TextView itemView = new TextView(context);
        itemView.setText(textId);
        // onClick casts this tag back to MenuItem; every view given this click listener is created
        // here, so the cast always succeeds.
        itemView.setTag(item);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        itemView.setBackgroundResource(R.drawable.view_ios_button_bg);
        itemView.setOnClickListener(this);
        layout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Progress.dp(context, 48)));
    }

    private void addLine(LinearLayout layout) {
        View line = new View(layout.getContext());
        line.setBackgroundColor(layout.getContext().getResources().getColor(R.color.view_line));
        // Height 1 is in pixels, not dp, so the line stays one pixel thick on every screen.
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnMenuItemClickListener(OnDraftBoxMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The menu closes for every item click, before and whether or not a listener is told.
        dismiss();
        if (listener != null) {
            listener.onDraftBoxMenuItemClick(v, (MenuItem) v.getTag());
        }
    }

    public interface OnDraftBoxMenuItemClickListener {
        void onDraftBoxMenuItemClick(View view, MenuItem item);
    }
}

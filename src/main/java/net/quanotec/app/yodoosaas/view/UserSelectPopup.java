/*
 * Bottom-sheet dialog listing users to pick from, with an entry for all users first and a cancel
 * row below. setEasemobIds rebuilds the adapter: a null item stands for all, followed by the User
 * that UserManager returns for each id. Tapping a row dismisses the dialog and passes that row's
 * User to the listener, null for the all entry. Cancel only dismisses.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;

/**
 * 从一组同事里选一位看其日程，第一项“全部”表示所有人（回调 null）。
 */
public class UserSelectPopup extends Dialog implements AdapterView.OnItemClickListener {

    private UserAdapter adapter;
    private OnUserSelectedListener listener;

    public UserSelectPopup(Context context) {
        super(context, R.style.view_bottom_sheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.view_dialog_bg));
        ListView listView = new ListView(context);
        adapter = new UserAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list take whatever the half-screen window leaves above
        // the gap and the cancel row.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView cancelView = new TextView(context);
        cancelView.setText(R.string.view_btn_cancel);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancelView.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        cancelView.setBackgroundResource(R.drawable.view_ios_button_bg);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.view_page_bg));
        // A band of Progress.dp(context, 8) in the page background colour separates the list from
        // cancel.
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Progress.dp(context, 8)));
        layout.addView(cancelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Progress.dp(context, 50)));
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height is fixed at half the screen height, however few users are listed.
        attr.height = context.getResources().getDisplayMetrics().heightPixels / 2;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    /**
     * 可选的同事（环信账号）；列表为“全部”加上这些同事。
     */
    public void setEasemobIds(String[] easemobIds) {
        // Clearing first lets the list be set again without duplicate entries.
        adapter.clear();
        // The null entry stays at position 0: getView renders it as the all-users label, and
        // onItemClick passes it on as null.
        adapter.add(null);
        if (easemobIds != null) {
            UserManager userManager = UserManager.getInstance(getContext());
            for (String easemobId : easemobIds) {
                // Rows keep the order of easemobIds, and each id is looked up separately.
                adapter.add(userManager.getUser(easemobId));
            }
        }
    }

    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            // position maps straight to the adapter, because this list has no header views.
            listener.onUserSelected(adapter.getItem(position));
        }
    }

    public interface OnUserSelectedListener {
        /**
         * @param user 选中的同事，null 为全部
         */
        void onUserSelected(User user);
    }

    private static class UserAdapter extends ArrayAdapter<User> {

        UserAdapter(Context context) {
            // Resource 0 is never inflated, since getView builds its own TextView.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused and restyled; any other view is replaced.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(getContext().getResources().getColor(R.color.view_text_dark));
            textView.setMinHeight(Progress.dp(getContext(), 48));
            User user = getItem(position);
            if (user == null) {
                textView.setText(R.string.view_all_users);
            } else {
                String name = user.getRemark();
                // The remark is shown when non-empty; otherwise the nickname is shown.
                textView.setText(TextUtils.isEmpty(name) ? user.getNickname() : name);
            }
            return textView;
        }
    }
}

/*
 * Builds a grid of user cells that show an avatar and the user's remark, sized so that six square
 * avatars fit across the screen. Tapping a cell opens UserInfoActivity for that user's easemobId.
 * A user whose status is -1 gets a toast instead.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class UserGridAdapter extends ArrayAdapter<User> {
    private BaseActivity activity;
    private int itemWidth;

    public UserGridAdapter(BaseActivity activity) {
        super(activity, 1);
        this.activity = activity;
        int vs = activity.getResources().getDimensionPixelSize(R.dimen.verticalSpacing);
        // Six columns with seven spacings: a 1080-pixel screen with 12-pixel spacing gives (1080 -
        // 84) / 6 = 166 pixels per avatar.
        itemWidth = (this.activity.screenWidth - vs * 7) / 6;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over between bindings.
        ViewHolder holder = new ViewHolder();
        convertView = View.inflate(this.activity, R.layout.item_user_grid, null);
        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.badge = (ImageView) convertView.findViewById(R.id.badge_delete);
        convertView.setTag(holder);
        LinearLayout button_avatar = (LinearLayout) convertView.findViewById(R.id.button_avatar);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        holder.avatar.setLayoutParams(lp);
        final User user = getItem(position);
        final String easemobId = user.getEasemobId();
        // Row, avatar button and name are forced visible and the delete badge hidden on each bind.
        convertView.setVisibility(View.VISIBLE);
        button_avatar.setVisibility(View.VISIBLE);
        holder.badge.setVisibility(View.GONE);
        AvatarLoader.showAvatarById(activity, easemobId, holder.avatar);
        holder.avatar.setClickable(false);
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(user.getRemark());
        button_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getStatus() == -1) {
                    activity.showToast(R.string.toast_user_not_org_user);
                } else {
                    // The id goes into the extras bundle under the key "easemobId".
                    Bundle bundle = new Bundle();
                    bundle.putString("easemobId", easemobId);
                    activity.openActivity(UserInfoActivity.class, bundle);
                }

            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView badge;
    }
}

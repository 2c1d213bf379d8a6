/*
 * Fills ImageViews with user and group avatars through Picasso, falling back to local drawables.
 * User avatars go through showUserAvatarStyled, which maps a few reserved easemob ids to fixed
 * icons and otherwise loads the user's small avatar URL, then optionally attaches a click handler
 * that opens UserInfoActivity. Every avatar path ends in loadImage, which first clears any click
 * listener, so a listener must be attached after that call. The shared circleTransform rounds user
 * avatars and loadCircleImage results; group avatars skip it.
 */
package net.quanotec.app.yodoosaas.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;

public class AvatarLoader {

    public static void showAvatar(BaseActivity activity, String id, ImageView avatar, boolean isGroup) {
        if (isGroup) {
            showGroupAvatarById(activity, id, avatar);
        } else {
            showAvatarById(activity, id, avatar);
        }
    }

    /**
     * One BitmapRounder instance is reused by every request that rounds its image.
     */
    private static final BitmapRounder circleTransform = new BitmapRounder();

    /**
     * A user missing from UserManager is passed on as null: it gets the plain shape avatar with no
     * URL, and tapping it shows the not-org-user toast.
     */
    public static void showAvatarById(BaseActivity activity, String id, ImageView avatar) {
        User user = UserManager.getInstance(activity).getUser(id);
        showUserAvatar(activity, user, avatar);
    }

    public static void showUserAvatar(BaseActivity activity, User user, ImageView avatar) {
        // Click-through to the profile is on by default.
        showUserAvatarOptional(activity, user, avatar, true);
    }

    public static void showUserAvatarOptional(BaseActivity activity, User user, ImageView avatar, boolean clickEnabled) {
        showUserAvatarStyled(activity, user, avatar, clickEnabled, R.drawable.shape_work_avatar);
    }

    /**
     * Picks a drawable and a URL from the user's easemob id and loads them, then attaches the
     * profile click handler unless the id is reserved or clicks are disabled.
     */
    public static void showUserAvatarStyled(final BaseActivity activity, final User user, final ImageView avatar, boolean clickEnabled, int bgDrawable) {
        int drawable = R.drawable.default_fkb_team;

        String imageUrl = null;
        final String easemobId = user == null ? null : user.getEasemobId();
        boolean flag = false;

        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatar.setBackgroundResource(bgDrawable);

        // Without an easemob id, including when user is null, only the shape drawable is shown.
        if (!TextUtils.isEmpty(easemobId)) {
            // special ids get a fixed icon and are not clickable
            flag = easemobId.equals("item_groups") || easemobId.equals("welcome_message") ||
                    easemobId.equals("customer_service") ||
                    easemobId.equals("message_fkb_id") ||
                    easemobId.equals("message_sys_id");

            if (flag) {
                switch (easemobId) {
                    case "item_groups":
                        drawable = R.drawable.default_chatroom;
                        break;
                    // welcome_message and message_fkb_id keep the initial default_fkb_team
                    // drawable.
                    case "welcome_message":
                        break;
                    case "customer_service":
                        drawable = R.drawable.customer_service;
                        break;
                    case "message_fkb_id":
                        break;
                    case "message_sys_id":
                        drawable = R.drawable.default_sys_message;
                        break;
                }
            } else {
                // Ordinary users load their small avatar URL, with the shape drawable as
                // placeholder and error image.
                drawable = R.drawable.shape_work_avatar;
                imageUrl = user.getAvatarSmall();
            }
        } else {
            drawable = R.drawable.shape_work_avatar;
        }

        // Must come before the click listener below, because loadImage resets the view's listener
        // and clickability.
        loadImage(activity, imageUrl, avatar, drawable, false);

        if (!flag && clickEnabled) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users without an easemob id, or with status -1, get a toast instead of a
                    // profile. The empty check runs first, so user is never dereferenced when a
                    // null user left easemobId empty.
                    if (TextUtils.isEmpty(easemobId) || user.getStatus() == -1) {
                        activity.showToast(R.string.toast_user_not_org_user);
                    } else {
                        // Any profile screen already open is finished first, so only the newly
                        // opened one remains.
                        if (UserInfoActivity.instance != null) {
                            UserInfoActivity.instance.finish();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("easemobId", easemobId);
                        activity.openActivity(UserInfoActivity.class, bundle);
                    }
                }
            });
        }
    }

    public static void showGroupAvatarById(BaseActivity activity, String id, ImageView avatar) {
        Group group = GroupManager.getInstance(activity).getGroup(id);
        showGroupAvatar(activity, group, avatar);
    }

    /**
     * Group avatars clear the background to transparent and pass circleCrop true, which in
     * loadImage means the rounding transform is not applied.
     */
    public static void showGroupAvatar(BaseActivity activity, Group group, ImageView avatar) {
        String imageUrl = group != null ? group.getAvatar() : null;
        avatar.setBackgroundColor(0);

        loadImage(activity, imageUrl, avatar, R.drawable.shape_work_avatar, true);
    }

    /**
     * Resets click state, then shows the drawable directly when there is no URL or the activity is
     * null or finishing. Otherwise Picasso loads the URL resized to a message_avatar_size square
     * and center-cropped, with the drawable as placeholder and error image. A null imageView does
     * nothing.
     */
    private static void loadImage(BaseActivity activity, String imageUrl, ImageView imageView, int drawable, boolean circleCrop) {
        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView.setClickable(false);

            if (TextUtils.isEmpty(imageUrl) || activity == null || activity.isFinishing()) {
                imageView.setImageResource(drawable);
            } else {
                RequestCreator requestCreator = Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(drawable)
                        .error(drawable)
                        .resizeDimen(R.dimen.message_avatar_size, R.dimen.message_avatar_size)
                        .centerCrop();

                // The rounding transform is added only when circleCrop is false.
                if (!circleCrop) {
                    requestCreator = requestCreator.transform(circleTransform);
                }

                requestCreator.into(imageView);
            }
        }
    }

    /**
     * Unlike loadImage, this leaves click state and background alone and resizes to max_img_width
     * by max_voice_width, with no rounding.
     */
    public static void loadLimitedImage(BaseActivity activity, String imageUrl, ImageView imageView, int drawable) {
        if (imageView != null) {
            if (TextUtils.isEmpty(imageUrl) || activity == null || activity.isFinishing()) {
                imageView.setImageResource(drawable);
            } else {
                Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(drawable)
                        .error(drawable)
                        .resizeDimen(R.dimen.max_img_width, R.dimen.max_voice_width)
                        .centerCrop()
                        .into(imageView);
            }
        }
    }

    /**
     * Resets the background and click state like the avatar paths do, and always applies the
     * rounding transform.
     */
    public static void loadCircleImage(BaseActivity activity, String imageUrl, ImageView imageView, int drawable) {
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(R.drawable.shape_work_avatar);
            imageView.setOnClickListener(null);
            imageView.setClickable(false);

            if (TextUtils.isEmpty(imageUrl) || activity == null || activity.isFinishing()) {
                imageView.setImageResource(drawable);
            } else {
                Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(drawable)
                        .error(drawable)
                        .resizeDimen(R.dimen.message_avatar_size, R.dimen.message_avatar_size)
                        .centerCrop()
                        .transform(circleTransform)
                        .into(imageView);
            }
        }
    }
}

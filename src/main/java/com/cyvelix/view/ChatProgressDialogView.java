/*
 * Shows a modal loading dialog with a message and a frame animation, all built once in the
 * constructor from resources looked up by name. Setters return this, so they can be chained before
 * show(). show() displays the dialog and then starts the animation, and dismiss() hides it and
 * stops the animation. By default an outside touch does not close the dialog.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

public class ChatProgressDialogView {

    Context mContext;

    Dialog progressBar;
    /**
     * 消息显示View
     */
    View view;
    /**
     * 消息显示TextView
     */
    TextView dialogText;
    /**
     * 消息显示ImageView
     */
    ImageView imageView;

    /**
     * 动画效果
     */
    AnimationDrawable animationDrawable;


    public ChatProgressDialogView(Context context) {
        this.mContext = context;
        view = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_chat_progress_bar_style"), null);
        dialogText = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_progress_dialog_text"));
        progressBar = new Dialog(mContext, ResourceIDFinder.getResStyleID("kf5messagebox_style"));
        progressBar.setContentView(view);
        progressBar.setCanceledOnTouchOutside(false);
        imageView = (ImageView) view.findViewById(ResourceIDFinder.getResIdID("kf5_image_view"));
        imageView.setImageResource(ResourceIDFinder.getResDrawableID("kf5_loading_anim_drawable"));
        // The cast only works if the named drawable is an AnimationDrawable; any other drawable
        // type throws a ClassCastException here.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();

    }

    /**
     * 设置显示提示
     */
    public ChatProgressDialogView setText(String text) {
        if (null != dialogText) {
            dialogText.setText(text);
        }
        return this;
    }

    /**
     * 设置点击外部是否可以关闭
     */
    public ChatProgressDialogView setCancelable(boolean flag) {
        if (null != progressBar) {
            progressBar.setCanceledOnTouchOutside(flag);
            // A single flag controls both closing on an outside touch and closing with the back
            // key.
            progressBar.setCancelable(flag);
        }
        return this;
    }

    /**
     * 设置OnCancelListener监听回调
     */
    public ChatProgressDialogView setCancelListener(final DialogInterface.OnCancelListener listener) {
        // The listener fires only when the dialog is cancelled by the user, not when dismiss() is
        // called.
        progressBar.setOnCancelListener(listener);
        return this;
    }

    /**
     * 展示
     */
    public void show() {
        if (null != progressBar) {
            progressBar.show();
            if (animationDrawable != null) {
                // The animation starts after the dialog is shown, so its frames run while it is
                // visible.
                animationDrawable.start();
            }
        }
    }

    /**
     * 获取是否展示
     */
    public boolean isShowing() {
        return progressBar.isShowing();
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
        // The animation is stopped even if the dialog was already hidden.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

    }

}

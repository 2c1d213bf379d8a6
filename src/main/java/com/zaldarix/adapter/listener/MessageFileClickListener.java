/*
 * Opens a file message when its view is tapped. An image name opens ImageBrowerActivity with the
 * url in the "url" extra, and any other file goes to the system as an ACTION_VIEW intent on the
 * url.
 */
package com.zaldarix.adapter.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valvavia.cyvelix.ImageBrowerActivity;
import com.zaldarix.model.IMMessage;

import java.util.Locale;

/**
 * 点击文件消息：图片在ImageBrowerActivity中查看，其他文件交给系统打开
 */
public class MessageFileClickListener implements View.OnClickListener {

    private Context context;
    private IMMessage message;

    public MessageFileClickListener(Context context, IMMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        String url = message.getUpload().getUrl();
        // Lowercased with Locale.US so that, for example, "PHOTO.JPG" still matches ".jpg"; a null
        // name falls through to the system viewer.
        String name = message.getUpload().getName() == null ? "" : message.getUpload().getName().toLowerCase(Locale.US);
        Intent intent;
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
            intent = new Intent(context, ImageBrowerActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        context.startActivity(intent);
    }
}

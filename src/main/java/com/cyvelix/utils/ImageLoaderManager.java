/*
 * Wraps universal-image-loader's global ImageLoader behind one lazily created instance that shares
 * a single option set: memory and disk caching with RGB_565 bitmaps. displayImageWithUrl is a
 * plain load. The progress variant ties the loader's listener callbacks to a progress bar, a toast
 * and a PhotoViewAttacher. As the library requires, ImageLoader must already be initialized with a
 * configuration before either method runs.
 */
package com.cyvelix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zaldarix.photoview.PhotoViewAttacher;

/**
 * 图片加载（universal-image-loader）
 */
public class ImageLoaderManager {

    /**
     * Stays null until the first getInstance call and then holds the same object for the life of
     * the process.
     */
    private static ImageLoaderManager instance;

    /**
     * RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
     * cost of transparency.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Synchronized so two threads making the first call at the same moment still get one shared
     * instance.
     */
    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * @param url http(s)://, file:// or drawable:// 地址
     */
    public void displayImageWithUrl(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 加载大图：加载中显示进度条，完成后刷新缩放，失败时提示
     */
    public void displayImageWithProgressInFragmentAndToast(final Activity activity, String uri, ImageView imageView,
                                                           final PhotoViewAttacher attacher, final ProgressBar progressBar) {
        // The callbacks run in order: started shows the bar, and then exactly one of failed or
        // complete hides it again.
        ImageLoader.getInstance().displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // After the new drawable is set, the attacher's scale and position are recomputed
                // for the image's real size.
                attacher.update();
            }
        });
    }
}

/*
 * Sets up resource lookup and the Universal Image Loader once, using the application context.
 */
package com.cyvelix.init;

import android.content.Context;

import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 帮助中心初始化：资源查找和图片加载在第一次使用前准备好。
 */
public class CYVELIXInitializer {

    public static void initialize(Context context) {
        // Prefers the application context, which outlives any Activity passed in, and falls back
        // to the given context when that returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ResourceIDFinder.init(appContext);
        // The host app may have set up the image loader already with its own configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
    }
}

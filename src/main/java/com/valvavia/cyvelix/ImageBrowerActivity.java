/*
 * Shows one image full-screen with zoom: a path from the launching intent becomes a URI, which is
 * handed to the image loader with the view, zoom attacher and progress bar, and tapping the photo
 * closes the screen. initView must run before setUpData, because setUpData sets the tap listener
 * on the attacher that initView creates.
 */
package com.valvavia.cyvelix;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaldarix.photoview.PhotoViewAttacher;
import com.cyvelix.utils.ImageLoaderManager;

public class ImageBrowerActivity extends BaseActivity {
    private ImageView imageview;
    private ProgressBar progressbar;
    private PhotoViewAttacher mAttacher;
    private String path;

    @Override
    protected void getDataIntent() {
        super.getDataIntent();
        path = getIntent().getStringExtra("url");
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Only a tap on the image itself finishes the activity; taps outside it do nothing.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });

        String uri;
        if (path.startsWith("http")) {
            uri = path;
        } else {
            uri = "file://" + path;
        }
        ImageLoaderManager.getInstance().displayImageWithProgressInFragmentAndToast(activity, uri, imageview, mAttacher, progressbar);
    }

    @Override
    protected void initView() {
        imageview = (ImageView) getWidgetByID("kf5_image");
        progressbar = (ProgressBar) getWidgetByID("kf5_loading");
        mAttacher = new PhotoViewAttacher(imageview);
    }

    @Override
    protected String getLayoutName() {
        return "kf5_activity_image_brower";
    }

}

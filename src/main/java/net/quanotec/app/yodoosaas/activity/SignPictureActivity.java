/*
 * Shows one exception-point image in a gesture-enabled view. It loads the URL from the "img" extra
 * through Universal Image Loader, with a placeholder drawable from buildDisplayOptions.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.sign.myui.GestureImageView;

/**
 * 异常点图片查看
 * 
 */
public class SignPictureActivity extends BaseActivity {

	private GestureImageView imageView;

	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_picture);
		setSwipeGestureEnabled(false);
		imageUrl = getIntent().getStringExtra("img");
		// Only values starting with "http" are loaded. A null or other value returns early,
		// leaving imageView unset and the view untouched.
		if (imageUrl == null || !imageUrl.startsWith("http"))
			return;
		imageView = (GestureImageView) findViewById(R.id.imgView);
		imageView.setVisibility(View.VISIBLE);
		// CENTER_INSIDE fits the whole image in the view and only scales it down, never up.
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		DisplayImageOptions options = buildDisplayOptions(0, R.drawable.shape_work_avatar);
		// The loader runs asynchronously and sets the bitmap on imageView when it arrives.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}

	@Override
	public void initEvents(Bundle savedInstanceState) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}

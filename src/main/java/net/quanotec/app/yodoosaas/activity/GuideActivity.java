/*
 * Shows an intro pager of four images with a row of dot indicators, plus login and register
 * buttons. The dots are built to match the image count, and onPageSelected moves the selection and
 * hides the dots on the last page. Finishing stores the current version code under "version" in
 * the "firstStart" preferences.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.adapter.PagerFragmentAdapter;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

	public static GuideActivity instance;

	private static final int[] guideImageIds = { R.drawable.an_1, R.drawable.an_2,
			R.drawable.an_3, R.drawable.an_4 };
	@ViewInject(R.id.vp_guide)
	private ViewPager viewPager;
	@ViewInject(R.id.ll_point)
	private LinearLayout pointLayout; // 轮换点

	private PagerFragmentAdapter pagerAdapter;
	/**
	 * The dot currently marked as selected; it stays null until the first onPageSelected.
	 */
	private View selectedPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

		pagerAdapter.setTabTypes(guideImageIds);
		viewPager.setAdapter(pagerAdapter);

		initPoints(pointLayout, guideImageIds.length);

	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		viewPager.setOnPageChangeListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			openActivity(LoginActivity.class);
			break;
		case R.id.btn_register:
			openActivity(RegisterActivity.class);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (selectedPoint != null) {
			selectedPoint.setSelected(false);
		}
		// The bound check skips selection for any page without a matching dot.
		if (position < pointLayout.getChildCount()) {
			View point = pointLayout.getChildAt(position);
			point.setSelected(true);
			selectedPoint = point;
		}
		// With four images the dots hide on page 3 and show again on pages 0 to 2.
		if (position == guideImageIds.length - 1) {
			pointLayout.setVisibility(View.GONE);
		} else {
			pointLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	// 初始化圆点
	private void initPoints(LinearLayout pointLayout, int size) {
		// Cleared first so repeated calls do not stack dots; each dot is a square of point_width,
		// and every dot but the first gets point_margin as left spacing.
		pointLayout.removeAllViews();
		Resources resources = getResources();
		int width = getResources().getDimensionPixelSize(R.dimen.point_width);
		int space = resources.getDimensionPixelSize(R.dimen.point_margin);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.selector_point);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			if (i != 0) {
				params.leftMargin = space;
			}
			pointLayout.addView(imageView, params);
		}
		if (size > 0) {
			// The first dot is selected by hand, since the pager does not report its initial page.
			onPageSelected(0);
		}
	}

	@Override
	public void finish() {
		// Any path that calls finish records the version code.
		int versionCode = PhoneUtils.getVersionCode(this);
		SharedPreferences prefs = getSharedPreferences("firstStart", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", versionCode);
		editor.apply();
		super.finish();
	}

}

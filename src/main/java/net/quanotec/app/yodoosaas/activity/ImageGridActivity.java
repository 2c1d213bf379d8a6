/*
 * Hosts an ImageGridFragment over the whole content area, tagged with this activity's simple name.
 * The tag lookup keeps a recreated activity from adding a second copy when the fragment manager
 * has already restored one. onActivityResult only passes results on to the superclass.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.quanotec.app.yodoosaas.fragment.ImageGridFragment;

public class ImageGridActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		FragmentManager fm = getSupportFragmentManager();

		if(fm.findFragmentByTag(ImageGridActivity.class.getSimpleName()) == null){
			FragmentTransaction ta =	fm.beginTransaction();
			ta.add(android.R.id.content, new ImageGridFragment(), ImageGridActivity.class.getSimpleName());
			ta.commit();
		}
	}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	

}

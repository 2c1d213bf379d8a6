/*
 * Keeps a PackageManager taken from the application context and a Handler that, on any message,
 * starts the launch activity of the first package in packageNames.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class ClockUtil {

	private Context context;
	private PackageManager packageManager;
	private ArrayList<String> packageNames = new ArrayList<String>();

	public ClockUtil(Context context) {
		this.context = context;
		packageManager = context.getApplicationContext().getPackageManager();
	}

	// 启动列表中第一个包对应的应用
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// An empty list, or a package without a launch intent, does nothing. Returning false
			// lets the Handler's own handleMessage run as well.
			if (packageNames.size() != 0) {
				Intent intent = packageManager.getLaunchIntentForPackage(packageNames.get(0));
				if (intent != null) {
					context.startActivity(intent);
				}
			}

			return false;
		}
	});
}

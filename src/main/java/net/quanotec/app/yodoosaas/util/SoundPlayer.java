package net.quanotec.app.yodoosaas.util;

import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

public class SoundPlayer {

	/**
	 * Playback must wait until loading completes, so play is called from the load callback.
	 */
	public static void playAssetSound(Context context, String soundName) {
		AssetManager assMg = context.getAssets();
		try {
			AssetFileDescriptor fdsnd = assMg.openFd(soundName);
			Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
			// A new SoundPool is built on each call; the soundName asset must exist or the error
			// is only printed.
			SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			int source = sp.load(fdsnd, 1);
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Volume arguments of 2 are above SoundPool's 0 to 1 range, 0 loops means play
					// once, and rate 1 is normal speed.
					soundPool.play(source, 2, 2, 0, 0, 1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

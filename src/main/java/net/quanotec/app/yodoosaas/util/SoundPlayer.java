package net.quanotec.app.yodoosaas.util;

import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

public class SoundPlayer {

	/** The pool of the last sound; the next call releases it. */
	private static SoundPool lastPool;

	/**
	 * Playback must wait until loading completes, so play is called from the load callback.
	 */
	public static void playAssetSound(Context context, String soundName) {
		AssetManager assMg = context.getAssets();
		try {
			AssetFileDescriptor fdsnd = assMg.openFd(soundName);
			Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
			// A new SoundPool is built on each call and the one before it is released; the
			// soundName asset must exist or the error is only printed.
			if (lastPool != null) {
				lastPool.release();
			}
			SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			lastPool = sp;
			int source = sp.load(fdsnd, 1);
			// The pool keeps its own copy of the descriptor, so this one is closed.
			fdsnd.close();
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

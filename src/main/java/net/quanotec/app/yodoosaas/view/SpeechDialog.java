/*
 * A dialog that shows a status text and a volume image. setVolume turns a volume number into a
 * level from 0 to 5 and shows the drawable named "speeching" followed by that level. If no
 * drawable has that name, it falls back to speeching0.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

public class SpeechDialog extends Dialog {

	private TextView statusView;
	private ImageView volumeView;
	
	private int level = 0;
	
	private int maxLevel = 6;
	
	private int maxVolume = 30;
	
	/**
	 * This is 30 / 5 = 6, so each level covers six volume units.
	 */
	private int levelStep = maxVolume / (maxLevel - 1);

	public SpeechDialog(Context context) {
		super(context);
		initView();
	}

	/**
	 * The theme argument is not used; the dialog always uses theme_dialog_alert.
	 */
	public SpeechDialog(Context context, int theme) {
		super(context, R.style.theme_dialog_alert);

		initView();
	}
	
	private void initView(){
		setContentView(R.layout.speech_dialog);
		volumeView = (ImageView) findViewById(R.id.speechVolume);
		statusView = (TextView) findViewById(R.id.speechStatus);
	}

	public void setStatus(String text){
		statusView.setText(text);
	}
	
	public void setVolume(int volume){
		if(volume == 0 && level != 0){
			level = 0;
			volumeView.setImageResource(getVolumeImageRes());
		}else if(volume > 0){
			// Volumes 1 to 6 give level 1, 7 to 12 give level 2, and 25 to 30 give level 5.
			// Anything above 30 is clamped to 5. Negative volumes change nothing.
			if((volume - 1) / levelStep + 1 != level){
				level = (volume - 1) / levelStep + 1;
				level = level >= this.maxLevel ? this.maxLevel - 1 : level;
				volumeView.setImageResource(getVolumeImageRes());
			}
		}
	}
	
	private int getVolumeImageRes(){
		int id = getContext().getResources().getIdentifier("speeching" + level, "drawable", getContext().getPackageName());
		return id == 0 ? R.drawable.speeching0 : id;
	}
}

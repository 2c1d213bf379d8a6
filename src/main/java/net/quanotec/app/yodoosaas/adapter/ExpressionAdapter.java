/*
 * Fills a grid with square emoticon cells whose side is the screen width divided by
 * ChatActivity.smileColumns, mapping each item name to a drawable. The name is looked up by
 * reflection as a static String field of SmileUtils. The first pattern in SmileUtils.emoticons
 * that matches that string supplies the image. Taps go to the listener set with
 * setOnItemClickListener.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;
import java.util.regex.Pattern;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.util.SmileUtils;

public class ExpressionAdapter extends ArrayAdapter<String> {
	private AdapterView.OnItemClickListener itemClickListener;

	public ExpressionAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_row_expression, null);
		}
		ImageView iv = ((ImageView) convertView.findViewById(R.id.iv_expression));
		// The adapter's context must be a BaseActivity, since screenWidth is read from it; any
		// other context throws ClassCastException here.
		BaseActivity base= (BaseActivity) getContext();
		iv.setLayoutParams(new AbsListView.LayoutParams(base.screenWidth/ChatActivity.smileColumns, base.screenWidth/ChatActivity.smileColumns));
		String filename = getItem(position);
		// 删除项显示删除图标
		if (filename.equals("delete_expression")) {
			int id = base.getResources().getIdentifier(filename, "drawable", base.getPackageName());
			iv.setImageResource(id);
		} else {
			try {
				for (Pattern patter : SmileUtils.emoticons.keySet()) {
					// A missing field throws and is caught below, so no image is set during this
					// bind.
					String expression = (String) Class
							.forName("net.quanotec.app.yodoosaas.util.SmileUtils")
							.getField(filename).get(null);
					boolean isTrue = patter.matcher(expression).find();
					if (isTrue) {
						iv.setImageResource(SmileUtils.emoticons.get(patter));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The AdapterView and row View arguments are passed as null, so a listener can
				// rely only on position and id.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(null, null, position,
							getItemId(position));
				}
			}
		});

		return convertView;
	}

	/**
	 * 设置grid item点击监听
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

}

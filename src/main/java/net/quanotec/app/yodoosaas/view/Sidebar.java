/*
 * A vertical index strip that draws a search label, "#" and A to Z in equal bands down its height.
 * A touch or a drag maps the y position to one of those labels and shows the label in a floating
 * header, which is looked up in the parent view by id. It then scrolls the attached ListView to
 * the adapter section whose name equals the label. setListView and setAdapter should be called
 * before any touch. Lifting the finger or cancelling the touch hides the header and clears the
 * pressed background.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.adapter.PhoneContactAdapter;

public class Sidebar extends View {
	protected String[] letters;
	private ListView listView;
	private TextView headerView;
	private Paint paint;
	private PhoneContactAdapter adapter;
	private Context context;

	public void setListView(ListView list) {
		listView = list;
	}

	public void setAdapter(PhoneContactAdapter adapter) {
		this.adapter = adapter;
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		String search = this.context.getString(R.string.search_new);
		// There are 28 labels. Index 0 is the localized search string rather than a letter.
		letters = new String[] { search, "#", "A", "B", "C", "D", "E", "F",
				"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#999999"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.sp2px(this.context, 12));
	}

	private float sectionHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float widthCenter = getWidth() / 2;
		// The height is divided as an integer before being widened to float. For example, 570
		// pixels divided by 28 gives 20, which leaves 10 pixels unused at the bottom.
		sectionHeight = getHeight() / (letters.length);
		// Each label's baseline sits at the bottom of its band, at sectionHeight * (i + 1).
		for (int i = letters.length-1; i >-1; i--) {
			canvas.drawText(letters[i], widthCenter, sectionHeight
					* (i + 1), paint);
		}
	}

	/**
	 * This depends on sectionHeight having been set by onDraw. For example, with a band of 20, y =
	 * 45 gives 2, which is "A". A drag above the view clamps to 0, and a drag below it clamps to
	 * 27.
	 */
	protected int getSectionIndex(float y) {
		final int index = (int) (y / sectionHeight);
		return index < 0 ? 0 : index > letters.length - 1 ? letters.length -1 : index;
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		if (listView != null) {
			String letter = letters[getSectionIndex(event.getY())];
			headerView.setText(letter);
			// The sections must be a String[]. The search runs from the end, and the list stays
			// where it is when no section matches.
			String[] sectionLetters = (String[]) adapter.getSections();
			try {
				for (int i = sectionLetters.length - 1; i > -1; i--) {
					if (sectionLetters[i].equals(letter)) {
						int index = adapter.getPositionForSection(i);
						listView.setSelection(index);
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// The action is not masked, so multi-touch pointer actions fall through to the default
		// branch.
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The header is found once in the parent and then cached, so the parent must contain a
			// TextView with this id.
			if (headerView == null) {
				headerView = (TextView) ((View) getParent())
						.findViewById(R.id.floating_header);
			}

			setHeaderTextAndscroll(event);
			headerView.setVisibility(View.VISIBLE);
			setBackgroundResource(R.drawable.easemob_sidebar_background_pressed);
			break;

		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			break;

		case MotionEvent.ACTION_UP:
			// This relies on ACTION_DOWN having already found headerView.
			headerView.setVisibility(View.INVISIBLE);

			// A value of 0 is fully transparent, which removes the pressed background.
			setBackgroundColor(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			headerView.setVisibility(View.INVISIBLE);

			setBackgroundColor(0);
			break;

		default:
			return super.onTouchEvent(event);
		}
		// Returning true claims the gesture, so the following MOVE and UP events keep arriving.
		return true;
	}
}

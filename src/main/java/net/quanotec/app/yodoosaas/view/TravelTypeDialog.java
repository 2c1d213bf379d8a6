/*
 * Shows a full-screen grid for picking a travel type. It is laid out and animated like the bill
 * category dialog, but it reports the tapped position to a TravelTypeListener instead of opening a
 * screen. The grid items are built once from a string array paired by index with a fixed icon
 * table. dismiss() only starts the close animation, and the window is removed in onAnimationEnd.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.adapter.TravelTypeAdapter;
import net.quanotec.app.yodoosaas.entity.TravelType;
import net.quanotec.app.yodoosaas.util.GridAnimationHelper;

public class TravelTypeDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener {
	/**
	 * The icons are paired with choose_travel_list by index, so that array must have no more
	 * entries than this one; otherwise building the list throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] travelIcons = { R.drawable.img_flight, R.drawable.img_hotel, R.drawable.img_train };
	/**
	 * This is static and shared by every instance, and it is read when the content is built.
	 */
	public static int columnCount = 3;
	private ImageButton cancelButton;
	private GridView cateGrid;
	private List<TravelType> travelTypes = new ArrayList<TravelType>();
	private BaseActivity activity;
	private TravelTypeListener listener;

	public TravelTypeDialog(BaseActivity activity, TravelTypeListener listener) {
		super(activity, R.style.Bill_Cate_Theme);
		this.activity = activity;
		this.listener = listener;
		setContentView(buildContent(activity));
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(params);
	}

	private View buildContent(Context context) {
		// This reuses the bill category layout, so the same cancel and grid ids apply.
		View contentView = View.inflate(context, R.layout.view_bill_cate_dialog, null);
		cancelButton = (ImageButton) contentView.findViewById(R.id.ib_cancel);
		cateGrid = (GridView) contentView.findViewById(R.id.gv_cate);
		TravelTypeAdapter adapter = new TravelTypeAdapter(context, columnCount);
		cateGrid.setNumColumns(columnCount);
		cateGrid.setAdapter(adapter);
		cancelButton.setOnClickListener(this);
		cateGrid.setOnItemClickListener(this);
		adapter.clear();
		adapter.addAll(getTravelTypes());
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// The position is the index into choose_travel_list and travelIcons; for example, 0 is
			// the first title, paired with img_flight.
			listener.onSelect(position);
		}
		// The dialog closes after any tap, with or without a listener.
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).open();
	}

	@Override
	public void dismiss() {
		// This does not call super, so the dialog stays on screen during the close animation, with
		// the dialog handed to the helper.
		GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).close(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The real dismissal happens here, after the close animation. Calling the overridden
		// dismiss() would only start that animation again.
		super.dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public List<TravelType> getTravelTypes() {
		// The list is built on the first call and cached. The returned list belongs to the dialog,
		// so changes to it show up in later calls, and a list emptied by a caller is rebuilt.
		if (travelTypes.size() > 0) {
			return travelTypes;
		}
		String[] travelTitles = activity.getResources().getStringArray(R.array.choose_travel_list);
		for (int i = 0; i < travelTitles.length; i++) {
			String travelTitle = travelTitles[i];
			TravelType travelTypeInfo = new TravelType();
			travelTypeInfo.setIcon(travelIcons[i]);
			travelTypeInfo.setName(travelTitle);
			travelTypes.add(travelTypeInfo);
		}
		return travelTypes;
	}

	public interface TravelTypeListener {
		void onSelect(int travelType);
	}
}

/*
 * Shows the booking list filtered by trip type, chosen from a centered menu that opens when the
 * title is tapped. The inherited tripType starts at 2 with the flight title. A selection maps the
 * item text to a code (flight 2, train 1, hotel 3, anything else 0), retitles the screen and
 * reloads the current fragment.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.sign.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.DrawableUtil;

public class FilterAllTripBookingOrder extends AllTripBookingOrder {

	/**
	 * The menu is created in initData, filled in initListener, wired in initEvents and shown from
	 * onTitleClick.
	 */
	private SelectListCenterMenu tripTypeMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_flight_booking);
		getRightImageButton().setVisibility(View.GONE);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		tripTypeMenu = new SelectListCenterMenu(self);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		// Flight (2) is the default, matching the title set in onCreate; it is set before
		// refreshCurrentFragment so the first load uses it.
		tripType = 2;
		super.refreshCurrentFragment();
		Drawable drawable = DrawableUtil.getDrawable(self, R.drawable.draw_arrows_down);
		// The down arrow at the right of the title shows that the title opens the trip-type menu.
		getTitleView().setCompoundDrawables(null, null, drawable, null);

		tripTypeMenu.setItemsFromResource(R.array.trip_booking_type);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		tripTypeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {
			@Override
			public void onSelect(SelectListCenterMenu menu, int position) {
				// Matching is by exact text against the three title strings, so entries in
				// trip_booking_type must equal them. For example, an item equal to
				// title_train_booking gives 1, and an unmatched item falls to 0.
				String item = menu.getItem2(position);
				if (getResources().getString(R.string.title_flight_booking).equals(item))
					tripType = 2;
				else if (getResources().getString(R.string.title_train_booking).equals(item))
					tripType = 1;
				else if (getResources().getString(R.string.title_hotel_booking).equals(item))
					tripType = 3;
				else {
					tripType = 0;
				}
				setTitle(item);
				// refreshCurrentFragment is called again so the list reloads for the trip type just
				// selected.
				refreshCurrentFragment();
				// The menu is dismissed only after the title and the reload have been updated.
				tripTypeMenu.dismiss();
			}
		});
	}

	@Override
	public void onTitleClick(View view) {
		super.onTitleClick(view);
		tripTypeMenu.show();
	}
}

package net.quanotec.app.yodoosaas.controller;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;

/**
 * 出行预订类型(tbType: 1 火车, 2 机票, 3 酒店)的图标与名称
 */
public class TravelTypeController {

	private static TravelTypeController instance;

	private TravelTypeController() {
	}

	public static synchronized TravelTypeController getInstance() {
		if (instance == null) {
			instance = new TravelTypeController();
		}
		return instance;
	}

	public int getIcon(int tbType) {
		switch (tbType) {
			case 1:
				return R.drawable.img_train_small;
			case 2:
				return R.drawable.img_flight_small;
			default:
				return R.drawable.img_hotel_small;
		}
	}

	public int getIconRes(int tbType) {
		return getIcon(tbType);
	}

	public int getNameRes(int tbType) {
		switch (tbType) {
			case 1:
				return R.string.title_train_booking;
			case 2:
				return R.string.title_flight_booking;
			default:
				return R.string.title_hotel_booking;
		}
	}

	public int getTypeNameRes(int tbType) {
		return getNameRes(tbType);
	}

	public String getTypeName(int tbType) {
		return YodooApplication.context.getString(getNameRes(tbType));
	}
}

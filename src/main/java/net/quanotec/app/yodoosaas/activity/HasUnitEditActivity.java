/*
 * Lets the user pick a unit to go with the text being edited, then returns both to the caller. At
 * start the unit comes from the launching bundle, or else from the first unit in locally stored
 * static data. onSuccess is the one place that stores a choice and shows its name on the button.
 * Tapping the button refreshes static data and hands the unit list to a callback built around this
 * activity. The right title button returns the content and unit with RESULT_OK, or shows a toast
 * while no unit is set.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.StaticData.UnitBean;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class HasUnitEditActivity extends EditActivity implements OnClickListener, ResponseCallback<UnitBean> {

	@ViewInject(R.id.btn_choose_unit)
	private Button chooseUnitButton;

	/**
	 * Current choice. It stays null until initData or a callback sets it, and onRightBtnClick will
	 * not finish while it is null.
	 */
	private UnitBean selectedUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_unit_edit);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// A unit passed in by the caller takes priority over the stored default.
		selectedUnit = (UnitBean) getIntentBundle().getSerializable(ExtraKey.UNIT.name());
		if (selectedUnit != null) {
			onSuccess(selectedUnit);
		} else {
			StaticData data = StaticDataRepository.getInstance(this).getStaticData();
			if (data != null) {
				List<UnitBean> units = data.getUnit();
				// A missing or empty unit list leaves selectedUnit null, so the user must choose a
				// unit before confirming.
				if (units != null && units.size() != 0) {
					onSuccess(units.get(0));
				}
			}
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choose_unit:
			hideKeyboard();
			// The refresh reports through a callback that wrapCallback builds around this activity
			// as the receiver.
			final ResponseCallback callback = wrapCallback((ResponseCallback) this, (Runnable) null);
			StaticDataRepository repository = StaticDataRepository.getInstance(this);
			repository.refreshStaticData(new ResponseCallback<StaticData>() {
				@Override
				public void onSuccess(StaticData data) {
					final List<UnitBean> units = data.getUnit();
					callback.onSuccess(units);
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					callback.onFailure(errorCode, msg);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(UnitBean unit) {
		selectedUnit = unit;
		// The unit is stored even when the button is not bound, so it can still be returned on
		// confirm.
		if (chooseUnitButton != null) {
			chooseUnitButton.setText(getString(R.string.lable_unit_, selectedUnit.getUnitname()));
		}
	}

	@Override
	public void onFailure(int errorCode, String msg) {

	}

	@Override
	public void onRightBtnClick(View v) {
		if (selectedUnit == null) {
			showToast(R.string.toast_please_choose_unit);
		} else {
			hideKeyboard();
			Intent intent = new Intent();
			intent.putExtra(EditActivity.EditExtraKey.CONTENT.name(), getContent());
			// Uses the same ExtraKey.UNIT key that initData reads, so a caller can pass this
			// result back in to preselect the unit.
			intent.putExtra(ExtraKey.UNIT.name(), this.selectedUnit);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public enum ExtraKey {
		UNIT;
	}
}

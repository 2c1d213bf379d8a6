/*
 * Bottom dialog for choosing a travel vehicle from the outside-travel entries of the stored static
 * data. The constructor loads those entries into both a list adapter and an id lookup. Tapping a
 * row only moves the highlighted selection, and the sure button reports the selected position and
 * entry to the listener. show() refuses to open when no entries exist.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.adapter.VehicleAdapter;
import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.entity.StaticData;

public class VehicleChooseDialog3 extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Lookup by bean id for getBeanById, which returns null for an unknown id; a repeated id keeps
     * the last bean put.
     */
    private SparseArray<StaticData.OutTravelBean> beanMap = new SparseArray<>();
    private ListView listView;
    private VehicleAdapter adapter;
    private BaseActivity baseActivity;
    private List<StaticData.OutTravelBean> travelBeans;
    /**
     * Index into travelBeans and the adapter; starts on the first row.
     */
    private int selectedIndex = 0;
    private VehicleSelectListener listener;

    public enum TravelType2 {
        /**
         * Each constant carries an int code, 5 through 9.
         */
        AIRPLANE(5), TRAIN(6), TGV(7), SHIP(8), COACH(9);

        private int code;

        TravelType2(int code) {
            this.code = code;
        }
    }

    public VehicleChooseDialog3(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.baseActivity = activity;
        setContentView(R.layout.view_vehicle_choose_dialog);
        Button sureButton = (Button) findViewById(R.id.btn_sure);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_vehicle);
        adapter = new VehicleAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        StaticData staticData = StaticDataRepository.getInstance(activity).getStaticData();
        if (staticData != null) {
            travelBeans = staticData.getOutTravel();
        }
        // Missing static data or entries fall back to an empty list, so the loop, the size checks
        // and show() work on it without null checks.
        if (travelBeans == null) {
            travelBeans = new ArrayList<>();
        }
        for (StaticData.OutTravelBean bean : travelBeans) {
            beanMap.put(bean.getId(), bean);
        }
        // Adapter rows follow travelBeans order, so a list position is also a travelBeans index.
        adapter.addAll(travelBeans);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setSelectedIndex(selectedIndex);
    }

    public StaticData.OutTravelBean getBeanById(int id) {
        return beanMap.get(id);
    }

    public void setSelectedIndex(int selectedIndex) {
        adapter.setSelectedPosition(selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    public void setOnVehicleSelectListener(VehicleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Every button closes the dialog; any non-cancel button, such as the sure button, reports
        // the selection. An index past the end yields a null bean, e.g. index 3 with three
        // entries.
        if (view.getId() != R.id.btn_cancel) {
            if (listener != null) {
                StaticData.OutTravelBean travelBean = (selectedIndex < travelBeans.size()) ? travelBeans.get(selectedIndex) : null;
                listener.onVehicleSelected(selectedIndex, travelBean);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is only recorded here; the listener hears of it when the sure button is
        // pressed.
        setSelectedIndex(position);
    }

    @Override
    public void show() {
        // Shows a toast instead of the dialog when there are no entries.
        if (travelBeans == null || travelBeans.size() == 0) {
            baseActivity.showToast(R.string.toast_not_vehicle);
        } else {
            super.show();
        }
    }

    public interface VehicleSelectListener {
        void onVehicleSelected(int position, StaticData.OutTravelBean bean);
    }
}

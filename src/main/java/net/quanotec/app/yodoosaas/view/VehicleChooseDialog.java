/*
 * Lets the user pick one local travel option from a list loaded from the static data repository
 * when the dialog is built. The list feeds both the adapter and an id-keyed lookup. Tapping a row
 * moves the highlighted index, and confirming passes that index and its entry to the listener. The
 * first row is pre-selected, and show displays a toast instead of opening when there are no
 * entries.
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

public class VehicleChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private BaseActivity activity;
    private ListView listView;
    private VehicleAdapter adapter;
    private VehicleListener listener;
    /**
     * Filled once in the constructor; with duplicate ids the later entry wins. getBean returns
     * null for an id not in the list.
     */
    private SparseArray<StaticData.LocalTravelBean> beanById = new SparseArray<>();
    private List<StaticData.LocalTravelBean> beans;
    /**
     * Starts at 0, so the first row is highlighted and is the one confirmed if the user taps
     * nothing.
     */
    private int selectedIndex = 0;

    public VehicleChooseDialog(BaseActivity activity) {
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        setContentView(R.layout.view_vehicle_choose_dialog);
        Button confirmButton = (Button) findViewById(R.id.btn_sure);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_vehicle);
        adapter = new VehicleAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        StaticData staticData = StaticDataRepository.getInstance(activity).getStaticData();
        // Missing static data falls back to an empty list, which later makes show display a toast
        // instead of opening.
        if (staticData != null) {
            beans = staticData.getLocalTravel();
        } else {
            beans = new ArrayList<>();
        }
        for (StaticData.LocalTravelBean bean : beans) {
            beanById.put(bean.getId(), bean);
        }
        adapter.addAll(beans);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        setSelectedIndex(selectedIndex);
    }

    public StaticData.LocalTravelBean getBean(int id) {
        return beanById.get(id);
    }

    /**
     * Updates both the adapter highlight and the index read on confirm. The index is not checked
     * against the list size here.
     */
    public void setSelectedIndex(int selectedIndex) {
        adapter.setSelectedPosition(selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    public void setListener(VehicleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog first, and only a non-cancel button reports. The index
        // itself goes to the listener as its type argument. The bean is null when the index is
        // past the end, for example index 3 with three entries.
        dismiss();
        if (v.getId() != R.id.btn_cancel) {
            StaticData.LocalTravelBean bean = null;
            if (listener != null) {
                if (selectedIndex < beans.size()) {
                    bean = beans.get(selectedIndex);
                }
                listener.onVehicleChosen(selectedIndex, bean);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedIndex(position);
    }

    @Override
    public void show() {
        // The null check also covers a list that was never loaded.
        if (beans == null || beans.size() == 0) {
            activity.showToast(R.string.toast_not_vehicle);
        } else {
            super.show();
        }
    }

    /**
     * Each constant carries an int code from 1 to 4, set through the constructor.
     */
    public enum VehicleType {
        CITY_BUS(1), SUBWAY(2), TAXI(3), LIGHT_RAIL(4);
        private int code;
        VehicleType(int code) {
            this.code = code;
        }
    }

    public interface VehicleListener {
        void onVehicleChosen(int type, StaticData.LocalTravelBean bean);
    }
}

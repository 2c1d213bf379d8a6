/*
 * Shows the stored attendance reminders in a swipe-to-delete list and keeps the database, the
 * in-memory list and the alarm schedule in step. initListener loads every SignRemark through
 * SignDatabaseHelper into remarks, which the anonymous adapter renders. That same remarks list is
 * shared by the adapter, the swipe-delete listener, the row click handler and onActivityResult.
 * Adding opens SignCreateRemind with request code 0 and tapping a row opens it with request code
 * 1; onActivityResult then stores the returned remark. Each add, edit, delete or toggle writes to
 * the database and then asks AlarmUtil to schedule alarms again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.entity.SignRemark;
import net.quanotec.app.yodoosaas.sign.SignDatabaseHelper;
import net.quanotec.app.yodoosaas.sign.SignUtils;
import net.quanotec.app.yodoosaas.util.AlarmUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 考勤提醒列表界面
 */
public class SignRemarkActivity extends BaseActivity {
    /**
     * Shown instead of the list when there are no remarks; the two views swap visibility whenever
     * the list becomes empty or non-empty.
     */
    @ViewInject(R.id.tv_sign_without_remark)
    TextView withoutRemarkView;
    /**
     * The title bar's right-hand button, taken from getRightButton in initData and relabelled as
     * the add action.
     */
    private Button addButton;
    /**
     * 自定义列表
     */
    private SwipeMenuListView remarkListView;
    /**
     * 带提醒的实体类对象
     */
    private SignRemark remark;
    /**
     * 主界面提醒集合
     */
    private ArrayList<SignRemark> remarks;
    /**
     * DataBaseHelper with OrmLite
     */
    private SignDatabaseHelper signHelper;

    /**
     * Obtained in initListener before setAdapter is called, because getView inflates new rows with
     * it.
     */
    private LayoutInflater inflater;
    /**
     * 获得一个SwipeMenu的布局生成器
     */
    private SwipeMenuCreator menuCreator;
    /**
     * swipe menu listener
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        // menuCreator builds only a delete item, so index is not checked and any menu click
        // deletes the row at position. The database row is deleted first, then the list entry. A
        // failed delete is only logged, and the row is still removed from the list.
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            try {
                deleteRemark(remarks.get(position));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            remarks.remove(position);
            // Swaps in the empty-state text when nothing is left; for example, deleting the only
            // remark leaves size 0 and shows withoutRemarkView.
            if (remarks.size() <= 0) {
                remarkListView.setVisibility(View.GONE);
                withoutRemarkView.setVisibility(View.VISIBLE);
            } else {
                withoutRemarkView.setVisibility(View.GONE);
                remarkListView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            // Alarm scheduling is run again after every change to the stored remarks; here it
            // follows the delete.
            AlarmUtil.getInstance(getApplicationContext()).
                    scheduleAlarms();
            return false;
        }
    };
    /**
     * 主界面提醒Adpater
     */
    private BaseAdapter adapter = new BaseAdapter() {

        // Rows are recycled with a ViewHolder stored as the view tag. A row is inflated and its
        // four child views are looked up only when no recycled view is passed in. Every call then
        // rebinds all the fields from remarks at position.
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                ViewHolder holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_sign_remark_have, parent, false);
                holder.timeView = (TextView) view.findViewById(R.id.tv_sign_remark_time);
                holder.descriptionView = (TextView) view.findViewById(R.id.tv_sign_remark_description);
                holder.toggleButton = (ToggleButton) view.findViewById(R.id.tb_sign_remake_open);
                holder.repeatDayView = (TextView) view.findViewById(R.id.tv_sign_remark_repeat_day);
                view.setTag(holder);
            }
            ViewHolder tag = (ViewHolder) view.getTag();
            final SignRemark remark = remarks.get(position);
            tag.timeView.setText(remark.getTime());
            // A null or empty note is shown as an empty string.
            tag.descriptionView.setText(TextUtils.isEmpty(remark.getBeizhu()) ? "" : remark.getBeizhu());
            // Week text equal to the please-choose hint means no repeat days were picked, so the
            // row shows the not-repeat label instead.
            if (remark.getStrWeeks().equals(getString(R.string.hint_please_choose))) {
                tag.repeatDayView.setText(getString(R.string.lable_not_repeat));
            } else {
                tag.repeatDayView.setText(remark.getStrWeeks());
            }
            tag.toggleButton.setToggle(remark.getIsOpen());
            // A new listener is attached on every bind. This way a recycled row toggles the remark
            // it now shows, not the one it was first built for. The change is saved with an
            // in-place update, and then alarms are scheduled again.
            tag.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(View v, boolean on) {
                    remark.setOpen(on);
                    try {
                        signHelper.getSignRemarkDao().update(remark);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    AlarmUtil.getInstance(getApplicationContext()).scheduleAlarms();
                }
            });

            return view;
        }

        // getItem and getItemId return placeholders; the click handler reads rows from remarks by
        // position instead.
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Guards against remarks being null by reporting zero rows.
            return remarks == null ? 0 : remarks.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_remark);
        setTitle(R.string.sign_title_remind);
        setBackTitleRes(R.string.sign_btn_back);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Builds one red delete item, 80dp wide, for each row; onMenuItemClick relies on it being
        // the only item.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(SignUtils.dpToPx(getApplicationContext(), 80.0F));
                deleteItem.setTitle(getString(
                        R.string.btn_delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        addButton = getRightButton();
        addButton.setText(R.string.sign_add);
        addButton.setVisibility(View.VISIBLE);

        // initListener and initEvents both use remarkListView, so they depend on this assignment
        // having already run.
        remarkListView = (SwipeMenuListView) findViewById(R.id.smlv_sign_remark_have_list);

        TextView footView = new TextView(getApplicationContext());
        footView.setText(R.string.sign_btn_remark_tips);
        footView.setTextColor(getResources().getColor(R.color.black));
        // Padding is in pixels: 50 on three sides and 150 at the bottom, which leaves space under
        // the tips text.
        footView.setPadding(50, 50, 50, 50 * 3);
        // Added with no data and isSelectable false, so it cannot be selected as a row. It still
        // counts in the list's item count, which the row click handler relies on.
        remarkListView.addFooterView(footView, null, false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Must run before loadRemarks, which loads the stored remarks through this helper.
        signHelper = SignDatabaseHelper.getInstance(this);
        // Starts empty, so the list exists even when loadRemarks gets a null result or an
        // SQLException.
        remarks = new ArrayList<SignRemark>();

        inflater = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        remarkListView.setAdapter(adapter);
        remarkListView.setMenuCreator(menuCreator);
        remarkListView.setOnMenuItemClickListener(menuItemClickListener);
        loadRemarks();
        // loadRemarks has just replaced remarks with the stored list, so this reflects the
        // database contents.
        if (remarks.size() <= 0) {
            withoutRemarkView.setVisibility(View.VISIBLE);
        } else {
            remarkListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0 tells onActivityResult that a new reminder is coming back.
                openActivity(SignCreateRemind.class, 0);
            }
        });

        remarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the last row is the footer view
                if (position != parent.getCount() - 1) {
                    Bundle bundle = new Bundle();
                    // There is no header view, so position indexes remarks directly.
                    SignRemark remark = remarks.get(position);
                    // The remarkTiem, beizhu and weeks keys match those read in onActivityResult.
                    // However, weeks is sent here as display text and comes back as a list of
                    // days.
                    bundle.putString("remarkTiem", remark.getTime());
                    bundle.putString("beizhu", remark.getBeizhu());
                    bundle.putString("weeks",
                            getString(R.string.hint_please_choose).equals((remark.getStrWeeks()))
                                    ? getString(R.string.lable_not_repeat) : remark.getStrWeeks());
                    bundle.putInt("id", remark.getId());
                    bundle.putInt("num", position);
                    // Request code 1 tells onActivityResult that the reminder being returned is an
                    // edit.
                    openActivity(SignCreateRemind.class, bundle, 1);
                }
            }
        });

    }

    /**
     * Replaces remarks with the full table from the DAO. On a null result or an SQLException the
     * current list stays, and the adapter is refreshed either way.
     */
    private void loadRemarks() {
        try {
            List<SignRemark> remarkList = signHelper.getSignRemarkDao().queryForAll();
            if (remarkList != null) {
                remarks = (ArrayList<SignRemark>) remarkList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result that carries an Intent is applied; a null data
        // leaves the list unchanged.
        if (data != null) {
            if (requestCode == 0) {
                withoutRemarkView.setVisibility(View.GONE);
                remarkListView.setVisibility(View.VISIBLE);
                String remarkTime = data.getStringExtra("remarkTiem");
                String beizhu = data.getStringExtra("beizhu");
                ArrayList<Integer> weeks = data.getIntegerArrayListExtra("weeks");
                // The new remark is always created switched on, with its week text built from the
                // returned list of days.
                remark = new SignRemark(remarkTime, beizhu, SignUtils.weekdaysToText(self, weeks), true, weeks);
                remarks.add(remark);
                saveRemark(remark);
                adapter.notifyDataSetChanged();
                AlarmUtil.getInstance(getApplicationContext()).
                        scheduleAlarms();
            }
            if (requestCode == 1) {
                withoutRemarkView.setVisibility(View.GONE);
                remarkListView.setVisibility(View.VISIBLE);
                String beizhu = data.getStringExtra("beizhu");
                String remarkTime = data.getStringExtra("remarkTiem");
                ArrayList<Integer> weeks = data.getIntegerArrayListExtra("weeks");
                int id = data.getIntExtra("id", -1);
                int lastNum = data.getIntExtra("lastNum", -1);
                remark = new SignRemark(remarkTime, beizhu, SignUtils.weekdaysToText(self, weeks), true, weeks);
                // The edited remark replaces the entry at lastNum, so it keeps its place in the
                // list.
                remarks.set(lastNum, remark);
                try {
                    // The old record is deleted by the passed id and a fresh one is created from
                    // the rebuilt remark, instead of being updated in place.
                    signHelper.getSignRemarkDao().deleteById(id);
                    signHelper.getSignRemarkDao().create(remark);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                AlarmUtil.getInstance(getApplicationContext()).
                        scheduleAlarms();
            }
        }
    }

    /**
     * delete remark from database by the remark value is passed from
     * Parameter
     *
     * @param remark the remark object to be deleted
     * @throws SQLException
     */
    protected void deleteRemark(SignRemark remark) throws SQLException {
        // Null is ignored; an SQLException goes to the caller, which only logs it.
        if (remark != null) {
            signHelper.getSignRemarkDao().delete(remark);
        }
    }

    /**
     * save remark to database from parameter
     *
     * @param remark the remark object to be saved in database
     */
    private void saveRemark(SignRemark remark) {
        // Null is ignored, and a failed insert is only logged, so the remark can stay in remarks
        // without a stored row.
        if (remark != null) {
            try {
                signHelper.getSignRemarkDao().create(remark);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's child views as its tag so that getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        TextView timeView;
        TextView descriptionView;
        TextView repeatDayView;
        ToggleButton toggleButton;
    }

}

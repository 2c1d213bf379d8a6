/*
 * Binds template entries to list cells: each cell gets a fixed width equal to the screen width
 * divided by the column count, shows the entry's name, and shows its icon only when one is set.
 * getView builds a new cell and holder on every call and never reuses convertView.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.BillCate;

/**
 * 单据模板列表适配器
 */
public class BillCateAdapter extends ArrayAdapter<BillCate> {
    private AbsListView.LayoutParams layoutParams;

    /**
     * 构造方法
     */
    public BillCateAdapter(Context context, int columnNum) {
        super(context, LinearLayout.VERTICAL);

        // Integer division, so a 1080 px screen with 4 columns gives 270 px per cell; the context
        // must be a BaseActivity and columnNum must not be zero.
        int itemWidth = ((BaseActivity) getContext()).screenWidth / columnNum;
        layoutParams = new AbsListView.LayoutParams(itemWidth,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * ViewHolder
     */
    static class BillCateViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * Because getView is overridden, the resource id passed to the ArrayAdapter constructor is
     * never inflated.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View fView = View.inflate(getContext(), R.layout.item_bill_cate, null);
        BillCateViewHolder node = new BillCateViewHolder();
        node.icon = (ImageView) fView.findViewById(R.id.iv_icon);
        node.name = (TextView) fView.findViewById(R.id.tv_name);
        fView.setTag(node);
        fView.setLayoutParams(layoutParams);
        BillCate item = getItem(position);
        node.name.setText(item.getName());
        int icon = item.getIcon();
        // An icon id of 0 means no icon, so the image view is removed from the layout rather than
        // left showing an empty resource.
        if (icon == 0) {
            node.icon.setVisibility(View.GONE);
        } else {
            node.icon.setVisibility(View.VISIBLE);
            node.icon.setImageResource(icon);
        }
        return fView;
    }

}

/*
 * Base list adapter over a caller's list. It reports zero rows when the list is null and uses the
 * row position as the item id. Subclasses build rows by looking up layouts and view ids by
 * resource name through ResourceIDFinder.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 列表Adapter基类：数据列表，按资源名称加载布局和查找控件
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Held by reference, not copied: changes to the caller's list show up once the adapter is told
     * the data changed.
     */
    protected List<T> datas;

    public CommonAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflateLayout(String layoutName) {
        // Inflated with no parent, so the row is not attached to any view group.
        return LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID(layoutName), null);
    }

    protected View findViewByName(View view, String idName) {
        return view.findViewById(ResourceIDFinder.getResIdID(idName));
    }
}

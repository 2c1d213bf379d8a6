/*
 * Shows a list of city entries with alphabetical letter headers, and also acts as a section
 * indexer for fast scrolling. For each row, getView asks getSectionForPosition for the row's
 * section (the first character of its spell head), then asks getPositionForSection for the first
 * row of that section, and draws a letter header only when the two positions match. Rows flagged
 * as common cities have their whole root layout hidden. setCities swaps in a new list and sets
 * where the section search starts. A null list is always replaced by an empty one, so the count
 * and lookups never hit null.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class CitySortAdapter extends BaseAdapter implements SectionIndexer {

    private Context              context;
    private List<CitySortModel>  cities = null;
    /**
     * Read once when the adapter is built, and decides whether each row's title comes from
     * getTempName or getName.
     */
    private boolean              useTempName;
    /**
     * The first index that getPositionForSection scans from when searchFromStart is false, so rows
     * before it are never treated as the start of a section.
     */
    private int                  startPosition;
    private boolean              searchFromStart;

    public CitySortAdapter(Context mContext, List<CitySortModel> cities) {
        this.context = mContext;
        this.cities = cities;
        if (this.cities == null) {
            this.cities = new ArrayList<>();
        }
        this.useTempName = NetworkUtil.isTempNameEnabled(context);
    }

    /**
     * Also chooses the scan start for section lookups: true scans from index 0, false scans from
     * startPosition, which is set separately by setStartPosition.
     */
    public void setCities(boolean searchFromStart, List<CitySortModel> cities) {
        this.cities = cities;
        this.searchFromStart = searchFromStart;
        if (this.cities == null) {
            this.cities = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CitySortViewHolder viewHolder = null;
        CitySortModel modelLocal = cities.get(position);
        if (view == null) {
            viewHolder = new CitySortViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_sort, null);
            viewHolder.rootLayout = (LinearLayout) view.findViewById(R.id.lay_item_sort_root);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);
            viewHolder.lineView = view.findViewById(R.id.line);
            viewHolder.headerLineView = view.findViewById(R.id.line_header);
            viewHolder.bottomLineView = view.findViewById(R.id.line_bottom);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CitySortViewHolder) view.getTag();
        }

        // For a common city, the catalog header appears only on row 0 and carries the common-city
        // label instead of a letter.
        if (modelLocal.isCommonCity()) {
            viewHolder.catalogView.setVisibility(modelLocal.isCommonCity() ? View.GONE : View.VISIBLE);
            viewHolder.catalogView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            viewHolder.catalogView.setText(context.getString(R.string.sign_lable_common_city));
        } else {
            // show the letter header only on the first city of its section
            int section = getSectionForPosition(position);
            // Example with spell heads "A", "A", "B" and a scan from 0: row 2 has section 'B'
            // (66), whose first match is index 2, so it gets a header; row 1 has section 'A',
            // whose first match is 0, so its header is hidden.
            if (position == getPositionForSection(section)) {
                viewHolder.catalogView.setVisibility(View.VISIBLE);
                viewHolder.catalogView.setText(modelLocal.getSpellHead());
            } else {
                viewHolder.catalogView.setVisibility(View.GONE);
            }
        }

        CitySortModel cityModel = cities.get(position);
        viewHolder.titleView.setText(useTempName ? cityModel.getTempName() : cityModel.getName());

        // The header's own divider follows the catalog's visibility, so whenever a letter header
        // is drawn its divider is drawn with it.
        int headerVisibility = viewHolder.catalogView.getVisibility();
        viewHolder.headerLineView.setVisibility(headerVisibility);
        // The bottom divider closes the list and appears only on the last row.
        if (position == getCount() - 1) {
            viewHolder.bottomLineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomLineView.setVisibility(View.GONE);
        }
        // The between-row divider is dropped under a header and on the first row, so two lines are
        // never stacked.
        if (headerVisibility == View.VISIBLE || position == 0) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
        // Common-city rows keep their view, but the inner root layout is hidden, so those rows
        // show nothing while the positions still line up with the list.
        viewHolder.rootLayout.setVisibility(modelLocal.isCommonCity() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code of the spell head's first character, for
        // example "B..." gives 66. The spell head must not be empty, or charAt(0) throws.
        return cities.get(position).getSpellHead().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // This returns the first matching index at or after the start, or -1 when no row from
        // there on has that leading character.
        int start = searchFromStart ? 0 : startPosition;
        for (int i = start; i < getCount(); i++) {
            CitySortModel model = cities.get(i);
            String sortStr = model.getSpellHead();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holds the looked-up child views in the row's tag, so a recycled row skips findViewById.
     */
    static final class CitySortViewHolder {
        LinearLayout rootLayout;
        TextView     catalogView;
        TextView     titleView;
        View         lineView;
        View         headerLineView;
        View         bottomLineView;
    }

}

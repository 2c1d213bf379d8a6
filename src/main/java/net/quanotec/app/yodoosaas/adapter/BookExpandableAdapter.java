/*
 * Displays expense records in an expandable list. Each group is a BookData with a name and a
 * total, and each child is one Book under it. setBookDatas copies the records into the adapter's
 * own list and refreshes, after which the list asks for counts and calls getGroupView and
 * getChildView, which read back through getBookData and getBook. Child rows take a category icon
 * from CostCateManager and a source icon from InvoiceConverter, and format time and amount with
 * the shared formats in CommonConfig.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.Book;
import net.quanotec.app.yodoosaas.entity.BookData;
import net.quanotec.app.yodoosaas.entity.CostCate;

public class BookExpandableAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    /**
     * Owned by the adapter and refilled only through setBookDatas, so it is never null.
     */
    private List<BookData> bookDatas = new ArrayList<>();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getBook(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getBookData(groupPosition);
    }

    public BookExpandableAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the elements instead of keeping the collection, so later changes to the caller's
     * collection do not show until this is called again. A null argument leaves zero groups. The
     * notify call makes the list re-query counts and rebind its rows.
     */
    public void setBookDatas(Collection<BookData> collection) {
        bookDatas.clear();
        if (collection != null) {
            bookDatas.addAll(collection);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return bookDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose books list is null reports no children, so the list never asks getBook for
        // a child of it.
        List<Book> books = getBookData(groupPosition).getBooks();
        return books == null ? 0 : books.size();
    }

    public BookData getBookData(int groupPosition) {
        return bookDatas.get(groupPosition);
    }

    public Book getBook(int groupPosition, int childPosition) {
        List<Book> books = getBookData(groupPosition).getBooks();
        // Follows the same null-list rule as getChildrenCount: with no list there is no child, and
        // the result is null.
        return books == null ? null : books.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is only its index and the first child of every
        // group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier binding carries over.
        convertView = View.inflate(activity, R.layout.item_travel_expense_group, null);
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

        // The arrow's selected state follows isExpanded, so it flips each time the group opens or
        // closes.
        arrowView.setSelected(isExpanded);

        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView cnyAmountView = (TextView) convertView.findViewById(R.id.tv_cny_amount);

        BookData data = getBookData(groupPosition);
        String name = data.getName();
        nameView.setText(name);
        // An empty or null name hides the view instead of leaving a blank line.
        nameView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);

        // Shows the currency code, one space, then the total as formatted by
        // CommonConfig.amountFormat; a code of "CNY" gives "CNY " followed by the formatted
        // amount.
        cnyAmountView.setText(
                String.format("%s %s", data.getCode(), CommonConfig.amountFormat.format(data.getAmount())));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Like the group row, the child row is built fresh on each call.
        convertView = View.inflate(activity, R.layout.item_travel_expense_child, null);

        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView cnyView = (TextView) convertView.findViewById(R.id.tv_cny);
        TextView amountView = (TextView) convertView.findViewById(R.id.tv_amount);
        TextView exceedStandardView = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        ImageView resourceView = (ImageView) convertView.findViewById(R.id.iv_travel_expenses_child_resource);

        Book book = getBook(groupPosition, childPosition);

        // 费用类型
        // getCostCateById may return null for an unknown type; the icon is then left empty.
        CostCate costCate = CostCateManager.getInstance(activity).getCostCateById(book.getTempType());
        iconView.setImageResource(costCate != null ? costCate.getDrawableTop() : 0);
        // 资源来源
        int travelIcon = InvoiceConverter.getTravelIcon(book.getDitchType());
        // Only a positive value is used as a drawable id; zero or below hides the source icon so
        // that no empty image takes space.
        if (travelIcon > 0) {
            resourceView.setVisibility(View.VISIBLE);
            resourceView.setImageResource(travelIcon);
        } else {
            resourceView.setVisibility(View.GONE);
        }

        // createTime is taken as epoch milliseconds and shown with the shared minute format.
        timeView.setText(CommonConfig.minuteFormat.format(new Date(book.getCreateTime())));
        nameView.setText(book.getBookTypeName());
        cnyView.setText(book.getCode());
        exceedStandardView.setText(book.getStandard());
        // Uses the same amount format as the group total, while the code goes in its own view.
        amountView.setText(CommonConfig.amountFormat.format(book.getAmount()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

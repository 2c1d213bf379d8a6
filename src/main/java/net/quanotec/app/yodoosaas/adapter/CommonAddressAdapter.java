/*
 * Lists saved server addresses, showing each row's company and display address. Tapping a row
 * sends that address back as an RESULT_OK result under the "commonAddress" extra and closes the
 * hosting activity. Each row's edit button opens the add/edit address screen with the address in a
 * bundle, but only while the network is available; otherwise it shows a toast.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.AddCommonAddressActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class CommonAddressAdapter extends ArrayAdapter<ServerAddress> {

    private BaseActivity activity;

    public CommonAddressAdapter(BaseActivity activity) {
        // The layout id passed to ArrayAdapter is never inflated, because getView inflates
        // item_common_address itself.
        super(activity, 1);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonAddressViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_common_address, null);
            holder = new CommonAddressViewHolder();
            holder.companyView = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.editButton = (ImageButton) convertView.findViewById(R.id.ib_edit);
            holder.topLineView = convertView.findViewById(R.id.line_top);
            convertView.setTag(holder);
        } else {
            holder = (CommonAddressViewHolder) convertView.getTag();
        }
        // Only the first row draws the top divider.
        holder.topLineView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        final ServerAddress address = getItem(position);
        holder.companyView.setText(address.getCompany());
        holder.addressView.setText(address.getShowAddress());
        // Both listeners are set again on every bind, so a recycled row acts on the address it is
        // showing now and not on an earlier one.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable((Context) activity)) {
                    activity.showToast(R.string.toast_net_not_available);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("commonAddress", address);
                    // The edit screen is started for a result, so the hosting activity gets its
                    // reply under request code 65527.
                    activity.openActivity(AddCommonAddressActivity.class, bundle, 65527);
                }
            }
        });
        // selecting an address returns it to the calling activity
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up at tap time through the position captured for this bind.
                ServerAddress commonAddress = getItem(position);
                Intent intent = new Intent();
                intent.putExtra("commonAddress", commonAddress);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }

    static class CommonAddressViewHolder {
        TextView    companyView;
        TextView    addressView;
        ImageButton editButton;
        View        topLineView;
    }

}

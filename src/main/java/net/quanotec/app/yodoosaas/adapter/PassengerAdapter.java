/*
 * Lists passengers as rows with a round avatar and a name, reusing recycled row views through a
 * holder kept in the view tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.PassengerBean;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * 乘机人列表
 *
 */
public class PassengerAdapter extends ArrayAdapter<PassengerBean> {

	private BaseActivity activity;

	public PassengerAdapter(BaseActivity activity) {
		// The layout id given to the superclass does not shape the rows, since getView inflates
		// its own layout; passengers are added through the inherited ArrayAdapter methods.
		super(activity, 1);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PassengerViewHolder holder;
		int count = getCount();
		// Only a new row inflates and looks up views; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_user_peerswho, null);
			holder = new PassengerViewHolder();

			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (PassengerViewHolder) convertView.getTag();
		}

		// The first row hides its top line and only the last shows a bottom line, e.g. with 3 rows
		// row 0 has no top line and row 2 has the bottom one; both are set each time because
		// recycled rows keep old visibility.
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean lastPosition = position == count - 1;
		holder.bottomLine.setVisibility(lastPosition ? View.VISIBLE : View.GONE);

		PassengerBean passenger = getItem(position);

		// The placeholder drawable is passed along for when the avatar image is absent or still
		// loading.
		AvatarLoader.loadCircleImage(activity, passenger.getAvatar(), holder.avatar, R.drawable.shape_work_avatar);
		holder.nameView.setText(passenger.getPassengerName());

		return convertView;
	}

	static class PassengerViewHolder {
		View topLine;
		View bottomLine;

		ImageView avatar;
		TextView nameView;
	}

}

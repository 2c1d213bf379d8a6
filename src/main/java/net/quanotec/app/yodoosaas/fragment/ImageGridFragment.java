/*
 * Lists the device's videos from the media store in a grid and returns the tapped one to the
 * calling activity. loadVideos fills three parallel lists in one pass: display names for the grid,
 * and paths and durations in fields. Because of this, one grid position indexes all three lists
 * alike. onItemClick puts the path and duration into the result and closes the activity.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的视频列表, 点选一个后把它的路径("path")和时长("dur", 毫秒)交回给调用者
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	private final List<String> paths = new ArrayList<String>();
	private final List<Integer> durations = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_grid, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GridView gridView = (GridView) getView().findViewById(R.id.gridView);
		List<String> names = loadVideos();
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_video_grid, R.id.tv_name, names));
		gridView.setEmptyView(getView().findViewById(R.id.tv_empty));
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 读取媒体库里的视频, 返回显示用的文件名
	 */
	private List<String> loadVideos() {
		List<String> names = new ArrayList<String>();
		// Cleared so that a second load does not append to old entries and break the position
		// match with the names.
		paths.clear();
		durations.clear();
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
							MediaStore.Video.Media.DURATION},
					null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
			// Columns are read by their place in the projection: 0 is the data path, 1 the display
			// name and 2 the duration.
			while (cursor != null && cursor.moveToNext()) {
				paths.add(cursor.getString(0));
				names.add(cursor.getString(1));
				durations.add(cursor.getInt(2));
			}
		} catch (Exception e) {
			// If the query fails, the grid shows whatever rows were read before the failure, or
			// its empty view if there were none.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return names;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("path", paths.get(position));
		// The duration goes in as an int extra under "dur".
		data.putExtra("dur", durations.get(position));
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
}

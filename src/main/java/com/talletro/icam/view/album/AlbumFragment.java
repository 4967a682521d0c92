/*
 * Builds its screen in code, without a layout file: a title, an empty-album text and a ListView
 * whose adapter reads the shared pictures list. loadPictures refills that list from disk on every
 * resume and when MainActivity reports the devices loaded, sorts it and refreshes the adapter.
 * Each row asks the host activity for its camera at draw time, so the refresh after the device
 * list arrives is what turns folder names into nicknames.
 */
package com.talletro.icam.view.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.view.device.play.PictureShowActivity;
import com.talletro.icam.view.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album tab of the main screen: the pictures saved on the phone, which are kept per camera in
 * <external storage>/iCam/Snapshot/<device id>/, newest first. Each shows the name of its camera
 * once the device list is loaded; tapping one opens it full screen. The host activity must be
 * MainActivity.
 */
public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Read by the adapter by position and changed only in loadPictures, which clears it first so a
	 * reload never duplicates files.
	 */
	private final List<File> pictures = new ArrayList<File>();
	private AlbumAdapter adapter;
	private TextView tv_empty;
	/**
	 * 10 dp in pixels, also the unit of the thumbnail size; at density 2 that is 20 px and
	 * thumbnails of 160×120 px.
	 */
	private int padding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getActivity());
		title.setText(R.string.album);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setPadding(padding, padding, padding, padding);
		root.addView(title);
		tv_empty = new TextView(getActivity());
		tv_empty.setText(R.string.album_empty_album_string);
		tv_empty.setPadding(padding, padding, padding, padding);
		root.addView(tv_empty);
		ListView listView = new ListView(getActivity());
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		root.addView(listView);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPictures();
	}

	/**
	 * Called by MainActivity when the device list has loaded, so the pictures show the cameras'
	 * names.
	 */
	public void onDeviceDataLoad() {
		loadPictures();
	}

	private void loadPictures() {
		// onDeviceDataLoad can come before onCreateView has made the adapter; then there is
		// nothing to refresh and the next onResume loads.
		if (adapter == null) {
			return;
		}
		pictures.clear();
		// listFiles gives null for a missing or unreadable folder and for a plain file, so both
		// levels check for null and stray files at the top are skipped.
		File[] deviceFolders = new File(Environment.getExternalStorageDirectory(), "iCam/Snapshot").listFiles();
		if (deviceFolders != null) {
			for (File folder : deviceFolders) {
				File[] files = folder.listFiles();
				if (files != null) {
					for (File file : files) {
						// Only files directly inside a camera folder count; deeper folders are not
						// searched.
						if (file.isFile()) {
							pictures.add(file);
						}
					}
				}
			}
		}
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// b before a puts the newest first, and Long.compare avoids the overflow that
				// subtracting timestamps could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		tv_empty.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), PictureShowActivity.class).putExtra("picPath", pictures.get(position).getAbsolutePath()));
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File picture = pictures.get(position);
			// convertView is not reused; every call builds a new row.
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(padding, padding, padding, padding);
			ImageView iv_picture = new ImageView(getActivity());
			iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(iv_picture, new LinearLayout.LayoutParams(padding * 8, padding * 6));
			ImageLoader.getInstance().displayImage("file://" + picture.getAbsolutePath(), iv_picture);
			// The folder is named after the camera's device id.
			String deviceId = picture.getParentFile().getName();
			// getActivity is null once the fragment is detached, and the cast holds only with
			// MainActivity as host.
			Device device = getActivity() == null ? null : ((MainActivity) getActivity()).findDeviceByDeviceId(deviceId);
			TextView tv_name = new TextView(getActivity());
			tv_name.setPadding(padding, 0, 0, 0);
			// Without a device or nickname the folder name shows, e.g.
			// "cmic01aabbccddeeff\nIMG_1.jpg" for a camera not in the list.
			tv_name.setText((device != null && device.getNick() != null ? device.getNick() : deviceId) + "\n" + picture.getName());
			row.addView(tv_name);
			return row;
		}
	}
}

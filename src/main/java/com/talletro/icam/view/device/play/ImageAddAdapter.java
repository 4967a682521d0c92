/*
 * Grid adapter for up to four camera presets followed by an "add" tile. While fewer than four
 * presets exist, the backing list keeps a null entry as its last element. addData fills in front
 * of that entry or replaces it at the limit, and the delete button puts it back. Each deletion
 * updates the list first, then tells the OnDeleteListener which preset was removed.
 */
package com.talletro.icam.view.device.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletro.icam.R;
import com.talletro.icam.model.Preset;

import java.util.ArrayList;
import java.util.List;

public class ImageAddAdapter extends BaseAdapter {

	private Context context;
	private List<Preset> datas;
	private boolean isShowDel = false;
	private OnDeleteListener mListener;

	public ImageAddAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Preset>();
		// A null entry stands for the "add" slot
		datas.add(null);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.item_iv_add = (ImageView) convertView
					.findViewById(R.id.item_iv_add);
			holder.item_btn_del = (ImageView) convertView
					.findViewById(R.id.item_btn_del);
			holder.item_tv_desc = (TextView) convertView
					.findViewById(R.id.item_tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind and captures this row's position, so a recycled view
		// never deletes the row it showed before.
		holder.item_btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A full grid holds four presets and no null slot. Appending the null first means
				// that removing index 1 from [A,B,C,D] gives [A,C,D,null], which restores the add
				// tile.
				if (datas.size() == 4 && datas.get(3) != null) {
					datas.add(null);
				}
				Preset entity = datas.get(position);
				datas.remove(position);
				notifyDataSetChanged();

				if (mListener != null) {
					mListener.onDelete(entity);
				}
			}
		});

		Preset entity = datas.get(position);
		if (entity == null) {
			holder.item_iv_add
					.setImageResource(R.drawable.selector_function_preset_add);
			holder.item_btn_del.setVisibility(View.INVISIBLE);
			holder.item_tv_desc.setText("");
			holder.item_tv_desc.setVisibility(View.GONE);
		} else {
			String url = entity.getPicture();
			// An empty picture path shows the bundled default image; otherwise the path is loaded
			// as a local file.
			if(TextUtils.isEmpty(url)){
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.function_bg_default_pre, holder.item_iv_add);
			}else{
				ImageLoader.getInstance().displayImage("file://" + entity.getPicture(), holder.item_iv_add);
			}
			holder.item_tv_desc.setVisibility(View.VISIBLE);
			holder.item_tv_desc.setText(entity.getDesc());
			// Delete buttons appear only on preset tiles and only after showDelete(true); the add
			// tile's button stays invisible.
			if (isShowDel) {
				holder.item_btn_del.setVisibility(View.VISIBLE);
			} else {
				holder.item_btn_del.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public interface OnDeleteListener {
		void onDelete(Preset entity);
	}

	public void showDelete(boolean isShowDel) {
		this.isShowDel = isShowDel;
		notifyDataSetChanged();
	}

	public boolean getShowDel() {
		return isShowDel;
	}

	class ViewHolder {
		ImageView item_btn_del;
		ImageView item_iv_add;
		TextView item_tv_desc;
	}

	/**
	 * Returns the live list with its trailing null, so callers must skip null entries.
	 */
	public List<Preset> getDatas() {
		return datas;
	}

	public void addData(Preset entity) {
		// Size 4 here means three presets plus the null slot, so the slot is replaced:
		// [A,B,C,null] becomes [A,B,C,D]. Smaller lists insert before the slot: [A,null] becomes
		// [A,B,null].
		if (datas.size() == 4) {
			datas.set(datas.size() - 1, entity);
		} else {
			datas.add(datas.size() - 1, entity);
		}
		notifyDataSetChanged();
	}

	public OnDeleteListener getListener() {
		return mListener;
	}

	public void setListener(OnDeleteListener mListener) {
		this.mListener = mListener;
	}

}

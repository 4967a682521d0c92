/*
 * Binds a list of AlarmModel records to the rows of an Android list view. Each row shows a sender
 * name, a time, a type label with an icon, an optional date header and an optional delete
 * checkbox. Callers pass a new list and the delete-mode flag through refresh, which copies the
 * records into the adapter's own list and asks the view to redraw; getView then reads that list
 * for every row it builds or recycles. Ticking a row's checkbox writes the delete flag back onto
 * the shared AlarmModel and asks the hosting MainActivity's fragment to recount, so the context
 * given here must be that activity.
 */
package com.talletro.icam.view.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.view.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {

	/**
	 * The checkbox listener casts this to MainActivity, so any other Context would throw
	 * ClassCastException on the first real toggle.
	 */
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Resources mResources;
	/**
	 * Created once and never reassigned; refresh only swaps its contents, so getCount and getItem
	 * always see the latest copy. The list belongs to the adapter, but the AlarmModel objects
	 * inside it are the caller's, so delete flags set here are visible to the caller.
	 */
	private List<AlarmModel> data;

	/**
	 * getView reads this for every row, so a single refresh call shows or hides the checkbox on
	 * all rows at once.
	 */
	private boolean isShowDelete;

	/**
	 * Only needs a Context for inflating rows and reading strings; the list stays empty until
	 * refresh is called.
	 */
	public AlarmAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mResources = mContext.getResources();
		data = new ArrayList<AlarmModel>();
	}

	/**
	 * Replaces the whole content rather than appending; a null or empty list leaves the adapter
	 * with zero rows but still updates the delete-mode flag.
	 */
	public void refresh(List<AlarmModel> data, boolean isShowDelete) {
		this.data.clear();
		if (data != null && data.size() > 0) {
			this.data.addAll(data);
		}
		this.isShowDelete = isShowDelete;
		// Without this the view keeps drawing the old rows and may ask for positions that no
		// longer exist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AlarmModel getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as List.get
		// does.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across refresh calls.
		return position;
	}

	/**
	 * Builds or reuses one row. Every widget is reset from the item on each call, because a
	 * recycled row still holds the previous item's text, image, check state and visibility.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row gets a ViewHolder, which stores itself as the row's tag; a recycled row reads
		// that tag back instead of searching the layout again.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_alarm_msg, null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取当前的数据
		final AlarmModel item = getItem(position);

		// 显示报警设备名称
		String nickName = item.getFromNick();
		// A null or empty nickname falls back to the raw sender value, so a missing nickname does
		// not leave the name field blank.
		if (nickName == null || nickName.equals("")) {
			nickName = item.getFrom();
		}
		viewHolder.tv_alarm_from.setText(nickName);

		// 显示报警时间
		viewHolder.tv_alarm_time.setText(item.getTimeHMS());

		// 监听多选框点击事件
		viewHolder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener is set before the setChecked call below. That programmatic
				// setChecked therefore fires this listener bound to the current item, not the one
				// left over from the row's previous use. Because the item already holds that
				// state, this check skips the update and no spurious recount happens.
				if (item.isDelete() != isChecked) {
					item.setDelete(isChecked);
					// Only a real user toggle reaches here. The fragment field may still be null,
					// and then the count is simply not refreshed.
					if (((MainActivity) mContext).jpushMsgFragment != null) {
						((MainActivity) mContext).jpushMsgFragment.updateDeleteCount();
					}
				}
			}
		});

		// 初始化多选框,因为ListView复用的关系多选框的状态需要重置
		viewHolder.cb_delete.setChecked(item.isDelete());

		// 显示报警类型
		if (item.getType().equals("200")) {
			// getType() must be non-null, since equals is called on it. Each matched code sets a
			// label string and an icon; unmatched codes fall through to the final else.
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type200));
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type200);
		} else if (item.getType().equals("201")) {
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type201));
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type201);
		} else if (item.getType().equals("220")) {
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type220));
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type220);
		} else if (item.getType().equals("221")) {
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type221));
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type221);
		} else if (item.getType().equals("01")) {
			// Stays empty when getReturnData() matches none of the listed values or is null,
			// because the literal sits on the left of equals. The label is then shown with no
			// suffix.
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_01_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_01_1);
			} else if ("2".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_01_2);
			}
			// For example, type "01" with return data "2" shows the type01 string followed
			// directly by rd_01_2, with no separator added here.
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type01) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type01);
		} else if (item.getType().equals("02")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			// Types "02" through "B0" share the rd_common_0 and rd_common_1 suffixes; for example,
			// "02" with return data "1" shows type02 followed by rd_common_1.
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type02) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type02);
		} else if (item.getType().equals("03")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type03) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type03);
		} else if (item.getType().equals("04")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type04) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type04);
		} else if (item.getType().equals("05")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type05) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type05);
		} else if (item.getType().equals("06")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type06) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type06);
		} else if (item.getType().equals("07")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type07) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type07);
		} else if (item.getType().equals("09")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type09) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type09);
		} else if (item.getType().equals("10")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type10) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type10);
		} else if (item.getType().equals("40")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type40) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type40);
		} else if (item.getType().equals("A4")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.typeA4) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.typea4);
		} else if (item.getType().equals("A5")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.typeA5) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.typea5);
		} else if (item.getType().equals("B0")) {
			String returnData = "";
			if ("0".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_0);
			} else if ("1".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_common_1);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.typeB0) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.typeb0);
		} else if (item.getType().equals("69")) {
			String returnData = "";
			if ("23".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_69_23);
			} else if ("24".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_69_24);
			} else if ("28".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_69_28);
			} else if ("29".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_69_29);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type69) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type69);
		} else if (item.getType().equals("70")) {
			String returnData = "";
			if ("23".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_70_23);
			} else if ("24".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_70_24);
			} else if ("28".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_70_28);
			} else if ("29".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_70_29);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type70) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type70);
		} else if (item.getType().equals("43")) {
			String returnData = "";
			if ("0100".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_43_0100);
			} else if ("0101".equals(item.getReturnData())) {
				returnData = mContext.getString(R.string.rd_43_0101);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type43) + returnData);
			// Type "43" reuses the type07 icon while keeping its own type43 label.
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type07);
		} else if (item.getType().equals("67")) {
			String returnData = "";
			// Unlike the equals checks above, endsWith is called on the return data itself, so for
			// types "67" and "68" it must be non-null. Any value ending in "23", such as "0123",
			// matches.
			if (item.getReturnData().endsWith("23")) {
				returnData = mContext.getString(R.string.rd_67_end_23);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type67) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type67);
		} else if (item.getType().equals("68")) {
			String returnData = "";
			// The suffix tests run in order and only the first match is used; for example, "1024"
			// ends in "24" and picks rd_68_end_24.
			if (item.getReturnData().endsWith("23")) {
				returnData = mContext.getString(R.string.rd_68_end_23);
			} else if (item.getReturnData().endsWith("24")) {
				returnData = mContext.getString(R.string.rd_68_end_24);
			} else if (item.getReturnData().endsWith("29")) {
				returnData = mContext.getString(R.string.rd_68_end_29);
			}
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.type68) + returnData);
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type68);
		} else {
			// Any other type code shows the generic unknown label and icon with no suffix. This
			// includes lower-case forms such as "a4", because equals is case-sensitive.
			viewHolder.tv_alarm_type.setText(mResources.getString(R.string.common_unknown));
			viewHolder.iv_alarm_preView.setImageResource(R.drawable.type_unknown);
		}

		// 时间类型头
		viewHolder.tv_time_head.setText(item.getTimeYMD());

		// 控制是否显示删除框
		if (isShowDelete) {
			// Visibility is set on every bind, so rows recycled across a mode change follow the
			// current flag.
			viewHolder.cb_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cb_delete.setVisibility(View.GONE);
		}

		// 通过判断前一项的日期进行控制 时间类型头的显示与隐藏
		if (position == 0) {
			// The first row always starts a date group, so it always shows its header.
			viewHolder.tv_time_head.setVisibility(View.VISIBLE);
		} else if (position < getCount()) {
			// A header marks each place where the date changes from the row above. For dates D1,
			// D1, D2 the headers show on rows 0 and 2 only. The groups come out right only if
			// refresh received the items ordered so that equal dates sit next to each other.
			if (!getItem(position).getTimeYMD().equals(getItem(position - 1).getTimeYMD())) {
				viewHolder.tv_time_head.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_time_head.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_time_head.setVisibility(View.GONE);
		}

		// Returns the same view instance that was passed in when recycled, now holding this
		// position's data.
		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not call findViewById on every bind; each holder
	 * belongs to exactly one inflated row.
	 */
	private class ViewHolder {

		/**
		 * 报警时间
		 */
		TextView tv_alarm_time;

		/**
		 * 报警设备
		 */
		TextView tv_alarm_from;

		/**
		 * 报警类型
		 */
		TextView tv_alarm_type;

		/**
		 * 时间类型头
		 */
		TextView tv_time_head;

		/**
		 * 缩略图
		 */
		ImageView iv_alarm_preView;

		/**
		 * 多选按钮
		 */
		CheckBox cb_delete;

		/**
		 * The ids must exist in item_alarm_msg; otherwise findViewById returns null, the fields
		 * stay null, and getView fails on first use.
		 */
		public ViewHolder(View convertView) {
			tv_alarm_from = (TextView) convertView.findViewById(R.id.tv_alarm_from);
			tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
			tv_alarm_type = (TextView) convertView.findViewById(R.id.tv_alarm_type);
			tv_time_head = (TextView) convertView.findViewById(R.id.tv_time_head);
			iv_alarm_preView = (ImageView) convertView.findViewById(R.id.iv_preview);
			cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
			// getView reads the holder back from this tag when a row is reused.
			convertView.setTag(this);
		}
	}
}

/*
 * Feeds a list of video time periods to a list view, one row per period with a start-to-end label
 * and a play button. refreshList replaces the adapter's own list and asks the view to redraw, and
 * getView turns each period's second-based timestamps into local date-time text. Each button
 * carries its row position as a tag, so the one shared listener set through
 * setDevicePlayClickEvent can look up the period with getItem.
 */
package com.talletro.icam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.VideoTimePeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimePeriodAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the adapter's own entries, so changes the caller later makes to the list passed to
     * refreshList do not show until refreshList is called again.
     */
    private List<VideoTimePeriod> mTimePeriodList = new ArrayList<>();
    private View.OnClickListener devicePlayClickEvent;

    public TimePeriodAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null list simply leaves the adapter empty, so the view shows no rows.
     */
    public void refreshList(List<VideoTimePeriod> list) {
        mTimePeriodList.clear();
        if (list != null) {
            mTimePeriodList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDevicePlayClickEvent(View.OnClickListener click) {
        devicePlayClickEvent = click;
    }

    @Override
    public int getCount() {
        return mTimePeriodList.size();
    }

    @Override
    public VideoTimePeriod getItem(int position) {
        return mTimePeriodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no row view is reused.
        View view = mLayoutInflater.inflate(R.layout.test_item_timeperiod_layout, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_timeperiod);
        Button bt = (Button) view.findViewById(R.id.bt_deviceplay);
        VideoTimePeriod period = getItem(position);
        // Timestamps are seconds, so they are multiplied by 1000L for Date's milliseconds; for
        // example 60 becomes 60000, one minute after the epoch.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A start later than the end gets a note appended saying the record cannot be played;
        // equal start and end are shown normally.
        if (period.getTimeStamp() > period.getEndTimeStamp()) {
            tv.setText(df.format(new Date(period.getTimeStamp() * 1000L))
                    + "到" + df.format(new Date(period.getEndTimeStamp() * 1000L)) + "(该记录固件有问题，不能播放)");
        } else {
            tv.setText(df.format(new Date(period.getTimeStamp() * 1000L))
                    + "到" + df.format(new Date(period.getEndTimeStamp() * 1000L)));
        }
        // The tag is the boxed row position, which the shared click listener reads to find the
        // period this button belongs to.
        bt.setTag(position);
        if (devicePlayClickEvent != null) {
            bt.setOnClickListener(devicePlayClickEvent);
        }
        return view;
    }
}

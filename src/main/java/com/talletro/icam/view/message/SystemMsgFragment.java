/*
 * Lists the current user's system messages, loaded from AlarmDao on each onStart and on each
 * pull-to-refresh, and puts messages that arrive by local broadcast at the top. Loading,
 * delete-all and delete-by-id run as AsyncTasks. The load and delete-all tasks change
 * mAlarmMsgData on the UI thread and then call refreshSystemMsgAdapter, which toggles the empty
 * label, fills missing nicknames from the host's devices, hands the list to the adapter and ends
 * the refresh animation. The host activity is cast to MainActivity. The receiver is registered
 * once after the activity is created and unregistered in onDestroy, with registerFlag guarding
 * both.
 */
package com.talletro.icam.view.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.AlarmDao;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.icam.view.widget.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemMsgFragment extends Fragment implements AbsListView.OnScrollListener {
	public static final String SYSTEM_MESSAGE_RECEIVED_ACTION = "com.talletro.icam.JPUSH_SYSTEM_MESSAGE_RECEIVED_ACTION";
	private View alarmView;
	private ListView titledListView_alarm;
	private AlarmDao alarmDao;
	private List<AlarmModel> mAlarmMsgData;
	private AlarmAdapter mAlarmAdapter;
	private String uuid;
	/**
	 * Set only while mJPushReceiver is registered, so a second register call and an unregister
	 * without a prior registration are both skipped.
	 */
	private boolean registerFlag = false;
	LocalBroadcastManager broadcastManager;
	IntentFilter intentFilter;
	private JPushReceiver mJPushReceiver;
	private RefreshableView system_refresh;
	private TextView tv_alarm_empty;
	private boolean isRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		alarmView = inflater.inflate(R.layout.fragment_system_msg_jpush, container, false);

		return alarmView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must exist before listeners and data are set up, and the list must exist
		// before the receiver can add incoming messages to it.
		initView();
		setListener();
		initData();
		registerJPushMessageReceiver();
		Log.d("talletro.icam", getClass().getName() + "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start replaces the in-memory list with the current database contents.
		getSystemMessagesFromDB();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (registerFlag) {
			broadcastManager.unregisterReceiver(mJPushReceiver);
			registerFlag = false;
		}
	}

	private void initView() {
		titledListView_alarm = (ListView) alarmView.findViewById(R.id.list_system_msg);
		tv_alarm_empty = (TextView) alarmView.findViewById(R.id.tv_alarm_empty);
		tv_alarm_empty.setText(getResources().getString(R.string.message_no_system_msg));
		system_refresh = (RefreshableView) alarmView.findViewById(R.id.system_refresh);

	}

	public void finishRefreshView() {
		// Reloads that were not started by a pull also end here, so the view is only told to
		// finish when it reports it can.
		if (system_refresh.canFinishRefresh()) {
			system_refresh.finishRefreshing();
		}
		isRefreshing = false;
	}

	public RefreshableView getRefreshView() {
		return system_refresh;
	}

	private void setListener() {
		titledListView_alarm.setOnScrollListener(this);
		system_refresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				isRefreshing = true;
				getSystemMessagesFromDB();
			}
		}, 0);
	}

	private void initData() {
		// Without an attached activity, the list, adapter and DAO are left null.
		if (getActivity() != null) {
			// The list is synchronized; the reload task clears and fills it on the UI thread, where
			// the adapter reads it.
			mAlarmMsgData = Collections.synchronizedList(new ArrayList<AlarmModel>());
			mAlarmAdapter = new AlarmAdapter(getActivity());
			titledListView_alarm.setAdapter(mAlarmAdapter);
			alarmDao = new AlarmDao(getActivity());
			uuid = getUUID();
		}
	}

	public String getUUID() {
		if (TextUtils.isEmpty(uuid)) {
			uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		}
		return uuid;
	}

	public List<AlarmModel> getSystemMsgList() {
		return mAlarmMsgData;
	}

	/**
	 * Tasks that finish after the fragment is detached update nothing here.
	 */
	public void refreshSystemMsgAdapter(boolean isShowDelete) {
		if (isAdded()) {

			if (mAlarmMsgData.size() == 0) {
				tv_alarm_empty.setVisibility(View.VISIBLE);
				tv_alarm_empty.setText(getResources().getString(R.string.message_no_system_msg));
			} else {
				tv_alarm_empty.setVisibility(View.GONE);
			}
			updateNickName();
			mAlarmAdapter.refresh(mAlarmMsgData, isShowDelete);
			finishRefreshView();
		}
	}

	/**
	 * Only blank nicknames are filled, and only when the host knows a device with the message's
	 * sender id. The models are changed in place.
	 */
	private void updateNickName() {
		if (mAlarmMsgData != null && getActivity() != null) {
			for (AlarmModel am : mAlarmMsgData) {
				if (TextUtils.isEmpty(am.getFromNick())) {
					Device device = ((MainActivity) getActivity()).findDeviceByDeviceId(am.getFrom());
					if (device != null) {
						am.setFromNick(device.getNick());
					}
				}
			}
		}
	}

	/**
	 * 从DB获取所有系统推送数据
	 */
	public void getSystemMessagesFromDB() {
		new GetAllSystemMsgFromDBTask().execute();
	}

	/**
	 * 删除DB里所有系统消息
	 */
	public void deleteAllSystemMsgFromDB() {
		new DeleteAllSystemMsgFromDBTask().execute();
	}

	/**
	 * Only the database rows are removed; the list and view keep these entries until the next
	 * reload.
	 */
	public void deleteSystemMsgFromDB(Integer[] ids) {
		new DeleteSystemMsgFromDBTask().execute(ids);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void registerJPushMessageReceiver() {
		if (!registerFlag) {
			mJPushReceiver = new JPushReceiver();
			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			intentFilter = new IntentFilter();
			intentFilter.setPriority(1000);
			intentFilter.addAction(SYSTEM_MESSAGE_RECEIVED_ACTION);
			broadcastManager.registerReceiver(mJPushReceiver, intentFilter);
			registerFlag = true;
		}
	}

	public class JPushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.sysoInfo(intent.getAction());
			// Other actions, and broadcasts without an "alarm" extra, are ignored.
			if (SYSTEM_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				AlarmModel alarm = (AlarmModel) intent.getSerializableExtra("alarm");
				if (alarm != null) {
					addAlarmMsg2UI(alarm);
				}
			}

		}

	}

	/**
	 * Queries in the background; the shared list is cleared, refilled and the view refreshed on the
	 * UI thread in onPostExecute.
	 */
	private class GetAllSystemMsgFromDBTask extends AsyncTask<Void, Void, List<AlarmModel>> {

		@Override
		protected List<AlarmModel> doInBackground(Void... params) {
			// The query uses the same two type values that deleteSystemByUuid deletes by.
			return alarmDao.querySystem(uuid, "220", "221");
		}

		@Override
		protected void onPostExecute(List<AlarmModel> result) {
			mAlarmMsgData.clear();
			mAlarmMsgData.addAll(result);
			refreshSystemMsgAdapter(false);
		}
	}

	private class DeleteAllSystemMsgFromDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			alarmDao.deleteSystemByUuid(getUUID(), "220", "221");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() != null) {
				CustomToast.show(getActivity(), getActivity().getResources().getString(R.string.message_delete_all_success));
			}
			// The list is cleared locally rather than queried again after the delete.
			mAlarmMsgData.clear();
			refreshSystemMsgAdapter(false);
		}
	}

	private class DeleteSystemMsgFromDBTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... ids) {
			alarmDao.deleteAlarms(getUUID(), ids);
			return null;
		}
	}

	/**
	 * The system tab leaves delete mode first, the new message goes in at index 0 so the newest is
	 * on top, and the tab is then marked unread.
	 */
	private void addAlarmMsg2UI(AlarmModel msg) {
		if (getActivity() != null) {
			((MainActivity) getActivity()).jpushMsgFragment.hideDeleteView(JPushMsgFragment.IN_SYSTEM_UI);
			mAlarmMsgData.add(0, msg);
			refreshSystemMsgAdapter(false);
			((MainActivity) getActivity()).jpushMsgFragment.updateSystemTabReadStatu(false);
		}
	}
}

/*
 * Shows the signed-in user's alarm messages in a paged list. On creation it reads the total count
 * and the first page from AlarmDao on background tasks, then appends more pages when the list asks
 * for them. Alarms whose version is not "3.0" get their picture URL fetched through
 * AlarmUtils.urlTask, and the result comes back to the handler, which stores it and redraws. A
 * local broadcast receiver, registered once and unregistered in onDestroy, handles three events:
 * it adds pushed alarms at the top, removes a deleted alarm, or drops every alarm of a removed
 * device. mAlarmMsgData is the single list that the tasks, the receiver and the adapter all share.
 */
package com.talletro.icam.view.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.AlarmDao;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.AlarmUtils;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.icam.view.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AlarmMsgFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * These are the actions the receiver listens for. The alarm itself travels in the "alarm"
     * extra, and the device action carries its device id in "device_id".
     */
    public static final String ALARM_MESSAGE_RECEIVED_ACTION = "com.talletro.icam.JPUSH_ALARM_MESSAGE_RECEIVED_ACTION";
    public static final String ALARM_MESSAGE_DELETED_ACTION = "com.talletro.icam.JPUSH_ALARM_MESSAGE_DELETED_ACTION";
    public static final String ALARM_MESSAGE_DELETED_BY_DEVICE_ACTION = "com.talletro.icam.ALARM_MESSAGE_DELETED_BY_DEVICE_ACTION";

    private LoadMoreListView titledListView_alarm;

    private AlarmAdapterNew mAlarmAdapter;
    /**
     * initData wraps this list with Collections.synchronizedList. The adapter is always refreshed
     * from this list, so pages and pushes must be added here before refreshAlarmAdapter runs.
     */
    private List<AlarmModel> mAlarmMsgData;
    /**
     * This is the total row count for the user, filled by GetAlarmMsgCountFromDBTask. The
     * load-more listener compares it with the list size to decide whether another page exists.
     */
    private Long alarmDBCount;

    private View alarmView;
    private TextView tv_alarm_empty;

    private JPushReceiver mJPushReceiver;
    /**
     * getUUID fills this cache lazily from the global user info.
     */
    private String uuid;
    private AlarmDao alarmDao;

    // register
    LocalBroadcastManager broadcastManager;
    IntentFilter intentFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        alarmView = inflater.inflate(R.layout.fragment_alarm_msg_jpush,
                container, false);
        return alarmView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setListener();
        initData();
        getAlarmMessagesCountFromDB();
        getAlarmMessagesFromDB();
        registerJPushMessageReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // registerFlag skips unregistering when registration never happened. It is reset so a
        // second destroy does not unregister again.
        if (registerFlag) {
            broadcastManager.unregisterReceiver(mJPushReceiver);
            registerFlag = false;
        }
    }

    private void initView() {
        titledListView_alarm = (LoadMoreListView) alarmView
                .findViewById(R.id.list_alarm_msg);
        titledListView_alarm
                .setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Loading stops for good once every row is already shown, for example a
                        // count of 25 with 25 alarms loaded.
                        if (alarmDBCount <= mAlarmMsgData.size()) {
                            // to the end
                            titledListView_alarm.setCanLoadMore(false);
                            titledListView_alarm.onLoadMoreComplete();
                        } else {
                            // This fetches page number + 1 with the same two fixed type values as
                            // the first load. It then stores that page number, so the next call
                            // moves one page further.
                            List<AlarmModel> alarmModels = alarmDao
                                    .queryAlarms(
                                            getUUID(),
                                            "220",
                                            "221",
                                            titledListView_alarm.getPageNum() + 1);
                            titledListView_alarm.setPageNum(titledListView_alarm
                                    .getPageNum() + 1);
                            mAlarmMsgData.addAll(alarmModels);

                            // check expired url & get url
                            for (AlarmModel alarmModel : alarmModels) {
                                if (!"3.0".equalsIgnoreCase(alarmModel.getVersion())) {
                                    AlarmUtils.urlTask(alarmModel, handler);
                                }
                            }

                            // The empty background step only delays onPostExecute, which then runs
                            // on the UI thread to close the footer and redraw the grown list.
                            // getActivity is checked there because the fragment may have been
                            // detached in the meantime.
                            AsyncTask asyncTask = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    if (getActivity() != null) {
                                        titledListView_alarm
                                                .onLoadMoreComplete();
                                        mAlarmAdapter.refresh(mAlarmMsgData,
                                                mAlarmAdapter.isShowDelete());
                                    }
                                }
                            };
                            asyncTask.execute(1000);

                        }
                    }
                });

        tv_alarm_empty = (TextView) alarmView.findViewById(R.id.tv_alarm_empty);
    }

    private void setListener() {
        titledListView_alarm.setOnScrollListener(this);
    }

    private void initData() {

        // The synchronized wrapper locks on itself, so the synchronized block in addAlarmMsg2UI
        // uses the same monitor as the list's own methods.
        mAlarmMsgData = Collections.synchronizedList(new ArrayList<AlarmModel>());

         // The adapter and AlarmDao both need a Context, so they are only created while the
         // fragment is attached.
         if (getActivity()!=null) {
        mAlarmAdapter = new AlarmAdapterNew(getActivity(),
                titledListView_alarm, handler);
            titledListView_alarm.setAdapter(mAlarmAdapter);
             alarmDao = new AlarmDao(getActivity());
            uuid = getUUID();
         }
    }

    /**
     * The uuid is read from ICamGlobal's user info only while the cached value is null or empty.
     * Later calls reuse the first value found.
     */
    public String getUUID() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
        }
        return uuid;
    }

    public List<AlarmModel> getAlarmList() {
        return mAlarmMsgData;
    }

    /**
     * 更新alarm的adapter
     */
    public void refreshAlarmAdapter(boolean isShowDelete) {
        if (mAlarmMsgData.size() == 0) {
            tv_alarm_empty.setVisibility(View.VISIBLE);
        } else {
            tv_alarm_empty.setVisibility(View.GONE);
        }
        // update nicks
        updateNickName();
        mAlarmAdapter.refresh(mAlarmMsgData, isShowDelete);
    }

    /**
     * update alarm nicks for refresh adapter
     */
    private void updateNickName() {
        // Only alarms with an empty fromNick are filled, using the nick of the device MainActivity
        // finds for the alarm's sender id. A missing device or nick leaves the alarm unchanged.
        if (mAlarmMsgData != null && getActivity() != null) {
            for (AlarmModel am : mAlarmMsgData) {
                if (TextUtils.isEmpty(am.getFromNick())) {
                    Device device = ((MainActivity) getActivity()).findDeviceByDeviceId(am.getFrom());
                    if (device != null && device.getNick() != null) {
                        am.setFromNick(device.getNick());
                    }
                }
            }
        }
    }

    public void getAlarmMessagesCountFromDB() {
        new GetAlarmMsgCountFromDBTask().execute();
    }

    public void getAlarmMessagesFromDB() {
        new GetAllAlarmMsgFromDBTask().execute();
    }

    public void deleteAllAlarmMsgFromDB() {
        new DeleteAllAlarmMsgFromDBTask().execute();
    }

    public void deleteAlarmsMsgFromDB(Integer[] ids) {
        new DeleteAlarmsMsgFromDBTask().execute(ids);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Receives URL results posted by AlarmUtils. Message what 0 carries the alarm under "model"
     * and the new picture URL under "url". The list is redrawn only when it has entries, and the
     * current delete mode is kept.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                AlarmModel alarmModel = (AlarmModel) msg.getData()
                        .getSerializable("model");
                alarmModel
                        .setPicture_url(msg.getData().getString("url"));
                // The fetch time is stored in seconds. For example, 1,700,000,000,500 ms
                // becomes 1,700,000,000.
                alarmModel.setUrl_expires_timestamp((new Date().getTime()) / 1000);

                if (mAlarmMsgData != null && mAlarmMsgData.size() > 0) {
                    refreshAlarmAdapter(mAlarmAdapter
                            .isShowDelete());
                }
                break;
            default:
                break;
            }
        }
    };

    private class GetAllAlarmMsgFromDBTask extends
            AsyncTask<Void, Void, List<AlarmModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here, on the UI thread before the query, empties the list before the first
            // page is added, so a reload does not duplicate rows.
            mAlarmMsgData.clear();
        }

        @Override
        protected List<AlarmModel> doInBackground(Void... params) {
            // Page 0 is the first page, and onPostExecute resets the list view's page number to 0
            // to match.
            return alarmDao.queryAlarms(getUUID(),
                    "220",
                    "221", 0);
        }

        @Override
        protected void onPostExecute(List<AlarmModel> result) {
            if (getActivity() != null) {
                mAlarmMsgData.addAll(result);

                // check expired url & get url
                for (AlarmModel alarmModel : result) {
                    if (!"3.0".equalsIgnoreCase(alarmModel.getVersion())) {
                        AlarmUtils.urlTask(alarmModel, handler);
                    }
                }

                titledListView_alarm.setPageNum(0);
                refreshAlarmAdapter(mAlarmAdapter.isShowDelete());
            }
        }
    }

    private class GetAlarmMsgCountFromDBTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The count is only stored in the field and no UI update follows. The load-more check
            // therefore uses whatever value has arrived by then.
            alarmDBCount = alarmDao.queryAlarmsCount(getUUID(),
                    "220",
                    "221", 0);
            return null;
        }
    }

    private class DeleteAllAlarmMsgFromDBTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            alarmDao.deleteAlarmByUuid(getUUID(),
                    "220",
                    "221");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (getActivity() != null) {
                CustomToast.show(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.message_delete_all_success));
                // The in-memory list is cleared only after the DB delete has finished. The adapter
                // is then redrawn with the delete checkboxes hidden.
                mAlarmMsgData.clear();
                refreshAlarmAdapter(false);
            }
        }
    }

    private class DeleteAlarmsMsgFromDBTask extends
            AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... ids) {
            // Only the DB rows are deleted; this task leaves mAlarmMsgData and the adapter
            // untouched.
            alarmDao.deleteAlarms(getUUID(), ids);
            return null;
        }

    }

    /**
     * A received alarm is put at the top of the list. A deleted alarm has its DB row removed by
     * id, synchronously in onReceive, and is also dropped from the list. A removed device has
     * every listed alarm whose sender id matches dropped, compared ignoring case. Each branch
     * except the first redraws with delete mode off.
     */
    public class JPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.sysoInfo(intent.getAction());
            if (ALARM_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                AlarmModel alarm = (AlarmModel) intent
                        .getSerializableExtra("alarm");
                if (alarm != null) {
                    addAlarmMsg2UI(alarm);
                }
            } else if (ALARM_MESSAGE_DELETED_ACTION.equals(intent.getAction())) {
                // a message has been deleted
                AlarmModel alarm = (AlarmModel) intent
                        .getSerializableExtra("alarm");
                if (alarm != null) {
                    // delete from db
                    alarmDao.deleteAlarms(getUUID(), alarm.get_id());
                    mAlarmMsgData.remove(alarm);
                    refreshAlarmAdapter(false);
                }
            } else if (ALARM_MESSAGE_DELETED_BY_DEVICE_ACTION.equals(intent.getAction())) {
                // a device has been deleted, drop its messages
                String deviceId = intent.getStringExtra("device_id");
                if (deviceId != null) {
                    // An explicit Iterator is used because removing items inside a for-each loop
                    // over the list would throw ConcurrentModificationException.
                    Iterator<AlarmModel> it=mAlarmMsgData.iterator();
                    while (it.hasNext()) {
                        AlarmModel alarmModel = it.next();
                        if (alarmModel.getFrom().equalsIgnoreCase(deviceId)) {
                            it.remove();
                        }
                    }
                    refreshAlarmAdapter(false);
                }
            }
        }
    }

    private boolean registerFlag = false;

    public void registerJPushMessageReceiver() {
        // registerFlag keeps the receiver from being registered twice if this public method is
        // called again.
        if (!registerFlag) {
            mJPushReceiver = new JPushReceiver();
            broadcastManager = LocalBroadcastManager
                    .getInstance(getActivity());
            intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(ALARM_MESSAGE_RECEIVED_ACTION);
            intentFilter.addAction(ALARM_MESSAGE_DELETED_ACTION);
            intentFilter.addAction(ALARM_MESSAGE_DELETED_BY_DEVICE_ACTION);
            broadcastManager.registerReceiver(mJPushReceiver, intentFilter);
            registerFlag = true;
        }
    }

    // 添加新的告警消息
    private void addAlarmMsg2UI(final AlarmModel msg) {
        if (getActivity()!=null) {
        boolean currentListStatus = mAlarmAdapter.isShowDelete();

        // if showing delete checkbox now , hide it
        ((MainActivity) getActivity()).jpushMsgFragment.hideDeleteView(JPushMsgFragment.IN_ALARM_UI);

        synchronized (mAlarmMsgData) {
            mAlarmMsgData.add(0, msg);
        }
        refreshAlarmAdapter(mAlarmAdapter.isShowDelete());

        // check expired url & get url
        if (!"3.0".equalsIgnoreCase(msg.getVersion())) {
            // For alarms not at version "3.0", the URL lookup runs off the UI thread. Its result
            // reaches the handler, which stores the URL on the alarm and redraws the list.
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    AlarmUtils.urlTask(msg,
                            handler);
                    return null;
                }
            };
            if (currentListStatus) {
                asyncTask.execute(2000);
            } else {
                asyncTask.execute();
            }
        }

            ((MainActivity) getActivity()).jpushMsgFragment
                    .updateAlarmTabReadStatu(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

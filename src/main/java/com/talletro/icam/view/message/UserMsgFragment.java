/*
 * Keeps the current user's share notices in a synchronised list that mirrors the oauth table, and
 * renders them as hand-built rows inside a pull-to-refresh view. The first load starts in
 * onActivityCreated, which also creates the DAO, so every public method that touches the database
 * needs that step to have run. Delete mode is a flag passed in through refreshOauthAdapter: it
 * shows check boxes, hides the answer buttons and stops taps from marking notices read. Every list
 * change ends in refreshOauthAdapter, which toggles the empty text and redraws the rows.
 */
package com.talletro.icam.view.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.database.OauthDao;
import com.talletro.icam.model.OauthMessage;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.icam.view.widget.RefreshableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The user tab of the message centre: share (binding authorisation) notices of the current user,
 * kept in the oauth table through OauthDao. Pulling the list down fetches the unread notices from
 * the server through MainActivity; share requests (types 1 and 2) are answered through
 * MainActivity.requestBindingNotice. The host activity must be MainActivity.
 */
public class UserMsgFragment extends Fragment {
	/** The RefreshableView id of this tab, the page index of the user tab. */
	private static final int REFRESH_VIEW_ID = 2;
	/**
	 * Wrapping the list in a synchronized list locks single calls only; iterating it still needs
	 * an explicit lock on the list, which updateUserMsgStatus takes. The adapter reads it by
	 * position, so each change must be followed by a redraw.
	 */
	private final List<OauthMessage> oauthList = Collections.synchronizedList(new ArrayList<OauthMessage>());
	/**
	 * Formats notice times, which are stored in seconds and multiplied by 1000 before formatting.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private RefreshableView refreshView;
	private TextView tv_empty;
	private OauthAdapter oauthAdapter;
	private OauthDao oauthDao;
	/**
	 * Cached user id, filled lazily by getUUID from the logged-in user info.
	 */
	private String uuid;
	private boolean isShowDelete;
	/**
	 * 10 dp converted to pixels in onCreateView and reused for the empty text and every row.
	 */
	private int padding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Computed first because the empty text and every row the adapter builds use it; on a
		// screen density of 2.0 it comes to 20 px.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		refreshView = new RefreshableView(getActivity());
		tv_empty = new TextView(getActivity());
		tv_empty.setText(R.string.message_no_user_msg);
		tv_empty.setPadding(padding, padding, padding, padding);
		// The empty text is added before the list, so it sits above it; refreshOauthAdapter shows
		// it only while the list is empty.
		refreshView.addView(tv_empty);
		ListView listView = new ListView(getActivity());
		refreshView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		oauthAdapter = new OauthAdapter();
		listView.setAdapter(oauthAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a notice marks it read.
				OauthMessage msg = oauthList.get(position);
				// Marks read only in normal mode and only for unread notices; the current accept
				// and handle state is passed back unchanged, so only the unread flag changes.
				if (!isShowDelete && msg.getIsUnread()) {
					updateUserMsgStatus(msg.getId(), msg.isAccept(), msg.isHandle());
				}
			}
		});
		refreshView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// The fragment may already be detached when the pull finishes; then no fetch is
				// started.
				if (getActivity() != null) {
					((MainActivity) getActivity()).getBindingNotices(false);
				}
			}
		}, REFRESH_VIEW_ID);
		return refreshView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The DAO is created here, not in onCreateView, and every database method below uses it,
		// so none of them may run before this.
		oauthDao = new OauthDao(getActivity());
		// The first load runs off the main thread; its result replaces the list only in
		// onPostExecute.
		new GetOauthMsgFromDBTask().execute();
	}

	public String getUUID() {
		// Empty or null means the id is not cached yet; once a non-empty id has been read, it is
		// kept for the life of the fragment.
		if (TextUtils.isEmpty(uuid)) {
			uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
		}
		return uuid;
	}

	public List<OauthMessage> getOauthList() {
		return oauthList;
	}

	public RefreshableView getRefreshView() {
		return refreshView;
	}

	public void refreshOauthAdapter(boolean isShowDelete) {
		// The flag is stored even before the views exist, and the next redraw uses it.
		this.isShowDelete = isShowDelete;
		// tv_empty is null until onCreateView has run, and the adapter is created in the same
		// call, so this one check covers both.
		if (tv_empty != null) {
			tv_empty.setVisibility(oauthList.isEmpty() ? View.VISIBLE : View.GONE);
			oauthAdapter.notifyDataSetChanged();
		}
	}

	public void deleteAllOauthMsgFromDB() {
		// Database first, then the list, then the toast; the redraw also turns delete mode off.
		oauthDao.deleteAllBindingNoticeMessage(getUUID());
		oauthList.clear();
		CustomToast.show(getActivity(), getString(R.string.message_delete_all_success));
		refreshOauthAdapter(false);
	}

	/**
	 * The caller has already taken the notices off the list.
	 */
	public void deleteOauthMsgsFromDB(Long[] ids) {
		oauthDao.deleteBindingNoticesMes(getUUID(), ids);
	}

	/**
	 * Stores new notices from the server and shows the stored list, so every notice has its row
	 * id. The user tab is marked unread.
	 */
	public void addOauthMsg2DBandUI(List<OauthMessage> list) {
		// Insertion runs even when the fragment is detached; only the screen update needs the host
		// activity.
		oauthDao.insertBindingNoticeMessages(list, getUUID());
		if (getActivity() != null) {
			JPushMsgFragment jpushMsgFragment = ((MainActivity) getActivity()).jpushMsgFragment;
			jpushMsgFragment.hideDeleteView(JPushMsgFragment.IN_USER_UI);
			// The list is replaced from the table rather than extended with the server list, so
			// what is shown always mirrors what is stored.
			reloadFromDB();
			jpushMsgFragment.updateUserTabReadStatu(false);
		}
	}

	public void finishRefreshView() {
		// Does nothing before onCreateView has built the view, or while the view reports that it
		// cannot finish yet.
		if (refreshView != null && refreshView.canFinishRefresh()) {
			refreshView.finishRefreshing();
		}
	}

	/**
	 * Marks the notice read, with the given answer state, in the list and in the database.
	 */
	public void updateUserMsgStatus(long oauthId, boolean isAccept, boolean isHandle) {
		// Iterating a synchronized list needs a lock on the list itself; without it, a concurrent
		// add or clear could change the list under the loop.
		synchronized (oauthList) {
			for (OauthMessage msg : oauthList) {
				if (msg.getId() == oauthId) {
					msg.setIsUnread(false);
					msg.setAccept(isAccept);
					msg.setHandle(isHandle);
					oauthDao.updateBindingNoticeMessage(msg, getUUID());
					// Ids are taken as unique: only the first match is updated and stored. An
					// unknown id changes nothing, but the list is still redrawn.
					break;
				}
			}
		}
		refreshOauthAdapter(isShowDelete);
	}

	private void reloadFromDB() {
		// The query runs on the calling thread, unlike the first load; a null result leaves the
		// list empty, so the empty text appears.
		List<OauthMessage> stored = oauthDao.queryBindingNoticesMessages(getUUID());
		oauthList.clear();
		if (stored != null) {
			oauthList.addAll(stored);
		}
		refreshOauthAdapter(isShowDelete);
	}

	/**
	 * Answers a share request: 3 accepts it, 4 declines it.
	 */
	private void answer(OauthMessage msg, int position, boolean accept) {
		((MainActivity) getActivity()).requestBindingNotice(msg, msg.getUserName(), accept ? 3 : 4, position, true);
		// The row is then marked read and handled with this answer, which swaps its two buttons
		// for the answer text on the next redraw.
		updateUserMsgStatus(msg.getId(), accept, true);
	}

	/**
	 * Queries the stored notices for the user on a background thread and fills the list back on
	 * the main thread.
	 */
	private class GetOauthMsgFromDBTask extends AsyncTask<Void, Void, List<OauthMessage>> {
		@Override
		protected List<OauthMessage> doInBackground(Void... params) {
			// If the id is not cached yet, getUUID reads ICamGlobal here, on the worker thread.
			return oauthDao.queryBindingNoticesMessages(getUUID());
		}

		@Override
		protected void onPostExecute(List<OauthMessage> result) {
			// Skipped when the fragment is detached by the time the query ends, or when the query
			// yields null; the list then keeps what it had.
			if (getActivity() != null && result != null) {
				oauthList.clear();
				oauthList.addAll(result);
				refreshOauthAdapter(isShowDelete);
			}
		}
	}

	/**
	 * Reads oauthList directly, so every change to the list has to be followed by
	 * notifyDataSetChanged, which refreshOauthAdapter calls.
	 */
	private class OauthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return oauthList.size();
		}

		@Override
		public Object getItem(int position) {
			return oauthList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The notice's database id serves as the row id.
			return oauthList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OauthMessage msg = oauthList.get(position);
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(padding, padding, padding, padding);
			CheckBox cb_delete = new CheckBox(getActivity());
			// Focusable children in a list row take the row's clicks, so the box and the buttons
			// are made non-focusable to keep onItemClick working.
			cb_delete.setFocusable(false);
			cb_delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			// The checked state is restored before the listener is attached, so restoring it is
			// not taken for a user change.
			cb_delete.setChecked(msg.isDelete());
			cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The mark lives on the message object, so it survives the row being rebuilt;
					// the message fragment is then asked to update its delete count.
					msg.setDelete(isChecked);
					((MainActivity) getActivity()).jpushMsgFragment.updateDeleteCount();
				}
			});
			row.addView(cb_delete);
			// Falls back from user name to phone to email; a notice with an empty name and an
			// empty phone shows its email.
			String name = !TextUtils.isEmpty(msg.getUserName()) ? msg.getUserName()
					: !TextUtils.isEmpty(msg.getPhone()) ? msg.getPhone() : msg.getEmail();
			TextView tv_msg = new TextView(getActivity());
			// Unread notices start with a dot, and a null description drops its line, leaving only
			// the name and then the time.
			tv_msg.setText((msg.getIsUnread() ? "● " : "") + name + "\n" + (msg.getDesc() == null ? "" : msg.getDesc() + "\n")
					+ dateFormat.format(new Date(msg.getTime() * 1000)));
			row.addView(tv_msg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			// Only types 1 and 2 are requests that can be answered; every other type shows text
			// only.
			boolean isRequest = msg.getType() == 1 || msg.getType() == 2;
			// An answered request shows its answer. An open one shows Accept and Decline, except
			// in delete mode, where the row shows neither.
			if (isRequest && msg.isHandle()) {
				TextView tv_state = new TextView(getActivity());
				tv_state.setText(msg.isAccept() ? R.string.message_response_accept : R.string.message_response_decline);
				row.addView(tv_state);
			} else if (isRequest && !isShowDelete) {
				Button bt_accept = new Button(getActivity());
				bt_accept.setFocusable(false);
				bt_accept.setText(R.string.common_accept);
				bt_accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(msg, position, true);
					}
				});
				row.addView(bt_accept);
				Button bt_decline = new Button(getActivity());
				bt_decline.setFocusable(false);
				bt_decline.setText(R.string.common_decline);
				bt_decline.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(msg, position, false);
					}
				});
				row.addView(bt_decline);
			}
			return row;
		}
	}
}

package com.talletro.icam.view.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.model.OauthMessage;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.main.MainActivity;
import com.talletro.icam.view.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch and toast lint warnings are suppressed because the touch listener in onViewCreated only
 * swallows events.
 */
@SuppressLint({ "ClickableViewAccessibility", "ShowToast" })
public class JPushMsgFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View containerView;
	private CustomViewPager viewPager;
	private RadioGroup rGroup_msg;
	private RadioButton rb_alarm,rb_system,rb_user;
	private TextView tv_alarm_line, tv_system_line, tv_oauth_line;
	private MyPagerAdapter myPagerAdapter;
	private List<Fragment> fragmentList;
	private AlarmMsgFragment alarmMsgFragment;
	private SystemMsgFragment systemMsgFragment;
	private UserMsgFragment userMsgFragement;
	private Button btn_titlebar_right,btn_delete;
	private RelativeLayout rl_right;
	private LinearLayout deletePanel;

	private TextView  tv_msg_alarm_count, tv_msg_system_count, tv_msg_oauth_count;
	private CheckBox cb_delete_all;
	// ignore_cb_delete_all is raised just before a programmatic setChecked on cb_delete_all, so
	// the resulting callback does not overwrite every item's selection.
	private boolean isShowDelete = false,ignore_cb_delete_all = false;
	// Holds one of the IN_ constants below, set by the radio group listener. It stays 0 until a
	// tab is first checked.
	private int in_what_ui;
	// Each value is the pager index plus one, e.g. the system page at index 1 is IN_SYSTEM_UI = 2.
	public static final int IN_ALARM_UI = 1;
	public static final int IN_SYSTEM_UI = 2;
	public static final int IN_USER_UI = 3;
	private TextView tv_select_count;
	private boolean isAllAlarmReaded = true,isAllSystemReaded = true,isAllUserReaded = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		containerView = inflater.inflate(R.layout.fragment_msg_jpush_container, container, false);
		return containerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
		// Checking the first tab fires the radio group listener, which sets in_what_ui to
		// IN_ALARM_UI.
		refreshPagerTabStatu(0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The activity is notified on resume and onStop sends it a different code, so the two stay
		// paired.
		if(getActivity() != null){
			((MainActivity)getActivity()).startMessageService(MainActivity.IN_MESSAGE_UI);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(getActivity() != null){
			((MainActivity)getActivity()).startMessageService(MainActivity.OUT_MESSAGE_UI);
		}
	}

	private void initView() {
		viewPager = (CustomViewPager) containerView.findViewById(R.id.viewpager_msg_container);
		rGroup_msg = (RadioGroup) containerView.findViewById(R.id.rg_msg);
		rb_alarm = (RadioButton) containerView.findViewById(R.id.rb_alarm_msg_choose);
		rb_system = (RadioButton) containerView.findViewById(R.id.rb_system_msg_choose);
		rb_user = (RadioButton) containerView.findViewById(R.id.rb_oauth_msg_choose);
		tv_alarm_line = (TextView) containerView.findViewById(R.id.tv_alarm_line);
		tv_system_line = (TextView) containerView.findViewById(R.id.tv_system_line);
		tv_oauth_line = (TextView) containerView.findViewById(R.id.tv_oauth_line);
		tv_msg_alarm_count = (TextView) containerView.findViewById(R.id.tv_msg_alarm_count);
		tv_msg_system_count = (TextView) containerView.findViewById(R.id.tv_msg_system_count);
		tv_msg_oauth_count = (TextView) containerView.findViewById(R.id.tv_msg_oauth_count);
		
		btn_titlebar_right = (Button) containerView.findViewById(R.id.titlebar_right);
		rl_right = (RelativeLayout) containerView.findViewById(R.id.rl_right);
		
		deletePanel = (LinearLayout)containerView.findViewById(R.id.deletePanel);
		tv_select_count = (TextView)containerView.findViewById(R.id.tv_select_count);
		cb_delete_all = (CheckBox)containerView.findViewById(R.id.cb_delete_all);
		btn_delete = (Button) containerView.findViewById(R.id.btn_delete);

		// The null checks let this run again when the view is recreated without appending
		// duplicate pages. List order fixes the page index: alarm 0, system 1, user 2.
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}
		
		if(alarmMsgFragment == null){
			alarmMsgFragment = new AlarmMsgFragment();
			fragmentList.add(alarmMsgFragment);
		}
		
		if(systemMsgFragment == null){
			systemMsgFragment = new SystemMsgFragment();
			fragmentList.add(systemMsgFragment);
		}
		
		if(userMsgFragement == null){
			userMsgFragement = new UserMsgFragment();
			fragmentList.add(userMsgFragement);
		}
		
		viewPager.setPageMargin((int) getResources().getDimension(R.dimen.margin_little));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	private void initData() {
		/**Keep all three message pages loaded**/
		viewPager.setOffscreenPageLimit(3);
		FragmentManager fm = getChildFragmentManager();
		myPagerAdapter = new MyPagerAdapter(fm);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setCurrentItem(0);
		tv_select_count.setText(Html.fromHtml(
				String.format(getString(R.string.common_check_count), 0)
		));
	}

	private void setListener() {
		rGroup_msg.setOnCheckedChangeListener(this);
		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
		btn_titlebar_right.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		cb_delete_all.setOnCheckedChangeListener(this);
		
		rb_alarm.setOnCheckedChangeListener(this);
		rb_system.setOnCheckedChangeListener(this);
		rb_user.setOnCheckedChangeListener(this);
	}
	

	// Called on swipe to sync the tabs. Checking a button re-enters onCheckedChanged(RadioGroup,
	// int), whose setCurrentItem targets the page already shown.
	public void refreshPagerTabStatu(int position){
		if (position == 0) {
			rb_alarm.setChecked(true);
			rb_system.setChecked(false);
			rb_user.setChecked(false);
		}else if (position == 1) {
			rb_alarm.setChecked(false);
			rb_system.setChecked(true);
			rb_user.setChecked(false);
		}else if (position == 2) {
			rb_alarm.setChecked(false);
			rb_system.setChecked(false);
			rb_user.setChecked(true);
		}
	}
	
	// Serves the pre-built fragments from fragmentList instead of creating new ones per position.
	class MyPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			refreshPagerTabStatu(position);
		}
	}

	// Switching tabs moves the pager, the underline and in_what_ui together. Delete mode blocks
	// this by making the buttons unclickable.
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(getActivity() != null){
			if (checkedId == R.id.rb_alarm_msg_choose) {
				tv_alarm_line.setVisibility(View.VISIBLE);
				tv_oauth_line.setVisibility(View.INVISIBLE);
				tv_system_line.setVisibility(View.INVISIBLE);
				viewPager.setCurrentItem(0);
				 in_what_ui = IN_ALARM_UI;
				
			} else if (checkedId == R.id.rb_system_msg_choose) {
				tv_alarm_line.setVisibility(View.INVISIBLE);
				tv_oauth_line.setVisibility(View.INVISIBLE);
				tv_system_line.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(1);
				 in_what_ui = IN_SYSTEM_UI;
				
			} else if (checkedId == R.id.rb_oauth_msg_choose) {
				tv_alarm_line.setVisibility(View.INVISIBLE);
				tv_oauth_line.setVisibility(View.VISIBLE);
				tv_system_line.setVisibility(View.INVISIBLE);
				viewPager.setCurrentItem(2);
				 in_what_ui = IN_USER_UI;
			}
		}
		Utils.sysoInfo("in_what_ui:" + in_what_ui);
	}

	/**
	 * Get the history from the data to the page  Message  Alarm Tab
	 */
	public void getAlarmMessagesFromDB() {
		alarmMsgFragment.getAlarmMessagesFromDB();
	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Returning true consumes every touch, so taps on empty areas do not reach views beneath
		// this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			//consume all touch events
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if(getActivity() == null) return;
		int id = v.getId();
		if (id == R.id.titlebar_right || id == R.id.rl_right) {
			showDeleteView();
		} else if (id == R.id.btn_delete) {
			deleteSeletedMsg();
		}
	}

	// Enters delete mode only when the current tab has messages; an empty or null list keeps it
	// off. Leaving it is always possible.
	public void showDeleteView(){
		switch (in_what_ui) {
		case IN_ALARM_UI:
			if(isShowDelete || alarmMsgFragment.getAlarmList() != null && alarmMsgFragment.getAlarmList().size() > 0)
				toggleShowDelete();
			break;
		case IN_SYSTEM_UI:
			if(isShowDelete || systemMsgFragment.getSystemMsgList() != null && systemMsgFragment.getSystemMsgList().size() > 0)
				toggleShowDelete();
			break;
		case IN_USER_UI:
			if(isShowDelete || userMsgFragement.getOauthList() != null && userMsgFragement.getOauthList().size() > 0)
				toggleShowDelete();
			break;
		}
	}

	// With "select all" checked, the mode is closed before the database wipe. Otherwise only items
	// flagged isDelete are removed. If none are flagged, nothing happens and the panel stays open.
	private void deleteSeletedMsg() {
		if(cb_delete_all.isChecked()){
			toggleShowDelete();
			// delete all data from sqlite database
			if(in_what_ui == IN_ALARM_UI)
				alarmMsgFragment.deleteAllAlarmMsgFromDB();
			else if(in_what_ui == IN_SYSTEM_UI)
				systemMsgFragment.deleteAllSystemMsgFromDB();
			else if(in_what_ui == IN_USER_UI)
				userMsgFragement.deleteAllOauthMsgFromDB();
		}else{
			if(in_what_ui == IN_ALARM_UI){
				List<AlarmModel> deleteItems = new ArrayList<AlarmModel>();
				List<Integer> deleteIds = new ArrayList<Integer>();
				if(alarmMsgFragment.getAlarmList() != null){
					for(AlarmModel am : alarmMsgFragment.getAlarmList()){
						if(am.isDelete()){
							deleteItems.add(am);
							deleteIds.add(am.get_id());
						}
					}
				}
				
				// delete from current UI and sqlite database
				int len = deleteIds.size();
				if(len > 0){
					// Items leave the in-memory list before toggleShowDelete, so the adapter it
					// refreshes no longer shows them. The database delete follows.
					alarmMsgFragment.getAlarmList().removeAll(deleteItems);
					toggleShowDelete();
					// The ids are copied into a boxed array because the fragment's delete call
					// takes Integer[].
					Integer[] ids = new Integer[len];
					for(int i = 0;i<len;i++){
						ids[i] = deleteIds.get(i);
					}
					alarmMsgFragment.deleteAlarmsMsgFromDB(ids);
				}
			}else if(in_what_ui == IN_SYSTEM_UI){
				if(in_what_ui == IN_SYSTEM_UI){
					List<AlarmModel> deleteItems = new ArrayList<AlarmModel>();
					List<Integer> deleteIds = new ArrayList<Integer>();
					if(systemMsgFragment.getSystemMsgList() != null){
						for(AlarmModel am : systemMsgFragment.getSystemMsgList()){
							if(am.isDelete()){
								deleteItems.add(am);
								deleteIds.add(am.get_id());
							}
						}
					}
					
					// delete from current UI and sqlite database
					int len = deleteIds.size();
					if(len > 0){
						systemMsgFragment.getSystemMsgList().removeAll(deleteItems);
						toggleShowDelete();
						Integer[] ids = new Integer[len];
						for(int i = 0;i<len;i++){
							ids[i] = deleteIds.get(i);
						}
						systemMsgFragment.deleteSystemMsgFromDB(ids);
					}
				}
			}else if(in_what_ui == IN_USER_UI){
				List<OauthMessage> deleteItems = new ArrayList<OauthMessage>();
				List<Long> deleteIds = new ArrayList<Long>();
				if(userMsgFragement.getOauthList() != null){
					for(OauthMessage om : userMsgFragement.getOauthList()){
						if(om.isDelete()){
							deleteItems.add(om);
							deleteIds.add(om.getId());
						}
					}
				}
				
				// delete from current UI and sqlite database
				int len = deleteIds.size();
				if(len > 0){
					userMsgFragement.getOauthList().removeAll(deleteItems);
					toggleShowDelete();
					// User message ids are longs, so this tab builds a Long[] instead.
					Long[] ids = new Long[len];
					for(int i = 0;i<len;i++){
						ids[i] = deleteIds.get(i);
					}
					userMsgFragement.deleteOauthMsgsFromDB(ids);
				}
			}
			}
	}

	// While delete mode is on, swiping and tab clicks are disabled, so in_what_ui cannot change
	// under a selection. On the user tab, pull-to-refresh is also disabled.
	public void toggleShowDelete() {
		isShowDelete = !isShowDelete;
		viewPager.setNoScroll(isShowDelete);
		
		rb_alarm.setClickable(!isShowDelete);
		rb_system.setClickable(!isShowDelete);
		rb_user.setClickable(!isShowDelete);
		if(in_what_ui == IN_USER_UI)
			userMsgFragement.getRefreshView().setEnabled(!isShowDelete);
				
		if(isShowDelete){
			((MainActivity)getActivity()).main_menu.setVisibility(View.GONE);
			btn_titlebar_right.setBackgroundResource(0);
			btn_titlebar_right.setText(getString(R.string.common_cancel));
			deletePanel.setVisibility(View.VISIBLE);
			if(in_what_ui == IN_ALARM_UI)
				alarmMsgFragment.refreshAlarmAdapter(isShowDelete);
			else if(in_what_ui == IN_SYSTEM_UI)
				systemMsgFragment.refreshSystemMsgAdapter(isShowDelete);
			else if(in_what_ui == IN_USER_UI)
				userMsgFragement.refreshOauthAdapter(isShowDelete);
			updateDeleteCount();
			// Clears any leftover suppression flag so the next user tap on "select all" is
			// handled.
			ignore_cb_delete_all = false;
		}else{
			((MainActivity)getActivity()).main_menu.setVisibility(View.VISIBLE);
			btn_titlebar_right.setBackgroundResource(R.drawable.selector_msg_delete);
			btn_titlebar_right.setText("");
			deletePanel.setVisibility(View.GONE);
			
			if(in_what_ui == IN_ALARM_UI)
				alarmMsgFragment.refreshAlarmAdapter(isShowDelete);
			else if(in_what_ui == IN_SYSTEM_UI)
				systemMsgFragment.refreshSystemMsgAdapter(isShowDelete);
			else if(in_what_ui == IN_USER_UI)
				userMsgFragement.refreshOauthAdapter(isShowDelete);
		}
	}
	
	// Keeps "select all" in step with the per-item flags. E.g. 3 of 3 flagged checks it, 2 of 3
	// unchecks it. The current tab's list is assumed non-null.
	public void updateDeleteCount(){
		int count = 0;
		if(in_what_ui == IN_ALARM_UI){
			count = getDeleteCount();
			if(count == alarmMsgFragment.getAlarmList().size()){
				if(!cb_delete_all.isChecked()){
					// Without this flag, setChecked would call updateItemStatu and reset every
					// item to the box's state.
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(true);
				}
			}else{
				if(cb_delete_all.isChecked()){
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(false);
				}
			}
		}else if(in_what_ui == IN_SYSTEM_UI){
			count = getSystemCount();
			if(count == systemMsgFragment.getSystemMsgList().size()){
				if(!cb_delete_all.isChecked()){
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(true);
				}
			}else{
				if(cb_delete_all.isChecked()){
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(false);
				}
			}
		}else if(in_what_ui == IN_USER_UI){
			count = getOauthDeleteCount();
			if(count == userMsgFragement.getOauthList().size()){
				if(!cb_delete_all.isChecked()){
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(true);
				}
			}else{
				if(cb_delete_all.isChecked()){
					ignore_cb_delete_all = true;
					cb_delete_all.setChecked(false);
				}
			}
		}
		tv_select_count.setText(Html.fromHtml(String.format(getString(R.string.common_check_count), count)));
		Utils.sysoInfo("updateDeleteCount");
	}
	
	// Counts the alarm items flagged for deletion. The alarm list must not be null.
	public int getDeleteCount(){
		int i = 0;
		for(AlarmModel am :alarmMsgFragment.getAlarmList()){
			if(am.isDelete()) ++i;
		}
		return i;
	}
	
	public int getSystemCount(){
		int i = 0;
		for(AlarmModel am : systemMsgFragment.getSystemMsgList()){
			if(am.isDelete()) ++i;
		}
		return i;
	}
	
	public int getOauthDeleteCount(){
		int i = 0;
		for(OauthMessage om : userMsgFragement.getOauthList()){
			if(om.isDelete()) ++i;
		}
		return i;
	}
	
	// Closes delete mode through the title button, and only when the changed data belongs to the
	// tab on screen, even when that tab's list is now empty.
	public void hideDeleteView(int dataFrom){
		if(isShowDelete){
			if(dataFrom ==  in_what_ui){
				btn_titlebar_right.performClick();
			}
		}
	}
	
	/**
	 * Add OauthInfo to Fragment's DB
	 * @param list
	 */
	public void addOauthMsg2DBandUI(List<OauthMessage> list){
		userMsgFragement.addOauthMsg2DBandUI(list);
	}
	
	
	
    public void finishRefreshView(){
    	userMsgFragement.finishRefreshView();
	}
	
	// Only btn_delete is affected. The title bar button stays clickable.
	public void forbitRightClick(){
		btn_delete.setClickable(false);
	}
	
	public void permitRightClick(){
		btn_delete.setClickable(true);
	}
	
	public UserMsgFragment getUserMsgFragment() {
		return userMsgFragement;
	}

	// Applies the "select all" state to every item of the current tab, then refreshes that
	// adapter. If the flag was raised by updateDeleteCount, the call only clears it. Only the
	// first matching branch runs, so isInit always lands on the alarm list.
	public void updateItemStatu(boolean isChecked,boolean isInit,boolean isShowDelete) {
		if(ignore_cb_delete_all){
			ignore_cb_delete_all = false;
			return;
		}
		if(in_what_ui == IN_ALARM_UI || isInit){
			if(alarmMsgFragment.getAlarmList() != null && alarmMsgFragment.getAlarmList().size() > 0){
				for(AlarmModel am : alarmMsgFragment.getAlarmList()){
					am.setDelete(isChecked);
				}
				alarmMsgFragment.refreshAlarmAdapter(isShowDelete);
			}
		}else if(in_what_ui == IN_SYSTEM_UI || isInit){
			if(systemMsgFragment.getSystemMsgList() != null && systemMsgFragment.getSystemMsgList().size() > 0){
				for(AlarmModel am : systemMsgFragment.getSystemMsgList()){
					am.setDelete(isChecked);
				}
				systemMsgFragment.refreshSystemMsgAdapter(isShowDelete);
			}
		}else if(in_what_ui == IN_USER_UI || isInit){
			if(userMsgFragement.getOauthList() != null && userMsgFragement.getOauthList().size() > 0){
				for(OauthMessage om : userMsgFragement.getOauthList()){
					om.setDelete(isChecked);
				}
				userMsgFragement.refreshOauthAdapter(isShowDelete);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs in addition to the radio group listener for the same buttons. Checking the alarm or
		// system tab marks it read, while the user tab only logs.
		if(getActivity() == null) return;
		int id = buttonView.getId();
		if (id == R.id.rb_alarm_msg_choose) {
			if(isChecked){
				Utils.sysoInfo("rb_alarm_msg_choose");
				updateAlarmTabReadStatu(true);
			}
		} else if (id == R.id.rb_system_msg_choose) {
			if(isChecked){
				Utils.sysoInfo("rb_system_msg_choose");
				updateSystemTabReadStatu(true);
			}
		} else if (id == R.id.rb_oauth_msg_choose) {
			if(isChecked){
				Utils.sysoInfo("rb_oauth_msg_choose");
			}
		} else if (id == R.id.cb_delete_all) {
			// The item flags are updated before counting, so the label shows the new total.
			updateItemStatu(isChecked, false, true);
			updateDeleteCount();
		}
	}
	
	public void updateUserTabReadStatu(boolean statu) {
		isAllUserReaded = statu;
		// The badge may not be bound yet if this is called before initView. In that case only the
		// flag is stored.
		if(tv_msg_oauth_count != null){
			if (isAllUserReaded) {
				tv_msg_oauth_count.setVisibility(View.INVISIBLE);
			}else{
				tv_msg_oauth_count.setVisibility(View.VISIBLE);
			}
			updateTalStatu();
		}
	}
	
	public void updateAlarmTabReadStatu(boolean statu){
		isAllAlarmReaded = statu;
		if(isAllAlarmReaded){
			tv_msg_alarm_count.setVisibility(View.INVISIBLE);
		}else{
			tv_msg_alarm_count.setVisibility(View.VISIBLE);
		}
		updateTalStatu();
	}
	
	public void updateSystemTabReadStatu(boolean statu){
		isAllSystemReaded = statu;
		if(isAllSystemReaded){
			tv_msg_system_count.setVisibility(View.INVISIBLE);
		}else{
			tv_msg_system_count.setVisibility(View.VISIBLE);
		}
		updateTalStatu();
	}
	
	// The main screen badge is hidden only when all three tabs are read. One unread tab keeps it
	// visible.
	public void updateTalStatu(){
		if(getActivity() == null) return;
		if(isAllUserReaded && isAllAlarmReaded && isAllSystemReaded){
			((MainActivity)getActivity()).tv_msg_count.setVisibility(View.INVISIBLE);
		}else{
			((MainActivity)getActivity()).tv_msg_count.setVisibility(View.VISIBLE);
		}
	}

	public int getIn_what_ui() {
		return in_what_ui;
	}

	public void setIn_what_ui(int in_what_ui) {
		this.in_what_ui = in_what_ui;
	}

	public boolean isAllAlarmReaded() {
		return isAllAlarmReaded;
	}

	// The plain setters store the flag without touching any badge. The update*ReadStatu methods
	// also refresh the view.
	public void setAllAlarmReaded(boolean isAllAlarmReaded) {
		this.isAllAlarmReaded = isAllAlarmReaded;
	}

	public boolean isAllSystemReaded() {
		return isAllSystemReaded;
	}

	public void setAllSystemReaded(boolean isAllSystemReaded) {
		this.isAllSystemReaded = isAllSystemReaded;
	}

	public boolean isAllUserReaded() {
		return isAllUserReaded;
	}

	public void setAllUserReaded(boolean isAllUserReaded) {
		this.isAllUserReaded = isAllUserReaded;
	}
	
}

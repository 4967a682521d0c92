/*
 * Shows the user's devices in a pull-to-refresh list, with an optional name filter and an
 * empty-state prompt to add a device. getAdapterData asks MainActivity to load the list, and
 * initAdapter takes the loaded list, fills two lists and updates the UI. allDeviceCopy keeps the
 * full result. globalDeviceList is the list the adapter shows, and the search box rebuilds it from
 * allDeviceCopy. isProcessingRefresh is raised in getAdapterData and lowered at the end of
 * initAdapter, so pulls are ignored in between. The first time an empty list arrives, a one-off
 * hand hint dialog is shown through myHandler.
 */
package com.talletro.icam.view.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.Device;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.device.config.AddDeviceFirstPageActivity;
import com.talletro.icam.view.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment implements View.OnClickListener {
	/**
	 * Unfiltered copy of the last loaded list, used as the source for every search pass.
	 */
	private List<Device> allDeviceCopy = new ArrayList<Device>();
	/**
	 * The adapter keeps this same list object, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private List<Device> globalDeviceList = new ArrayList<Device>();
	private View fragmentView;
	private PullListView lv_devices;
	private DeviceAdapter deviceAdapter;
	private ImageView titlebar_add, titlebar_menu, iv_nodevice_img;
	private TextView tv_nodevice_hint, tv_device_size;
	private RelativeLayout rl_click_add;
	private EditText et_search;
	private Dialog mTipDialog;
    private boolean isProcessingRefresh = false;
	private String natType = "";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// swallow touches so they don't reach views underneath
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the fragment's root view.
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.sysoInfo("DeviceFragment onCreate");
		// Views do not exist yet here, which is why getAdapterData checks et_search for null.
		getAdapterData(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_device, container,
				false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initListeners attaches to the views that initViews looks up, so this order is required.
		initViews();
		initListeners();
	}
	
	/**
	 * Message codes for myHandler; only SHOWPOP is handled.
	 */
	private static final int SHOWPOP = 1;
	private static final int HIDEDRAWER = 2;
	AlertDialog handDialog ;
	
	/**
	 * The "is_first_main" flag defaults to true and is committed as false before the dialog is
	 * posted, so the hint appears at most once for these preferences. The dialog is created lazily
	 * and reused.
	 */
	private void handShow() {
		if (getActivity() != null) {
			SharedPreferences sp = getActivity().getSharedPreferences("spConfig", Context.MODE_PRIVATE);
			boolean first = sp.getBoolean("is_first_main", true);
			if (first) {
				sp.edit().putBoolean("is_first_main", false).commit();
				if (handDialog == null) {
					handDialog = new AlertDialog.Builder(getActivity() , R.style.alertDialog).create();
				}
				handDialog.setCanceledOnTouchOutside(true);
				myHandler.sendEmptyMessage(SHOWPOP);	
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOWPOP:
				if (getActivity() != null) {
					Window window = handDialog.getWindow();
					// Anchors the dialog to the top end corner; lp.x and lp.y then offset it from
					// that corner.
					window.setGravity(Gravity.END | Gravity.TOP);
					WindowManager.LayoutParams lp = window.getAttributes();

					lp.x = Utils.dip2px(getActivity(), 16); // 新位置X坐标
					lp.y = Utils.dip2px(getActivity(), 38); // 新位置Y坐标

					window.setAttributes(lp);
					handDialog.show();
					ImageView iv_hand = new ImageView(getActivity());
					iv_hand.setImageResource(R.drawable.hand);
					// The image replaces the dialog's whole content after it is shown.
					handDialog.setContentView(iv_hand);
					Utils.shake(getActivity(), iv_hand);
				}
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取设备列表
	 */
	private void getAdapterData(boolean isShowDialog) {
        isProcessingRefresh = true;

		// Clears the filter so the refreshed list is not hidden by an old search term.
		if(et_search !=null){
			et_search.setText("");
		}
		Utils.sysoInfo("DeviceFragment 获取设备列表");
		MainActivity mainActivity = (MainActivity) getActivity();
		// Nothing is requested if the fragment is detached or the activity is finishing.
		if(mainActivity !=null && !mainActivity.isFinishing()){
			mainActivity.getDeviceList(isShowDialog);	
		}
	}

	private void initViews() {
		lv_devices = (PullListView) fragmentView.findViewById(R.id.lv_devices);
		lv_devices.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
                // A pull that arrives while a load is running is dropped, so requests do not
                // overlap.
                if(!isProcessingRefresh)
                {
                    getAdapterData(false);
                }

			}
		});

		titlebar_add = (ImageView) fragmentView.findViewById(R.id.titlebar_add);
		titlebar_menu = (ImageView) fragmentView.findViewById(R.id.titlebar_menu);
		tv_nodevice_hint = (TextView) fragmentView.findViewById(R.id.tv_nodevice_hint);
		iv_nodevice_img = (ImageView) fragmentView.findViewById(R.id.iv_nodevice_img);
		rl_click_add = (RelativeLayout) fragmentView.findViewById(R.id.rl_click_add);
		et_search = (EditText) fragmentView.findViewById(R.id.et_search);
		tv_device_size = (TextView) fragmentView.findViewById(R.id.tv_device_size);
		// Search and count stay hidden until initAdapter sees more than five devices.
		et_search.setVisibility(View.GONE);
		tv_device_size.setVisibility(View.GONE);
	}

	private void initListeners() {
		titlebar_add.setOnClickListener(this);
		titlebar_menu.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before the first initAdapter there is no adapter, so typing does nothing.
                if(lv_devices.getAdapter() != null) {
                    final String searchStr = s.toString();
                    if (allDeviceCopy != null && globalDeviceList != null) {
                        globalDeviceList.clear();
                        for (Device device : allDeviceCopy) {
                            // Case-sensitive substring match on the nick: "Door" keeps "Front
                            // Door" but not "door". An empty string keeps every device.
                            if (device.getNick().contains(searchStr)) {
                                globalDeviceList.add(device);
                            }
                        }
                    }

                    // The list hands back a HeaderViewListAdapter wrapper, so the DeviceAdapter is
                    // unwrapped before it is notified.
                    HeaderViewListAdapter hvAdapter =(HeaderViewListAdapter) lv_devices.getAdapter();
                    ((DeviceAdapter)hvAdapter.getWrappedAdapter()).notifyDataSetChanged();
                    // Shows the number of devices left after filtering.
                    tv_device_size.setText(globalDeviceList.size() + "");
                }
            }
        });
	}

	public PullListView getLv_devices() {
		return lv_devices;
	}

	/**
	 * 数据更新返回 实现界面刷新
	 * 
	 * @param deviceList
	 */
	public void initAdapter(List<Device> deviceList) {
        // Both lists get the same devices. Only globalDeviceList is later narrowed by search.
        globalDeviceList.clear();
		globalDeviceList.addAll(deviceList);
        allDeviceCopy.clear();
        allDeviceCopy.addAll(deviceList);
		// An empty list shows the no-device hint and add area and may trigger the one-time hand
		// hint.
		if (deviceList != null && deviceList.size() > 0) {
			tv_nodevice_hint.setVisibility(View.GONE);
			iv_nodevice_img.setVisibility(View.GONE);
			rl_click_add.setVisibility(View.GONE);
		} else {
			tv_nodevice_hint.setVisibility(View.VISIBLE);
			iv_nodevice_img.setVisibility(View.VISIBLE);
			rl_click_add.setVisibility(View.VISIBLE);
			
			handShow();
		}

		if (lv_devices.getAdapter() != null) {
			Utils.sysoInfo("#################");
			// Evicting cached snapshots makes the refreshed rows load fresh images, for example
			// after returning from playback.
			if(deviceAdapter.snapCache != null){
				Utils.sysoInfo("刷新列表，清空截图缓存，便于加载最新的图片，比如从播放页退出");
				deviceAdapter.snapCache.evictAll();//刷新列表加载最新的图片，比如从播放页退出
			}
			
			deviceAdapter.notifyDataSetChanged();
		} else {
			if (lv_devices.getAdapter() == null && deviceList != null) {
				if(getActivity() != null){
					// The first load creates the adapter over globalDeviceList. Later loads only
					// notify it.
					deviceAdapter = new DeviceAdapter(getActivity(), globalDeviceList);
				    lv_devices.setAdapter(deviceAdapter);
				}
			}
		}

		// For example, 5 devices hide the search box and count, while 6 show them.
		if(deviceList.size() <= 5) {
			et_search.setVisibility(View.GONE);
			tv_device_size.setVisibility(View.GONE);
		}else {
			et_search.setVisibility(View.VISIBLE);
			tv_device_size.setVisibility(View.VISIBLE);
		}
		// This count uses the full list, not a filtered one.
		tv_device_size.setText(deviceList.size() + "");
		// Ends the pull animation, then clears the local and global flags so the next refresh or
		// item click is accepted.
		lv_devices.onRefreshComplete();
        isProcessingRefresh = false;
		ICamGlobal.isNeedRefreshDeviceList = false;
        ICamGlobal.isItemClickProcessing = false;
		lv_devices.updateRefreshTime();
	}

	@Override
	public void onClick(View v) {
		if(getActivity() != null){
			int id = v.getId();
			// The add button opens the first page of the add-device flow.
			if (id == R.id.titlebar_add) {
				Intent it = new Intent(getActivity(), AddDeviceFirstPageActivity.class);
				startActivity(it);
			} else if (id == R.id.titlebar_menu) {
				DrawerLayout dl = ((MainActivity)getActivity()).getDrawerLayout();
				if(dl != null){
					// The menu button toggles the left drawer and hides the keyboard.
					boolean isOpen = dl.isDrawerOpen(Gravity.LEFT);
					if (!isOpen) {
						dl.openDrawer(Gravity.LEFT);
					} else {
						dl.closeDrawer(Gravity.LEFT);
					}
				}
				Utils.hideIme(getActivity());
			}
			
			// The same transition is applied after either button is handled.
			getActivity().overridePendingTransition(R.anim.push_right_in,  
                    R.anim.push_left_out);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a refresh on resume only when the global flag asks for one; initAdapter clears it
		// again.
		if (ICamGlobal.isNeedRefreshDeviceList) {
			Utils.sysoInfo("onResume DeviceFragement refresh");
			lv_devices.RefreshEvent();
		}
		
		if(getActivity() != null){
			((MainActivity) getActivity()).startMessageService(MainActivity.OUT_MESSAGE_UI);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unwraps the adapter as in the search handler and empties its snapshot cache when the
		// fragment is destroyed.
		if(lv_devices.getAdapter() != null){
			HeaderViewListAdapter hvAdapter = (HeaderViewListAdapter) lv_devices.getAdapter();
			DeviceAdapter dviceAdapter = (DeviceAdapter)hvAdapter.getWrappedAdapter();
			if(dviceAdapter.snapCache != null){
				Utils.sysoInfo("DeviceFragment onDestory 清空截图缓存");
				dviceAdapter.snapCache.evictAll();
			}
		}
	}
}

/*
 * Console program that connects through NetSDK and, once the server connection succeeds, keeps
 * sending heartbeat messages on a timer. Its fields hold a two-thread scheduled executor, a
 * Runnable that calls NetSDK.sendHeartMsg, and the future of the scheduled task. The ConnectServer
 * callback starts a fixed-rate task on success and cancels the stored future on failure. main
 * registers the callback with init, then connect fills a RegisterInfo with sample network details
 * and calls the no-argument NetSDK.connect. HandleException writes the exception message to the
 * debug log, ConnectGateway prints its result, and all other callbacks are empty.
 */
package cc.talletro.ihome.wan.test;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import cc.talletro.ihome.wan.json.JSONArray;
import cc.talletro.ihome.wan.util.AppType;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SSLSDKTest {
	/**
	 * Handle of the heartbeat task. It stays null until the first successful ConnectServer and is
	 * overwritten by each later success.
	 */
	ScheduledFuture<?> future;
	/**
	 * Two core threads. Its threads are non-daemon, so once a heartbeat is scheduled the JVM keeps
	 * running after main returns.
	 */
	ScheduledExecutorService scheduleService=new ScheduledThreadPoolExecutor(2);
	/**
	 * The same task object is used for every scheduling. If sendHeartMsg throws,
	 * scheduleAtFixedRate runs this task no more and its future completes exceptionally.
	 */
	Runnable heartRunnable =new Runnable() {
		@Override
		public void run() {
			NetSDK.sendHeartMsg();
		}
	};
	
	/**
	 * init comes first, so the callback that starts the heartbeat reaches NetSDK before connect is
	 * called.
	 */
	public static void main(String[] args) {
		SSLSDKTest sdk=new SSLSDKTest();
		sdk.init();
		sdk.connect();

	}
	
	public void connect(){
		RegisterInfo registerInfo=new RegisterInfo();
		registerInfo.setDeviceId("testaab");
		// Sample SIM and network values; netType is the only numeric field, set to 1.
		registerInfo.setNetCountryIso("CN");
		registerInfo.setSimId("aaa");
		registerInfo.setSimSerialNo("ddddddd");
		registerInfo.setNetOperator("1");
		registerInfo.setNetType(1);
		registerInfo.setNetOperatorName("test");
		// Differs from SDKTest's call only in its first argument and the fuller RegisterInfo. The
		// fifth argument is the MD5Util.encrypt result of a fixed string.
		NetSDK.initClientSocketParams("1111111",AppType.TYPE_PC.getAppType(),"1","AABBCCDDEEFF",MD5Util.encrypt("GATEWAY_PASSWORD"),"1","1",registerInfo);
		// No host list is passed here; the address this overload uses is decided inside NetSDK.
		NetSDK.connect();
	}

	public void init(){
		// Only HandleException, ConnectServer and ConnectGateway have bodies; the rest ignore
		// their events.
		NetSDK.init(new MessageCallback() {
			
			@Override
			public void SetTimerSceneInfo(String gwID, String mode, String groupID,
					String groupName, String status, JSONArray data) {
				
			}
			
			@Override
			public void SetTaskInfo(String gwID, String version, String sceneID,
					String devID, String type, String ep, String epType,
					Set<TaskInfo> taskInfoSet) {
				
			}
			
			@Override
			public void SetSceneInfo(String mode, SceneInfo sceneInfo) {
				
			}
			
			@Override
			public void SetRoomInfo(String mode, RoomInfo roomInfo) {
				
			}
			
			@Override
			public void SetMonitorInfo(MonitorInfo monitorInfo) {
				
			}
						
			@Override
			public void SetDeviceInfo(String mode, DeviceInfo devInfo,
					DeviceEPInfo devEPInfo) {
				
			}
			
			@Override
			public void SetDeviceIRInfo(String gwID, String mode, String devID,
					String ep, String irType, Set<DeviceIRInfo> devIRInfoSet) {
				
			}
			
			@Override
			public void ReportTimerSceneInfo(String gwID, JSONArray data) {
				
			}
			
			@Override
			public void HandleException(String gwID, Exception e) {
				// Logs only the message text; gwID and the stack trace are not recorded, and an
				// exception built without a message gives a null message.
				Logger.debug(e.getMessage());
			}
			
			@Override
			public void GetTimerSceneInfo(String gwID, JSONArray data) {
				
			}
			
			@Override
			public void GetTaskInfo(String gwID, String version, String sceneID,
					Set<TaskInfo> taskInfoSet) {
				
			}
			
			@Override
			public void GetSceneInfo(String gwID, Set<SceneInfo> sceneInfoSet) {
				
			}
			
			@Override
			public void GetRoomInfo(String gwID, Set<RoomInfo> roomInfoSet) {
				
			}
			
			@Override
			public void GetMonitorInfo(String gwID, Set<MonitorInfo> monitorInfoSet) {
				
			}
			
			@Override
			public void GetDeviceIRInfo(String gwID, String devID, String ep,
					String mode, Set<DeviceIRInfo> devIRInfoSet) {
				
			}
	
			@Override
			public void SetBindSceneInfo(String gwID, String mode, String devID,
					JSONArray data) {
				
			}
			
			@Override
			public void SetBindDevInfo(String gwID, String mode, String devID,
					JSONArray data) {
				
			}
			
			@Override
			public void QueryDevRssiInfo(String gwID, String devID, String data) {
				
			}
			
			@Override
			public void QueryDevRelaInfo(String gwID, String devID, String data) {
				
			}
			
			@Override
			public void PermitDevJoin(String gwID, String devID, String data) {
				
			}
			
			@Override
			public void GetBindSceneInfo(String gwID, String devID, JSONArray data) {
				
			}
			
			@Override
			public void GetBindDevInfo(String gwID, String devID, JSONArray data) {
				
			}
			
			@Override
			public void DeviceHardData(String gwID, String devID, String devType,
					String data) {
				
			}
			
			@Override
			public void GetDevRecordInfo(String gwID, String mode,
					String count, JSONArray data) {
				
			}

			
			@Override
			public void GetDevAlarmNum(String gwID, String userID,
					String devID, String data) {
				
			}
			
			@Override
			public void PushUserChatSome(String gwID, String userType, String userID,
					String from, String alias, String to, String time,
					String data) {
				
			}

			@Override
			public void PushUserChatMsg(String gwID, String userType, String userID,
					String from, String alias, String time, String data) {
				
			}
			
			@Override
			public void PushUserChatAll(String gwID, String userType, String userID,
					String from, String alias, String time, String data) {
				
			}
			
			@Override
			public void GatewayDown(String gwID) {
				
			}

			@Override
			public void GatewayData(int result, String gwID) {
				
			}

			@Override
			public void ConnectServer(int result) {
				// An initial delay of 0 sends the first heartbeat at once and then one every 60000
				// ms. For example, success at t=0 gives beats at 0 s, 60 s and 120 s. At a fixed
				// rate a slow send delays the next run but never overlaps it.
				if(result==0){
					// send a heartbeat every 60 seconds while connected
					future = scheduleService.scheduleAtFixedRate(heartRunnable, 0, 60000, TimeUnit.MILLISECONDS);
				}else{
					System.out.println("连接服务器失败");
					// The null check covers a failure before any success, when nothing is
					// scheduled yet. cancel(true) also interrupts a heartbeat that is running at
					// that moment.
					if(future!=null){
						future.cancel(true);
					}
				}
			}
			
			@Override
			public void ConnectGateway(int result, String gwID,GatewayInfo gwInfo) {
				// Prints the gateway id only on success; gwInfo is never read.
				if(result==0){
					System.out.println("连接网关成功,gwID="+gwID);
				}else{
					System.out.println("连接网关失败");
				}
			}
			
			@Override
			public void DisConnectGateway(int result, String gwID) {
				
			}
			
			@Override
			public void DeviceUp(DeviceInfo devInfo, Set<DeviceEPInfo> devEPInfoSet) {
				
			}
			
			@Override
			public void DeviceDown(String gwID, String devID) {
				
			}
			
			// Device data reports arrive here and are dropped.
			@Override
			public void DeviceData(String gwID, String devID, String devType,
					DeviceEPInfo devEPInfo) {
				
			}

			@Override
			public void SetCombindDevInfo(String gwID, String mode,
					String bindID, String name, String roomID, String devIDLeft,
					String devIDRight) {
				
			}

			@Override
			public void GetCombindDevInfo(String gwID, JSONArray data) {
				
			}
		});
	}
}

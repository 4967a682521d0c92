/*
 * Console program that registers a MessageCallback with NetSDK and then opens a connection to one
 * host. main calls init before connect, so the callback is handed to NetSDK before the client
 * parameters are set and connect runs. Only two events get a response: the server connection
 * result and the gateway connection result are each printed to standard output, with 0 read as
 * success. Every other callback has an empty body and drops what it receives. The class keeps no
 * state of its own; both methods act only through NetSDK's static methods.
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
import cc.talletro.ihome.wan.util.MD5Util;

import java.util.Set;

/**
 * Has no fields; an instance exists only so main can call init and then connect.
 */
public class SDKTest {

	/**
	 * init runs first, so the callback is already passed to NetSDK.init when NetSDK.connect is
	 * called.
	 */
	public static void main(String[] args) {
		SDKTest sdk=new SDKTest();
		sdk.init();
		sdk.connect();

	}
	
	public void connect(){
		String[] ips={System.getProperty("wan.host", "203.0.113.10")};
		// Only the device id is filled in; every other RegisterInfo field keeps what its
		// constructor leaves.
		RegisterInfo registerInfo=new RegisterInfo();
		registerInfo.setDeviceId("testaab");
		// Sets the client parameters before connect. The app type comes from the PC entry of
		// AppType, and the fifth argument is the result of MD5Util.encrypt on a fixed string
		// rather than the plain string.
		NetSDK.initClientSocketParams("1",AppType.TYPE_PC.getAppType(),"1","AABBCCDDEEFF",MD5Util.encrypt("GATEWAY_PASSWORD"),"1","1",registerInfo);
		// Uses the overload that takes the host array built above.
		NetSDK.connect(ips);
	}

	public void init(){
		// Anonymous MessageCallback. Each override with an empty body ignores its event; only
		// ConnectServer and ConnectGateway print anything.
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
			
			// Left empty, so exceptions reported here are neither printed nor logged.
			@Override
			public void HandleException(String gwID, Exception e) {
				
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
			
			// Empty: a gateway going down produces no output.
			@Override
			public void GatewayDown(String gwID) {
				
			}

			@Override
			public void GatewayData(int result, String gwID) {
				
			}

			// result 0 prints the Chinese success message for the server connection; any other
			// value, negative included, prints the failure message.
			@Override
			public void ConnectServer(int result) {
				if(result==0){
					System.out.println("连接服务器成功");
				}else{
					System.out.println("连接服务器失败");
				}
			}
			
			// Prints gwID only on success; on failure gwID and gwInfo go unused.
			@Override
			public void ConnectGateway(int result, String gwID,GatewayInfo gwInfo) {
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
			public void SetCombindDevInfo(String gwID, String mode, String bindID, String name, String roomID, String devIDLeft, String devIDRight) {
				
			}

			@Override
			public void GetCombindDevInfo(String gwID, JSONArray data) {
				
			}
		});
	}
}

/*
 * Declares the listener the SDK reports to, with one method for each kind of server or gateway
 * message. Most methods carry the gateway id, plus either parsed entity objects or the raw data
 * array of the reply. NetSDK.init stores a single implementation, and NetSDK.connect hands it to
 * each new ClientSocketThread. All calls therefore arrive on that socket thread, so an
 * implementation that touches a UI or shared state must move the work off that thread itself.
 */
package cc.talletro.ihome.wan;

import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import cc.talletro.ihome.wan.json.JSONArray;

import java.util.Set;

/**
 * 服务器和网关消息的回调，由 NetSDK.init 注册，在 socket 线程里调用
 */
public interface MessageCallback {
	/** 0 连接成功，-1 一直没连上，11 连上过但重连次数用完 */
	void ConnectServer(int result);
	/** result 为 0 时网关连接成功 */
	void ConnectGateway(int result, String gwID, GatewayInfo gwInfo);
	void DisConnectGateway(int result, String gwID);
	void GatewayData(int result, String gwID);
	void GatewayDown(String gwID);
	/**
	 * The device itself and the set of its endpoints arrive together, each endpoint wrapped as its
	 * own DeviceEPInfo.
	 */
	void DeviceUp(DeviceInfo devInfo, Set<DeviceEPInfo> devEPInfoSet);
	void DeviceDown(String gwID, String devID);
	void DeviceData(String gwID, String devID, String devType, DeviceEPInfo devEPInfo);
	void SetDeviceIRInfo(String gwID, String mode, String devID, String ep, String irType, Set<DeviceIRInfo> devIRInfoSet);
	void GetDeviceIRInfo(String gwID, String devID, String ep, String mode, Set<DeviceIRInfo> devIRInfoSet);
	void SetDeviceInfo(String mode, DeviceInfo devInfo, DeviceEPInfo devEPInfo);
	void SetRoomInfo(String mode, RoomInfo roomInfo);
	void SetSceneInfo(String mode, SceneInfo sceneInfo);
	/**
	 * Unlike GetTaskInfo, the set reply also names the device endpoint (devID, type, ep, epType)
	 * beside the scene and its version.
	 */
	void SetTaskInfo(String gwID, String version, String sceneID, String devID, String type, String ep, String epType, Set<TaskInfo> taskInfoSet);
	void GetTaskInfo(String gwID, String version, String sceneID, Set<TaskInfo> taskInfoSet);
	void SetMonitorInfo(MonitorInfo monitorInfo);
	void GetMonitorInfo(String gwID, Set<MonitorInfo> monitorInfoSet);
	void GetRoomInfo(String gwID, Set<RoomInfo> roomInfoSet);
	void GetSceneInfo(String gwID, Set<SceneInfo> sceneInfoSet);
	/**
	 * Timer scenes arrive as the raw JSONArray, not as SceneInfo objects, so the implementation
	 * reads the elements itself with optJSONObject or getJSONObject.
	 */
	void SetTimerSceneInfo(String gwID, String mode, String groupID, String groupName, String status, JSONArray data);
	void GetTimerSceneInfo(String gwID, JSONArray data);
	void ReportTimerSceneInfo(String gwID, JSONArray data);
	void SetCombindDevInfo(String gwID, String mode, String bindID, String name, String roomID, String devIDLeft, String devIDRight);
	void GetCombindDevInfo(String gwID, JSONArray data);
	void SetBindSceneInfo(String gwID, String mode, String devID, JSONArray data);
	void GetBindSceneInfo(String gwID, String devID, JSONArray data);
	void SetBindDevInfo(String gwID, String mode, String devID, JSONArray data);
	void GetBindDevInfo(String gwID, String devID, JSONArray data);
	/**
	 * These replies pass data as a plain string that is not parsed.
	 */
	void QueryDevRelaInfo(String gwID, String devID, String data);
	void QueryDevRssiInfo(String gwID, String devID, String data);
	void DeviceHardData(String gwID, String devID, String devType, String data);
	void PermitDevJoin(String gwID, String devID, String data);
	void GetDevAlarmNum(String gwID, String userID, String devID, String data);
	void GetDevRecordInfo(String gwID, String mode, String count, JSONArray data);
	/**
	 * The three chat pushes share their fields; only PushUserChatSome also carries a to field.
	 */
	void PushUserChatAll(String gwID, String userType, String userID, String from, String alias, String time, String data);
	void PushUserChatSome(String gwID, String userType, String userID, String from, String alias, String to, String time, String data);
	void PushUserChatMsg(String gwID, String userType, String userID, String from, String alias, String time, String data);
	/** 收到的消息无法解密、解析或处理时调用，gwID 是本连接的网关号 */
	void HandleException(String gwID, Exception e);
}

/*
 * Keeps a client connection to a gateway server on its own thread, reading newline-delimited JSON
 * messages and turning each one into a MessageCallback call chosen by its "cmd" field. The login
 * runs in a fixed order. On connect the thread sends the register message, a "01" reply triggers
 * the connect-gateway request, and a "03" reply carries the result; a 6-second timer closes the
 * socket if no successful result arrives in time. Retry state is shared through the inherited
 * host, hostArr, hostIndex and reconnectTimes fields. I/O failures drop the current host, the
 * server can redirect to another host or reject the login, and when the budget reaches zero the
 * callback hears of the failure and disconnect parks the loop. A static helper resolves a domain
 * to addresses with a bounded wait.
 */
package cc.talletro.ihome.wan.socket;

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
import cc.talletro.ihome.wan.json.JSONObject;
import cc.talletro.ihome.wan.util.AppType;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ClientSocketThread extends BaseSocketThread {

  /**
   * Milliseconds that executeDelayTask allows after the register or connect-gateway request; when
   * it runs out and isConnectedGW is still false, the socket is closed.
   */
  public static final long CONNECT_GATEWAY_TIMEOUT = 1000 * 6;

  /**
   * Public and not final, so any code can replace these addresses for every instance;
   * getIpsFromDomain resolves through InetAddress and does not read this array.
   */
  public static String[] dnsServers = new String[] {"223.5.5.5","223.6.6.6","8.8.8.8"};

  public String appID;
  public String userID;
  public String userPwd;
  public String gwID;
  public String gwPwd;
  public String userType;
  /**
   * Defaults to the Android phone type. It is sent in the connect-gateway request and chooses the
   * SSL context in getSSLSocketFactory, where only the PC type gets the PC context.
   */
  public String appType = AppType.TYPE_ANDROID_PHONE.getAppType();
  /**
   * Sent again on every new connection, but only when desUtil is set after initSocket.
   */
  public RegisterInfo registerInfo;

  public boolean runFlag = false;
  public boolean rcvFlag = false;
  /**
   * Set only after a "03" reply with result 0. The gateway timeout, "04" with result 0, "15",
   * disconnect and the end of every connection attempt clear it.
   */
  public boolean isConnectedGW = false;
  /**
   * Becomes true only once a connection attempt reaches ConnectServer(0). The finally block in run
   * reads it to report -1 (never reached the server) or 11 (was connected and then lost) when the
   * retry budget is spent.
   */
  public boolean isConnectedNetwork = false;
  public boolean isConnecting = false;
  /**
   * Only while this is true does run, after the budget runs out, restore hostArr from allHostArr
   * and start a fresh budget; otherwise it keeps waiting on the lock without connecting.
   */
  public boolean isReconnect = false;//短线重连标记，是否已经人工执行disconnect方法
  public boolean isSSL = false;
  public MessageCallback messageCallback;

  private Timer timer;

  /**
   * Marks the inherited socket thread as a client by clearing svrMode. The callback is kept for
   * every server event.
   */
  public ClientSocketThread(MessageCallback messageCallback) {
    super("ClientSocketThread");
    this.messageCallback = messageCallback;
    svrMode = false;
  }

  @Override
  public void run() {
    // Each pass is one connection attempt: connect, optionally register, read until the stream
    // ends or rcvFlag drops, then tear down in finally.
    while (runFlag) {
      try {
        sleep(200L);
        // The post-decrement compares the old value: with reconnectTimes at 1, the test 1 <= 0
        // fails, the value becomes 0, and this is the last attempt. At 0 or below the loop waits
        // instead of connecting.
        if (host == null || port < 0 || reconnectTimes-- <= 0) {
          waitLock(RECONNECT_TIME_SHORT);
          if (!isReconnect) continue;
          // Restores the full host list that changeHost has been shrinking, so a manual reconnect
          // starts over from every known address.
          hostArr = allHostArr;
          reconnectTimes = getReconnectTimes();
        }
        isConnecting = true;
        Logger.debug("reconnectTimes=" + reconnectTimes + ";ip Array:" + Arrays.toString(hostArr) + ";ipIndex:" + hostIndex);
        initSocket(host, port, isSSL);
        // Registration and the gateway timeout run only when desUtil exists after initSocket.
        // Without it the thread reports ConnectServer(0) and just reads.
        if (desUtil != null) {
          NetSDK.sendRegisterMsg(registerInfo);
          executeDelayTask();
        }
        // ConnectServer(0) is sent before any gateway login, so it means only that the socket
        // opened.
        if(messageCallback != null) {
          messageCallback.ConnectServer(0);
          isConnectedNetwork = true;
        }
        rcvFlag = true;
        // Each line is one message. A null line means the peer closed the stream. Setting rcvFlag
        // false (the "03" results 14 and 11, and disconnect) ends the loop after the current
        // message.
        while (rcvFlag && isr != null) {
          String inputMsg = isr.readLine();
          if(inputMsg == null) break;
          handleRcvMsg(inputMsg);
        }
      } catch (IOException  e) {
        // Only I/O failures drop the current host. Other exceptions leave host and budget as they
        // are, so the same host is tried again while budget remains.
        changeHost();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        rcvFlag = false;
        isConnectedGW = false;
        closeSocket("runfinally");
        // The failure callback fires only on the exact pass where the budget has hit 0. That
        // includes changeHost emptying the host list, but not a "14" redirect, which leaves
        // reconnectTimes at 1.
        if (reconnectTimes == 0 && messageCallback != null) {
          isConnecting = false;
          if (!isConnectedNetwork) messageCallback.ConnectServer(-1);
          else {
            messageCallback.ConnectServer(11);
            isConnectedNetwork = false;
          }
          // disconnect sets reconnectTimes to -1 and clears isReconnect, so later passes sit in
          // the wait branch until something external flips isReconnect.
          disconnect();
        }
      }
    }
    // Reached only once runFlag is false; this class never changes runFlag itself.
    interrupt();
  }

  /**
   * Replaces any pending timeout, so each call restarts the 6-second window. This happens after
   * registering and again on "01", so the window covers the connect-gateway round trip.
   */
  private void executeDelayTask() throws IOException {
    cancelDelayTask();
    timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread. It calls the same closeSocket teardown that run uses,
        // but only if the login has not succeeded by then.
        if (!isConnectedGW) closeSocket("no response");
      }
    };
    timer.schedule(timerTask, CONNECT_GATEWAY_TIMEOUT);
  }

  /**
   * Cancelling also ends the Timer's background thread, so an old timeout cannot fire against a
   * later connection.
   */
  private void cancelDelayTask() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Drops the host at hostIndex and moves to the first remaining one with a fresh budget. If none
   * are left, the budget becomes 0 so run reports failure after the current attempt. When hostArr
   * is null, nothing changes.
   */
  private void changeHost() {
    if (hostArr != null) {
      hostArr = deleteIp(hostArr, hostIndex);
      hostIndex = 0;
      if (hostArr == null) {
        reconnectTimes = 0;
      } else {
        host = hostArr[hostIndex];
        reconnectTimes = getReconnectTimes();
      }
    }
  }

  /**
   * Returns a new array without the entry at hostIndex, for example [a, b, c] with index 1 gives
   * [a, c], and [a] with index 0 gives null rather than an empty array.
   */
  private String[] deleteIp(String[] hostArr, int hostIndex) {
    List<String> ips = new ArrayList<String>();// 把 ips 去除需删除的ips，在返回
    for (int i = 0; i < hostArr.length; i++) {
      if (i != hostIndex)
        ips.add(hostArr[i]);
    }
    return ips.size() == 0 ? null : ips.toArray(new String[0]);
  }

  /**
   * Decodes (when desUtil is set), parses and dispatches one message by its "cmd" string. Any
   * exception from decoding, parsing or a callback is caught at the bottom and passed to
   * HandleException, so one bad message does not end the read loop.
   */
  private void handleRcvMsg(String inputMsg) {
    if (inputMsg != null) {
      try {
        if (desUtil != null) inputMsg = desUtil.Decode(inputMsg);
        Logger.debug("read<--" + inputMsg);
        JSONObject jsonObj = new JSONObject(inputMsg);
        String cmd = jsonObj.getString("cmd");
        // Command "00" is accepted and ignored.
        if ("00".equals(cmd)) {
        } else if ("01".equals(cmd)) {
          // The register reply restarts the timeout before asking for the gateway login, so the
          // server gets a full 6 seconds to answer with "03".
          executeDelayTask();
          NetSDK.sendConnectGwMsg(appID, appType, this.gwID, gwPwd);
        } else if ("03".equals(cmd)) {
          // Cancelled for every "03" result, so a rejected login is not also closed by the timer.
          cancelDelayTask();
          GatewayInfo gwInfo = new GatewayInfo(jsonObj);
          int result = StringUtil.toInteger(gwInfo.getData());
          if (result == 0) {
            reconnectTimes = getReconnectTimes();
            // Records which server accepted the login, because host may have changed through
            // changeHost or a "14" redirect.
            gwInfo.setGwSerIP(this.host);
            messageCallback.ConnectGateway(result, gwInfo.getGwID(), gwInfo);
            isConnectedGW = true;
            isConnecting = false;
            handleUnSendMsg();
          } else if (14 == result) {
            this.host = jsonObj.getString("gwSerIP");
            reconnectTimes = 1;// 从新登录时 值 恒为 1
            rcvFlag = false;
          } else if (11 == result) {
            changeHost();
            rcvFlag = false;
          } else {
            // Any other result is final. disconnect stops retries before the callback hears the
            // result code.
            disconnect();
            messageCallback.ConnectGateway(result, gwInfo.getGwID(), gwInfo);
          }
        } else if ("04".equals(cmd)) {
          GatewayInfo gwInfo = new GatewayInfo(jsonObj);
          int result = StringUtil.toInteger(gwInfo.getData());
          messageCallback.DisConnectGateway(result, gwInfo.getGwID());
          // Only a successful "04" clears the gateway flag; other results are passed on with the
          // flag left as it is.
          if (result == 0) isConnectedGW = false;
        } else if ("05".equals(cmd)) {
          GatewayInfo gwInfo = new GatewayInfo(jsonObj);
          int result = StringUtil.toInteger(gwInfo.getData());
          messageCallback.GatewayData(result, gwInfo.getGwID());
        } else if ("13".equals(cmd)) {
          String gwID = jsonObj.optString("gwID", null);
          String devID = jsonObj.optString("devID", null);
          String devType = jsonObj.optString("type", null);
          DeviceEPInfo devEPInfo = new DeviceEPInfo(jsonObj);
          messageCallback.DeviceData(gwID, devID, devType, devEPInfo);
        } else if ("15".equals(cmd)) {
          GatewayInfo gwInfo = new GatewayInfo(jsonObj);
          messageCallback.GatewayDown(gwInfo.getGwID());
          isConnectedGW = false;
        } else if ("16".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          JSONArray jsonArr = devInfo.getData();
          int arrLen = jsonArr.length();
          // Entries collect in a HashSet, so items the entity's equals treats as equal are merged,
          // and the array order is not kept for the callback.
          Set<DeviceEPInfo> devEPInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            DeviceEPInfo tempDevEPInfo = new DeviceEPInfo(jsonArr.optJSONObject(i));
            devEPInfoSet.add(tempDevEPInfo);
          }
          messageCallback.DeviceUp(devInfo, devEPInfoSet);
        } else if ("17".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.DeviceDown(devInfo.getGwID(), devInfo.getDevID());
        } else if ("20".equals(cmd)) {
          String gwID = jsonObj.optString("gwID", null);
          String mode = jsonObj.optString("mode", null);
          String devID = jsonObj.optString("devID", null);
          String ep = jsonObj.optString("ep", null);
          String irType = jsonObj.optString("irType", null);
          JSONArray jsonArr = jsonObj.optJSONArray("data");
          // A missing "data" array gives an empty set rather than an error. The same holds in the
          // "30" branch.
          int arrLen = jsonArr == null ? 0 : jsonArr.length();
          Set<DeviceIRInfo> devIRInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            DeviceIRInfo tempDevIRInfo = new DeviceIRInfo(jsonArr.getJSONObject(i));
            // Each IR entry is stamped with the envelope's devID, gwID and ep before it enters the
            // set.
            tempDevIRInfo.setDeviceID(devID);
            tempDevIRInfo.setGwID(gwID);
            tempDevIRInfo.setEp(ep);
            devIRInfoSet.add(tempDevIRInfo);
          }
          messageCallback.SetDeviceIRInfo(gwID, mode, devID, ep, irType, devIRInfoSet);
        } else if ("21".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          DeviceEPInfo devEPInfo = new DeviceEPInfo(jsonObj);
          messageCallback.SetDeviceInfo(mode, devInfo, devEPInfo);
        } else if ("22".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          RoomInfo roomInfo = new RoomInfo(jsonObj);
          messageCallback.SetRoomInfo(mode, roomInfo);
        } else if ("23".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          SceneInfo sceneInfo = new SceneInfo(jsonObj);
          messageCallback.SetSceneInfo(mode, sceneInfo);
        } else if ("24".equals(cmd)) {
          TaskInfo taskInfo = new TaskInfo(jsonObj);
          String gwID = taskInfo.getGwID();
          String version = taskInfo.getVersion();
          String sceneID = taskInfo.getSceneID();
          String devID = taskInfo.getDevID();
          String type = taskInfo.getType();
          String ep = taskInfo.getEp();
          String epType = taskInfo.getEpType();
          JSONArray jsonArr = taskInfo.getData();
          int arrLen = jsonArr.length();
          Set<TaskInfo> taskInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            TaskInfo tempTaskInfo = new TaskInfo(jsonArr.getJSONObject(i));
            // All seven envelope fields are copied onto each task entry here, while the "28"
            // branch copies only gwID and version.
            tempTaskInfo.setGwID(gwID);
            tempTaskInfo.setVersion(version);
            tempTaskInfo.setSceneID(sceneID);
            tempTaskInfo.setDevID(devID);
            tempTaskInfo.setType(type);
            tempTaskInfo.setEp(ep);
            tempTaskInfo.setEpType(epType);
            taskInfoSet.add(tempTaskInfo);
          }
          messageCallback.SetTaskInfo(gwID, version, sceneID, devID, type, ep, epType, taskInfoSet);
        } else if ("25".equals(cmd)) {
          MonitorInfo monitorInfo = new MonitorInfo(jsonObj);
          messageCallback.SetMonitorInfo(monitorInfo);
        } else if ("26".equals(cmd)) {
          RoomInfo roomInfo = new RoomInfo(jsonObj);
          String gwID = roomInfo.getGwID();
          JSONArray jsonArr = roomInfo.getData();
          int arrLen = jsonArr.length();
          Set<RoomInfo> roomInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            RoomInfo tempRoomInfo = new RoomInfo(jsonArr.getJSONObject(i));
            tempRoomInfo.setGwID(gwID);
            roomInfoSet.add(tempRoomInfo);
          }
          messageCallback.GetRoomInfo(gwID, roomInfoSet);
        } else if ("27".equals(cmd)) {
          SceneInfo sceneInfo = new SceneInfo(jsonObj);
          String gwID = sceneInfo.getGwID();
          JSONArray jsonArr = sceneInfo.getData();
          int arrLen = jsonArr.length();
          Set<SceneInfo> sceneInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            SceneInfo tempSceneInfo = new SceneInfo(jsonArr.getJSONObject(i));
            tempSceneInfo.setGwID(gwID);
            sceneInfoSet.add(tempSceneInfo);
          }
          messageCallback.GetSceneInfo(gwID, sceneInfoSet);
        } else if ("28".equals(cmd)) {
          TaskInfo taskInfo = new TaskInfo(jsonObj);
          String gwID = taskInfo.getGwID();
          String version = taskInfo.getVersion();
          String sceneID = taskInfo.getSceneID();
          JSONArray jsonArr = taskInfo.getData();
          int arrLen = jsonArr.length();
          Set<TaskInfo> taskInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            TaskInfo tempTaskInfo = new TaskInfo(jsonArr.getJSONObject(i));
            // sceneID is passed to the callback but not set on the entries, unlike the "24"
            // branch.
            tempTaskInfo.setGwID(gwID);
            tempTaskInfo.setVersion(version);
            taskInfoSet.add(tempTaskInfo);
          }
          messageCallback.GetTaskInfo(gwID, version, sceneID, taskInfoSet);
        } else if ("29".equals(cmd)) {
          MonitorInfo monitorInfo = new MonitorInfo(jsonObj);
          String gwID = monitorInfo.getGwID();
          JSONArray jsonArr = monitorInfo.getData();
          int arrLen = jsonArr.length();
          Set<MonitorInfo> monitorInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            MonitorInfo tempMonitorInfo = new MonitorInfo(jsonArr.getJSONObject(i));
            tempMonitorInfo.setGwID(gwID);
            monitorInfoSet.add(tempMonitorInfo);
          }
          messageCallback.GetMonitorInfo(gwID, monitorInfoSet);
        } else if ("30".equals(cmd)) {
          String gwID = jsonObj.optString("gwID",null);
          String devID = jsonObj.optString("devID", null);
          String ep = jsonObj.optString("ep", null);
          String mode = jsonObj.optString("mode", null);
          JSONArray jsonArr = jsonObj.optJSONArray("data");
          int arrLen = jsonArr == null ? 0 : jsonArr.length();
          Set<DeviceIRInfo> devIRInfoSet = new HashSet<>();
          for (int i = 0; i < arrLen; i++) {
            DeviceIRInfo tempDevIRInfo = new DeviceIRInfo(jsonArr.getJSONObject(i));
            tempDevIRInfo.setGwID(gwID);
            tempDevIRInfo.setEp(ep);
            tempDevIRInfo.setDeviceID(devID);
            devIRInfoSet.add(tempDevIRInfo);
          }
          messageCallback.GetDeviceIRInfo(gwID, devID, ep, mode, devIRInfoSet);
        } else if ("31".equals(cmd)) {
          String mode = jsonObj.optString("mode",null);
          SceneInfo sceneInfo = new SceneInfo(jsonObj);
          messageCallback.SetTimerSceneInfo(sceneInfo.getGwID(), mode, sceneInfo.getGroupID(), sceneInfo.getGroupName(), sceneInfo.getStatus(), sceneInfo.getData());
        } else if ("32".equals(cmd)) {
          String gwID = jsonObj.optString("gwID",null);
          messageCallback.GetTimerSceneInfo(gwID, jsonObj.optJSONArray("data"));
        } else if ("33".equals(cmd)) {
          SceneInfo sceneInfo = new SceneInfo(jsonObj);
          messageCallback.ReportTimerSceneInfo(sceneInfo.getGwID(), sceneInfo.getData());
        } else if ("48".equals(cmd)) {
          // These reads use the one-argument optString, unlike most branches that pass null as the
          // fallback, so a missing key is not necessarily reported as null.
          String gwID = jsonObj.optString("gwID");
          String mode = jsonObj.optString("mode");
          String bindID = jsonObj.optString("bindID");
          String name = jsonObj.optString("name");
          String roomID = jsonObj.optString("roomID");
          String devIDLeft = jsonObj.optString("bindDevID1");
          String devIDRight = jsonObj.optString("bindDevID2");
          messageCallback.SetCombindDevInfo(gwID, mode, bindID, name, roomID, devIDLeft, devIDRight);
        } else if ("49".equals(cmd)) {
          String gwID = jsonObj.optString("gwID");
          JSONArray data = jsonObj.optJSONArray("data");
          messageCallback.GetCombindDevInfo(gwID, data);
        } else if ("51".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.SetBindSceneInfo(devInfo.getGwID(), mode, devInfo.getDevID(), devInfo.getData());
        } else if ("52".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.GetBindSceneInfo(devInfo.getGwID(), devInfo.getDevID(), devInfo.getData());
        } else if ("53".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.SetBindDevInfo(devInfo.getGwID(), mode, devInfo.getDevID(), devInfo.getData());
        } else if ("54".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.GetBindDevInfo(devInfo.getGwID(), devInfo.getDevID(), devInfo.getData());
        } else if ("55".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          // Only the first element of "data" is passed on, as a string. Commands "56", "57", "59"
          // and "61" do the same. If it cannot be read, the exception goes to HandleException.
          messageCallback.QueryDevRelaInfo(devInfo.getGwID(), devInfo.getDevID(), devInfo.getData().getString(0));
        } else if ("56".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.QueryDevRssiInfo(devInfo.getGwID(), devInfo.getDevID(), devInfo.getData().getString(0));
        } else if ("57".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.DeviceHardData(devInfo.getGwID(), devInfo.getDevID(), devInfo.getType(), devInfo.getData().getString(0));
        } else if ("59".equals(cmd)) {
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.PermitDevJoin(devInfo.getGwID(), devInfo.getDevID(), devInfo.getData().getString(0));
        } else if ("61".equals(cmd)) {
          String userID = jsonObj.optString("userID", null);
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.GetDevAlarmNum(devInfo.getGwID(), userID, devInfo.getDevID(), devInfo.getData().getString(0));
        } else if ("62".equals(cmd)) {
          String mode = jsonObj.optString("mode", null);
          String count = jsonObj.optString("count", null);
          DeviceInfo devInfo = new DeviceInfo(jsonObj);
          messageCallback.GetDevRecordInfo(devInfo.getGwID(), mode, count, devInfo.getData());
        } else if ("90".equals(cmd) || "91".equals(cmd) || "92".equals(cmd)) {
          String gwID = jsonObj.optString("gwID", null);
          String userType = jsonObj.optString("userType", null);
          String userID = jsonObj.optString("userID", null);
          String from = jsonObj.optString("from", null);
          String alias = jsonObj.optString("alias", null);
          String to = jsonObj.optString("to", null);
          String time = jsonObj.optString("time", null);
          String data = jsonObj.optString("data", null);
          if ("90".equals(cmd))
            messageCallback.PushUserChatAll(gwID, userType, userID, from, alias, time, data);
          else if ("91".equals(cmd))
            messageCallback.PushUserChatSome(gwID, userType, userID, from, alias, to, time, data);
          else if ("92".equals(cmd))
            messageCallback.PushUserChatMsg(gwID, userType, userID, from, alias, time, data);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // The gwID here is the field, since the local gwID variables exist only inside their
        // branches.
        messageCallback.HandleException(gwID, e);
      }
    }
  }

  /**
   * Only changes flags; the socket is closed by run's finally block once the read loop sees
   * rcvFlag false. reconnectTimes of -1 together with isReconnect false keeps run from connecting
   * again, while the thread stays alive.
   */
  public void disconnect() {
    isConnectedGW = false;
    rcvFlag = false;
    isReconnect = false;
    reconnectTimes = -1;
    isConnecting = false;
  }

  @Override
  public SSLSocketFactory getSSLSocketFactory() {
    SSLContext sslc;
    // Every appType other than the PC type, including the default Android phone, gets the Android
    // context.
    if (AppType.TYPE_PC.getAppType().equals(appType)) {
      sslc = new ClientSSLContext().getPCSSLContext();
    } else {
      sslc = new ClientSSLContext().getAndroidSSLContext();
    }
    return sslc.getSocketFactory();
  }

  /**
   * 解析域名，获取可用的ip列表
   * @param domain  域名
   * @return  域名对应的可用ip列表
   */
  public static List<String> getIpsFromDomain(final String domain) {
    final ArrayList<String> results = new ArrayList<String>();
    // The lookup runs on its own thread, so the caller waits on startSignal for at most about 3 s.
    // If resolution fails, no address is added and the list comes back empty. The caller gets a
    // copy, so a lookup that ends after the wait doesn't change it.
    final CountDownLatch startSignal = new CountDownLatch(1);
    // The lookup thread is not stopped when the wait times out; it may still finish and add to
    // results later.
    new Thread() {
      public void run() {
        try {
          InetAddress[] ips = InetAddress.getAllByName(domain);
          if (ips != null) {
            // Both the lookup thread and the caller touch the list, so every access holds its
            // monitor.
            synchronized (results) {
              for (InetAddress i : ips) results.add(i.getHostAddress());
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          startSignal.countDown();
        }
      }
    }.start();
    try {
      // If the caller is interrupted, the wait ends early and whatever addresses were already
      // added are returned.
      startSignal.await(3000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    synchronized (results) {
      return new ArrayList<String>(results);
    }
  }

}

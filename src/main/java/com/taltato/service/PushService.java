/*
 * Runs a background worker that every three hours sends a JSON request over a TCP socket to a push
 * server for the newest push ID of the stored city and areas. When that ID is higher than the one
 * kept in DataStore, the worker fetches the push detail over HTTP and posts a notification that
 * opens StartActivity. Before its loop, the worker looks up a city from the phone's serving and
 * neighboring cell towers through doGetCityArea and positionByPhone. Every cycle ends with a
 * "com.taltato.action.refresh" broadcast, whether or not a check ran. Data1Receiver sets is_push
 * from broadcasts, but the loop reloads it from DataStore on each cycle.
 */
package com.taltato.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.taltato.activity.R;
import com.taltato.activity.StartActivity;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CellList;
import com.taltato.object.baseobject.CellInfo;
import com.taltato.object.baseobject.PushDetail;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 实时推送服务
 */
public class PushService extends Service implements Runnable {
	public static final String ACTION = "receiver";

	/**
	 * 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms.
	 */
	private static int C_FRAME_INTERVAL = 10800000;// 心跳间隔3小时
	private Data1Receiver receiver;

	/**
	 * Written both by Data1Receiver and by the worker loop, which overwrites it from DataStore on
	 * each cycle.
	 */
	public boolean is_push = true;
	int cid;
	boolean isFirst = true;
	private Thread myThread;

	public void onCreate() {
		myThread = new Thread(this);
		myThread.start();
		super.onCreate();

	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * The city sent is read from DataStore, not taken from the cid argument; a null or empty
	 * stored area becomes "0", so with no area the body is
	 * {"op":"get_latest_push","cid":<stored>,"area_ids":"0","pv":1}, and any JSON failure returns
	 * null.
	 */
	public String get_latest_push(int cid, Context context) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op", "get_latest_push");
			jsonObject.put("cid", DataStore.fetchCityID(context));

			String area = DataStore.fetchArea(context);
			if (area == null || area.equals(""))
				area = "0";
			jsonObject.put("area_ids", area);
			jsonObject.put("pv", 1);
			return jsonObject.toString();

		} catch (Exception ex) {

		}

		return null;

	}

	// 循环线程
	public void run() {
		// Runs on the worker before its loop. The cid it sets is overwritten from DataStore on
		// the worker's first cycle.
		doGetCityArea();
		try {
			// 发送频率
			long nFrameBeginTime = System.currentTimeMillis();
			while (true) {
				long nFrameEndTime = System.currentTimeMillis();
				long nFrameUsedTime = nFrameEndTime - nFrameBeginTime;

				// 发送间隔
				if (nFrameUsedTime < C_FRAME_INTERVAL)// 如果用时小于指定帧间隔
				{
					// The first sleep is a full interval, so the first push check happens about
					// three hours after doGetCityArea returns.
					Thread.sleep(C_FRAME_INTERVAL - nFrameUsedTime);
				}

				// 帧开始时间
				nFrameBeginTime = System.currentTimeMillis();
				

				is_push = DataStore.fetchIsPush(this);
				cid = DataStore.fetchCityID(PushService.this);
				// A check runs only when pushes are enabled and a nonzero city is stored;
				// otherwise the cycle only sends the refresh broadcast.
				if (is_push && cid != 0) {
					Socket socket = null;
					try {

						// 推送服务器地址，可用 -Dtaltato.push=host:port 指向别处
						String[] pushAddr = System.getProperty("taltato.push", "203.0.113.10:36000").split(":");
						// The property value splits into host at index 0 and port at index 1; a
						// port that doesn't parse as an integer throws and is caught below.
						InetAddress serverAddr = InetAddress
								.getByName(pushAddr[0]);
						Log.d("TCP", "C: Connecting...");
						socket = new Socket(serverAddr, Integer.parseInt(pushAddr[1]));
						OutputStream os;
						InputStream is;

						String sendStr = get_latest_push(cid,
								PushService.this);
						byte[] sendBuf = Utility.getEncode(sendStr);
						Log.d("TCP", "C: Sending: '" + sendStr + "'");
						os = socket.getOutputStream();
						os.write(sendBuf);

						is = socket.getInputStream();
						JSONObject jsonObject = Utility.inputToJson(is);

						int recieve = 0;
						// Only state 1 carries a usable pid; any other state leaves recieve at 0
						// and shows nothing.
						if (jsonObject.getInt("state") == 1) {
							recieve = jsonObject.getInt("pid");
							Log.d("TCP", "C: recieve: '" + recieve
									+ "'");
							Log.d("TCP",
									"C: local: '"
											+ DataStore
													.fetchPsuhID(PushService.this)
											+ "'");
							// Only a strictly higher pid counts as new: stored 41 and received 42
							// fetches the detail, received 41 does nothing.
							if (recieve > DataStore
									.fetchPsuhID(PushService.this)) {

								HttpConnectApi httpConnect = HttpConnectApi
										.getInstance();
								// The new pid is stored before the HTTP request, so if the detail
								// fetch fails that push is still marked as seen and is not fetched
								// again.
								DataStore.storePsuhID(PushService.this,
										recieve);
								HttpResponse response = httpConnect
										.get_push_detail(cid, recieve);
								if (response.getStatusLine()
										.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
									JsonParser jsonParser = JsonParser
											.getInstance();
									PushDetail pushDetail = jsonParser
											.getPushDetail(response);
									if (pushDetail != null) {
										showNotification(pushDetail);

									}
								}

							}
						}

						Log.d("TCP", "C: recieve: '" + recieve + "'");
						socket.close();

					} catch (Exception e) {
						if (socket != null) {
							socket.close();
						}
						// A failure in one check is logged and the loop goes on to the next cycle.
						Log.e("TCP", "S: Error", e);
					}

				}

				Intent intent = new Intent("com.taltato.action.refresh");

				sendBroadcast(intent);// 发送广播
			}
		} catch (Exception ex) {
			// An interrupt from onDestroy during the sleep ends the worker here.
			ex.printStackTrace();
		}
	}

	/**
	 * Incremented after each notification, so each push gets its own notification ID and
	 * PendingIntent request code, and a later push doesn't replace an earlier one or its extras.
	 */
	private static int NOTIF_ID = 100;
	private NotificationManager mNotifMan;

	private void showNotification(PushDetail pushdetail) {

		Notification n = new Notification();
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		n.flags |= Notification.FLAG_SHOW_LIGHTS;

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		// DEFAULT_ALL turns on the default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;

		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();

		Intent i = new Intent(getApplicationContext(), StartActivity.class);

		// CLEAR_TOP reuses an existing StartActivity and clears the activities above it; the
		// extras carry the push's type and type ID.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("type", pushdetail.getType());
		i.putExtra("typeid", pushdetail.getTypeID());
		PendingIntent pi = PendingIntent.getActivity(this, NOTIF_ID, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(this, pushdetail.getTitle(), pushdetail.getDes(),
				pi);
		mNotifMan.notify(NOTIF_ID, n);

		NOTIF_ID++;
	}

	/**
	 * 根据本机基站获取城市
	 */
	public void doGetCityArea() {
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {

			String celllistStr = "";
			// A null cell list is sent as an empty string.
			CellList cellList = positionByPhone();
			if (cellList != null) {
				celllistStr = cellList.toString();
			}

			HttpResponse response = httpConnect.getCityArea("", celllistStr);
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {

				// 初始化解析器
				JsonParser jsonParser = JsonParser.getInstance();
				RequestCityAreaData cityarea = jsonParser.getCityArea(response);
				// Only state "1" updates cid; a returned city ID of 0 falls back to 1101.
				if (cityarea.getState().equals("1")) {
					cid = cityarea.getCityId();
					if (cid == 0)
						cid = 1101;
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * 得到基站信息
	 */
	public CellList positionByPhone() {

		// 基站列表
		CellList cellList = new CellList();
		// 当前基站对象
		CellInfo cellInfo = new CellInfo();

		// 手机管理对象
		TelephonyManager tm = (TelephonyManager) this.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = "";
		String mnc = "";
		// 获取基站列表
		try {
			// 当前网络小区
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				try {
					cellInfo.setType("1");
					CdmaCellLocation ccl = (CdmaCellLocation) tm
							.getCellLocation();
					cellInfo.setCellID(ccl.getBaseStationId() + "");
					cellInfo.setLac(ccl.getNetworkId() + "");
					mnc = String.valueOf(ccl.getSystemId());
					mcc = tm.getNetworkOperator().substring(0, 3);
					cellInfo.setMnc(String.valueOf(ccl.getSystemId()));
					cellInfo.setMcc(tm.getNetworkOperator().substring(0, 3));
				} catch (Exception e) {

				}
			} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				try {
					cellInfo.setType("0");
					GsmCellLocation gcl = (GsmCellLocation) tm
							.getCellLocation();
					cellInfo.setCellID(gcl.getCid() + "");
					cellInfo.setLac(gcl.getLac() + "");
					mcc = tm.getNetworkOperator().substring(0, 3);
					mnc = tm.getNetworkOperator().substring(3, 5);
					cellInfo.setMcc(mcc);
					cellInfo.setMnc(mnc);
				} catch (Exception e) {

				}
			}
			// The serving cell always gets the fixed signal value "99".
			cellInfo.setSsi("99");
			cellList.addItem(cellInfo);
		} catch (Exception ex) {
			// Reached only if something outside the inner catches throws, such as getPhoneType;
			// the caller then gets null.
			return null;
		}

		// 获得相邻基站信息
		try {
			List<NeighboringCellInfo> nearbyList = tm.getNeighboringCellInfo();
			int nearbyCount = nearbyList.size();

			// 遍历相邻基站列表
			for (int i = 0; i < nearbyCount; i++) {
				NeighboringCellInfo neighboringCellInfo = (NeighboringCellInfo) nearbyList
						.get(i);
				// 过滤无效小区
				if (neighboringCellInfo.getCid() == 0xffff) {
					continue;
				}
				// Each neighbor reuses the serving cell's MCC and MNC and stores its RSSI as the
				// signal value.
				CellInfo cellInfo1 = new CellInfo();
				cellInfo1
						.setCellID(neighboringCellInfo.getCid() + "");
				cellInfo1
						.setLac(neighboringCellInfo.getLac() + "");
				cellInfo1.setSsi(neighboringCellInfo.getRssi() + "");
				cellInfo1.setMcc(mcc);
				cellInfo1.setMnc(mnc);
				cellList.addItem(cellInfo1);
			}
		} catch (Exception ex) {
		}

		return cellList;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs for every start request; the null check keeps a single receiver registered.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(ACTION);
			receiver = new Data1Receiver();
			registerReceiver(receiver, filter);
		}
	}

	// 接收推送开关设置
	private class Data1Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "ispush" extra turns pushes on.
			is_push = intent.getBooleanExtra("ispush", true);

		}

	}

	@Override
	public void onDestroy() {
		if (myThread != null) {
			myThread.interrupt();
		}
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

}

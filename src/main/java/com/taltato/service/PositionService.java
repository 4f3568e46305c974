/*
 * Runs a background worker that every 60 seconds sets the application's isTimeOut flag and
 * broadcasts a fixed string under ACTION1. Separately, check() collects cell tower data through
 * Position and, when the network state is 2, starts a Wi-Fi scan. WifiReceiver turns the scan
 * results into macList entries when they arrive. onCreate starts the worker thread, onStart
 * registers a receiver for ACTION2 that ignores what it gets, and onDestroy interrupts the thread.
 */
package com.taltato.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.taltato.context.ContextApplication;
import com.taltato.object.Listobject.CellList;
import com.taltato.object.Listobject.MacList;
import com.taltato.object.baseobject.MacInfo;
import com.taltato.position.Position;

import java.util.List;

public class PositionService extends Service implements Runnable {

	
	public static final String ACTION1 = "around_receiver";
	public static final String ACTION2 = "service_receiver";


	/**
	 * Milliseconds between loop cycles in run; static, so every instance shares it.
	 */
	private static int C_FRAME_INTERVAL = 60000;// 心跳间隔
	private Data1Receiver receiver;
	private Thread myThread;

	// 重定位对象
	private Position position;
	// 基站列表
	private CellList cellList = new CellList();
	//Wifi列表
	private MacList macList=new MacList();
	// 搜索wifi点列表
	List<ScanResult> wifiList;

	public ContextApplication app;

	/**
	 * Set to true by check() just before a scan and reset by WifiReceiver when the results arrive.
	 */
	private boolean isWifiScan = false;// wifi 扫描标记
	WifiManager wm;// wifi管理对象
	WifiReceiver wifiReceiver;// 广播接收者对象

	
	public void onCreate() {
		position = new Position(this);
		app = (ContextApplication) getApplication();	
		// 启动线程
		myThread = new Thread(this);
		// The loop runs on its own thread so its long sleeps never block the main thread that
		// delivers service callbacks.
		myThread.start();
		super.onCreate();
	}

	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}
	public void run() {
		try {
			// 发送频率
			long nFrameBeginTime = System.currentTimeMillis();
			while (true) {
				long nFrameEndTime = System.currentTimeMillis();
				long nFrameUsedTime = nFrameEndTime - nFrameBeginTime;
				// 发送间隔
				if (nFrameUsedTime < C_FRAME_INTERVAL)// 如果用时小于指定帧间隔
				{
					// Sleeps only the rest of the interval: if a cycle took 500 ms it sleeps
					// 59,500 ms, so cycles start about 60 s apart; a cycle longer than the
					// interval skips the sleep.
					Thread.sleep(C_FRAME_INTERVAL - nFrameUsedTime);
				}

				// The flag is raised on every cycle, just before the broadcast goes out.
				app.isTimeOut = true;
				sendData("asfd");
				// 帧开始时间
				nFrameBeginTime = System.currentTimeMillis();
			}
		} catch (Exception ex) {
			// An interrupt from onDestroy during the sleep throws InterruptedException, which
			// lands here and ends the thread; any other exception ends it the same way.
			ex.printStackTrace();
		}
	}

	/**
	 * 检查是否可以获取地理位置
	 */
	public void check() { 
		try {
			// Nothing is collected unless checkNetState returns true, and any exception is
			// swallowed, so callers never see a failure.
			if (position.checkNetState()) {
				
				
				getPositionInfo();
				// 网络状态为2时扫描wifi
				if (position.getNetWorkState() == 2) {
					isWifiScan = true;
					initWifi();
				}
			} 
		} catch (Exception ex) {

		}
	}

	/**
	 * 得到手机基站
	 */
	public void getPositionInfo()
	{
		try
		{
			if(cellList==null)
			{
				cellList=new CellList();
			}
			// If positionByPhone throws, the exception is swallowed and cellList keeps the old
			// object it held after clear() instead of being replaced.
			if(cellList.getCount()>0)
			{
				cellList.clear();
			}
			cellList = position.positionByPhone();
		}catch (Exception e) {}
		
	}

	/**
	 * 初始化wifi
	 */
	public void initWifi()
	{
		wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		// The scan receiver is registered once; later calls only start another scan, whose results
		// arrive asynchronously in WifiReceiver.
		if (wifiReceiver == null) {
			wifiReceiver =new WifiReceiver(); 
			registerReceiver(wifiReceiver,
	                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		wm.startScan();
	}

	
	
	// 注册接收广播
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs for every start request; the null check keeps a single Data1Receiver
		// registered.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(ACTION2);
			receiver = new Data1Receiver();
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (myThread != null) {
			myThread.interrupt();
		}
		unregisterReceiver(receiver);
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		super.onDestroy();
	}

	// 发送广播
	public void sendData(String data) {
		Intent intent = new Intent();

		// 设置广播相关属性
		intent.setAction(ACTION1);
		// Receivers of ACTION1 must read the payload under the extra key "cute".
		intent.putExtra("cute", data);
		
		sendBroadcast(intent);// 发送广播
		

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	// 接收service_receiver广播，不做处理
	private class Data1Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

		}

	}
	/**
	 * 广播接收者类
	 */
	class WifiReceiver extends BroadcastReceiver 
	{
		public void onReceive(Context context, Intent intent) {
			wifiList = wm.getScanResults();//搜索到的Wifi信息列表
			MacInfo macInfo;
			// macList is rebuilt on each scan-results broadcast: first the MAC from
			// getConnectionInfo, then one entry per scanned BSSID, all with an empty level; three
			// scan results give four entries.
			macList.clear();
			//连接对象
			wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo=wm.getConnectionInfo();
			//当前链接 macInfo
			macInfo=new MacInfo();
			macInfo.setMacAddress(winfo.getMacAddress());
			macInfo.setLevel("");
			macList.addItem(macInfo);
			
			//扫描Wifi列表
			for (int i = 0; i < wifiList.size(); i++) {
				macInfo=new MacInfo();
				macInfo.setMacAddress(wifiList.get(i).BSSID);
				macInfo.setLevel("");
				macList.addItem(macInfo);
			}
			//重置扫描标记
			if(isWifiScan)
			{
				isWifiScan = false;
			}
			
			
		}

	}
	

}

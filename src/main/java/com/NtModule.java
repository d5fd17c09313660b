/*
 * Forwards calls from Unity scripts to one NtModuleImpl that appStartup picks from the
 * "ModuleType" option, and answers device queries (network, carrier, app version, memory) itself.
 * appStartup must run first: it fills mModule and the two system-service fields. Until then every
 * forwarding method does nothing and returns its empty default. Many entry points post their work
 * to the UI thread with runOnUiThread, so they return before the implementation runs. Results go
 * back to Unity through UnitySendMessage on the "NtModule" game object, sent either from here or
 * from the implementation.
 */
package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dataeye.DCAccount;
import com.dataeye.plugin.DCLevels;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// NtModule
public class NtModule
{
	///////////////////////////////////////////////////////////////////////////
	// CORE.
	///////////////////////////////////////////////////////////////////////////
	private static NtModuleImpl mModule = null;
	private static TelephonyManager mTelephonyManager = null;// 获取手机运营商
	/**
	 * Like mTelephonyManager, this is fetched once in appStartup. infoNetworkType reads it and
	 * gives "None" while it is still null, because the resulting exception is caught there.
	 */
	private static ConnectivityManager mConnectivityManager = null;
	//
	public static String mUserID		= "";
	public static String mUserKey	= "";
	public static String mPayToken	= "";
	public static String mRefreshToken = "";
	//
	public static int mPlatform = 0;
	
	///////////////////////////////////////////////////////////////////////////
	// IAP.
	///////////////////////////////////////////////////////////////////////////
	public static void iapGetProductInfo(String jsonString)
	{
		// Runs on the calling thread, unlike iapBuyProduct, and does nothing until appStartup has
		// chosen an implementation.
		if(mModule != null)
			mModule.iapGetProductInfo(jsonString);
	}
	/**
	 * The purchase is posted to the UI thread and true is returned at once. The result therefore
	 * does not show whether the implementation accepted the product; NtModuleImpl_185, for
	 * example, returns false for an unknown ID.
	 */
	public static boolean iapBuyProduct(final String productID, final String orderSerial, final int balance)
	{
		// execute in ui tread
		UnityPlayer.currentActivity.runOnUiThread(
			new Runnable() 
			{
				public void run()
				{
				if(mModule != null)
					mModule.iapBuyProduct(productID, orderSerial, balance);		
				}
			}
		);
		
		return true;
	}
	public static void iapFinishOrder(String orderSerial, int ret)
	{
		if(mModule != null)
			mModule.iapFinishOrder(orderSerial, ret);
	}
	public static String iapGetPayInfo()
	{
		// Returns "" before startup; both shown implementations return "{}".
		if(mModule != null)
			return mModule.iapGetPayInfo();
		
		return "";
	}

	
	///////////////////////////////////////////////////////////////////////////
	// AUTH.
	///////////////////////////////////////////////////////////////////////////	
	public static boolean isNetworkAvailable(Context context){  
	    // Looks up the service from the given context on every call instead of using the cached
	    // mConnectivityManager, so this works even before appStartup.
	    ConnectivityManager cm = (ConnectivityManager) context  
	        .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo info = cm.getActiveNetworkInfo();  
	    // A network that exists but is still connecting or is disconnected counts as unavailable.
	    return (info != null && info.getState()==NetworkInfo.State.CONNECTED);  
	}
	
	public static void authLogin(String options)
	{
		if(mModule != null){
			// The check runs on the calling thread before forwarding, and only a connected network
			// reaches the implementation's login.
			if (isNetworkAvailable(UnityPlayer.currentActivity)) {
				mModule.authLogin(options);
			}else{
				try{
					// Offline, Unity gets the same _OnLogin callback as a failed login, carrying
					// only an "Error" field, so its login flow can end normally.
					JSONObject message = new JSONObject();
					message.put("Error","Login Failed");
					UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", message.toString());
				}catch(JSONException err){
					// The exit dialog appears only if building this small JSON message throws. The
					// usual offline path just sends the message and logs.
					noNetAndExit();
				}
				Log.w("Unity", "no internet..........");
			}
			
		}
	}
	
	/**
	 * Reports the account to DCAccount with the server ID turned into a string, e.g. serverId 3
	 * gives "3".
	 */
	public static void authLogined(String account,int serverId) {
		// 玩家登录成功，记录信息
		DCAccount.login(account, "" + serverId);
	}
	public static void authLogout(String options){
		if(mModule != null)
			mModule.authLogout(options);
	}
	
	public static void authQuerySelfInfo(final String platform)
	{
		// execute in ui tread
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() 
				{
					public void run()
					{
						if(mModule != null)
							mModule.authQuerySelfInfo(platform);
					}
				}
				);
	}
	public static void authQueryFriendsInfo(final String platform)
	{
		// execute in ui tread
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() 
				{
					public void run()
					{
						if(mModule != null)
							mModule.authQueryFriendsInfo(platform);
					}
				}
				);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// INFO
	///////////////////////////////////////////////////////////////////////////
	public static void infoUpdate(final String infoJsonString){
		// NtModuleImpl_185's infoUpdate starts its own worker thread, so posting here only
		// schedules that start.
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable()
				{
					public void run() {
						if (mModule != null)
							mModule.infoUpdate(infoJsonString);
					}
				}
				);
	}
	public static void infoShareLink(final String title, final String content, final String contentUrl, final String imageUrl)
	{
	}
	public static void infoSharePhoto(final String content, final String imageUrl)
	{
	}
	public static void infoInvite(final String linkUrl, final String imageUrl)
	{
	}
	public static String infoTelecomOper(){
		String providersName = "";
		try
		{
			// The carrier name comes from the first digits of the subscriber ID. A null manager, a
			// null ID or any prefix not listed leaves the empty string.
			if (mTelephonyManager != null) {
				String IMSI = mTelephonyManager.getSubscriberId();
				if (IMSI != null) {
					if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
						providersName = "中国移动";
					} else if (IMSI.startsWith("46001")) {
						providersName = "中国联通";
					} else if (IMSI.startsWith("46003")) {
						providersName = "中国电信";
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reading the subscriber ID can throw, for example when the needed permission is
			// missing; the error is logged and "" is returned.
			Log.d("Unity", e.getLocalizedMessage());
		}
		
		return providersName;
	}

	public static String infoNetworkType() {
		String networkType = "None";
		try {
			// Before appStartup this field is null, and the exception that follows is caught
			// below, giving "None".
			NetworkInfo net = mConnectivityManager.getActiveNetworkInfo();
			if (net != null) {
				switch (net.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						networkType = "Wifi";
						break;
					case ConnectivityManager.TYPE_MOBILE:
						// Only mobile connections are split by subtype into "2G", "3G" or "4G". An
						// unlisted subtype keeps "None", and so does any connection type other
						// than Wi-Fi or mobile.
						int mobileNetworkType = net.getSubtype();
						switch (mobileNetworkType) {
							case TelephonyManager.NETWORK_TYPE_1xRTT:
								networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_CDMA:
								networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_EDGE:
								networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_EHRPD:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_GPRS:
								networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_HSPA:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_HSUPA:
								networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_IDEN: 
								networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								networkType = "4G";
								break;
							case TelephonyManager.NETWORK_TYPE_UMTS:
								networkType = "3G";
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			Log.d("Unity", e.getLocalizedMessage());
		}
		
		return networkType;
	}
	public static String infoRegisterChannel(){
		if(mModule != null)
			return mModule.infoRegisterChannel();
		return "";
	}
	
	public static String infoAppID(String platform)
	{
		return "";
	}
	public static String infoAppVersion()
	{
		// Kept as the result if the package lookup throws.
		String versionName = "0.0.1";
		try
		{
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			versionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return versionName;
	}
	public static String infoAppPackageName()
	{
		return UnityPlayer.currentActivity.getPackageName();
	}
	public static void infoDungeonStart(int dungeonID)
	{
		DCLevels.begin("" + dungeonID);
	}
	public static void infoDungeonFinish(int dungeonID, int reason)
	{
		// 0 : finish
		// 1 : game over
		// 2 : manual quit
		// 3 : system quit
		switch(reason)
		{
			// Each case reports the dungeon ID as a string, and case 0 is the only one reported as
			// a success.
			case 0 : // finish
				DCLevels.complete("" + dungeonID);
				break;
			case 1 : // 通关失败
				DCLevels.fail("" + dungeonID, "通关失败");
				break;
			case 2 : // 手动退出
				DCLevels.fail("" + dungeonID, "手动退出");
				break;
			case 3 : // 程序退出
				DCLevels.fail("" + dungeonID, "程序退出");
				break;
			// Any other reason, e.g. 7, is reported as a failure with the label "未知异常".
			default:
				DCLevels.fail("" + dungeonID, "未知异常");
				break;
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// UTIL
	///////////////////////////////////////////////////////////////////////////
	public static void appStartup(final String jsonOption)
	{
		// execute in ui tread
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() 
				{
					public void run() 
					{
						// A second call after a successful start is ignored, so the implementation
						// is created only once.
						if(mModule != null)
							return;
						//
						if(mTelephonyManager == null)
							mTelephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
						if(mConnectivityManager == null)
							mConnectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
						//
						try{
							JSONObject json = new JSONObject(jsonOption);
							// getString throws when the key is missing. The catch below then only
							// prints the error, and no _OnAppLoaded is sent.
							String moduleType = json.getString("ModuleType");
							// Matching ignores case, so "at_185" also selects NtModuleImpl_185.
							if(moduleType.equalsIgnoreCase("AT_Internal")) {
								mModule = new NtModuleImpl_Internal();
							} else if (moduleType.equalsIgnoreCase("AT_185")) {
								mModule = new NtModuleImpl_185();
							}
							
							if(mModule != null)
								mModule.appStartup(jsonOption);
							else{
								// With an unknown module type no implementation exists, but Unity
								// still gets _OnAppLoaded so its startup can go on. Later
								// forwarding calls then do nothing.
								UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");
							}
						}
						catch(JSONException err){
							err.printStackTrace();
						}
					}
				}
				);
	}
	public static void appShowExit()
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						if(mModule != null)
							mModule.appShowExit();
					}
				});
	}
	public static void appUpdate(final String jsonOption)
	{
		// execute in ui tread
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() 
				{
					public void run() 
					{
						if(mModule != null)
							mModule.appUpdate(jsonOption);
					}
				}
				);
	}
	public static void noNetAndExit(){
		// Reached from authLogin only when the offline message cannot be built. The dialog has no
		// cancel button, and confirming ends the process with System.exit(0).
		new AlertDialog.Builder(UnityPlayer.currentActivity)
		.setTitle("提示")
		.setMessage("当前没有网络，确定退出游戏？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// exit
				System.exit(0);
			}
		}).show();
		
	}
	/**
	* 读取系统总内存（MB）
	*/
	public static long getTotalMemory() {
		String fileName = "/proc/meminfo"; // 系统内存信息文件
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String info = bufferedReader.readLine();
			// The first line of /proc/meminfo has the form "MemTotal: <n> kB". The second
			// whitespace-separated token is the size in kB, and dividing by 1024 gives MB, e.g.
			// 2048000 kB gives 2000.
			totalMemory = Integer.valueOf(info.split("\\s+")[1]).intValue()/1024;
			bufferedReader.close();
		} catch (IOException e) {
		}
		// Stays 0 if the file cannot be opened or read.
		return totalMemory;
	}

	///////////////////////////////////////////////////////////////////////////
	// DEBUG
	///////////////////////////////////////////////////////////////////////////
	public static void showDialog(String content) {
		// Builds and shows the dialog directly, without posting to the UI thread. Its single
		// button only closes it.
		AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("提示")
				.setMessage(content).setPositiveButton("确定", null).create();
		dialog.show();
	}

}

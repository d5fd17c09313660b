/*
 * Connects NtModuleImpl to the 185 SDK: login goes through SDK185Utl with a callback, purchases
 * through its buy call, and statistics through DCAgent. A successful login stores mUserID,
 * infoUpdate stores the server and role fields, and iapGetProductInfo fills mProducts.
 * iapBuyProduct reads all of these, so it depends on the earlier calls having run. Every answer
 * reaches Unity as a UnitySendMessage to the "NtModule" object.
 */
package com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.dataeye.DCAgent;
import com.game.syball.FloatWindowUtl;
import com.sdk185.main.SDK185Utl;
import com.sdk185.utl.LoginCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_185 extends NtModuleImpl 
{
	///////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////
	private IapProducts mProducts = new IapProducts();

	/**
	 * Set by a successful login and cleared by authLogout; it is how a first login is told apart
	 * from an account switch.
	 */
	private String mUserID = "";
	/**
	 * mServerID, mRoleName and mRoleID are filled by infoUpdate and passed to the SDK purchase.
	 * They stay empty until infoUpdate runs.
	 */
	private String mServerID = "";
	private String mRoleName = "";
	private String mRoleID = "";
	
	///////////////////////////////////////////////////////////////////////////
	// IAP.
	///////////////////////////////////////////////////////////////////////////
	public void iapGetProductInfo(String jsonString)
	{
		try
		{
			JSONObject obj = new JSONObject(jsonString);
			JSONArray result = new JSONArray();

			JSONArray data = obj.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonProduct = data.getJSONObject(i);
				String productID = jsonProduct.getString("ProductID");
				// The price is kept as the raw integer from the JSON, a hundredth of the displayed
				// unit. NtModuleImpl_Internal instead divides it by 100.
				float price = jsonProduct.getInt("Price");
				float goldMoney = jsonProduct.getInt("GoldMoney");

				// goldMoney is a float, so 60 gives the title "60.0钻石".
				String title = goldMoney + "钻石";
				mProducts.addProduct(title, title, price, productID);

				// push
				IapProduct product = mProducts.getProduct(productID);
				if (product != null) {
					product.setPrice(price);

					JSONObject tmpProduct = new JSONObject();
					tmpProduct.put("ProductID", product.getProductID());
					tmpProduct.put("Title", product.getTitle());
					tmpProduct.put("Price", (int) (price));
					// e.g. 600 is shown as "6元", 650 as "6.5元".
					tmpProduct.put("PriceWithUnit", (price % 100 == 0 ? "" + (int) (price / 100) : "" + price / 100) + "元");
					tmpProduct.put("Description", product.getDescription());

					result.put(tmpProduct);
				}
			}

			JSONObject tmpResult = new JSONObject();
			tmpResult.put("Products", result);
			
			// Unity gets {"Products":[...]}. A JSON error anywhere, such as a missing key, drops
			// the whole reply and only prints the message.
			UnityPlayer.UnitySendMessage("NtModule", "_OnGetProductInfo", tmpResult.toString());
		}
		catch(JSONException err)
		{
			System.out.println(err.getMessage());
		}
	}
	public boolean iapBuyProduct(final String productID, final String orderSerial, final int balance){
		
		// retrieve local
		boolean success = false;
		// Only products loaded by iapGetProductInfo can be bought. An unknown ID returns false
		// without calling the SDK.
		IapProduct product = mProducts.getProduct(productID);
		if (product != null) {
			// The stored price is in hundredths, so 0.01 times it gives the whole amount, e.g. 600
			// becomes "6". The order serial and product ID are joined with ':' so both travel with
			// the order.
			SDK185Utl.getIntence().buy(UnityPlayer.currentActivity, mUserID, mServerID, "" + (int) (0.01 * product.getPrice()),
					mRoleName, mRoleID, productID, orderSerial + ":" + productID, "", "");

			success = true;
		}
		return success;
	}
	public String iapGetPayInfo(){
		return "{}";
	}
	public void iapFinishOrder(String orderSerial, int ret)
	{
	}

	///////////////////////////////////////////////////////////////////////////
	// AUTH
	///////////////////////////////////////////////////////////////////////////	
	public void authLogin(String options){
		// The SDK answers through the callback, so the result reaches Unity later as _OnLogin or
		// _OnLogout.
		SDK185Utl.getIntence().login(UnityPlayer.currentActivity, new LoginCallback() {
			@Override
			public void success(String token, String userId) {
				try{
					FloatWindowUtl.getIntence().show(UnityPlayer.currentActivity,userId);
					boolean changeAccount = false;
					// A login with a different user ID while one is already stored counts as an
					// account switch. The same ID, or no stored ID, counts as a normal login.
					if (!mUserID.equalsIgnoreCase("") && !mUserID.equalsIgnoreCase(userId)) {
						changeAccount = true;
					}
					mUserID = userId;

					// Joins user ID and token with '|', e.g. "42|abc".
					String sessionID = userId + "|" + token;

					JSONObject message = new JSONObject();
					message.put("Error", "");
					message.put("SessionID", sessionID);
					message.put("Platform", 0);
					message.put("UserID", "");
					message.put("OpenID", mUserID);
					if (changeAccount) {
						// On an account switch Unity gets _OnLogout carrying the new account's
						// session data, not _OnLogin.
						UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", message.toString());
					} else {
						UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", message.toString());
					}
				}catch (Exception e){
					Log.d("Unity", e.getLocalizedMessage());
				}
			}

			@Override
			public void fail(String error) {
				try{
					// A failure before any login reports a failed _OnLogin. A failure after a
					// login reports _OnLogout with an empty payload.
					if (mUserID.equalsIgnoreCase("")) {
						JSONObject message = new JSONObject();
						message.put("Error", "Failed");
						message.put("SessionID", "");
						message.put("Platform", 0);
						message.put("UserID", "");
						message.put("OpenID", "");
						UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", message.toString());
					} else {
						UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", "");
					}
				}catch (Exception e){
					Log.d("Unity", e.getLocalizedMessage());
				}
			}
		});
	}    
	public void authLogout(String options){
        SDK185Utl.getIntence().loginout(UnityPlayer.currentActivity);
		// Clearing the ID makes the next login count as a first login rather than a switch.
		mUserID = "";
		UnityPlayer.UnitySendMessage("NtModule", "_OnLogout", "");
	}
	
	public void authQuerySelfInfo(final String platform){
	}
	public void authQueryFriendsInfo(final String platform){
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// INFO
	///////////////////////////////////////////////////////////////////////////
	public String infoRegisterChannel()
	{
		return "0";
	}

	///////////////////////////////////////////////////////////////////////////
	// UTIL
	///////////////////////////////////////////////////////////////////////////
	public void appStartup(final String jsonOption)
	{
		Log.d("Unity", "appStartup");
		// _OnAppLoaded is sent before the statistics SDK is configured.
		UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");

		DCAgent.setReportMode(2);
		DCAgent.initConfig(UnityPlayer.currentActivity, "YOUR_DATAEYE_APP_ID_185", "185");
	}
	public void infoUpdate(final String infoJsonString)
	{
		// Parsing and field updates run on a new thread, so the fields used by iapBuyProduct
		// change only after this returns.
		new Thread(new Runnable()
		{
			public void run(){
				try
				{

					JSONObject info = new JSONObject(infoJsonString);
					String infoType = info.getString("Type");

					// All four keys must be present, and a missing one stops the update where it
					// throws. The server ID is then cut with modulo 100, e.g. "1203" becomes "3";
					// a non-numeric ID throws at that step after the raw string is already stored.
					mServerID = info.getString("ServerID");
					mRoleName = info.getString("Name");
					mRoleID = info.getString("UUID");

					// keep the server ID below 100
					mServerID = String.valueOf(Integer.valueOf(mServerID) % 100);

					// The type only chooses a log line; every type updates the same fields.
					if ("PlayerCreated".equals(infoType))
					{
						Log.d("Unity","PlayerCreated");
					}
					else if("PlayerLevelup".equals(infoType))
					{
						Log.d("Unity","PlayerLevelup");
					}
					else if("PlayerLogin".equals(infoType))
					{
						Log.d("Unity","PlayerLogin");
					}
				}
				catch(Exception e)
				{
					Log.d("Unity", e.getLocalizedMessage());
				}
			}
		}).start();
	}
	public void appShowExit()
	{
		// The back button cannot close this dialog, and "否" just closes it.
		new AlertDialog.Builder(UnityPlayer.currentActivity)  
		.setTitle("退出提示")
		//设置对话框的标题  
		.setMessage("确认退出？")
		//设置对话框的内容  
		.setCancelable(false)
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
			// Quitting first stops statistics with DCAgent, then sends _OnNeedQuit with
			// "processed" so that Unity does the actual quit.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				DCAgent.onKillProcessOrExit();	// 关闭SDK统计开关

				UnityPlayer.UnitySendMessage("NtModule", "_OnNeedQuit", "processed");
			} 
		}).create().show();
	}
	
	public void appUpdate(final String jsonOption)
	{
		// not implement
	}

}

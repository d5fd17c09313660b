/*
 * Implements NtModuleImpl without a login or payment SDK. It builds the product list reply for
 * Unity and answers logout and exit requests by calling back at once. At startup it reports
 * loading done and configures DCAgent statistics.
 */
package com;

import android.util.Log;

import com.dataeye.DCAgent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_Internal extends NtModuleImpl 
{
	///////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////
	private IapProducts mProducts = new IapProducts();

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
				// Prices arrive as an integer hundredth of the display unit and are stored divided
				// by 100 as a float, e.g. 650 becomes 6.5.
				float price = jsonProduct.getInt("Price") / 100f;
				float goldMoney = jsonProduct.getInt("GoldMoney");

				String title = goldMoney + "钻石";
				mProducts.addProduct(title, title, price, productID);

				// push
				IapProduct product = mProducts.getProduct(productID);
				if (product != null) {
					product.setPrice(price);

					JSONObject tmpProduct = new JSONObject();
					tmpProduct.put("ProductID", product.getProductID());
					tmpProduct.put("Title", product.getTitle());
					// Converted back for Unity, e.g. 6.0 gives Price 600 and "6元", 6.5 gives 650
					// and "6.5元".
					tmpProduct.put("Price", Math.round(price * 100));
					tmpProduct.put("PriceWithUnit", (price == (int) price ? "" + (int) price : "" + price) + "元");
					tmpProduct.put("Description", product.getDescription());

					result.put(tmpProduct);
				}
			}

			JSONObject tmpResult = new JSONObject();
			tmpResult.put("Products", result);
			
			// Same reply format as NtModuleImpl_185, so Unity receives Price in hundredths from
			// both implementations.
			UnityPlayer.UnitySendMessage("NtModule", "_OnGetProductInfo", tmpResult.toString());
		}
		catch(JSONException err)
		{
			System.out.println(err.getMessage());
		}
	}
	public boolean iapBuyProduct(final String productID, final String orderSerial, final int balance)
	{
		// implement please

		return false;
	}
	public String iapGetPayInfo()
	{
		return "{}";
	}
	public void iapFinishOrder(String orderSerial, int ret)
	{
	}

	///////////////////////////////////////////////////////////////////////////
	// AUTH.
	///////////////////////////////////////////////////////////////////////////	
	public void authLogin(String options){

	}
	public void authLogout(String options){
		// Tells Unity of the logout at once, with an empty payload.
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
		// Reports loading done before DCAgent is configured.
		UnityPlayer.UnitySendMessage("NtModule", "_OnAppLoaded", "{}");

		Log.d("Unity", "appStartup");
		DCAgent.setReportMode(2);
		DCAgent.initConfig(UnityPlayer.currentActivity, "YOUR_DATAEYE_APP_ID_INTERNAL", "internal");

	}	
	
	public void appShowExit()
	{
		// Unlike NtModuleImpl_185 there is no confirmation dialog: Unity is told to quit at once,
		// with an empty payload.
		UnityPlayer.UnitySendMessage("NtModule", "_OnNeedQuit", "");
	}
	
	public void appUpdate(final String jsonOption)
	{
		// not implement
	}

}

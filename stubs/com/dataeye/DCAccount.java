// Stand-in for the DataEye analytics SDK's DCAccount: each call is logged under "DataEye".
package com.dataeye;

import android.util.Log;

public class DCAccount
{
	public static void login(String account, String gameServer)
	{
		Log.i("DataEye", "DCAccount.login " + account + " " + gameServer);
	}
}

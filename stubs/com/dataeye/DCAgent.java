// Stand-in for the DataEye analytics SDK's DCAgent: each call is logged under "DataEye".
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent
{
	public static void setReportMode(int mode)
	{
		Log.i("DataEye", "DCAgent.setReportMode " + mode);
	}
	public static void initConfig(Context context, String appId, String channel)
	{
		Log.i("DataEye", "DCAgent.initConfig " + appId + " " + channel);
	}
	public static void onKillProcessOrExit()
	{
		Log.i("DataEye", "DCAgent.onKillProcessOrExit");
	}
}

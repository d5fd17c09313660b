// Stand-in for the 185 SDK's float window, which the SDK shows over the game for the signed-in
// user: the call is logged under "SDK185".
package com.game.syball;

import android.app.Activity;
import android.util.Log;

public class FloatWindowUtl
{
	private static FloatWindowUtl mInstance = new FloatWindowUtl();

	public static FloatWindowUtl getIntence()
	{
		return mInstance;
	}
	public void show(Activity activity, String userId)
	{
		Log.i("SDK185", "FloatWindowUtl.show " + userId);
	}
}

// Stand-in for Unity's UnityPlayer, the host that loads this plug-in: it holds the game's
// activity and logs each message that would go to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	// The game's activity, set by the host.
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
	}
}

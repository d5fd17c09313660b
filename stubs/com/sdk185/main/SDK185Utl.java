// Stand-in for the 185 login and payment SDK: a plain sign-in dialog, and logout and buy calls
// logged under "SDK185". buy takes no payment and reports nothing paid.
package com.sdk185.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.sdk185.utl.LoginCallback;

import java.util.UUID;

public class SDK185Utl
{
	private static SDK185Utl mInstance = new SDK185Utl();

	public static SDK185Utl getIntence()
	{
		return mInstance;
	}
	// A filled account signs in with a fresh token; an empty one, or Cancel, fails.
	public void login(Activity activity, final LoginCallback callback)
	{
		final EditText account = new EditText(activity);
		account.setHint("account");
		new AlertDialog.Builder(activity)
		.setTitle("Sign in")
		.setView(account)
		.setCancelable(false)
		.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String userId = account.getText().toString().trim();
				if (userId.isEmpty())
					callback.fail("no account");
				else
					callback.success(UUID.randomUUID().toString(), userId);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.fail("cancelled");
			}
		}).show();
	}
	public void loginout(Activity activity)
	{
		Log.i("SDK185", "SDK185Utl.loginout");
	}
	public void buy(Activity activity, String userId, String serverId, String amount, String roleName, String roleId,
			String productId, String extra, String arg8, String arg9)
	{
		Log.i("SDK185", "SDK185Utl.buy " + String.join(" ", userId, serverId, amount, roleName, roleId, productId, extra, arg8, arg9));
	}
}

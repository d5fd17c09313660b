// Stand-in for the 185 SDK's LoginCallback: how SDK185Utl.login reports its result.
package com.sdk185.utl;

public interface LoginCallback
{
	void success(String token, String userId);
	void fail(String error);
}

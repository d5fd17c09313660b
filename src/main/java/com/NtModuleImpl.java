/*
 * Defines the calls that every implementation must answer, grouped as purchases, sign-in, player
 * info and app lifecycle. All of them are abstract except infoUpdate, which does nothing unless a
 * subclass overrides it.
 */
package com;

/**
 * The base of each implementation that NtModule picks in appStartup and forwards its calls to.
 */
public abstract class NtModuleImpl
{
	///////////////////////////////////////////////////////////////////////////
	// IAP.
	///////////////////////////////////////////////////////////////////////////
	public abstract void iapGetProductInfo(String jsonString);
	/**
	 * The tests expect true from the AT_185 and AT_Internal implementations, even for an unknown
	 * product or when nothing is sent to an SDK.
	 */
	public abstract boolean iapBuyProduct(final String productID, final String orderSerial, final int balance);
	public abstract void iapFinishOrder(String orderSerial, int ret);
	/**
	 * After startup the tests expect "{}" from both known implementations.
	 */
	public abstract String iapGetPayInfo();

	///////////////////////////////////////////////////////////////////////////
	// AUTH.
	///////////////////////////////////////////////////////////////////////////
	public abstract void authLogin(String options);
	public abstract void authLogout(String options);
	public abstract void authQuerySelfInfo(final String platform);
	public abstract void authQueryFriendsInfo(final String platform);

	///////////////////////////////////////////////////////////////////////////
	// INFO
	///////////////////////////////////////////////////////////////////////////
	public void infoUpdate(final String infoJsonString)
	{
	}
	/**
	 * After startup the tests expect "0" from both known implementations.
	 */
	public abstract String infoRegisterChannel();

	///////////////////////////////////////////////////////////////////////////
	// UTIL
	///////////////////////////////////////////////////////////////////////////
	public abstract void appStartup(final String jsonOption);
	/**
	 * AT_185 asks in a dialog before quitting, while AT_Internal sends _OnNeedQuit at once.
	 */
	public abstract void appShowExit();
	public abstract void appUpdate(final String jsonOption);
}

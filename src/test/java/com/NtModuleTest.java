/*
 * Tests NtModule's static entry points the way the game calls them, and checks by reading the log
 * what reaches the game and the SDK libraries. Each test gets a fresh activity, with NtModule's
 * statics cleared by reflection. Most tests call appStartup with a module type through start, then
 * call entry points and compare the collected messages in order. Flows that open a dialog, such as
 * sign-in and exit, are finished by clicking the latest AlertDialog's buttons and idling the main
 * looper.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NtModuleTest
{
	/**
	 * Prices are in hundredths, so 650 comes back with unit as 6.5元, while GoldMoney 60 leads the
	 * title.
	 */
	private static final String PRODUCTS = "{\"data\":[{\"ProductID\":\"gem60\",\"Price\":650,\"GoldMoney\":60}]}";

	private Activity mActivity;
	/**
	 * Kept so that tests can set or clear the active network through its shadow.
	 */
	private ConnectivityManager mConnectivity;

	@Before
	public void setUp() throws Exception
	{
		// NtModule keeps its module and managers in statics, which Robolectric does not reset.
		for (String name : new String[] {"mModule", "mTelephonyManager", "mConnectivityManager"}) {
			Field field = NtModule.class.getDeclaredField(name);
			field.setAccessible(true);
			// A null target is how a static field is written; all three go back to null, so each
			// test starts with no implementation chosen.
			field.set(null, null);
		}
		// Runs the activity through its lifecycle, giving a live context for system services and
		// dialogs.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mConnectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set after the activity is built, so code that reads UnityPlayer.currentActivity sees
		// this test's activity and not the previous test's.
		UnityPlayer.currentActivity = mActivity;
	}

	private void start(String type)
	{
		// AT_185 becomes {"ModuleType":"AT_185"}; the type is pasted in unescaped, so it must
		// contain no quotes.
		NtModule.appStartup("{\"ModuleType\":\"" + type + "\"}");
		// Drops the _OnAppLoaded and DataEye setup messages that startup logs, so later asserts
		// see only what the test's own calls sent.
		ShadowLog.clear();
	}

	// What the game and the SDK stand-ins were handed, in order.
	private List<String> logged()
	{
		List<String> result = new ArrayList<String>();
		// Keeps only the tags used by UnityPlayer, the DataEye classes and the SDK185 classes, and
		// skips system log lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (Arrays.asList("UnityPlayer", "DataEye", "SDK185").contains(item.tag))
				result.add(item.msg);
		return result;
	}

	private AlertDialog clickOnLatestDialog(int button)
	{
		// The flow under test must have just opened a dialog; otherwise this is null and the next
		// line throws.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs the click's queued work so that callbacks have logged before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void signIn(String account)
	{
		// Opens the SDK185Utl sign-in dialog; a typed account plus Sign in calls success with a
		// random token, while an empty account calls fail.
		NtModule.authLogin("");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
		clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
	}

	private void setNetwork(int type, int subtype, NetworkInfo.State state)
	{
		// No detailed state is given and the network is marked available, so only the given state
		// decides whether it counts as connected.
		shadowOf(mConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, subtype, true, state));
	}

	@Test
	public void defaultsBeforeStartup()
	{
		// With no implementation chosen, the info calls fall back to empty strings and None.
		assertEquals("", NtModule.iapGetPayInfo());
		assertEquals("", NtModule.infoRegisterChannel());
		assertEquals("", NtModule.infoTelecomOper());
		assertEquals("None", NtModule.infoNetworkType());
		NtModule.iapGetProductInfo(PRODUCTS);
		// Buying still reports true with no implementation chosen.
		assertTrue(NtModule.iapBuyProduct("gem60", "A1", 0));
		NtModule.authLogin("");
		NtModule.authLogout("");
		NtModule.appShowExit();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty log and no dialog show that every call returned without reaching the game or an
		// SDK.
		assertEquals(Arrays.asList(), logged());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startupPicksTheImplementationOnce()
	{
		NtModule.appStartup("{\"ModuleType\":\"at_185\"}");
		// This second startup is ignored: the log holds only the 185 setup, and pay info and
		// channel still come from the first choice.
		NtModule.appStartup("{\"ModuleType\":\"AT_Internal\"}");
		assertEquals(Arrays.asList("NtModule._OnAppLoaded {}", "DCAgent.setReportMode 2",
				"DCAgent.initConfig YOUR_DATAEYE_APP_ID_185 185"), logged());
		assertEquals("{}", NtModule.iapGetPayInfo());
		assertEquals("0", NtModule.infoRegisterChannel());
	}

	@Test
	public void startupWithAnUnknownTypeOrBadJsonCanBeRetried()
	{
		// Bad JSON and a missing ModuleType log nothing and choose nothing, so startup can run
		// again.
		NtModule.appStartup("not json");
		NtModule.appStartup("{}");
		assertEquals(Arrays.asList(), logged());
		// An unknown type still sends _OnAppLoaded but chooses nothing, as the empty pay info
		// shows, and a later known type is still accepted.
		NtModule.appStartup("{\"ModuleType\":\"AT_Other\"}");
		assertEquals(Arrays.asList("NtModule._OnAppLoaded {}"), logged());
		assertEquals("", NtModule.iapGetPayInfo());
		ShadowLog.clear();
		// Upper-case INTERNAL is accepted, like at_185 in the previous test, so the type matches
		// without regard to case.
		NtModule.appStartup("{\"ModuleType\":\"AT_INTERNAL\"}");
		assertEquals(Arrays.asList("NtModule._OnAppLoaded {}", "DCAgent.setReportMode 2",
				"DCAgent.initConfig YOUR_DATAEYE_APP_ID_INTERNAL internal"), logged());
		assertEquals("{}", NtModule.iapGetPayInfo());
		assertEquals("0", NtModule.infoRegisterChannel());
	}

	@Test
	public void productInfoConvertsPricesPerImplementation() throws Exception
	{
		String products = "{\"data\":[{\"ProductID\":\"gem60\",\"Price\":650,\"GoldMoney\":60},"
				+ "{\"ProductID\":\"gem300\",\"Price\":3000,\"GoldMoney\":300}]}";
		// 650 becomes 6.5元 and 3000 becomes 30元, with no trailing .0, while GoldMoney is printed
		// as a float, 60.0, at the start of the title and description.
		String sent = "NtModule._OnGetProductInfo {\"Products\":[{\"ProductID\":\"gem60\",\"Title\":\"60.0钻石\","
				+ "\"Price\":650,\"PriceWithUnit\":\"6.5元\",\"Description\":\"60.0钻石\"},{\"ProductID\":\"gem300\","
				+ "\"Title\":\"300.0钻石\",\"Price\":3000,\"PriceWithUnit\":\"30元\",\"Description\":\"300.0钻石\"}]}";
		start("AT_185");
		NtModule.iapGetProductInfo(products);
		// A payload without data sends nothing, since the log holds a single message.
		NtModule.iapGetProductInfo("{}");
		assertEquals(Arrays.asList(sent), logged());
		// Calls setUp again to clear NtModule's statics, because startup chooses only once.
		setUp();
		start("AT_Internal");
		NtModule.iapGetProductInfo(products);
		assertEquals(Arrays.asList(sent), logged());
	}

	@Test
	public void buyingSendsThePlayerInfoOfTheLastUpdate() throws Exception
	{
		start("AT_185");
		NtModule.iapGetProductInfo(PRODUCTS);
		NtModule.infoUpdate("{\"Type\":\"PlayerLogin\",\"ServerID\":\"1203\",\"Name\":\"Hero\",\"UUID\":\"u77\"}");
		// Lets the work left by infoUpdate finish before the log is cleared and the buy is made.
		UnityHost.settle();
		ShadowLog.clear();
		assertTrue(NtModule.iapBuyProduct("gem60", "A1", 0));
		assertTrue(NtModule.iapBuyProduct("unknown", "A2", 0));
		// Only the known product reaches SDK185Utl.buy; the unknown one sends nothing yet still
		// returns true, and the extra is orderSerial:productID, here A1:gem60.
		assertEquals(Arrays.asList("SDK185Utl.buy  3 6 Hero u77 gem60 A1:gem60  "), logged());
	}

	@Test
	public void playerInfoWithoutTypeIsIgnored() throws Exception
	{
		start("AT_185");
		NtModule.iapGetProductInfo(PRODUCTS);
		// Without Type the update is dropped, so the buy goes out with empty user, server, name
		// and role fields, and only the amount 6 stays.
		NtModule.infoUpdate("{\"ServerID\":\"1203\",\"Name\":\"Hero\",\"UUID\":\"u77\"}");
		UnityHost.settle();
		ShadowLog.clear();
		NtModule.iapBuyProduct("gem60", "A1", 0);
		assertEquals(Arrays.asList("SDK185Utl.buy   6   gem60 A1:gem60  "), logged());
	}

	@Test
	public void internalBuysNothing()
	{
		start("AT_Internal");
		NtModule.iapGetProductInfo(PRODUCTS);
		ShadowLog.clear();
		// Internal returns true from a buy and shows no sign-in dialog, so nothing is logged.
		assertTrue(NtModule.iapBuyProduct("gem60", "A1", 0));
		NtModule.authLogin("");
		assertEquals(Arrays.asList(), logged());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void finishOrderSendsNothing()
	{
		start("AT_185");
		// Finishing an order on 185 sends nothing to the game or the SDK.
		NtModule.iapFinishOrder("A1", 0);
		assertEquals(Arrays.asList(), logged());
	}

	@Test
	public void loginThenChangeOfAccountThenFailure()
	{
		start("AT_185");
		signIn("42");
		List<String> sent = logged();
		// The first sign-in shows the float window for the account, then sends _OnLogin with
		// session account|token and OpenID set to the account.
		assertEquals("FloatWindowUtl.show 42", sent.get(0));
		assertTrue(sent.get(1).matches("NtModule\\._OnLogin \\{\"Error\":\"\",\"SessionID\":\"42\\|[-0-9a-f]+\","
				+ "\"Platform\":0,\"UserID\":\"\",\"OpenID\":\"42\"\\}"));
		ShadowLog.clear();
		// Signing in as a different account while signed in is reported as _OnLogout carrying the
		// new account's session.
		signIn("43");
		assertTrue(logged().get(1).matches("NtModule\\._OnLogout \\{\"Error\":\"\",\"SessionID\":\"43\\|.+\"OpenID\":\"43\"\\}"));
		ShadowLog.clear();
		// Signing in again as the same account is an ordinary _OnLogin.
		signIn("43");
		assertTrue(logged().get(1).startsWith("NtModule._OnLogin {\"Error\":\"\""));
		ShadowLog.clear();
		NtModule.authLogin("");
		// Cancelling while signed in sends an empty _OnLogout, not a failed login.
		clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("NtModule._OnLogout "), logged());
		// After a logout, a failure and another account are a new login.
		NtModule.authLogout("");
		ShadowLog.clear();
		NtModule.authLogin("");
		clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		signIn("44");
		sent = logged();
		assertTrue(sent.get(0).startsWith("NtModule._OnLogin {\"Error\":\"Failed\""));
		// Index 2 skips the float-window message that comes before a successful _OnLogin.
		assertTrue(sent.get(2).startsWith("NtModule._OnLogin {\"Error\":\"\",\"SessionID\":\"44|"));
	}

	@Test
	public void loginFailureBeforeAnyLogin()
	{
		start("AT_185");
		// An empty account before any login fails, with an empty session and OpenID.
		signIn("");
		assertEquals(Arrays.asList("NtModule._OnLogin {\"Error\":\"Failed\",\"SessionID\":\"\",\"Platform\":0,"
				+ "\"UserID\":\"\",\"OpenID\":\"\"}"), logged());
	}

	@Test
	public void loginWithoutNetworkFailsAtOnce()
	{
		start("AT_185");
		setNetwork(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTING);
		NtModule.authLogin("");
		shadowOf(mConnectivity).setActiveNetworkInfo(null);
		// A CONNECTING network counts as offline, just like no network: login answers Login Failed
		// at once and opens no dialog.
		NtModule.authLogin("");
		assertEquals(Arrays.asList("NtModule._OnLogin {\"Error\":\"Login Failed\"}",
				"NtModule._OnLogin {\"Error\":\"Login Failed\"}"), logged());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void isNetworkAvailableOnlyWhenConnected()
	{
		setNetwork(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
		assertTrue(NtModule.isNetworkAvailable(mActivity));
		setNetwork(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTING);
		// Available but CONNECTING gives false; only the CONNECTED state counts.
		assertFalse(NtModule.isNetworkAvailable(mActivity));
		shadowOf(mConnectivity).setActiveNetworkInfo(null);
		assertFalse(NtModule.isNetworkAvailable(mActivity));
	}

	@Test
	public void loginedRecordsTheAccount()
	{
		// Works without startup; the server number is passed on as the string 7.
		NtModule.authLogined("hero", 7);
		assertEquals(Arrays.asList("DCAccount.login hero 7"), logged());
	}

	@Test
	public void logoutPerImplementation() throws Exception
	{
		start("AT_185");
		NtModule.authLogout("");
		// On 185 the SDK logout runs before the game is told, while Internal only tells the game.
		assertEquals(Arrays.asList("SDK185Utl.loginout", "NtModule._OnLogout "), logged());
		setUp();
		start("AT_Internal");
		NtModule.authLogout("");
		assertEquals(Arrays.asList("NtModule._OnLogout "), logged());
	}

	@Test
	public void telecomOperatorByPrefix()
	{
		start("AT_185");
		// Granted so that the subscriber ID can be read from TelephonyManager.
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator comes from the subscriber ID's leading digits: 46000 and 46002 give the
		// same name, 46001 and 46003 each give their own, and 46011 gives empty.
		String[][] cases = {{"460001234", "中国移动"}, {"460025678", "中国移动"}, {"460011234", "中国联通"},
				{"460031234", "中国电信"}, {"460111234", ""}};
		for (String[] c : cases) {
			shadowOf(telephony).setSubscriberId(c[0]);
			// The subscriber ID serves as the assert message, so a failing case names itself.
			assertEquals(c[0], c[1], NtModule.infoTelecomOper());
		}
	}

	@Test
	public void networkTypeByConnectionAndSubtype()
	{
		start("AT_185");
		int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR}, {ConnectivityManager.TYPE_ETHERNET, 0}};
		// WIFI gives Wifi, and mobile GPRS, HSPAP and LTE give 2G, 3G and 4G, while NR, Ethernet
		// and no network all give None.
		String[] expected = {"Wifi", "2G", "3G", "4G", "None", "None"};
		for (int i = 0; i < cases.length; i++) {
			setNetwork(cases[i][0], cases[i][1], NetworkInfo.State.CONNECTED);
			assertEquals(expected[i], NtModule.infoNetworkType());
		}
		shadowOf(mConnectivity).setActiveNetworkInfo(null);
		assertEquals("None", NtModule.infoNetworkType());
	}

	@Test
	public void appVersionAndPackageFromTheManifest()
	{
		assertEquals("1.0", NtModule.infoAppVersion());
		assertEquals("com.ntmodule.plugin", NtModule.infoAppPackageName());
	}

	@Test
	public void dungeonReasons()
	{
		NtModule.infoDungeonStart(12);
		// Reason 0 completes the level, and reasons 1 to 4 each fail it with their own reason
		// text.
		for (int reason = 0; reason <= 4; reason++)
			NtModule.infoDungeonFinish(12, reason);
		assertEquals(Arrays.asList("DCLevels.begin 12", "DCLevels.complete 12", "DCLevels.fail 12 通关失败",
				"DCLevels.fail 12 手动退出", "DCLevels.fail 12 程序退出", "DCLevels.fail 12 未知异常"), logged());
	}

	@Test
	public void exitAsksFirstOn185()
	{
		start("AT_185");
		NtModule.appShowExit();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("退出提示", dialog.getTitle());
		assertEquals("确认退出？", dialog.getMessage());
		// The dialog can only be closed through a button; choosing No closes it and logs nothing.
		assertFalse(dialog.isCancelable());
		assertFalse(clickOnLatestDialog(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(Arrays.asList(), logged());
		NtModule.appShowExit();
		clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming records the exit with DataEye before sending _OnNeedQuit with processed as
		// its message.
		assertEquals(Arrays.asList("DCAgent.onKillProcessOrExit", "NtModule._OnNeedQuit processed"), logged());
	}

	@Test
	public void exitAtOnceOnInternal()
	{
		start("AT_Internal");
		NtModule.appShowExit();
		// Internal asks the game to quit with an empty message and shows no dialog.
		assertEquals(Arrays.asList("NtModule._OnNeedQuit "), logged());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkExitPrompt()
	{
		// Works before startup; only the prompt's title and text are checked.
		NtModule.noNetAndExit();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("提示", dialog.getTitle());
		assertEquals("当前没有网络，确定退出游戏？", dialog.getMessage());
	}

	@Test
	public void totalMemoryInMegabytes() throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		// The first line of /proc/meminfo is MemTotal in kB, and NtModule must give whole
		// megabytes, so 8048576 kB gives 7859.
		long kilobytes = Long.parseLong(reader.readLine().split("\\s+")[1]);
		reader.close();
		assertEquals(kilobytes / 1024, NtModule.getTotalMemory());
	}

	@Test
	public void debugDialog()
	{
		NtModule.showDialog("hello");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("提示", dialog.getTitle());
		assertEquals("hello", dialog.getMessage());
		// The positive button closes the dialog that showDialog opened.
		assertFalse(clickOnLatestDialog(AlertDialog.BUTTON_POSITIVE).isShowing());
	}
}

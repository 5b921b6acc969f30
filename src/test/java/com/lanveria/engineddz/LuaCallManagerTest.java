package com.lanveria.engineddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;

import com.ixnonex.tvpay.activity.XiaomiPayer;
import com.ixnonex.tvpay.utils.Device;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PayServer;

/** Lua's calls, made as the engine makes them: the method under LuaCallEvent, then startLuaCall(). */
@RunWith(RobolectricTestRunner.class)
public class LuaCallManagerTest {
	Game game;

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	public static void call(String method) {
		// Mirrors the engine: the method name goes under LuaCallEvent, then the queue is started.
		// Idling runs posted main-thread work. Background jobs still need await.
		AppActivity.dict_set_string("LuaCallEvent", "LuaCallEvent", method);
		LuaCallManager.getInstance().startLuaCall();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void param(String method, String json) {
		// Parameters live in the method's own table under the key "<method>_parm".
		AppActivity.dict_set_string(method, method + "_parm", json);
	}

	/** the last result Lua was handed for callId, after clearing it with forget() */
	public static String result(String callId) {
		return AppActivity.dict_get_string(callId, callId + "_result");
	}

	public static void forget(String callId) {
		// The dictionary outlives each activity. Clearing both the result and CallResult keeps a
		// stale value from satisfying a later await or assert.
		AppActivity.dict_set_string(callId, callId + "_result", null);
		AppActivity.dict_set_string(callId, "CallResult", null);
	}


	@Test
	public void theProgramStartsBehindTheStartScreenAndHandsLuaItsVersion() {
		Dialog cover = ShadowDialog.getLatestDialog();
		assertTrue(cover.isShowing());
		assertNotNull(cover.findViewById(R.id.startImg));
		assertEquals("1.0", AppActivity.dict_get_string("Version_sync", "versionName"));
		assertEquals("1", AppActivity.dict_get_string("Version_sync", "versionCode"));
		assertNotNull("OnlineApplication pre-initialised the channel SDK", MiCommplatform.getInstance());
	}

	@Test
	public void substringToLuaCutsAndFlagsTheCut() {
		param("substringToLua", "{\"lua_str\":\"斗地主欢乐场\",\"lua_str_len\":3}");
		call("substringToLua");
		assertEquals("斗地主", result("substringToLua"));
		// Length counts characters: the 6-character string is cut to 3 and flagged 0. "ab" fits
		// within 5, is returned whole and flagged 1.
		assertEquals(0, AppActivity.dict_get_int("substringToLua", "substringToLua_result_len", -1));
		param("substringToLua", "{\"lua_str\":\"ab\",\"lua_str_len\":5}");
		call("substringToLua");
		assertEquals("ab", result("substringToLua"));
		assertEquals(1, AppActivity.dict_get_int("substringToLua", "substringToLua_result_len", -1));
	}

	static String gzipBase64(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(text.getBytes("UTF-8"));
		}
		// NO_WRAP keeps line breaks out of the JSON string this is placed in.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	@Test
	public void unBase64UngzipFlagsJsonOnly() throws Exception {
		String method = "syncUnBase64UngzipCheckJsonFormatForLua";
		param(method, "{\"content\":\"" + gzipBase64("{\"room\":\"快速场\"}") + "\"}");
		call(method);
		JSONObject answer = new JSONObject(result(method));
		assertEquals(1, answer.getInt("flag"));
		assertEquals("快速场", new JSONObject(answer.getString("result")).getString("room"));

		param(method, "{\"content\":\"" + gzipBase64("not json") + "\"}");
		call(method);
		answer = new JSONObject(result(method));
		assertEquals(0, answer.getInt("flag"));
		// Text that is not JSON still comes back decoded, with flag 0.
		assertEquals("not json", answer.getString("result"));
	}

	@Test
	public void tvLogWritesTheLuaLog() {
		AppActivity.dict_set_string("IGameLuaLog", "json_data", "{\"tag\":\"lobby\",\"msg\":\"entered\"}");
		call("tvLog");
		assertEquals("[lobby]:entered", ShadowLog.getLogsForTag("LuaLog").get(0).msg);
	}

	@Test
	public void deviceInformationReachesLuaThroughCallResults() throws Exception {
		String[] calls = { "getMachineId", "sendSmsByGetNewPW", "getPhoneInfo", "GetNetworkAvailability",
				"GetNetworkActivity", "GetBatteryLevel", "getMemory" };
		// Level 40 of scale 80 is reported as 50, a percentage.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
		boxMemory();
		for (String method : calls) {
			forget(method);
			call(method);
			assertEquals(method, "0", AppActivity.dict_get_string(method, "CallResult"));
			// LuaEventCall holds the name of the last method answered.
			assertEquals(method, AppActivity.dict_get_string("LuaEventCall", "LuaEventCall"));
		}
		assertTrue(new JSONObject(result("getMachineId")).has("machineId"));
		assertEquals(result("getMachineId"), result("sendSmsByGetNewPW"));
		assertEquals("robolectric", new JSONObject(result("getPhoneInfo")).getString("phoneModel"));
		assertEquals(1, new JSONObject(result("GetNetworkAvailability")).getInt("state"));
		assertEquals(1, new JSONObject(result("GetNetworkActivity")).getInt("state"));
		assertEquals(50, new JSONObject(result("GetBatteryLevel")).getInt("level"));
		// Memory is reported in KiB: 1 << 30 bytes / 1024 = 1048576, and 2 << 30 bytes / 1024 =
		// 2097152.
		assertEquals("{\"availMemory\":1048576,\"totalMemory\":2097152}", result("getMemory"));
	}

	/** 2 GiB, 1 GiB free, 128 MiB threshold, low */
	void boxMemory() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2L << 30;
		memory.availMem = 1L << 30;
		memory.threshold = 128L << 20;
		memory.lowMemory = true;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	@Test
	public void deviceInformationIsWrittenToTheTerminalInfoTable() {
		String[] calls = { "initLocalInfoForLua", "getLocalMacAddressForLua", "getNetWorkTypeForLua",
				"getSDCardStateForLua", "getInternalUpdatePathForLua",
				"isAndroidBluetoothAppExistForLua", "getNetworkType" };
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String method : calls) {
			call(method);
		}
		assertEquals("robolectric", AppActivity.dict_get_string("TerminalInfoTable", "phone_model"));
		// An active Wi-Fi connection is reported as "1".
		assertEquals("1", AppActivity.dict_get_string("TerminalInfoTable", "network_type"));
		assertEquals("1", AppActivity.dict_get_string("networkType", "type"));
		assertEquals("1", AppActivity.dict_get_string("TerminalInfoTable", "sdcard_state"));
		// No Bluetooth app is registered in this test.
		assertEquals("0", AppActivity.dict_get_string("TerminalInfoTable", "bluetooth_app"));
		assertNotNull(AppActivity.dict_get_string("TerminalInfoTable", "mac"));
		assertTrue(AppActivity.dict_get_string("TerminalInfoTable", "internal_update_path").endsWith("app_apkUpdate/"));
		boxMemory();
		String[] keys = { "total_memory", "avail_memory", "is_low_memory", "memory_threshold" };
		String[] singles = { "getTotalMemoryForLua", "getAvailMemoryForLua", "getIsLowMemoryForLua", "getMemoryThresholdForLua" };
		// These are in KiB: the threshold is 128 << 20 / 1024 = 131072, and a low-memory state is
		// "1".
		String[] values = { "2097152", "1048576", "1", "131072" };
		for (int i = 0; i < keys.length; i++) {
			// Clearing before the call proves each single call wrote its key. Clearing after it
			// leaves all four for the combined call to fill.
			AppActivity.dict_set_string("TerminalInfoTable", keys[i], null);
			call(singles[i]);
			assertEquals(keys[i], values[i], AppActivity.dict_get_string("TerminalInfoTable", keys[i]));
			AppActivity.dict_set_string("TerminalInfoTable", keys[i], null);
		}
		call("getTotalMemoryInfosForLua");
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], AppActivity.dict_get_string("TerminalInfoTable", keys[i]));
		}
	}

	@Test
	public void aStartedTimerReachesLuaOnceAfterItsTimeAndAStoppedOneNever() {
		forget("SystemTimer");
		AppActivity.dict_set_int("SystemTimer", "Id", 7);
		AppActivity.dict_set_int("SystemTimer", "Time", 500);
		call("StartSystemTimer");
		// At 400 of 500 ms nothing has fired. At 600 ms it fired once and echoed the Id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(result("SystemTimer"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("{\"Id\":7}", result("SystemTimer"));

		forget("SystemTimer");
		// This reuses the Id and Time still in the table. Stopping before the delay passes means
		// no result at all.
		call("StartSystemTimer");
		call("StopSystemTimer");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(result("SystemTimer"));
	}

	@Test
	public void deviceShakeVibrates500msOnce() {
		call("DeviceShake");
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// -1 means the pattern does not repeat. Index 1 of the pattern is the first vibrating
		// span.
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		assertEquals(500, shadowOf(vibrator).getPattern()[1]);
	}

	@Test
	public void paymentFromLuaReachesTheSdkAndAnswersComeBack() throws Exception {
		AppActivity.dict_set_string("IGameInitInfo", "json_data", "{\"appName\":\"ddz\",\"channel\":\"iddz401\",\"appEnv\":2}");
		forget("returnBalance");
		call("init");
		// init answers through returnBalance, so the await ensures setup finished before the
		// balance is changed.
		await(() -> result("returnBalance") != null);
		String did = Device.getDeviceId(game);
		// Sets the balance to exactly 5 by crediting the difference: a balance of 12 gets a credit
		// of -7.
		PayServer.credit(did, PayServer.balance(did).negate().add(new BigDecimal(5)));

		forget("returnBalance");
		call("getIxnoNexBalance");
		await(() -> result("returnBalance") != null);
		assertEquals("5", new JSONObject(result("returnBalance")).getString("balance"));

		forget("payResult");
		AppActivity.dict_set_string("IAPPayInfo", "json_data", "{\"pamount\":10,\"orderid\":\"lua-1\",\"payload\":\"gold\"}");
		call("startIxnoNexPay");
		await(() -> result("payResult") != null);
		JSONObject pay = new JSONObject(result("payResult"));
		// Paying 10 against a balance of 5 answers ret 2 and errorCode 4.
		assertEquals(2, pay.getInt("ret"));
		assertEquals(4, pay.getInt("errorCode"));

		call("startIxnoNexDeposit");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(XiaomiPayer.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void aFailedCallReportsCallResultOne() {
		forget("x");
		// A null parameter makes the call fail. The failure sets CallResult "1", leaves no result,
		// and still names the call in LuaEventCall.
		com.lanveria.app.core.HandlerManager.getHandlerManager().luaCallEvent("x", null);
		assertEquals("1", AppActivity.dict_get_string("x", "CallResult"));
		assertNull(result("x"));
		assertFalse(AppActivity.dict_get_string("LuaEventCall", "LuaEventCall").isEmpty());
	}
}

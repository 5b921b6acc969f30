package com.lanveria.engineddz;

import static com.lanveria.engineddz.LuaCallManagerTest.call;
import static com.lanveria.engineddz.LuaCallManagerTest.forget;
import static com.lanveria.engineddz.LuaCallManagerTest.param;
import static com.lanveria.engineddz.LuaCallManagerTest.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppEditBoxDialog;
import com.lanveria.util.MD5Util;
import com.lanveria.util.ThreadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceContacts;
import standin.PayServer;

/** The screens and device jobs that Lua hands to Game through its handler. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
	/**
	 * Each test gets a fresh folder for its files; everything in it is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Game game;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class. It serves the bytes given to put() and records each request
		// it receives.
		PayServer.start();
	}

	@Before
	public void startGame() {
		// The recorded list is static and would otherwise carry events over from earlier tests.
		// The onResume that setup() reports lands after this clear.
		MobclickAgent.reported.clear();
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	static String shownText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tips)).getText().toString();
	}

	Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void loadingAndDownloadDialogsShowTheirTipsAndClose() {
		// Right after setup() and before any call, the start screen is still the latest dialog.
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start.isShowing());
		call("CloseStartScreen");
		assertFalse(start.isShowing());

		param("showProgressDialog", "{\"tips\":\"进入房间\"}");
		call("ShowLoadingScene");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LanveriaProgressDialog && loading.isShowing());
		assertEquals("进入房间", shownText(loading));
		call("HideLoadingScene");
		assertFalse(loading.isShowing());

		// This dialog reads its "tips" straight from its own table, not from a JSON _parm entry.
		AppActivity.dict_set_string("showDownloadFileDialog", "tips", "正在下载资源");
		call("showDownloadFileDialog");
		Dialog download = ShadowDialog.getLatestDialog();
		assertEquals("正在下载资源", shownText(download));
		call("closeDownloadFileDialog");
		assertFalse(download.isShowing());
	}

	@Test
	public void brightnessFollowsTheValue() {
		param("changeBrightness", "{\"brightness\":0.3}");
		call("changeBrightness");
		assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void smsIsSentAsDescribedAndTheSmsListOpens() {
		param("sendSmsByRegister", "{\"number\":\"10086\",\"content\":\"REG 1004\"}");
		// The device is marked SMS-capable before the call. The asserts read the last message the
		// shadow SmsManager recorded.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
		call("sendSmsByRegister");
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("REG 1004", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// Only the number is echoed back to Lua, not the message text.
		assertEquals("{\"number\":\"10086\"}", result("sendSmsByRegister"));

		call("openSMSList");
		assertTrue(started().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
	}

	@Test
	public void contactsComeBackToLua() throws Exception {
		DeviceContacts.install();
		for (String[] contact : new String[][] { { "张三", "13800000001" }, { "李四", "13800000002" } }) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact[1]);
			values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, contact[0]);
			game.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
		// Contacts are answered off the main thread. The old result is cleared so the await below
		// waits for this call's answer.
		forget("getContacts");
		call("getContacts");
		await(() -> result("getContacts") != null);
		JSONArray contacts = new JSONArray(result("getContacts"));
		assertEquals(2, contacts.length());
		// Index 1 is the second contact inserted, so the list keeps insertion order.
		assertEquals("李四", contacts.getJSONObject(1).getString("name"));
		assertEquals("13800000002", contacts.getJSONObject(1).getString("number"));
	}

	@Test
	public void dialAndWebPageOpenTheirAppsOrToastWithoutOne() {
		param("autoDial", "{\"tel\":\"400-820-8820\"}");
		call("autoDial");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dashes are dropped: "400-820-8820" dials as "tel:4008208820".
		assertEquals("tel:4008208820", dial.getDataString());
		param("openWebPage", "{\"url\":\"http://localhost:8089/news.html\"}");
		call("openWebPage");
		assertEquals("http://localhost:8089/news.html", started().getDataString());

		// With activity checking on, startActivity throws when nothing resolves. The repeated
		// calls reuse the params already set and must fall back to a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		call("autoDial");
		assertEquals(game.getString(R.string.not_support_telephone), ShadowToast.getTextOfLatestToast());
		call("openWebPage");
		assertEquals(game.getString(R.string.browser_cannot_find), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundsArePreloaded() throws Exception {
		File sound = folder.newFile("deal.ogg");
		param("preloadSound", "{\"files\":[\"" + sound.getPath() + "\"]}");
		call("preloadSound");
		// The await is the check: it fails by timing out if the path never appears among the
		// preloaded sounds.
		await(() -> ThreadUtil.preloadedSounds.containsKey(sound.getPath()));
	}

	@Test
	public void filesDownloadUnzipAndDumpsUpload() throws Exception {
		String url = PayServer.put("ddz_role_updatemessage.json", "{\"v\":2}".getBytes("UTF-8"));
		param("downloadFile", "{\"url\":\"" + url + "\",\"json\":\"ddz_role_updatemessage.json\",\"tittle\":\"本次更新\",\"bool\":\"true\",\"key\":\"ddzmessage\"}");
		forget("downloadFile");
		call("downloadFile");
		await(() -> result("downloadFile") != null);
		JSONObject downloaded = new JSONObject(result("downloadFile"));
		assertEquals("ddzmessage", downloaded.getString("key"));
		assertEquals("{\"v\":2}", new String(Files.readAllBytes(new File(downloaded.getString("path")).toPath()), "UTF-8"));

		// A download that fails sets only CallResult, so that is what is awaited.
		param("downloadFile", "{\"url\":\"http://localhost:8089/missing.json\",\"json\":\"missing.json\"}");
		forget("downloadFile");
		call("downloadFile");
		await(() -> AppActivity.dict_get_string("downloadFile", "CallResult") != null);
		assertEquals("1", AppActivity.dict_get_string("downloadFile", "CallResult"));

		// The nested entry tests that sub-directories are created. Extraction lands next to the
		// zip.
		File zip = new File(folder.getRoot(), "res.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("img/card.txt"));
			out.write("A".getBytes());
		}
		param("unZipFileForLua", "{\"path\":\"" + zip.getPath() + "\"}");
		forget("unZipFileForLua");
		call("unZipFileForLua");
		await(() -> result("unZipFileForLua") != null);
		assertEquals(1, new JSONObject(result("unZipFileForLua")).getInt("result"));
		assertTrue(new File(folder.getRoot(), "img/card.txt").isFile());
		// A zip that does not exist answers result 0.
		param("unZipFileForLua", "{\"path\":\"" + folder.getRoot() + "/none.zip\"}");
		forget("unZipFileForLua");
		call("unZipFileForLua");
		await(() -> result("unZipFileForLua") != null);
		assertEquals(0, new JSONObject(result("unZipFileForLua")).getInt("result"));

		File dump = folder.newFile("crash.dmp");
		Files.write(dump.toPath(), "dump".getBytes());
		// Only requests after this index come from this upload.
		int before = PayServer.requests.size();
		param("uploadDumpFile", "{\"url\":\"http://localhost:8089/dump\",\"filePath\":\"" + dump.getPath()
				+ "\",\"timeout\":5000,\"time\":1700000000,\"sigkey\":\"k\",\"fileKey\":\"file\",\"mimeType\":\"application/zip\"}");
		call("uploadDumpFile");
		// The dump is zipped under its own base name before it is sent.
		await(() -> PayServer.requests.subList(before, PayServer.requests.size()).stream().anyMatch(r -> r.startsWith("upload crash.zip")));
		// The signature is the MD5 of time followed by sigkey: "1700000000" + "k" gives
		// MD5("1700000000k").
		assertTrue(PayServer.requests.stream().anyMatch(r -> r.contains("sig=" + MD5Util.getStringMD5String("1700000000k"))));
		// The temporary zip is removed once the upload ends.
		await(() -> !new File(folder.getRoot(), "crash.zip").exists());
	}

	@Test
	public void umengGetsEventsErrorsAndTheLifecycle() {
		assertTrue(MobclickAgent.reported.contains("onResume"));
		param("umengEvent", "{\"eventId\":\"EnterRoom\"}");
		call("umengEvent");
		param("umengError", "{\"errContext\":\"lua error\"}");
		call("umengError");
		assertTrue(MobclickAgent.reported.toString(), MobclickAgent.reported.stream().anyMatch(r -> r.startsWith("onEvent")));
		assertTrue(MobclickAgent.reported.stream().anyMatch(r -> r.startsWith("reportError") && r.contains("lua error")));
	}

	@Test
	public void theBankruptAlarmShowsTheNotificationThatOpensGame() throws Exception {
		param("setBankruptAllowanceAlarm", "{\"tips\":\"破产补助\",\"title\":\"斗地主\",\"content\":\"领取补助\",\"delayMillis\":60000}");
		call("setBankruptAllowanceAlarm");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The delay is 60000 ms. The 50000 bound leaves 10 s of slack for the time spent before
		// the alarm is read.
		assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 50000);
		// The alarm's intent is fired directly instead of advancing the clock. Idling the looper
		// lets the receiver post the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("破产补助", String.valueOf(shown.tickerText));
		shown.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Game.class.getName(), opened.getComponent().getClassName());
		// Defaulting to 0 makes a missing "from" extra fail the check.
		assertEquals(2, opened.getIntExtra("from", 0));
	}

	@Test
	public void thePushClientIdReachesLua() {
		call("getCurrentGetuiClientIdForLua");
		String clientId = AppActivity.dict_get_string("TerminalInfoTable", "getui_client_id");
		// The id is registered while the activity starts, before any Lua call.
		assertFalse("the start registered the push client", clientId.isEmpty());
		assertEquals(PushManager.getInstance().getClientid(game), clientId);
	}

	/** a bsdiff 4.0 patch that makes newer out of older */
	static byte[] patch(byte[] older, byte[] newer) throws IOException {
		// The patch holds a single control entry with a seek of 0. The first add bytes of newer
		// are older plus diff, byte by byte, modulo 256, and the rest are copied as extra. With
		// "PK old game 1.0" (15 bytes) and "PK new game 1.1 with more" (25 bytes), add is 15 and
		// extra is 10.
		int add = Math.min(older.length, newer.length);
		byte[] diff = new byte[add];
		for (int i = 0; i < add; i++) {
			diff[i] = (byte) (newer[i] - older[i]);
		}
		byte[] extra = java.util.Arrays.copyOfRange(newer, add, newer.length);
		// All three values are non-negative, so plain little-endian longs match the format's
		// sign-and-magnitude encoding.
		ByteBuffer ctrl = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putLong(add).putLong(extra.length).putLong(0);
		// The control, diff and extra blocks are separate bzip2 streams, as a bsdiff 4.0 reader
		// expects.
		byte[][] blocks = { bzip(ctrl.array()), bzip(diff), bzip(extra) };
		ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		// The header is 32 bytes: the 8-byte magic, the compressed control length, the compressed
		// diff length and the new file size.
		header.put("BSDIFF40".getBytes()).putLong(blocks[0].length).putLong(blocks[1].length).putLong(newer.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.array());
		for (byte[] block : blocks) {
			out.write(block);
		}
		return out.toByteArray();
	}

	static byte[] bzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
			bz.write(data);
		}
		return out.toByteArray();
	}

	/**
	 * Consumes the next started activity, so each install is checked exactly once.
	 */
	Intent installed() {
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void patchMergeVerifyAndInstallTheNewApk() throws Exception {
		File older = folder.newFile("installed.apk");
		Files.write(older.toPath(), "PK old game 1.0".getBytes());
		// The merge takes the installed APK at sourceDir as the older file.
		game.getApplicationInfo().sourceDir = older.getPath();
		byte[] newer = "PK new game 1.1 with more".getBytes();
		File patch = folder.newFile("update.patch");
		Files.write(patch.toPath(), patch(Files.readAllBytes(older.toPath()), newer));

		call("PatchUpdateDir");
		assertTrue(new File(AppActivity.dict_get_string("patchUpdate", "updateDir")).isDirectory());
		AppActivity.dict_set_string("patchUpdate", "patchPath", patch.getPath());
		call("MergeNewApk");
		String newApk = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		assertEquals(newApk, new JSONObject(result("MergeNewApk")).getString("newApkPath"));
		assertArrayEquals(newer, Files.readAllBytes(new File(newApk).toPath()));

		AppActivity.dict_set_string("patchUpdate", "newApkMd5", MD5Util.getFileMD5String(newApk));
		call("VerifyMD5");
		assertEquals("{\"result\":1}", result("VerifyMD5"));
		// Any hash that differs from the file's MD5 must answer 0.
		AppActivity.dict_set_string("patchUpdate", "newApkMd5", "0123");
		call("VerifyMD5");
		assertEquals("{\"result\":0}", result("VerifyMD5"));

		call("PatchApkInstall");
		assertEquals(Uri.fromFile(new File(newApk)), installed().getData());
		param("installAPK", "{\"path\":\"" + newApk + "\"}");
		call("installAPK");
		assertEquals(Uri.fromFile(new File(newApk)), installed().getData());

		param("updateAPK", "{\"url\":\"" + PayServer.put("ddz-1.2.apk", newer) + "\"}");
		call("updateAPK");
		// The download runs in the background. peek does not consume the intent, so installed()
		// can still take it.
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertArrayEquals(newer, Files.readAllBytes(new File(installed().getData().getPath()).toPath()));
	}

	@Test
	public void aBadPatchReportsFailure() throws Exception {
		File patch = folder.newFile("bad.patch");
		Files.write(patch.toPath(), "not a patch".getBytes());
		AppActivity.dict_set_string("patchUpdate", "patchPath", patch.getPath());
		forget("MergeNewApk");
		call("MergeNewApk");
		// Bytes without a bsdiff header make the merge fail, so CallResult is "1".
		assertEquals("1", AppActivity.dict_get_string("MergeNewApk", "CallResult"));
	}

	@Test
	public void theApkIsSharedByBluetooth() {
		call("shareApkByBluetooth");
		// The resolver is registered only after this first call, so this call must find no
		// Bluetooth app and toast.
		assertEquals("没有找到蓝牙应用", ShadowToast.getTextOfLatestToast());
		ResolveInfo bluetooth = new ResolveInfo();
		bluetooth.activityInfo = new ActivityInfo();
		bluetooth.activityInfo.packageName = "com.android.bluetooth";
		bluetooth.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive").setPackage("com.android.bluetooth");
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, bluetooth);
		call("shareApkByBluetooth");
		Intent shared = started();
		assertEquals("com.android.bluetooth", shared.getPackage());
		// The shared file is the installed APK at sourceDir.
		assertEquals(Uri.fromFile(new File(game.getApplicationInfo().sourceDir)), shared.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static int boxWidth(Dialog box) {
		// The layout mode sets the width of the container around the title, not of the title
		// itself.
		return ((ViewGroup) box.findViewById(R.id.editbox_title).getParent()).getLayoutParams().width;
	}

	@Test
	public void theInputBoxHandsTextOrCancelToTheEngine() {
		// The layout mode is read from the dictionary when the box is shown, so it is set first.
		AppActivity.dict_set_int(AppEditBoxDialog.EX_DICT_TABLE_NAME, AppEditBoxDialog.EX_DICT_KEY_LAYOUTEX,
				AppEditBoxDialog.EX_LAYOUT_LINEARLAYOUT_FULL_WIDTH);
		AppActivity.showEditTextDialog("昵称", "", AppEditBoxDialog.kEditBoxInputModeSingleLine, 0,
				AppEditBoxDialog.kKeyboardReturnTypeDone, 12);
		// The box is shown through the main looper, so the looper is idled before the box is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof AppEditBoxDialog && box.isShowing());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, boxWidth(box));
		((EditText) box.findViewById(R.id.editbox_input_edittext)).setText("赌神");
		box.findViewById(R.id.editbox_ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("赌神", AppActivity.dict_get_string("Ime", "text"));
		assertEquals("1", AppActivity.dict_get_string("Ime", "done"));
		assertFalse(box.isShowing());

		AppActivity.dict_set_int(AppEditBoxDialog.EX_DICT_TABLE_NAME, AppEditBoxDialog.EX_DICT_KEY_LAYOUTEX,
				AppEditBoxDialog.EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH);
		AppActivity.showEditTextDialog("昵称", "", 0, 0, 0, 12);
		shadowOf(Looper.getMainLooper()).idle();
		box = ShadowDialog.getLatestDialog();
		assertTrue(boxWidth(box) > 0);
		// Back cancels only after both the down and the up event.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling writes done "0". OK writes "1" together with the text.
		assertEquals("0", AppActivity.dict_get_string("Ime", "done"));
		assertFalse(box.isShowing());
	}
}

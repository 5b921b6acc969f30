/*
 * The host's session (not the project's code): starts Game under Robolectric and carries out
 * one command a line from standard input, as the engine's Lua side or the TV remote would:
 *   set TABLE KEY VALUE | seti TABLE KEY N | get TABLE KEY   the engine's dictionary
 *   call METHOD      Lua's call: METHOD under LuaCallEvent/LuaCallEvent, then startLuaCall()
 *   wait MS          runs the loopers and lets background work finish
 *   key NAME         DPAD_UP/DOWN/LEFT/RIGHT/CENTER, ENTER, BACK to the window in front
 *   type TEXT        into the focused field
 *   pick FILE        answers a pending gallery or camera request with that image
 *   start CLASS      opens a screen by intent
 *   edit TITLE       the engine asks for text input (as when Lua opens an edit box)
 *   contact NAME NUMBER                    adds a contact to the box's address book
 *   battery LEVEL SCALE                    the box reports its battery (ACTION_BATTERY_CHANGED)
 *   memory TOTAL AVAIL THRESHOLD LOWFLAG   the box's memory figures, in bytes; LOWFLAG 1 or 0
 *   screen FILE.png  saves what the window in front shows
 * It prints each screen or dialog that comes to the front, each toast, each notification (title
 * and text), each SMS sent, each URL that a web view is asked to load and each request that
 * reaches the stand-in servers; the engine stand-in prints each call_lua. Like the system, it
 * launches the activities that the app starts and hands results back to the activity that asked
 * for them.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.LuaCallManager;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppEditBoxDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Session {
	/** the activities on screen, the front last, each with the request that started it */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
	private int toasts;
	private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
	private ShadowSmsManager.TextSmsParams lastSms;
	private int served;
	/** the last URL that each web view was asked to load */
	private final Map<WebView, String> loaded = new WeakHashMap<>();
	private Dialog shownDialog;

	@Test
	public void run() throws Exception {
		// inside the sandbox, so that the transcript sees the requests it serves
		PayServer.start();
		// a TV has no touch mode: focus moves with the remote
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the box can send SMS
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
		DeviceContacts.install();
		MediaScanner.install();
		open(new Intent(RuntimeEnvironment.getApplication(), Game.class), null);
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				command(line);
				settle();
			} catch (Exception e) {
				System.out.println("error: " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
			}
		}
	}

	private void command(String line) throws Exception {
		String[] w = line.split(" ", 4);
		switch (w[0]) {
		case "set":
			AppActivity.dict_set_string(w[1], w[2], w.length > 3 ? w[3] : "");
			break;
		case "seti":
			AppActivity.dict_set_int(w[1], w[2], Integer.parseInt(w[3]));
			break;
		case "get":
			System.out.println(w[1] + "." + w[2] + " = " + AppActivity.dict_get_string(w[1], w[2]));
			break;
		case "call":
			AppActivity.dict_set_string(LuaCallManager.kluaCallEvent, LuaCallManager.kluaCallEvent, w[1]);
			LuaCallManager.getInstance().startLuaCall();
			break;
		case "wait":
			long until = SystemClock.uptimeMillis() + Long.parseLong(w[1]);
			while (SystemClock.uptimeMillis() < until) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				settle();
			}
			break;
		case "key":
			key(line.substring(4).trim());
			break;
		case "type":
			View focused = window().getCurrentFocus();
			if (focused instanceof EditText) {
				((EditText) focused).append(line.substring(5));
				System.out.println("field: " + name(focused));
			} else {
				System.out.println("no field has the focus");
			}
			break;
		case "edit":
			AppActivity.showEditTextDialog(line.substring(5), "", AppEditBoxDialog.kEditBoxInputModeSingleLine,
					AppEditBoxDialog.kEditBoxInputFlagSensitive, AppEditBoxDialog.kKeyboardReturnTypeDone, 32);
			break;
		case "contact":
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, line.substring(8, line.lastIndexOf(' ')));
			contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, line.substring(line.lastIndexOf(' ') + 1));
			front().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
			break;
		case "battery":
			front().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(w[1])).putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(w[2])));
			break;
		case "memory":
			String[] m = line.split(" ");
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			memory.totalMem = Long.parseLong(m[1]);
			memory.availMem = Long.parseLong(m[2]);
			memory.threshold = Long.parseLong(m[3]);
			memory.lowMemory = "1".equals(m[4]);
			shadowOf((ActivityManager) front().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
			break;
		case "pick":
			pick(w[1]);
			break;
		case "start":
			front().startActivity(new Intent(front(), Class.forName(w[1])));
			break;
		case "screen":
			screen(w[1]);
			break;
		default:
			System.out.println("unknown command: " + w[0]);
		}
	}

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	private Window window() {
		return shownDialog != null ? shownDialog.getWindow() : front().getWindow();
	}

	private void open(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requests.add(request);
		System.out.println("screen: " + cls.getSimpleName());
	}

	/** runs what is due, then does what the system would: start, finish, dialogs, toasts */
	private void settle() throws Exception {
		// Gives up after 20 rounds of starts and finishes, where the system would keep going; a
		// longer chain waits for the next settle.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
			if (started != null) {
				launch(started.intent, started.requestCode >= 0 ? started : null);
				changed = true;
			}
			// The last activity on the stack is never finished here, unlike a device, where its
			// task would end.
			if (stack.size() > 1 && front().isFinishing()) {
				finishFront();
				changed = true;
			}
			if (!changed) {
				break;
			}
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// Only the latest dialog is tracked, and only if the front activity owns it; a device can
		// show several at once.
		if (latest != null && owner(latest) != front()) {
			latest = null;
		}
		if (latest != null && latest.isShowing() && latest != shownDialog) {
			System.out.println("dialog: " + latest.getClass().getSimpleName() + texts(latest.getWindow().getDecorView()));
		}
		shownDialog = latest != null && latest.isShowing() ? latest : null;
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Every alarm is measured against wall-clock time, whatever its type, while
			// AlarmManager counts elapsed-realtime alarms from boot.
			if (alarm.triggerAtTime <= System.currentTimeMillis()) {
				((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
				alarm.operation.send();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notifications.add(shown)) {
				System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ shown.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms != null && sms != lastSms) {
			System.out.println("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
		}
		lastSms = sms;
		while (served < PayServer.requests.size()) {
			String request = PayServer.requests.get(served++);
			System.out.println("server: " + clip(request, 100));
		}
		pages(front().getWindow().getDecorView());
		if (shownDialog != null) {
			pages(shownDialog.getWindow().getDecorView());
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void pages(View v) {
		if (v instanceof WebView) {
			String url = shadowOf((WebView) v).getLastLoadedUrl();
			ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			if (url == null && html != null) {
				url = html.baseUrl != null ? html.baseUrl : "html " + clip(html.data, 60);
			}
			if (url != null && !url.equals(loaded.put((WebView) v, url))) {
				System.out.println("page: " + url);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pages(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static String clip(String text, int max) {
		return text.length() > max ? text.substring(0, max) + "…" : text;
	}

	private static Activity owner(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private void launch(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
		// a selector intent goes to the app that its selector names
		Intent target = intent.getSelector() != null ? intent.getSelector() : intent;
		ResolveInfo resolved = intent.getComponent() != null ? null : front().getPackageManager().resolveActivity(target, 0);
		// An intent that resolves to another app is only printed and never launched, unlike on the
		// system.
		if (resolved != null && resolved.activityInfo.packageName.equals(front().getPackageName())) {
			intent = new Intent(intent).setClassName(front(), resolved.activityInfo.name);
		}
		if (intent.getComponent() != null) {
			open(intent, request);
		} else {
			System.out.println("intent: " + target.getAction() + (target.getCategories() != null ? " " + target.getCategories() : "")
					+ (intent.getData() != null ? " " + intent.getData() : "") + (intent.getType() != null ? " " + intent.getType() : ""));
			if (request != null && "com.android.camera.action.CROP".equals(intent.getAction())) {
				// the system's crop answers at once with the picture it was given, uncropped
				shadowOf(front()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(intent.getData()));
			} else if (request != null) {
				pending = request;
			}
		}
	}

	/** a request to an app that the system would open (gallery, camera): answered by pick */
	private ShadowActivity.IntentForResult pending;

	private void finishFront() {
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
		ShadowActivity finished = shadowOf(done.get());
		done.pause().stop().destroy();
		if (request != null) {
			shadowOf(front()).receiveResult(request.intent, finished.getResultCode(), finished.getResultIntent());
		}
		stack.get(stack.size() - 1).resume();
		System.out.println("screen: " + front().getClass().getSimpleName());
	}

	private void pick(String file) throws IOException {
		if (pending == null) {
			System.out.println("nothing asks for a picture");
			return;
		}
		File picked = new File(file).getAbsoluteFile();
		Intent data = new Intent();
		Uri output = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			// the camera writes its photo where it was asked to
			Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			data.setData(Uri.fromFile(picked));
		}
		shadowOf(front()).receiveResult(pending.intent, Activity.RESULT_OK, data);
		pending = null;
	}

	private void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
		boolean handled = shownDialog != null ? shownDialog.dispatchKeyEvent(down) : front().dispatchKeyEvent(down);
		// the key comes up on the window that is in front by then
		if (shownDialog != null && shownDialog.isShowing()) {
			shownDialog.dispatchKeyEvent(up);
		} else {
			front().dispatchKeyEvent(up);
		}
		int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View focused = window().getCurrentFocus();
		if (!handled && direction != 0 && focused != null) {
			View next = focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		focused = window().getCurrentFocus();
		System.out.println("focus: " + (focused == null ? "none" : name(focused)));
	}

	private static String name(View v) {
		String id = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
		return v instanceof TextView ? id + " \"" + ((TextView) v).getText() + "\"" : id;
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private void screen(String file) throws Exception {
		View root = window().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}

package com.lanveria.app.image;

import static com.lanveria.engineddz.LuaCallManagerTest.call;
import static com.lanveria.engineddz.LuaCallManagerTest.forget;
import static com.lanveria.engineddz.LuaCallManagerTest.param;
import static com.lanveria.engineddz.LuaCallManagerTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.MediaScanner;
import standin.PayServer;

/** Images between the game's file server and the box: download, gallery upload, camera head upload. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Game game;
	/**
	 * PNG bytes served by the test server and written as the picked or taken photo.
	 */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void startGame() {
		// Storage is mounted before each game starts; withoutStorageNothingIsPicked sets it
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	@Test
	public void downloadImageSavesItUnderItsNameOrFails() throws Exception {
		String dir = folder.getRoot().getPath() + "/";
		// put serves the bytes and returns their URL.
		AppActivity.dict_set_string("DownloadImage", "Url", PayServer.put("friend.png", PNG));
		AppActivity.dict_set_string("DownloadImage", "Name", "friend1");
		AppActivity.dict_set_string("DownloadImage", "Path", dir);
		forget("DownloadImage");
		call("DownloadImage");
		// The result is set off the test thread, so the test polls for it.
		await(() -> AppActivity.dict_get_string("DownloadImage", "CallResult") != null);
		// ".png" is appended to Name, and the file lands at Path + Name + ".png".
		assertEquals("{\"Name\":\"friend1.png\"}", result("DownloadImage"));
		assertTrue(new File(dir + "friend1.png").isFile());

		AppActivity.dict_set_string("DownloadImage", "Url", "http://localhost:8089/no-such.png");
		forget("DownloadImage");
		call("DownloadImage");
		await(() -> AppActivity.dict_get_string("DownloadImage", "CallResult") != null);
		// A URL the server doesn't serve gives CallResult "1".
		assertEquals("1", AppActivity.dict_get_string("DownloadImage", "CallResult"));
	}

	@Test
	public void downloadHeadImageKeepsTheLatestImages() throws Exception {
		String dir = folder.getRoot().getPath() + "/";
		param("DownloadHeadImage", "{\"Url\":\"" + PayServer.put("head.png", PNG) + "\",\"Name\":\"head7\",\"Path\":\"" + dir + "\"}");
		forget("DownloadHeadImage");
		call("DownloadHeadImage");
		await(() -> result("DownloadHeadImage") != null);
		assertEquals("{\"Name\":\"head7.png\"}", result("DownloadHeadImage"));
		// The preference name is used as spelled; slot 0 holds the full path of the newest image.
		assertEquals(dir + "head7.png", latestImage());
	}

	String latestImage() {
		return game.getSharedPreferences("lastest_image", Context.MODE_PRIVATE).getString("lastest_image0", null);
	}

	@Test
	public void uploadImagePicksFromTheGalleryAndSavesUnderTheImagePath() throws Exception {
		AppActivity.dict_set_string("UploadImage", "mid", "1001");
		AppActivity.dict_set_string("UploadImage", "token", "tk");
		forget("UploadImage");
		call("UploadImage");
		ShadowActivity.IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SaveImage.PHOTO_PICKED_WITH_DATA, gallery.requestCode);
		// The gallery opens through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		File picked = folder.newFile("picked.png");
		Files.write(picked.toPath(), PNG);
		shadowOf(game).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		await(() -> result("UploadImage") != null);
		String name = new JSONObject(result("UploadImage")).getString("Name");
		// The file is saved under the game's image path with the returned name.
		assertTrue(new File(game.getImagePath() + name).isFile());

		// a later pick that brings no picture is a failure
		forget("UploadImage");
		call("UploadImage");
		gallery = shadowOf(game).getNextStartedActivityForResult();
		// A result with no data sets CallResult but gives no result.
		shadowOf(game).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		await(() -> AppActivity.dict_get_string("UploadImage", "CallResult") != null);
		assertNull(result("UploadImage"));
	}

	@Test
	public void withoutStorageNothingIsPicked() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		call("UploadImage");
		assertEquals(game.getString(R.string.sdIsExternalStorageWriteable), ShadowToast.getTextOfLatestToast());
		// Without storage there is only the toast, and nothing is started.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	ShadowActivity.IntentForResult takePhotoAndCrop(String url) throws Exception {
		MediaScanner.install();
		String dir = folder.getRoot().getPath() + "/head/";
		param("UploadHeadImage", "{\"url\":\"" + url + "\",\"mid\":\"1001\",\"token\":\"tk\",\"imagePath\":\"" + dir + "\"}");
		forget("UploadHeadImage");
		call("UploadHeadImage");
		ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SaveHeadImage.CAMERA_PICKED_WITH_DATA, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where EXTRA_OUTPUT points, as the camera would.
		Files.write(new File(photo.getPath()).toPath(), PNG);
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SaveHeadImage.HEAD_PICKED_WITH_DATA, crop.requestCode);
		// The crop works on the file the camera wrote.
		assertEquals(Uri.fromFile(new File(photo.getPath())), crop.intent.getData());
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
		return crop;
	}

	@Test
	public void uploadHeadImageTakesCropsSavesAndPostsItWithMidAndToken() throws Exception {
		int before = PayServer.requests.size();
		ShadowActivity.IntentForResult crop = takePhotoAndCrop("http://localhost:8089/head");
		await(() -> result("UploadHeadImage") != null);
		JSONObject answer = new JSONObject(result("UploadHeadImage"));
		assertEquals(0, answer.getInt("code"));
		String uploaded = PayServer.requests.subList(before, PayServer.requests.size()).stream()
				.filter(r -> r.startsWith("upload")).findFirst().get();
		assertTrue(uploaded, uploaded.contains("mid=1001") && uploaded.contains("token=tk"));
		// The server logs requests as "upload <path>", and the returned url ends with that path.
		assertTrue(answer.getString("url").endsWith(uploaded.split(" ")[1]));

		// a later crop that brings no picture is a failure, and keeps the saved picture
		forget("UploadHeadImage");
		String saved = latestImage();
		// The crop result is delivered again, this time with no picture.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		await(() -> AppActivity.dict_get_string("UploadHeadImage", "CallResult") != null);
		assertNull(result("UploadHeadImage"));
		assertEquals(saved, latestImage());
		assertTrue(new File(saved).isFile());
	}

	@Test
	public void aFailedHeadUploadReportsFailure() throws Exception {
		// Not the test server's port, so the upload fails.
		takePhotoAndCrop("http://127.0.0.1:9/head");
		await(() -> AppActivity.dict_get_string("UploadHeadImage", "CallResult") != null);
		assertEquals("1", AppActivity.dict_get_string("UploadHeadImage", "CallResult"));
	}
}

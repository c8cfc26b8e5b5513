/*
 * Drives the avatar change end to end: setUp logs in through Flow, opens the profile and taps its
 * head row so a chooser dialog is showing, and each test then picks the camera or a picture file.
 * The FrameCamera shadow makes a camera picture a solid-colour JPEG, so the preview, the file the
 * backend serves and the profile's head image are each checked by comparing their centre pixel
 * with a known colour through Flow.near. profileShows holds the shared ending: the screen
 * finishes, the upload is read back, then RESULT_OK goes to the profile so it reloads. The backend
 * started in setUp is stopped after each test.
 */
package com.cyravan.chetuanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.UserHeadCameraActivity;
import com.cyravan.chetuanapp.activity.UserHeadLocalActivity;
import com.cyravan.chetuanapp.activity.UserInfoActivity;
import com.rl01.lib.utils.DirUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.Backend;
import backend.Host;

/** A new avatar from the camera and from the gallery, uploaded and shown on the profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AvatarTest.FrameCamera.class)
public class AvatarTest {

	private static final String PHONE = "13911110002";
	/**
	 * SCENE fills every camera frame and PICKED fills the gallery file, so each path is checked
	 * against its own colour.
	 */
	private static final int SCENE = 0xFF2E8B57;
	private static final int PICKED = 0xFFCC3344;

	/** Robolectric's camera hands the JPEG callback no bytes; a device's hands it a frame (one colour here). */
	@Implements(Camera.class)
	public static class FrameCamera extends ShadowCamera {
		/** Cameras opened and not yet released. */
		static int held;

		/**
		 * The Camera this shadow stands in for, passed back as the camera argument of each
		 * callback.
		 */
		@RealObject
		private Camera camera;

		/**
		 * Counts each open so a test can compare the counter before and after screen events; being
		 * static, it carries over between tests, so only differences are checked.
		 */
		@Implementation
		protected static Camera open(int id) {
			held++;
			return ShadowCamera.open(id);
		}

		@Implementation
		protected void release() {
			held--;
			super.release();
		}

		/**
		 * Calls the three callbacks in the platform's order: shutter, raw with no data, then jpeg
		 * with a 640x480 frame of SCENE; a null shutter or raw callback would throw here.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			shutter.onShutter();
			raw.onPictureTaken(null, camera);
			jpeg.onPictureTaken(jpeg(640, 480, SCENE), camera);
		}
	}

	private UserInfoActivity info;
	private ImageView head;

	@Before
	public void setUp() throws Exception {
		// myTab returns only once the tab header shows the user's name, so the profile entry is
		// clicked on a loaded tab.
		Activity my = Flow.myTab(Flow.start(), PHONE);
		Flow.click(my, R.id.user_info);
		info = Flow.open(UserInfoActivity.class, Flow.next(UserInfoActivity.class));
		head = (ImageView) info.findViewById(R.id.head_img);
		// This tap shows the chooser dialog that choose() reads from ShadowDialog.
		Flow.click(info, R.id.user_head);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Fills the whole bitmap with one colour and compresses it at quality 95, so the decoded
	 * centre pixel stays close enough for Flow.near; for example jpeg(400, 300, PICKED) gives the
	 * gallery file.
	 */
	private static byte[] jpeg(int width, int height, int colour) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/**
	 * Precondition: a dialog has been shown, otherwise getLatestDialog gives nothing to check; the
	 * entry is clicked only after the dialog is confirmed showing.
	 */
	private static void choose(int entry) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(entry).performClick();
	}

	/** The uploaded photo as stored by the backend: now the user's photo, served at its URL. */
	private static Bitmap uploaded() throws Exception {
		String url = Backend.str(Flow.user(PHONE), "photo");
		// The URL must begin with the upload path, the phone and a dash; passing url as the
		// message shows the actual value on failure.
		assertTrue(url, url.startsWith("http://app1.autogroup.example/uploadfile/user/" + PHONE + "-"));
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Once the screen reported success, the profile reloads the user and shows the new photo. */
	private void profileShows(Activity screen, Intent request, int colour) throws Exception {
		// The screen sets its toast and result before finishing, so both are read only after
		// isFinishing turns true.
		Host.waitFor(screen::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bitmap photo = uploaded();
		assertTrue(Flow.near(colour, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
		// Hands the profile the result for the same request intent it started, as the platform
		// would on return; only then does it reload the user and its photo.
		shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
		Host.waitFor(() -> Flow.near(colour, Flow.shown(head)));
	}

	@Test
	public void j19_avatarFromTheCamera() throws Exception {
		choose(R.id.use_camera);
		// The profile starts the camera screen for request code 2.
		Intent request = Flow.nextForResult(info, UserHeadCameraActivity.class, 2);
		UserHeadCameraActivity camera = Flow.open(UserHeadCameraActivity.class, request);
		// The screen opens the camera only after time passes, so the clock advances before the
		// opened id is checked.
		Host.pass(1000);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Flow.click(camera, R.id.camera_take);
		View save = camera.findViewById(R.id.camera_save);
		// The save button appears only once the picture has been taken and processed.
		Host.waitFor(() -> save.getVisibility() == View.VISIBLE);
		ImageView preview = (ImageView) camera.findViewById(R.id.head_img);
		assertTrue(Flow.near(SCENE, Flow.shown(preview)));
		save.performClick();

		profileShows(camera, request, SCENE);
		Bitmap photo = uploaded();
		// The 640x480 frame is reduced, so the stored photo is at most 250 pixels on each side.
		assertTrue(photo.getWidth() <= 250 && photo.getHeight() <= 250);
	}

	@Test
	public void j19_cameraOnlyWhileShownAndAgainAfterAFailedSave() throws Exception {
		choose(R.id.use_camera);
		ActivityController<UserHeadCameraActivity> screen = Robolectric.buildActivity(UserHeadCameraActivity.class,
				Flow.nextForResult(info, UserHeadCameraActivity.class, 2)).setup();
		// Baseline taken right after setup, before any time has passed.
		int held = FrameCamera.held;
		screen.pause();
		Host.pass(1000);
		// Pausing and then letting a second pass must leave the count unchanged: no camera is
		// opened for a paused screen.
		assertEquals(held, FrameCamera.held);
		screen.resume();
		Host.pass(1000);
		// Resuming opens exactly one camera again.
		assertEquals(held + 1, FrameCamera.held);

		// a folder in the cached photo's place: the photo cannot be written
		File cached = new File(DirUtils.getInstance().getCachePhotoPath() + "userPhoto.jpg");
		cached.delete();
		// mkdir succeeding confirms that a folder now stands at the cached photo's path.
		assertTrue(cached.mkdir());
		UserHeadCameraActivity camera = screen.get();
		Flow.click(camera, R.id.camera_take);
		Host.waitFor(() -> "图片打开失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be gone after the failure as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		cached.delete();
		// With the folder removed, a second take has to reach the save button, showing that the
		// failed attempt left the camera usable.
		Flow.click(camera, R.id.camera_take);
		View save = camera.findViewById(R.id.camera_save);
		Host.waitFor(() -> save.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPictureThatCannotBeOpenedEndsTheLoading() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0002.jpg");
		// Text bytes under a picture name, so decoding fails.
		Files.write(picked.toPath(), "no picture".getBytes("UTF-8"));
		// Opened directly with the filePath extra, skipping the chooser.
		Flow.open(UserHeadLocalActivity.class, new Intent(info, UserHeadLocalActivity.class)
				.putExtra("filePath", picked.getPath()));
		Host.waitFor(() -> {
			// Each poll advances the clock a little so the screen's pending work can run.
			Host.pass(20);
			return "图片打开失败".equals(ShadowToast.getTextOfLatestToast());
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j19_avatarFromTheGallery() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(jpeg(400, 300, PICKED));
		}
		choose(R.id.from_local);
		// The gallery choice starts a chooser for request code 1, with the real GET_CONTENT
		// request wrapped in EXTRA_INTENT.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());
		// Answers as a picker would, with the file's URI as the result data.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The profile then starts the local screen for request 3, passing the file's path.
		Intent request = Flow.nextForResult(info, UserHeadLocalActivity.class, 3);
		assertEquals(picked.getPath(), request.getStringExtra("filePath"));
		UserHeadLocalActivity local = Flow.open(UserHeadLocalActivity.class, request);
		ImageView preview = (ImageView) local.findViewById(R.id.head_img);
		Host.waitFor(() -> {
			Host.pass(20);
			return Flow.near(PICKED, Flow.shown(preview));
		});
		Flow.click(local, R.id.tvRightBtn);

		profileShows(local, request, PICKED);
		Bitmap photo = uploaded();
		// Unlike the camera case, the 400x300 picture comes out at exactly 125x125.
		assertEquals(125, photo.getWidth());
		assertEquals(125, photo.getHeight());

		// laid out again at a new size, the cover leaves the new circle clear
		View cover = local.findViewById(R.id.cover);
		cover.layout(0, 0, 100, 200);
		// The second layout must replace whatever was computed for the 100x200 size.
		cover.layout(0, 0, 200, 400);
		Bitmap drawn = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(drawn));
		// Inside the circle at 200x400 the cover is fully transparent, while near the bottom-left
		// corner it is at least partly opaque.
		assertEquals(0, Color.alpha(drawn.getPixel(50, 150)));
		assertTrue(Color.alpha(drawn.getPixel(5, 395)) > 0);
	}
}

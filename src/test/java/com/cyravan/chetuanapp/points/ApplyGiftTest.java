/*
 * Fills in the gift application and picks two dates through date pickers. It then supplies four
 * proof photos, the first two from the gallery and the last two from the camera; submit stays
 * disabled until all four are set. A first submit with the backend stopped must show a network
 * error and keep the gallery files. A second submit after restarting must store a gift record
 * whose zip holds each photo under its PROOFS name, and the new gift must appear first in the
 * list. MediaProvider, registered under MediaStore.AUTHORITY, answers the call that the camera
 * path triggers and remembers each file so pick can write the camera's bytes into it.
 */
package com.cyravan.chetuanapp.points;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.ApplyGiftActivity;
import com.cyravan.chetuanapp.activity.ApplyGiftQueryActivity;
import com.cyravan.chetuanapp.activity.PreImageViewActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import backend.Backend;
import backend.Host;

/** The gift application (form, dates, four photos from gallery and camera, zip upload) and the list. */
public class ApplyGiftTest extends PointsTestBase {

	/**
	 * The order matches the slots layout1 to layout4, and each name plus ".jpg" is the expected
	 * zip entry.
	 */
	private static final String[] PROOFS = {"giftProve", "carInvoiceProve", "drivingProve", "cardProve"};

	/**
	 * The device's media provider, as far as the platform uses it when an app hands the camera a file Uri:
	 * scan_file gives the file a content Uri, where the camera then writes.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Position n in this static list backs the content Uri ending in n + 1; the test clears it
		 * first because it outlives a single test.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The argument is taken as the file path, and the returned Uri ends in the new list
			// size, so the second call gives ".../media/2" for files.get(1).
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a JPEG, whichever file it points to.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the slot's photo as the host answers: the gallery returns a file Uri, the camera writes its output. */
	private static void pick(ApplyGiftActivity gift, int layout, boolean camera, byte[] bytes) throws Exception {
		gift.findViewById(layout).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the camera and item 0 the gallery.
		shadowOf(chooser).clickOnItem(camera ? 1 : 0);
		// Taking the request consumes it, so each pick answers only the activity started by its
		// own click.
		ShadowActivity.IntentForResult asked = shadowOf(gift).getNextStartedActivityForResult();
		Intent answer = null;
		if (camera) {
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The Uri's last segment counts from 1, so ".../media/1" maps to files.get(0), the
			// file the camera is expected to fill.
			File photo = MediaProvider.files.get(Integer.parseInt(output.getLastPathSegment()) - 1);
			Files.write(photo.toPath(), bytes);
		} else {
			assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
			// The gallery photo is named after the slot's layout id, which lets the test check
			// later that this file still exists.
			File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + layout + ".jpg");
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), bytes);
			answer = new Intent().setData(Uri.fromFile(photo));
		}
		// For the camera the answer is null, so the activity must read the photo from the output
		// it asked for.
		shadowOf(gift).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	private static void date(ApplyGiftActivity gift, int row, int year, int month, int day) {
		// Counting shown dialogs first makes the wait end on this row's picker, not on the
		// previous one.
		int shown = ShadowDialog.getShownDialogs().size();
		gift.findViewById(row).performClick();
		Host.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void applyWithFourPhotosUploadsTheZipAndLists() throws Exception {
		MediaProvider.files.clear();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ApplyGiftActivity gift = open(mine(), R.id.giftSL, ApplyGiftActivity.class);
		((EditText) gift.findViewById(R.id.name)).setText("孙申领");
		((EditText) gift.findViewById(R.id.carPai)).setText("浙B54321");
		((EditText) gift.findViewById(R.id.address)).setText("宁波市江北区人民路5号");
		((EditText) gift.findViewById(R.id.beizhu)).setText("周末送达");
		// DatePickerDialog months count from 0, so month 4 here is shown as "2021-05-20".
		date(gift, R.id.xingshizDate, 2021, 4, 20);
		date(gift, R.id.fapiaoriqiLayout, 2021, 3, 18);
		assertTrue(Host.texts(gift).contains("2021-05-20") && Host.texts(gift).contains("2021-04-18"));

		int[] slots = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
		byte[][] photos = new byte[4][];
		for (int i = 0; i < 4; i++) {
			assertFalse(gift.findViewById(R.id.button).isEnabled());
			photos[i] = ("photo " + PROOFS[i]).getBytes("UTF-8");
			// With i >= 2, slots 3 and 4 use the camera and slots 1 and 2 the gallery.
			pick(gift, slots[i], i >= 2, photos[i]);
		}
		assertTrue(gift.findViewById(R.id.button).isEnabled());

		gift.findViewById(R.id.imageView3).performClick();
		PreImageViewActivity preview = next(PreImageViewActivity.class);
		// The preview receives the path of a file that exists on disk.
		assertTrue(new File(preview.getIntent().getStringExtra("extra_first")).exists());

		// the first upload finds no network; the photos stay where they were and the second one goes through
		Backend.stop();
		gift.findViewById(R.id.button).performClick();
		Host.waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload must not delete or move the gallery file picked for slot 1.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + R.id.layout1 + ".jpg").exists());
		// The new instance is assigned to backend so later reads through it use the restarted
		// data, and the tokF session for PHONE is added to it before retrying.
		backend = Backend.start("src/test/resources/backend/points.json");
		backend.sessions().addProperty("tokF", PHONE);
		gift.findViewById(R.id.button).performClick();
		ApplyGiftQueryActivity query = next(ApplyGiftQueryActivity.class);
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = last("gifts");
		assertEquals(PHONE + "|孙申领|浙B54321|2021-05-20|2021-04-18|宁波市江北区人民路5号|周末送达",
				String.join("|", new String[]{saved.get("phone").getAsString(), saved.get("driverName").getAsString(),
						saved.get("driverNo").getAsString(), saved.get("drivingDate").getAsString(),
						saved.get("carInvoiceDate").getAsString(), saved.get("address").getAsString(),
						saved.get("comment").getAsString()}));

		// the stored zip holds the four photos, each under its proof's name
		try (ZipFile zip = new ZipFile(saved.get("zipFile").getAsString())) {
			assertEquals(4, zip.size());
			for (int i = 0; i < 4; i++) {
				// Each entry's bytes must equal the photo picked for that proof, whether it came
				// from the gallery or the camera.
				assertArrayEquals(PROOFS[i], photos[i], zip.getInputStream(zip.getEntry(PROOFS[i] + ".jpg")).readAllBytes());
			}
		}

		ListView list = ((PullToRefreshListView) query.findViewById(R.id.listView)).getRefreshableView();
		row(list, 1);
		String texts = Host.texts(query);
		int newest = texts.indexOf(saved.get("giftNumber").getAsString());
		// The new gift number appearing before LP202101010003 in the screen text shows that the
		// newest gift is listed first.
		assertTrue(texts, newest >= 0 && newest < texts.indexOf("LP202101010003"));
		// "钱测" must not appear in the list.
		assertTrue(texts, texts.contains("审核中") && texts.contains("孙申领") && !texts.contains("钱测"));
	}
}

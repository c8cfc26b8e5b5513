/*
 * Uses the Deals helper to start the deal backend and open the picture list of series 701. The
 * test switches picture types with text1 and text2, pages with pull ups, and checks the cell count
 * after each load. A picked cell starts the full-screen pager with the picture list under
 * extra_first. The pager shows position over total and fetches the remaining pictures as it moves.
 * A long press on a loaded picture opens a dialog whose first item saves the file and ends in a
 * toast naming the path.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealCarDetailPicActivity;
import com.cyravan.chetuanapp.activity.DealCarPicListActivity;
import com.cyravan.chetuanapp.model.CarPic;
import com.cyravan.chetuanapp.model.DealDetail;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.Backend;
import backend.Host;

/** A series' pictures by type, paged (getSerialPagingImages, nextPageURL), and the full-screen pager. */
@RunWith(RobolectricTestRunner.class)
public class CarPicsTest {

	/**
	 * Base of the series' picture URLs; a picture's large and small files differ by an s before
	 * the extension.
	 */
	private static final String PIC = "http://app1.autogroup.example/img/pic/701/";

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void picturesPageByTypeAndOpenInAPagerThatCountsLoadsMoreAndSaves() throws Exception {
		Deals.start();
		DealDetail detail = new DealDetail();
		detail.serialId = "701";
		DealCarPicListActivity a = Deals.open(DealCarPicListActivity.class, detail);
		PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.grideView);
		GridView cells = grid.getRefreshableView();
		// a type tapped while the first page is still on its way is the one shown
		a.findViewById(R.id.text2).performClick();
		Deals.loaded(grid);
		assertEquals(3, cells.getCount());
		a.findViewById(R.id.text1).performClick();
		Deals.loaded(grid);
		// Type 1's first page has six cells; a pull up adds two more for eight.
		assertEquals(6, cells.getCount());
		Deals.pull(grid, false);
		Deals.loaded(grid);
		assertEquals(8, cells.getCount());
		Deals.pull(grid, false);
		Deals.loaded(grid);
		// A second pull up adds none, since no further page exists.
		assertEquals(8, cells.getCount());

		a.findViewById(R.id.text2).performClick();
		Deals.loaded(grid);
		// Switching type restarts at that type's first page: three cells, then type 1 from its
		// first six.
		assertEquals(3, cells.getCount());
		a.findViewById(R.id.text1).performClick();
		Deals.loaded(grid);
		// Position 2 is the third picture, so the pager opens at 3 of 8.
		cells.performItemClick(cells.getChildAt(2), 2, 2);
		Intent open = Deals.started(DealCarDetailPicActivity.class);
		List<?> pics = (List<?>) open.getSerializableExtra("extra_first");
		assertEquals(PIC + "1/3.png " + PIC + "1/3s.png", ((CarPic) pics.get(2)).maxPic + " " + ((CarPic) pics.get(2)).minPic);

		DealCarDetailPicActivity pager = Robolectric.buildActivity(DealCarDetailPicActivity.class, open).setup().get();
		TextView count = (TextView) pager.findViewById(R.id.count);
		assertEquals("3/8", count.getText().toString());
		ViewPager view = (ViewPager) pager.findViewById(R.id.viewpager);
		view.setCurrentItem(5);
		// The pager got the grid's first page of six but counts eight. Moving to index 5, the last
		// one handed over, makes it load the rest until the adapter holds eight.
		Host.waitFor(() -> view.getAdapter().getCount() == 8);
		assertEquals("6/8", count.getText().toString());
		view.setCurrentItem(6);
		assertEquals("7/8", count.getText().toString());

		// Waits until some page has lost its spinner so the touch lands on a loaded picture.
		Host.waitFor(() -> shown(view) != null);
		long t = SystemClock.uptimeMillis();
		shown(view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// The finger stays down for a second with no up, a long press.
		Host.pass(1000);
		// The first item of the dialog the long press opens is the save choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast is a six-character prefix followed by the saved file's path; the file must
		// exist and be non-empty.
		assertTrue(saved, saved.startsWith("图片已保存到") && new File(saved.substring(6)).length() > 0);
	}

	/** A page whose picture has loaded (its spinner gone), or null. */
	private static View shown(ViewPager pager) {
		// Children are scanned in child order, which need not match page order; any loaded page
		// serves.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.loading).getVisibility() == View.GONE) {
				return page.findViewById(R.id.imageView);
			}
		}
		return null;
	}
}

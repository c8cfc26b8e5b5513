/*
 * Opens three info screens of one group buy, each given the same DealDetail as extra_first. The
 * picture URLs are set into the backend's dealPages object before any screen opens. The highlights
 * and history screens then show those pictures in their ImageView. For each, the test waits until
 * Universal Image Loader's memory cache holds that URL and the view has a drawable. The process
 * screen only needs its title and a button that finishes it.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealHighlightsActivity;
import com.cyravan.chetuanapp.activity.DealHistoryActivity;
import com.cyravan.chetuanapp.activity.DealProgressActivity;
import com.cyravan.chetuanapp.model.DealDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Host;

/** The info pages of a group buy: process (static), highlights (its picture), past events (getActivity). */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void infoPagesShowTheProcessTheHighlightsAndThePastEventsPicture() throws Exception {
		Backend b = Deals.start();
		String pic = "http://app1.autogroup.example/img/deal/t-history-2.png";
		// The history screen must load this URL; the cache check below proves that it did.
		b.object("dealPages").addProperty("history_pic", pic);
		String workflow = "http://app1.autogroup.example/img/deal/t-workflow-2.png";
		b.object("dealPages").addProperty("workflow_pic", workflow);
		DealDetail detail = new DealDetail();
		detail.serialId = "701";

		DealProgressActivity progress = Deals.open(DealProgressActivity.class, detail);
		assertEquals("活动流程", title(progress));
		progress.findViewById(R.id.button).performClick();
		assertTrue(progress.isFinishing());

		DealHighlightsActivity highlights = Deals.open(DealHighlightsActivity.class, detail);
		assertEquals("活动亮点", title(highlights));
		// The background stays the fixed drawable resource while the workflow picture goes in as
		// the image, so the two are checked apart.
		assertEquals(R.drawable.deal_highlights_bg,
				shadowOf(highlights.findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
		ImageView shown = (ImageView) highlights.findViewById(R.id.imageView);
		// Both conditions are needed: a bitmap cached under this URL and a drawable set on the
		// view, so a picture that loaded but was never shown fails.
		Host.waitFor(() -> cached(workflow) && shown.getDrawable() != null);

		DealHistoryActivity history = Deals.open(DealHistoryActivity.class, detail);
		assertEquals("往期回顾", title(history));
		ImageView image = (ImageView) history.findViewById(R.id.imageView);
		// The same wait, here for the history_pic URL on the history screen.
		Host.waitFor(() -> cached(pic) && image.getDrawable() != null);
	}

	private static boolean cached(String url) {
		// findCachedBitmapsForImageUri matches every cached size of the URL, so any decoded size
		// counts as loaded.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}
}

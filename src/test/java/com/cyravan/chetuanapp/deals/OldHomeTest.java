/*
 * Builds HomeActivity and NewHomeActivity directly against the backend. The list screen shows each
 * sale with deal pictures under it, sized from the 360dp width. A sale opens
 * NewTeMaiDetailActivity or TeMaiDetailActivity, and a deal opens DealDetailActivity. The card
 * screen shows one sale at a time and moves to the next on an upward swipe. Its taps are raw touch
 * events sent to the middle of a part of card1. A city with no sales keeps the card hidden, and a
 * tap there starts nothing.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.HomeActivity;
import com.cyravan.chetuanapp.activity.NewHomeActivity;
import com.cyravan.chetuanapp.activity.NewTeMaiDetailActivity;
import com.cyravan.chetuanapp.activity.TeMaiDetailActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.model.Deal;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Host;

/** The two home screens nothing starts (getHomePageInfo): the list and the swiped cards open the right detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class OldHomeTest {

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void homeListShowsSalesWithTheirDealsAndOpensEach() throws Exception {
		Backend b = Deals.start();
		// setup runs the lifecycle through resume, so the first load is under way; loaded waits
		// until it has finished.
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		Deals.loaded(list);
		// a row is 360 − 2 × 5 = 350 px wide: the sale picture at 652:306, each deal's at 325:210 of half that less 1 px
		assertEquals(350 * 306 / 652, a.findViewById(R.id.sellPhoto).getHeight());
		// 350 / 2 − 1 = 174, and 174 × 210 / 325 = 36540 / 325 = 112 px.
		assertEquals((350 / 2 - 1) * 210 / 325, a.findViewById(R.id.dealLeftPhoto).getHeight());
		// city 9 (the screen's own): sales 801, 802; deals 703, 704, 705
		assertTrue(Host.texts(a).endsWith("沃尔沃S60L 2019款 T4\n订车送三年保养\n沃尔沃XC90\n已有0人报名\n沃尔沃S90\n已有0人报名\n"
				+ "沃尔沃XC60 2019款 T5\n到店送行车记录仪\n沃尔沃V40\n已有0人报名\n"));

		// The two sales open different detail screens, so both routes are checked.
		Deals.tap(a, "沃尔沃S60L 2019款 T4");
		assertEquals("801", opened(NewTeMaiDetailActivity.class).temaihuiId);
		Deals.tap(a, "沃尔沃XC60 2019款 T5");
		assertEquals("802", opened(TeMaiDetailActivity.class).temaihuiId);
		// S90, id 704, is the second deal under the first sale.
		Deals.tap(a, "沃尔沃S90");
		assertEquals("704", opened(DealDetailActivity.class).carId);

		// The new title can only show if the pull down fetches the sales again.
		b.find("specialSales", "id", "802").addProperty("title", "到店再送贴膜");
		Deals.pull(list, true);
		Deals.loaded(list);
		assertTrue(Host.texts(a).contains("\n到店再送贴膜\n"));
	}

	@Test
	public void homeCardsSwipeToTheNextSaleAndOpenWhatIsTapped() throws Exception {
		Deals.start();
		NewHomeActivity a = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		// city 57 (the chosen one): card 1 = sale 801 with deals 701, 702; card 2 = sale 802 with 703, 704
		Host.waitFor(() -> Host.texts(a).contains("沃尔沃S60L 2019款 T4\n订车送三年保养\n沃尔沃S60L\n已有2人报名\n沃尔沃XC60\n已有1人报名\n"));
		// If this swipe counted, the taps below would land on the second sale.
		swipeUp(a); // before the cards' slide is set up: ignored
		// Lets 600 ms of posted work run so the cards are ready before tapping.
		Host.pass(600);
		tap(a, R.id.sell);
		assertEquals("801", opened(NewTeMaiDetailActivity.class).temaihuiId);
		tap(a, R.id.dealRight);
		assertEquals("702", opened(DealDetailActivity.class).carId);

		swipeUp(a);
		// Lets the slide finish; card1 then shows the second sale, so the same view ids are
		// tapped.
		Host.pass(1500);
		tap(a, R.id.sell);
		assertEquals("802", opened(TeMaiDetailActivity.class).temaihuiId);
		tap(a, R.id.dealLeft);
		assertEquals("703", opened(DealDetailActivity.class).carId);
	}

	@Test
	public void homeCardsOfACityWithoutSalesStayHiddenAndATapOpensNothing() throws Exception {
		Deals.start();
		// The city 温州 with id 59 replaces the city Deals.start chose.
		MyPrefer.getInstance().storeLocation("温州", "59");
		NewHomeActivity a = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		// The loading dialog closing marks that the reply has arrived.
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !loading.isShowing());
		Host.pass(600);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.card1).getVisibility());
		tap(a, R.id.sell);
		// No activity was queued, so the tap opened nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void swipeUp(Activity a) {
		long t = SystemClock.uptimeMillis();
		// The finger moves 200 px up, from y 600 to 400, within 100 ms.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** A finger tap in the middle of the card's part with that id. */
	private static void tap(Activity a, int id) {
		Rect r = new Rect();
		// getGlobalVisibleRect gives window coordinates, so events sent to the activity land on
		// that part of card1.
		a.findViewById(R.id.card1).findViewById(id).getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
	}

	private static Deal opened(Class<? extends Activity> type) {
		// Each detail screen receives its Deal as extra_first.
		return (Deal) Deals.started(type).getSerializableExtra("extra_first");
	}
}

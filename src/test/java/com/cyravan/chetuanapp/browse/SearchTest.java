/*
 * Drives SearchListActivity through the keyboard search action; the search helper waits for either
 * a result text or a new toast. Results come in a sale section and a group-buy section. Each row
 * opens its detail screen with a Deal under extra_first. Keywords go to HistoryResolver's store,
 * so a fresh screen lists them, each once and newest first, with a delete per row and a clear-all
 * row.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.NewTeMaiDetailActivity;
import com.cyravan.chetuanapp.activity.SearchListActivity;
import com.cyravan.chetuanapp.activity.TeMaiDetailActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.db.HistoryResolver;
import com.cyravan.chetuanapp.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

/** Search from the title bar, results by kind opening their screens; the keyword history. */
public class SearchTest extends BrowseTest {

	@Test
	public void resultsAreGroupedByKindAndOpenTheirDetailScreens() {
		MyPrefer.getInstance().storeLocation("成都", "510");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity cars = Host.tab(tabs, 1);
		// The right button of the cars tab's title bar starts the search screen.
		cars.findViewById(R.id.rButton).performClick();
		SearchListActivity search = next(cars, SearchListActivity.class);

		search(search, "马自达", "昂克赛拉");
		assertTrue(texts(search).contains("特卖\n马自达CX-5 2019款\n16.98万元\n马自达阿特兹 国庆特惠\n17.98万元\n"
				+ "团购\n阿特兹\n17.98万元\nCX-5\n16.98万元\n昂克赛拉\n0万元\n"));
		tap(search, "马自达CX-5 2019款");
		// The two sale rows start different screens: 801 goes to NewTeMaiDetailActivity, 802 to
		// TeMaiDetailActivity.
		assertEquals("801", deal(started(search, NewTeMaiDetailActivity.class)).temaihuiId);
		tap(search, "马自达阿特兹 国庆特惠");
		assertEquals("802", deal(started(search, TeMaiDetailActivity.class)).temaihuiId);
		tap(search, "CX-5");
		// A group-buy row carries the series as carId.
		assertEquals("s92", deal(started(search, DealDetailActivity.class)).carId);

		cars.findViewById(R.id.rButton).performClick();
		SearchListActivity again = next(cars, SearchListActivity.class);
		// A second search screen lists the stored keyword above the clear-all row; tapping it runs
		// that search again.
		Host.waitFor(() -> texts(again).endsWith("马自达\n清空搜索记录\n"));
		tap(again, "马自达");
		Host.waitFor(() -> texts(again).contains("马自达阿特兹 国庆特惠"));
	}

	@Test
	public void keywordsAreKeptOnceNewestFirstAndDeletedOneByOneOrAll() {
		SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
		search(search, "现代", "途胜");
		search(search, "雪佛兰", "科鲁兹");
		// Searching 现代 again adds no row. By the order asserted below it keeps its first place:
		// 特斯拉, 雪佛兰, 现代, not 特斯拉, 现代, 雪佛兰.
		search(search, "现代", "名图");
		// A keyword with no results still enters the history; the toast is the only sign of the
		// empty result.
		search(search, "特斯拉", null);
		assertEquals("未搜索到相关内容", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(search).endsWith("特斯拉\n雪佛兰\n现代\n清空搜索记录\n"));

		SearchListActivity again = Robolectric.buildActivity(SearchListActivity.class).setup().get();
		Host.waitFor(() -> texts(again).endsWith("特斯拉\n雪佛兰\n现代\n清空搜索记录\n"));
		// The delete button sits in the row's parent, beside the keyword text.
		View row = find(again.findViewById(R.id.historyListView), "雪佛兰");
		((View) row.getParent()).findViewById(R.id.delete).performClick();
		assertTrue(texts(again).endsWith("特斯拉\n现代\n清空搜索记录\n"));
		// The delete reaches the store as well as the list: two keywords remain.
		assertEquals(2, new HistoryResolver(app).queryAll().size());
		tap(again, "清空搜索记录");
		assertTrue(new HistoryResolver(app).queryAll().isEmpty());
		// After clearing, no keyword rows remain before the clear-all row.
		assertTrue(texts(again).endsWith("取消\n清空搜索记录\n"));
	}

	/** Types the keyword and presses the keyboard's search key; waits for a result showing `shows` or a toast. */
	private static void search(SearchListActivity screen, String keyword, String shows) {
		// The toast count is read before searching so an older toast cannot end the wait.
		int toasts = ShadowToast.shownToastCount();
		EditText field = (EditText) screen.findViewById(R.id.etSearch);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With shows null the wait ends on any new toast, otherwise when that text appears.
		Host.waitFor(() -> shows == null ? ShadowToast.shownToastCount() > toasts : texts(screen).contains(shows));
	}

	private static Deal deal(Intent intent) {
		return (Deal) intent.getSerializableExtra("extra_first");
	}
}

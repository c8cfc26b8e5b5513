/*
 * Opens the two special-sale detail screens with the same Deal a search result would pass, against
 * the backend Sales.start sets up. The old screen (flag 0) is checked for its fixed prices,
 * sharing, the hotline call and the buy button. The new screen (flag 1) is checked for prices that
 * follow the chosen model and colour, and for the buy intent carrying the chosen type.
 */
package com.cyravan.chetuanapp.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.NewTeMaiDetailActivity;
import com.cyravan.chetuanapp.activity.NewTeMaiMaiActivity;
import com.cyravan.chetuanapp.activity.TeMaiDetailActivity;
import com.cyravan.chetuanapp.activity.TeMaiMaiActivity;
import com.cyravan.chetuanapp.model.CarType;
import com.cyravan.chetuanapp.model.Deal;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Host;

/** The special-sale detail screens, opened from a search result. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {

	@After
	public void tearDown() {
		// Each test starts its own backend through Sales, so the backend is stopped after every
		// test.
		Backend.stop();
	}

	/** The Deal SearchListActivity puts in extra_first for a special-sale row. */
	static Intent fromSearch(String temaihuiId, int flag) {
		// Only the type, flag and sale id are filled; these are what the detail screens are driven
		// by here.
		Deal deal = new Deal();
		deal.type = Deal.TYPE_TEMAI;
		deal.flag = flag;
		deal.temaihuiId = temaihuiId;
		return new Intent().putExtra("extra_first", deal);
	}

	@Test
	public void oldDetailShowsTheSaleSharesCallsAndBuys() throws Exception {
		Backend b = Sales.start();
		TeMaiDetailActivity a = Robolectric.buildActivity(TeMaiDetailActivity.class, fromSearch("701", 0)).setup().get();
		Host.waitFor(() -> Sales.text(a, R.id.carName).length() > 0);
		assertEquals("帕萨特 2019款 330TSI 精英版", Sales.text(a, R.id.carName));
		assertEquals("订车送全年保险", Sales.text(a, R.id.gift));
		assertEquals("指导价：22.59万", Sales.text(a, R.id.saveMoney));
		assertEquals("19.99万", Sales.text(a, R.id.price));
		// Worked number: the guide price of 22.59万 less the sale price of 19.99万 saves 2.60万.
		assertEquals("￥2.60万", Sales.text(a, R.id.save));
		assertEquals("￥1500", Sales.text(a, R.id.dPrice));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layout)).getChildCount());

		a.findViewById(R.id.rButton).performClick();
		// The share button's QQ content takes its title from the gift, its text from the car and
		// saving, and its link from the backend's page for sale 701.
		BaseShareContent qq = UMSocialService.getLastShared(SHARE_MEDIA.QQ);
		assertEquals("订车送全年保险", qq.getTitle());
		assertEquals("帕萨特特卖直降2.60万", qq.getShareContent());
		assertEquals(b.pageUrl("temai", "701"), qq.getTargetUrl());

		a.findViewById(R.id.hot_line).performClick();
		// The hotline opens the dialer with the number from the app's string resources, not a
		// direct call.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + a.getString(R.string.temai_mai_hotline), dial.getDataString());

		a.findViewById(R.id.button).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(TeMaiMaiActivity.class.getName(), buy.getComponent().getClassName());
		// The buy screen receives a Deal for the same sale.
		assertEquals("701", ((Deal) buy.getSerializableExtra("extra_first")).temaihuiId);
	}

	@Test
	public void newDetailPricesFollowTheChosenModelAndColour() throws Exception {
		Sales.start();
		NewTeMaiDetailActivity a = Robolectric.buildActivity(NewTeMaiDetailActivity.class, fromSearch("702", 1)).setup().get();
		Host.waitFor(() -> Sales.text(a, R.id.carName).length() > 0);
		assertEquals("到店送贴膜", Sales.text(a, R.id.gift));
		assertEquals("￥800", Sales.text(a, R.id.dPrice));
		// The first model and its first colour are chosen.
		assertEquals("车型\n2.0G 豪华版\n2.5Q 旗舰版\n", Sales.texts(a.findViewById(R.id.carListLayout)));
		assertEquals("颜色\n珍珠白\n铂金灰\n", Sales.texts(a.findViewById(R.id.carColorLayout)));
		// 18.98 is the price of the first model with its first colour, both chosen when the screen
		// opens.
		assertEquals("18.98", Sales.text(a, R.id.price));

		option(a, R.id.carColorLayout, "铂金灰").performClick();
		// Changing only the colour changes the price and the saving shown.
		assertEquals("19.28", Sales.text(a, R.id.price));
		assertEquals("￥2.70", Sales.text(a, R.id.save));

		option(a, R.id.carListLayout, "2.5Q 旗舰版").performClick();
		// The second model offers a single colour, so choosing it redraws the colour row and
		// updates the prices.
		assertEquals("颜色\n珍珠白\n", Sales.texts(a.findViewById(R.id.carColorLayout)));
		assertEquals("24.58", Sales.text(a, R.id.price));
		assertEquals("￥27.98", Sales.text(a, R.id.saveMoney));

		a.findViewById(R.id.button).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(NewTeMaiMaiActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("702", ((Deal) buy.getSerializableExtra("extra_first")).temaihuiId);
		// The buy intent carries the CarType of the chosen model and colour as extra_second.
		assertEquals("70203", ((CarType) buy.getSerializableExtra("extra_second")).typeId);
	}

	/** The option with this text in a selector row (model or colour). */
	private static TextView option(Activity a, int layout, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the string; when more than one
		// matches, the last one found is used, and no match throws IndexOutOfBoundsException.
		a.findViewById(layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(found.size() - 1);
	}
}

/*
 * Logs in through Deals, opens the group-buy detail of car 701 and waits for its title. It then
 * checks the view record the screen posts, the header and model rows, the year-tab filter, the
 * hotline intent, each footer link and the share text. The 3000dp-high qualifier gives the screen
 * room for the whole model list.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealCarPicListActivity;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.DealHighlightsActivity;
import com.cyravan.chetuanapp.activity.DealHistoryActivity;
import com.cyravan.chetuanapp.activity.DealProgressActivity;
import com.cyravan.chetuanapp.activity.DealSignActivity;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Host;

/** The group-buy detail (getGroupBuyInfo): header, models by year tab, hotline, footer links, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DealDetailTest {

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void detailShowsModelsByYearAndOpensItsPages() throws Exception {
		Backend b = Deals.start();
		Deals.login();
		Deal deal = new Deal();
		deal.carId = "701";
		DealDetailActivity a = Deals.open(DealDetailActivity.class, deal);
		TextView title = (TextView) a.findViewById(R.id.title);
		Host.waitFor(() -> "沃尔沃S60L".equals(title.getText().toString()));
		// A short pass gives the view record time to reach the backend before section("views") is
		// read.
		Host.pass(50);
		JsonObject view = b.section("views").get(0).getAsJsonObject();
		// The record names the logged-in phone, not the device, beside the series id.
		assertEquals(Deals.PHONE + "/701", Backend.str(view, "who") + "/" + Backend.str(view, "seriesId"));

		String texts = Host.texts(a);
		assertTrue(texts, texts.contains("沃尔沃S60L\n25.98-30.98万\n已报名2人\n报名人数\n3.5万\n最高优惠\n我要报名\n"
				+ "全部在售\n2019款\n2018款\n2019款 2.0T\n2019款 T4 智远版\n指导价：\n27.39万\n优惠：\n2.80万\n2018款 1.5T\n"
				+ "2018款 T3 智进版\n指导价：\n25.98万\n优惠：\n3.50万\n2018款 2.0T\n2018款 T5 智驭版\n指导价：\n30.98万\n"));
		// The 2018 tab keeps the 2018 models and drops the 2019 rows.
		Deals.tap(a, "2018款");
		Host.pass(50);
		texts = Host.texts(a);
		assertTrue(texts, texts.contains("2018款 1.5T\n") && texts.contains("2018款 2.0T\n"));
		assertFalse(texts, texts.contains("2019款 2.0T\n"));

		Deals.tap(a, "拨打客服电话");
		Intent call = shadowOf(a).getNextStartedActivity();
		// The hotline starts ACTION_CALL straight away with a tel: URI.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
		Object[][] links = {{"车型图片", DealCarPicListActivity.class}, {"活动亮点", DealHighlightsActivity.class},
				{"活动流程", DealProgressActivity.class}, {"往期回顾", DealHistoryActivity.class}, {"我要报名", DealSignActivity.class}};
		// Each footer link and the sign-up button must pass a DealDetail with serial 701 and count
		// 2, the same two sign-ups the header shows.
		for (Object[] link : links) {
			Deals.tap(a, (String) link[0]);
			DealDetail detail = (DealDetail) Deals.started((Class<? extends Activity>) link[1]).getSerializableExtra("extra_first");
			assertEquals("701 2", detail.serialId + " " + detail.num);
		}

		a.findViewById(R.id.rButton).performClick();
		// The title bar's right button shares text built from the title and the top discount,
		// 3.5万.
		assertEquals("沃尔沃S60L团购报名中，最高优惠3.5万", UMSocialService.getLastSharedContent());
	}
}

/*
 * Drives the group-buy sign-up screen against the backend that Deals.start brings up, opening
 * DealSignActivity with a DealDetail. The submit button must stay disabled for a ten-digit phone
 * and for the name 8, and turn on only when both fields pass. A submit must store an apply record
 * in the backend. The test then builds the success screen that the sign-up started and checks
 * three things: the city's three other series and their counts, a hidden fourth slot, and that
 * tapping a listed series opens its detail. The share button must reach the share service.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.DealSignActivity;
import com.cyravan.chetuanapp.activity.DealSuccessActivity;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.google.gson.JsonArray;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Host;

/** Sign up (apply) for a group buy, then the success screen with the city's other group buys. */
@RunWith(RobolectricTestRunner.class)
public class DealSignTest {

	@After
	public void tearDown() {
		// Runs after every test, even a failed one, so the backend started by Deals.start is
		// always stopped before the next test starts its own.
		Backend.stop();
	}

	@Test
	public void signUpTakesAValidNameAndPhoneAndRecommendsTheCitysOtherDeals() throws Exception {
		Backend b = Deals.start();
		DealDetail detail = new DealDetail();
		detail.serialId = "701";
		detail.serialName = "沃尔沃S60L";
		detail.num = "2";
		DealSignActivity a = Deals.open(DealSignActivity.class, detail);
		// The title shows the city stored by Deals.start, not anything in the DealDetail; the name
		// line is built by the screen from serialName.
		assertEquals("杭州\n沃尔沃S60L团购报名\n2", text(a, R.id.carTitle) + "\n" + text(a, R.id.carName) + "\n" + text(a, R.id.num));
		EditText name = (EditText) a.findViewById(R.id.name);
		EditText phone = (EditText) a.findViewById(R.id.phone);
		View button = a.findViewById(R.id.button);
		name.setText("钱八");
		phone.setText("1370000000");
		// Each field is checked on its own: a good name with a ten-digit phone keeps the button
		// off, and so does the name 8 with an eleven-digit phone.
		assertFalse(button.isEnabled());
		name.setText("8");
		phone.setText("13700000007");
		assertFalse(button.isEnabled());
		name.setText("钱八");
		assertTrue(button.isEnabled());

		button.performClick();
		// The screen finishes itself after submitting, so waiting for isFinishing means the apply
		// record is already in the backend's section.
		Host.waitFor(a::isFinishing);
		JsonArray applies = b.section("applies");
		// The time value changes on every run, so the regex removes it before comparing; serialId
		// is sent as seriesId and the stored city as area.
		assertEquals("{\"name\":\"钱八\",\"phone\":\"13700000007\",\"seriesId\":\"701\",\"area\":\"杭州\"}",
				applies.get(applies.size() - 1).getAsJsonObject().toString().replaceAll(",\"time\":\\d+", ""));

		DealSuccessActivity ok = Deals.next(DealSuccessActivity.class);
		assertEquals("沃尔沃S60L", text(ok, R.id.title));
		assertEquals("沃尔沃XC60 已有1人报名|沃尔沃XC90 已有0人报名|沃尔沃S90 已有0人报名",
				text(ok, R.id.dealName0) + " " + text(ok, R.id.num0) + "|" + text(ok, R.id.dealName1) + " "
						+ text(ok, R.id.num1) + "|" + text(ok, R.id.dealName2) + " " + text(ok, R.id.num2));
		// Only three other series are listed, so the fourth row is INVISIBLE: hidden but still
		// taking its space.
		assertEquals(View.INVISIBLE, ok.findViewById(R.id.layout3).getVisibility());
		ok.findViewById(R.id.layout1).performClick();
		// layout1 is the first listed series, XC60, which carries id 703.
		assertEquals("703", ((Deal) Deals.started(DealDetailActivity.class).getSerializableExtra("extra_first")).carId);

		// Clearing the recorded share first means the non-null check below can only pass because
		// of this tap.
		UMSocialService.clearLastShared();
		ok.findViewById(R.id.rButton).performClick();
		assertNotNull(UMSocialService.getLastSharedPlatforms());
	}

	/**
	 * Casts to TextView, so it throws for an id that points at any other kind of view.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

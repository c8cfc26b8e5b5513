/*
 * Opens the address list through the title-bar button of the points shop and checks that it shows
 * only this user's address plus an add footer. It then adds an address, passing through each
 * refusal in turn (name, phone format, address), and checks the stored record. The result is fed
 * back so the list grows to three rows. Finally it opens an existing address through both the edit
 * button and the row itself and saves a changed address onto the same record.
 */
package com.cyravan.chetuanapp.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.AddressActivity;
import com.cyravan.chetuanapp.activity.AddressAddActivity;
import com.cyravan.chetuanapp.activity.IntegrationShopActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

/** The address list, adding an address (empty fields refused) and editing one. */
public class AddressTest extends PointsTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the title bar's 完成 and waits for the toast or for the screen to close. */
	private static void finish(AddressAddActivity add, String toast) {
		add.findViewById(R.id.tvRightBtn).performClick();
		// Matching only the latest toast relies on each refusal having a different text from the
		// one before.
		Host.waitFor(() -> toast == null ? add.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addAndEditAddresses() {
		IntegrationShopActivity shop = open(mine(), R.id.integration_shop, IntegrationShopActivity.class);
		AddressActivity addresses = open(shop, R.id.tvRightBtn, AddressActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 2); // this user's address + the "add" footer
		String texts = Host.texts(addresses);
		assertTrue(texts, texts.contains("孙收货\n13733334444\n杭州市西湖区文三路1号") && !texts.contains("别人收货"));

		row(list, 1).performClick();
		AddressAddActivity add = next(AddressAddActivity.class);
		// The checks run in a fixed order: an empty name first, then a phone such as "1234" in the
		// wrong format, then a missing address.
		finish(add, "请填写收货人姓名");
		type(add, R.id.name, "周新");
		type(add, R.id.phone, "1234");
		finish(add, "联系电话格式有误");
		type(add, R.id.phone, "13811110000");
		finish(add, "请填写联系地址");
		// Refused saves write nothing, so the two existing deliveries stay the only ones.
		assertEquals(2, backend.section("deliveries").size());
		type(add, R.id.address_name, "宁波市海曙区中山路3号");
		finish(add, null);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JsonObject added = last("deliveries");
		assertEquals(PHONE, added.get("phone").getAsString());
		assertEquals("周新|13811110000|宁波市海曙区中山路3号", added.get("delivery_name").getAsString() + "|"
				+ added.get("delivery_phone").getAsString() + "|" + added.get("delivery_address").getAsString());
		// The list reloads on RESULT_OK, and the extra address takes the count from 2 to 3.
		shadowOf(addresses).receiveResult(new Intent(addresses, AddressAddActivity.class), Activity.RESULT_OK, null);
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(Host.texts(addresses).contains("周新"));

		// The edit button and a tap on the row both open the form pre-filled with that address.
		row(list, 0).findViewById(R.id.address_edit).performClick();
		assertEquals("孙收货", ((EditText) next(AddressAddActivity.class).findViewById(R.id.name)).getText().toString());
		row(list, 0).performClick();
		AddressAddActivity edit = next(AddressAddActivity.class);
		assertEquals("孙收货", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		type(edit, R.id.address_name, "杭州市滨江区江南大道2号");
		finish(edit, null);
		// Editing updates record 7 in place instead of adding a fourth record.
		assertEquals("杭州市滨江区江南大道2号", backend.find("deliveries", "id", "7").get("delivery_address").getAsString());
		assertEquals(3, backend.section("deliveries").size());
	}
}

/*
 * Fills in and submits the special-sale order forms against the Sales backend, then checks the
 * orders the backend stores and where the app goes next. The old form needs a name, phone and SMS
 * code: a wrong code is refused, and the right one creates the order, uses up the code and logs
 * the phone in. The new form, opened while logged in, comes pre-filled and orders the CarType
 * passed to it. Other tests check that submit stays disabled until every field is valid, that
 * empty city and payment lists still render and block ordering, and that the code is read out of
 * an incoming SMS.
 */
package com.cyravan.chetuanapp.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.NewTeMaiMaiActivity;
import com.cyravan.chetuanapp.activity.TeMaiCityListActivity;
import com.cyravan.chetuanapp.activity.TeMaiGiftListActivity;
import com.cyravan.chetuanapp.activity.TeMaiMaiActivity;
import com.cyravan.chetuanapp.activity.TeMaiPayActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.model.CarType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rl01.lib.utils.PreferUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

/** Ordering a special sale (old form with the SMS code, new form when logged in), its rules. */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderTest {

	/**
	 * This phone has no session in the test data, so ordering with it exercises the SMS login.
	 */
	private static final String NEW_PHONE = "13700001111";

	@After
	public void tearDown() {
		Backend.stop();
	}

	private static TeMaiMaiActivity oldForm() {
		TeMaiMaiActivity a = Robolectric.buildActivity(TeMaiMaiActivity.class, SaleDetailTest.fromSearch("701", 0)).setup().get();
		// The car name fills in once the sale has loaded; the form's assertions rely on that data.
		Host.waitFor(() -> Sales.text(a, R.id.carName).length() > 0);
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens a picker row, taps the item at position and hands its result back to the form. */
	private static void pick(Activity form, int row, Class<? extends Activity> picker, int position) {
		form.findViewById(row).performClick();
		// Sales.next returns the picker screen that the row click started.
		Activity p = Sales.next(form, picker);
		shadowOf((ListView) p.findViewById(R.id.listView)).performItemClick(position);
		// The picker must finish itself on the item click; its result is then delivered to the
		// form by hand, because Robolectric does not send it back on its own.
		assertTrue(p.isFinishing());
		shadowOf(form).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void oldFormWithTheSmsCodeCreatesTheOrder() throws Exception {
		Backend b = Sales.start();
		TeMaiMaiActivity a = oldForm();
		assertEquals("指导价：22.59万", Sales.text(a, R.id.saveprice));
		assertEquals("19.99万", Sales.text(a, R.id.price));
		assertEquals("一次付清", Sales.text(a, R.id.tvCarType));
		assertEquals("全年保险", Sales.text(a, R.id.tvGift));
		assertEquals("杭州", Sales.text(a, R.id.tvLocation));
		// Without a login, the old form shows the SMS code field.
		assertTrue(Sales.shown(a, R.id.yanzhengmaLayout));

		// The picker position is 1, the second item: 宁波 for the city and 行车记录仪 for the gift.
		pick(a, R.id.locationLayout, TeMaiCityListActivity.class, 1);
		assertEquals("宁波", Sales.text(a, R.id.tvLocation));
		pick(a, R.id.giftLayout, TeMaiGiftListActivity.class, 1);
		assertEquals("行车记录仪", Sales.text(a, R.id.tvGift));

		type(a, R.id.name, "赵六");
		type(a, R.id.phone, NEW_PHONE);
		a.findViewById(R.id.button).performClick();
		// The code button turning into a countdown shows the backend accepted the SMS request for
		// this phone.
		Host.waitFor(() -> "59秒后重新获取".equals(Sales.text(a, R.id.button)));
		String code = b.object("smsCodes").get(NEW_PHONE).getAsString();

		// Takes 1111 if the real code is 0000 and 0000 otherwise, so the typed code is always
		// wrong.
		type(a, R.id.tvYanzhengma, code.equals("0000") ? "1111" : "0000");
		a.findViewById(R.id.submit).performClick();
		Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The orders section still holds only its seeded order, so a wrong code creates none.
		assertEquals(1, b.section("orders").size());

		type(a, R.id.tvYanzhengma, code);
		a.findViewById(R.id.submit).performClick();
		Intent pay = Sales.waitStarted(a);
		assertEquals(TeMaiPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives an order id in extra_first, which Sales.order looks up in the
		// backend.
		JsonObject o = Sales.order(pay.getStringExtra("extra_first"));
		assertNotNull(o);
		// The stored order carries the picked city 宁波 with its id 52, the picked gift, the 1500
		// deposit and the 19.99 sale price.
		assertEquals("[701, 0, 13700001111, 赵六, 宁波, 52, 一次付清, 行车记录仪, 1500, 19.99]", fields(o, "temaihuiId",
				"orderState", "phone", "username", "cityname", "cityId", "payment", "gift", "earnestMoney", "csPrice"));
		// The code is used up and the phone is logged in.
		assertFalse(b.object("smsCodes").has(NEW_PHONE));
		// The session stored under the app's token now belongs to the new phone, which the app has
		// also saved.
		assertEquals(NEW_PHONE, b.sessions().get(PreferUtils.getInstance().getToken()).getAsString());
		assertEquals(NEW_PHONE, MyPrefer.getInstance().getPhone());
		assertTrue(a.isFinishing());
	}

	@Test
	public void newFormWhenLoggedInOrdersTheChosenType() throws Exception {
		Backend b = Sales.start();
		Sales.login();
		CarType type = new CarType();
		type.typeId = "70202";
		// Type 70202 is passed in as extra_second, as the new detail screen's buy button does.
		Intent intent = SaleDetailTest.fromSearch("702", 1).putExtra("extra_second", type);
		NewTeMaiMaiActivity a = Robolectric.buildActivity(NewTeMaiMaiActivity.class, intent).setup().get();
		Host.waitFor(() -> Sales.text(a, R.id.carName).length() > 0);
		// The car name includes the chosen model and colour, and 19.28万 matches the detail
		// screen's price for that choice.
		assertEquals("凯美瑞 2.0G 豪华版 铂金灰", Sales.text(a, R.id.carName));
		assertEquals("19.28万", Sales.text(a, R.id.price));
		assertEquals("宁波", Sales.text(a, R.id.tvLocation));
		assertFalse(Sales.shown(a, R.id.giftLayout));
		// A logged-in user sees no gift choice and no SMS code field, and the name and phone come
		// pre-filled.
		assertFalse(Sales.shown(a, R.id.yanzhengmaLayout));
		assertEquals("王五", Sales.text(a, R.id.name));
		assertEquals(Sales.PHONE, Sales.text(a, R.id.phone));

		a.findViewById(R.id.submit).performClick();
		Intent pay = Sales.waitStarted(a);
		JsonObject o = Sales.order(pay.getStringExtra("extra_first"));
		// The gift is stored empty, so the joined list ends in ", ]".
		assertEquals("[702, 70202, 13912345678, 王五, 800, 19.28, ]", fields(o, "temaihuiId", "typeId", "phone",
				"username", "earnestMoney", "csPrice", "gift"));
		// Two orders: the seeded one plus this one.
		assertEquals(2, b.section("orders").size());
		assertEquals("tok-sale", PreferUtils.getInstance().getToken());
	}

	@Test
	public void aSaleWithNoCityOrPaymentLeftStillShowsBothForms() throws Exception {
		Backend b = Sales.start();
		// Empties the city and payment lists of every sale in the backend's data before either
		// form loads.
		for (JsonElement s : b.section("specialSales")) {
			s.getAsJsonObject().add("cityIds", new JsonArray());
			s.getAsJsonObject().add("payments", new JsonArray());
		}
		TeMaiMaiActivity old = oldForm();
		assertEquals("19.99万", Sales.text(old, R.id.price));
		// Both empty fields join to an empty string, while the price still shows.
		assertEquals("", Sales.text(old, R.id.tvCarType) + Sales.text(old, R.id.tvLocation));

		Sales.login();
		CarType type = new CarType();
		type.typeId = "70202";
		NewTeMaiMaiActivity a = Robolectric.buildActivity(NewTeMaiMaiActivity.class,
				SaleDetailTest.fromSearch("702", 1).putExtra("extra_second", type)).setup().get();
		Host.waitFor(() -> Sales.text(a, R.id.carName).length() > 0);
		assertEquals("", Sales.text(a, R.id.tvCarType) + Sales.text(a, R.id.tvLocation));
		a.findViewById(R.id.submit).performClick();
		// Submitting without a city or payment is stopped in the app with a toast, and no order is
		// added.
		Host.waitFor(() -> "请选择城市、付款方式和礼品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, b.section("orders").size());
	}

	@Test
	public void submitStaysOffUntilNameAndPhoneAndCodeAreValid() throws Exception {
		Sales.start();
		TeMaiMaiActivity a = oldForm();
		type(a, R.id.name, "赵六");
		type(a, R.id.phone, NEW_PHONE);
		// A valid name and phone enable the code button, but submit also needs a code.
		assertFalse(a.findViewById(R.id.submit).isEnabled());
		assertTrue(a.findViewById(R.id.button).isEnabled());
		type(a, R.id.tvYanzhengma, "5307");
		assertTrue(a.findViewById(R.id.submit).isEnabled());
		// A digit in the name disables submit again.
		type(a, R.id.name, "赵6");
		assertFalse(a.findViewById(R.id.submit).isEnabled());
		type(a, R.id.name, "赵六");
		// A 10-digit phone disables both submit and the code button.
		type(a, R.id.phone, "1370000111");
		assertFalse(a.findViewById(R.id.submit).isEnabled());
		assertFalse(a.findViewById(R.id.button).isEnabled());
		type(a, R.id.phone, NEW_PHONE);
		assertTrue(a.findViewById(R.id.submit).isEnabled());
		// Clearing the code turns submit off even with the name and phone valid.
		type(a, R.id.tvYanzhengma, "");
		assertFalse(a.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void smsCodeIsTakenFromTheMessageNotFromOtherNumbers() throws Exception {
		Sales.start();
		TeMaiMaiActivity a = oldForm();
		// The body holds other digit runs, an order number and a service line, so only the number
		// after 验证码 can give 5307.
		String body = "订单20190101已受理，客服4000000000，您的验证码是5307，请勿告诉他人。";
		// Delivered as the system's SMS broadcast with one PDU in the 3gpp format.
		a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[]{deliverPdu(body)}).putExtra("format", "3gpp"));
		Host.waitFor(() -> Sales.text(a, R.id.tvYanzhengma).length() > 0);
		assertEquals("5307", Sales.text(a, R.id.tvYanzhengma));
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, sender 10690000000, UCS2 text) as the radio hands it over. */
	private static byte[] deliverPdu(String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x00, 0x04, 0x0B, (byte) 0x91, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x08});
		out.write(new byte[]{(byte) 0x91, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// ByteArrayOutputStream.write(int) keeps only the low eight bits, so the length byte is
		// right only for text up to 255 bytes, which is 127 UTF-16 units.
		out.write(text.length);
		out.write(text);
		return out.toByteArray();
	}

	private static String fields(JsonObject o, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			// Each name's value from Backend.str is joined by ", " inside brackets, in the order
			// given, so one string comparison checks all the fields.
			sb.append(sb.length() == 0 ? "[" : ", ").append(Backend.str(o, n));
		}
		return sb.append("]").toString();
	}
}

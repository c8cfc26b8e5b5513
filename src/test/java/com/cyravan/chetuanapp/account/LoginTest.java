/*
 * Tests login and registration through the real screens against the test backend. setUp starts the
 * app, selects the My tab without a token, which makes the tabs start LoginActivity for request
 * 100, and builds that screen. askCode types a phone, taps the code button and returns the code
 * the backend stored, which tests then type, send in an SMS broadcast or alter into a wrong one.
 * Results are passed back by hand with receiveResult and the recorded intent, and the checks read
 * the backend's sessions and SMS codes and the app's stored token, phone and name.
 */
package com.cyravan.chetuanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TabHost;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.LoginActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.RegisterActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonObject;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Host;

/** Log in, register, and the phone/name checks, the wrong code and the token they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * PHONE is already registered; NEW_PHONE is not, so the register screen can send it a code and
	 * create the user.
	 */
	private static final String PHONE = "13911110003";
	private static final String NEW_PHONE = "15822223333";

	private MainTabActivity tabs;
	private Intent loginIntent;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		tabs = Flow.start().get();
		// "My" without a token opens the login screen for request 100.
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The intent is kept so the login result can later be handed back to the tabs for the same
		// request.
		loginIntent = Flow.nextForResult(tabs, LoginActivity.class, 100);
		login = Flow.open(LoginActivity.class, loginIntent);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Asks for a code on the screen; returns the code the backend sent. */
	private static String askCode(Activity screen, int phoneField, String phone) {
		Flow.type(screen, phoneField, phone);
		Button button = (Button) screen.findViewById(R.id.button);
		// The code button is enabled only for a phone that passes the app's check.
		assertTrue(button.isEnabled());
		button.performClick();
		// The countdown label appears once the request has gone out.
		Host.waitFor(() -> "59秒后重新获取".equals(button.getText().toString()));
		assertEquals("验证码已发送至" + phone + "，请注意查收", ShadowToast.getTextOfLatestToast());
		// Returns null if the backend stored no code for the phone.
		return Flow.smsCode(phone);
	}

	@Test
	public void j15_myTabLogsInWithTheSmsCode() {
		String code = askCode(login, R.id.address_name, PHONE);
		assertEquals(6, code.length());
		// A minute on, a new code may be asked for.
		Button button = (Button) login.findViewById(R.id.button);
		// Starting from the 59 shown, 58 one-second steps still leave the button disabled; one
		// more step restores the label and enables it.
		for (int s = 58; s > 0; s--) {
			Host.pass(1000);
		}
		assertFalse(button.isEnabled());
		Host.pass(1000);
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());

		// The SMS arrives: SmsReceiver fills the code in and the screen logs in.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[]{smsPdu("【车团】您的验证码是" + code + "，请勿泄露给他人。")})
				.putExtra("format", "3gpp"));
		// No submit click: the broadcast alone must end in a login.
		Host.waitFor(login::isFinishing);
		assertEquals(code, Flow.text(login, R.id.tvYanzhengma));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String token = PreferUtils.getInstance().getToken();
		// The stored token is a key in the backend's sessions, mapped to the phone.
		assertEquals(PHONE, Backend.get().sessions().get(token).getAsString());
		assertEquals(PHONE, MyPrefer.getInstance().getPhone());
		assertEquals("孙八", MyPrefer.getInstance().getName());
		// A successful login removes the code from the backend.
		assertNull(Flow.smsCode(PHONE));

		// Returning the result as the platform would keeps the My tab, tag "3", selected.
		shadowOf(tabs).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals("3", ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		Activity my = Host.tab(tabs, 3);
		Host.waitFor(() -> Host.texts(my).contains("孙八\n积分: 61"));
	}

	@Test
	public void j16_registerFromTheLoginScreen() {
		Flow.click(login, R.id.tvRightBtn);
		// The register screen is also started for request 100, from the login screen.
		Intent registerIntent = Flow.nextForResult(login, RegisterActivity.class, 100);
		RegisterActivity register = Flow.open(RegisterActivity.class, registerIntent);
		assertEquals("登录", Flow.text(register, R.id.tvRightBtn));

		// A registered phone gets no code.
		Flow.type(register, R.id.phone, PHONE);
		Flow.click(register, R.id.button);
		Host.waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is stored for the registered phone, so no code was sent.
		assertNull(Flow.smsCode(PHONE));

		// The name is typed first; a mixed-script name with a space is accepted.
		Flow.type(register, R.id.name, "周 Lee");
		String code = askCode(register, R.id.phone, NEW_PHONE);
		// Tapping the code row puts the cursor in the code field.
		Flow.click(register, R.id.yanzhengmaLayout);
		// Time passes so the focus change can take effect.
		Host.pass(300);
		assertTrue(register.findViewById(R.id.tvYanzhengma).isFocused());
		Flow.type(register, R.id.tvYanzhengma, code);
		Flow.click(register, R.id.submit);
		Host.waitFor(register::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		JsonObject user = Flow.user(NEW_PHONE);
		assertEquals("周 Lee", Backend.str(user, "name"));
		// The new token is the new user's session.
		assertEquals(NEW_PHONE, Backend.get().sessions().get(PreferUtils.getInstance().getToken()).getAsString());
		assertEquals("周 Lee", MyPrefer.getInstance().getName());
		// Passing the register result back makes the login screen finish with RESULT_OK as well,
		// so the tabs see a completed login.
		shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void phoneAndNameAreCheckedBeforeAnythingIsSent() {
		Button button = (Button) login.findViewById(R.id.button);
		// Too short, not starting with 1, and containing a letter: each one disables the code
		// button and makes submit show the phone toast.
		for (String bad : new String[]{"1391111000", "23911110003", "1391111000a"}) {
			Flow.type(login, R.id.address_name, bad);
			assertFalse(bad, button.isEnabled());
			Flow.click(login, R.id.submit);
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		}
		Flow.type(login, R.id.address_name, PHONE);
		assertTrue(button.isEnabled());
		// A three-digit code is rejected on the screen before anything is sent.
		Flow.type(login, R.id.tvYanzhengma, "123");
		Flow.click(login, R.id.submit);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		Flow.click(login, R.id.tvRightBtn);
		RegisterActivity register = Flow.open(RegisterActivity.class,
				Flow.nextForResult(login, RegisterActivity.class, 100));
		Flow.type(register, R.id.phone, NEW_PHONE);
		Flow.type(register, R.id.tvYanzhengma, "123456");
		// Each name is rejected with the same toast, and none of them creates the user or closes
		// the login screen.
		for (String bad : new String[]{"周", "周5", " ", "周·", "赵钱孙李周吴郑王冯陈褚卫蒋沈韩杨朱秦尤许何"}) {
			Flow.type(register, R.id.name, bad);
			Flow.click(register, R.id.submit);
			assertEquals(bad, "请正确填写姓名、手机号和验证码", ShadowToast.getTextOfLatestToast());
		}
		assertNull(Flow.user(NEW_PHONE));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWrongCodeShowsTheBackendsMessageAndLogsNobodyIn() {
		String code = askCode(login, R.id.address_name, PHONE);
		// Changes only the last digit, wrapping 9 to 0: a code ending in 4 is sent ending in 5,
		// and one ending in 9 is sent ending in 0.
		String wrong = code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1));
		Flow.type(login, R.id.tvYanzhengma, wrong);
		Flow.click(login, R.id.submit);
		// The toast text comes from the backend's reply.
		Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(PreferUtils.getInstance().getToken());
		// A rejected code creates no session and stores no token.
		assertEquals(0, Backend.get().sessions().size());

		// The code sent is still good, once.
		Flow.type(login, R.id.tvYanzhengma, code);
		Flow.click(login, R.id.submit);
		Host.waitFor(login::isFinishing);
		// Exactly one session after the correct code, and the code is then removed.
		assertEquals(1, Backend.get().sessions().size());
		assertNull(Flow.smsCode(PHONE));
	}

	@Test
	public void theTokenFromTheLoginIsKeptAndNamesTheUser() {
		String code = askCode(login, R.id.address_name, PHONE);
		Flow.type(login, R.id.tvYanzhengma, code);
		Flow.click(login, R.id.submit);
		Host.waitFor(login::isFinishing);
		String token = PreferUtils.getInstance().getToken();
		assertEquals(PHONE, Backend.get().sessions().get(token).getAsString());
		shadowOf(tabs).receiveResult(loginIntent, Activity.RESULT_OK, null);

		// The header's getUserInfo finds the user by the token; its reply has no X-TOKEN and keeps it.
		Activity my = Host.tab(tabs, 3);
		Host.waitFor(() -> Host.texts(my).contains("孙八"));
		// After the header's request the stored token is still the string issued at login.
		assertEquals(token, PreferUtils.getInstance().getToken());
	}

	/** An SMS-DELIVER PDU (3GPP, UCS-2 text) from 1069000, as the radio hands it to the app. */
	private static byte[] smsPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] head = {0x00, 0x04, 0x07, (byte) 0x81, 0x01, (byte) 0x96, 0x00, (byte) 0xF0, 0x00, 0x08,
				0x52, 0x60, 0x10, 0x21, 0x43, 0x00, 0x23};
		// UTF-16BE gives two bytes per character.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(head, 0, head.length);
		// write(int) keeps only the low eight bits, so a body of 256 bytes or more, that is more
		// than 127 characters, would get a wrong length byte.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}

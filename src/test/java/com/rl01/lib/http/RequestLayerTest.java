/*
 * Exercises the app's request layer against an in-process HttpServer on a free loopback port. The
 * server's handler records every request under /appApi/ into seen and answers with replyBody, plus
 * an X-TOKEN header while replyToken is set. run() starts an HttpTask for a MyHttpBean and idles
 * the main looper until a success or failure callback has come; each test then checks what the
 * server saw and what the bean or the stored token holds. url() reads the port of the server
 * started in setUp, so it works only after setUp.
 */
package com.rl01.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.rl01.lib.utils.PreferUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** HttpTask + HttpUtil + MyHttp/MyHttpBean against a local server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	/** One request as the server saw it. */
	static class Seen {
		/**
		 * The raw query string, still URL-encoded, which formField decodes.
		 */
		String query;
		String contentType;
		String xToken;
		String xUuid;
		/**
		 * Read as ISO-8859-1 so every byte maps to one char and binary multipart parts survive;
		 * UTF-8 text then shows up as its byte sequence, as the multipart test expects.
		 */
		String body;
	}

	private HttpServer server;
	/**
	 * Filled from the server's handler thread under the list's own lock; index 0 is the first
	 * request of a test.
	 */
	private final List<Seen> seen = new ArrayList<Seen>();
	/**
	 * Volatile because the test thread sets these and the server thread reads them.
	 */
	private volatile String replyBody;
	private volatile String replyToken;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; url() reads the actual one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context matches every path under /appApi/, so any endpoint name gets the same
		// recorded reply.
		server.createContext("/appApi/", (HttpExchange ex) -> {
			Seen s = new Seen();
			s.query = ex.getRequestURI().getRawQuery();
			s.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			s.xToken = ex.getRequestHeaders().getFirst("X-TOKEN");
			s.xUuid = ex.getRequestHeaders().getFirst("X-UUID");
			s.body = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
			synchronized (seen) {
				seen.add(s);
			}
			// The X-TOKEN reply header is only sent while a token is set, so a later request can
			// show where its token came from.
			if (replyToken != null) {
				ex.getResponseHeaders().add("X-TOKEN", replyToken);
			}
			// The reply is sent as UTF-8 bytes and the length given is the byte count, not the
			// char count, which differs for Chinese messages.
			byte[] out = replyBody.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// A real activity is passed to HttpTask as the context for its callbacks and toasts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/appApi/" + name;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4 KB chunks until read reports the end of the stream.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Runs one request and waits for its success or failure callback. Returns true on success. */
	private boolean run(MyHttpBean bean) throws Exception {
		// Atomic flags, as the callbacks may run on another thread than the polling loop.
		final AtomicBoolean done = new AtomicBoolean();
		final AtomicBoolean ok = new AtomicBoolean();
		new HttpTask(bean, new MyHttp() {
			@Override
			public void onHttpExecuteSuccess(HttpBean b, Object cxt) {
				// Calling super keeps MyHttp's own handling in the tested path before the flags
				// are set.
				super.onHttpExecuteSuccess(b, cxt);
				ok.set(true);
				done.set(true);
			}

			@Override
			public void onHttpExecuteFailed(HttpBean b, Object cxt) {
				super.onHttpExecuteFailed(b, cxt);
				done.set(true);
			}
		}, activity);
		// Polls every 20 ms for up to 10 s, idling the main looper each time so callbacks posted
		// there can run.
		long end = System.currentTimeMillis() + 10000;
		while (!done.get() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A missing callback fails the test, so a false result always means the failure callback
		// came.
		assertTrue("no callback", done.get());
		return ok.get();
	}

	/**
	 * Finds one field in a form or query string: splits pairs on "&", then each pair on its first
	 * "="; an encoded "&" inside a value is %26, so "city=%E4...%261" still yields "上海 浦东&1".
	 * Returns null when the field is absent.
	 */
	private static String formField(String body, String name) throws Exception {
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name)) {
				return URLDecoder.decode(kv[1], "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void successSendsBase64DataAndHeadersAndParsesReply() throws Exception {
		replyBody = "{\"code\":\"0000\",\"msg\":\"成功\",\"dataList\":{\"count\":3}}";
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", "13800138000");
		bean.putValue("name", "张三");
		bean.initData();
		bean.setIsGsonUsed(true);
		bean.setBaseUrl(url("getUserInfo"));

		assertTrue(run(bean));

		Seen s = seen.get(0);
		// A POST carries only "1=1" in its query; the fields travel in the body.
		assertEquals("1=1", s.query);
		// The data form field is Base64 of the UTF-8 JSON built from the putValue fields.
		JSONObject data = new JSONObject(new String(Base64.decode(formField(s.body, "data"), Base64.DEFAULT), "UTF-8"));
		assertEquals("13800138000", data.getString("phone"));
		assertEquals("张三", data.getString("name"));
		// Before any login the X-TOKEN header carries the text "null".
		assertEquals("null", s.xToken);
		assertFalse(s.xUuid == null || s.xUuid.isEmpty());
		assertEquals(3, bean.getResponseGson().get("dataList").getAsJsonObject().get("count").getAsInt());
		assertEquals("成功", bean.getOtherData().get("msg"));
	}

	@Test
	public void failureCodeToastsTheReplyMessage() throws Exception {
		replyBody = "{\"code\":\"1111\",\"msg\":\"验证码错误\"}";
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", "13800138000");
		bean.initData();
		bean.setBaseUrl(url("userLoginByCode"));

		// Any code other than "0000" ends in the failure callback, and the reply's msg is toasted.
		assertFalse(run(bean));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileIsUploadedAsMultipart() throws Exception {
		replyBody = "{\"code\":\"0000\",\"msg\":\"\"}";
		// A temp file with known bytes, so the upload can be found in the raw body.
		File photo = File.createTempFile("userPhoto", ".jpg");
		FileOutputStream fos = new FileOutputStream(photo);
		fos.write("JPEG-BYTES-0123".getBytes("ISO-8859-1"));
		fos.close();
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", "13800138000");
		bean.initData();
		bean.getmPostData().put("nickName", "张三");
		bean.setFileAndFileKey("userPhoto", photo);
		bean.setBaseUrl(url("saveUserPhoto"));

		assertTrue(run(bean));

		Seen s = seen.get(0);
		// The actual content type is the failure message if the check fails.
		assertTrue(s.contentType, s.contentType.startsWith("multipart/form-data"));
		assertTrue(s.body.contains("name=\"userPhoto\"; filename=\"" + photo.getName() + "\""));
		assertTrue(s.body.contains("JPEG-BYTES-0123"));
		assertTrue(s.body.contains("name=\"data\""));
		// The UTF-8 bytes of 张三, read as ISO-8859-1 like the recorded body, must appear in the
		// data part.
		assertTrue(s.body.contains(new String("张三".getBytes("UTF-8"), "ISO-8859-1")));
	}

	@Test
	public void getSendsItsValuesUrlEncoded() throws Exception {
		replyBody = "{\"code\":\"0000\",\"msg\":\"\"}";
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", "13800138000");
		bean.initData();
		bean.getmPostData().put("city", "上海 浦东&1");
		// With POST off, the fields go into the query, so the space and "&" in the value must
		// arrive URL-encoded.
		bean.setPost(false);
		bean.setBaseUrl(url("getUserInfo"));

		assertTrue(run(bean));
		assertEquals("上海 浦东&1", formField(seen.get(0).query, "city"));
	}

	@Test
	public void replyTokenIsStoredAndSentOnNextRequest() throws Exception {
		replyBody = "{\"code\":\"0000\",\"msg\":\"登录成功\"}";
		replyToken = "tok-42";
		MyHttpBean login = new MyHttpBean();
		login.initData();
		login.setBaseUrl(url("userLoginByCode"));
		assertTrue(run(login));
		// The X-TOKEN header of the login reply is stored in PreferUtils.
		assertEquals("tok-42", PreferUtils.getInstance().getToken());

		// The second reply carries no token, so the one the server sees next can only come from
		// storage.
		replyToken = null;
		MyHttpBean next = new MyHttpBean();
		next.initData();
		next.setBaseUrl(url("getUserInfo"));
		assertTrue(run(next));
		assertEquals("tok-42", seen.get(1).xToken);
	}
}

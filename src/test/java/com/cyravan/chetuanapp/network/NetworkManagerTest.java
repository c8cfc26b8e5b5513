/*
 * Starts a local HttpServer before each test and stops it after. Each test sets the reply body and
 * status, then calls NetworkManager.call and records success or failure through a callback. The
 * helper waits up to ten seconds, idling Robolectric's main looper so the callback can run, and
 * asserts that one came. The tests cover a full IndexInfo reply with numbers where strings are
 * read, a fraction read into Integer and Long, and a status 500 going to fail.
 */
package com.cyravan.chetuanapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyravan.chetuanapp.model.IndexInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** NetworkManager + ServiceGenerator (String converter, GsonUtils) parse an HttpResult<IndexInfo>. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	private HttpServer server;
	/**
	 * volatile because the handler reads these on the server's thread, while the test sets them on
	 * its own thread.
	 */
	private volatile int status = 200;
	private volatile String reply;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/appApi/getIndexInfo", ex -> {
			// Encoded as UTF-8 to match the header, so the Chinese message survives; the length
			// sent is the byte count, not the character count.
			byte[] out = reply.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/appApi/getIndexInfo";
	}

	/** Calls NetworkManager and waits; returns the data on success, sets failure otherwise. */
	private IndexInfo call(final AtomicReference<String> code, final AtomicReference<Throwable> failure)
			throws InterruptedException {
		// Most tests read IndexInfo; the generic form lets a test ask for Integer or Long.
		return call(IndexInfo.class, code, failure);
	}

	private <T> T call(Class<T> type, final AtomicReference<String> code, final AtomicReference<Throwable> failure)
			throws InterruptedException {
		final AtomicReference<T> data = new AtomicReference<T>();
		final AtomicBoolean done = new AtomicBoolean();
		NetworkManager.call(url(), type, new NetworkManager.CallBack<T>() {
			@Override
			public void success(T result, String c, String msg) {
				data.set(result);
				// Joining code and message with a slash lets one assert check both.
				code.set(c + "/" + msg);
				done.set(true);
			}

			@Override
			public void fail(Throwable e) {
				failure.set(e);
				done.set(true);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (!done.get() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Fails the test if neither callback came before the timeout.
		assertTrue("no callback", done.get());
		// Null after a failure, since only success sets the data.
		return data.get();
	}

	@Test
	public void parsesIndexInfoReply() throws Exception {
		reply = "{\"code\":\"0000\",\"msg\":\"成功\",\"dataList\":{"
				+ "\"data1\":[{\"photo\":\"http://img/b1.png\"},{\"photo\":\"http://img/b2.png\"}],"
				+ "\"data2\":[{\"photo\":\"http://img/h1.png\",\"carid\":\"12\"}],"
				+ "\"data3\":[{\"photo\":\"http://img/c1.png\",\"catalogName\":\"速腾\",\"minPrice\":13.18,"
				+ "\"maxPrice\":\"19.08\",\"carid\":7}]}}";
		AtomicReference<String> code = new AtomicReference<String>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		IndexInfo info = call(code, failure);

		assertNull(failure.get());
		assertEquals("0000/成功", code.get());
		assertEquals(2, info.getData1().size());
		assertEquals("http://img/b2.png", info.getData1().get(1).getPhoto());
		assertEquals("12", info.getData2().get(0).getCarid());
		IndexInfo.Data3Bean car = info.getData3().get(0);
		assertEquals("速腾", car.getCatalogName());
		// minPrice was sent as the number 13.18 and still reads as the string "13.18"; carid 7
		// reads as "7" the same way.
		assertEquals("13.18", car.getMinPrice());
		assertEquals("19.08", car.getMaxPrice());
		assertEquals("7", car.getCarid());
		assertEquals("http://img/c1.png", car.getPhoto());
	}

	@Test
	public void aFractionInAnIntegerFieldReadsAsZeroAndTheRestStillParses() throws Exception {
		AtomicReference<String> code = new AtomicReference<String>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		reply = "{\"dataList\":12.5,\"code\":\"0000\",\"msg\":\"成功\"}";
		// 12.5 read as Integer gives 0, neither 12 nor a failure, and the code and message still
		// arrive.
		assertEquals(Integer.valueOf(0), call(Integer.class, code, failure));
		reply = "{\"dataList\":1.5,\"code\":\"0000\",\"msg\":\"成功\"}";
		// The second call reuses both references: code is overwritten, and failure would still be
		// set if either call had failed.
		assertEquals(Long.valueOf(0), call(Long.class, code, failure));
		assertEquals("0000/成功", code.get());
		assertNull(failure.get());
	}

	@Test
	public void httpErrorStatusGoesToFail() throws Exception {
		status = 500;
		// A body that is not JSON, sent with status 500.
		reply = "oops";
		AtomicReference<String> code = new AtomicReference<String>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// No data comes back because only success sets it, and failure holds the error.
		assertNull(call(code, failure));
		assertTrue(failure.get() != null);
	}
}

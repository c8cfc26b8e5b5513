/*
 * Serves a 20000-byte body from a JDK HttpServer on a free local port and downloads it through the
 * DownFileManager singleton, with a recording callback. While that runs, a second download points
 * at a port where nothing listens, and it must report failure only to its own callback. await
 * polls each recorder while idling Robolectric's main looper, so any callbacks posted there get to
 * run. Afterwards the file must match the served bytes and the progress reports must rise strictly
 * to 100.
 */
package com.cyravan.chetuanapp.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** DownFileManager streams a URL to a file and reports progress and the result. */
@RunWith(RobolectricTestRunner.class)
public class DownFileManagerTest {

	/**
	 * Keeps everything the manager reports; done covers either outcome so await knows when to
	 * stop.
	 */
	static class Recorder implements DownFileManager.CallBack {
		final List<Integer> progress = new ArrayList<Integer>();
		String successPath;
		boolean failed;

		@Override
		public void onSuccess(String path) {
			successPath = path;
		}

		@Override
		public void inProgress(int p) {
			progress.add(p);
		}

		@Override
		public void onFail() {
			failed = true;
		}

		boolean done() {
			// Finished once a success path or a failure has come in.
			return successPath != null || failed;
		}
	}

	private static void await(Recorder r) throws InterruptedException {
		// Stops polling after 10 seconds, so a lost callback fails the asserts instead of hanging
		// the test.
		long end = System.currentTimeMillis() + 10000;
		while (!r.done() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs anything posted after done turned true.
		ShadowLooper.idleMainLooper();
	}

	/** A second download, started before the first ends, fails to its own callback; a finished URL is no longer downloading. */
	@Test
	public void downloadWritesFileAndReportsProgressThenSuccess() throws Exception {
		final byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			// Multiplying by 31 makes neighbouring bytes differ, so a shifted or missing chunk
			// changes the file.
			content[i] = (byte) (i * 31);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", ex -> {
			// Sending the exact length gives the response a Content-Length, so the client knows
			// the total size.
			ex.sendResponseHeaders(200, content.length);
			OutputStream os = ex.getResponseBody();
			os.write(content);
			os.close();
		});
		server.start();
		try {
			File target = File.createTempFile("down", ".bin");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
			Recorder r = new Recorder();
			DownFileManager.getInstance().download(url, target.getAbsolutePath(), r);
			// The URL is marked as downloading as soon as download returns.
			assertTrue(DownFileManager.getInstance().isDownLoading(url));
			Recorder refused = new Recorder();
			// Started while the first download runs; the connection to this port is refused.
			DownFileManager.getInstance().download(refusedUrl(), File.createTempFile("down", ".bin").getAbsolutePath(), refused);
			await(r);
			await(refused);

			assertTrue(refused.failed);
			assertNull(refused.successPath);
			// A finished download is no longer marked as downloading.
			assertFalse(DownFileManager.getInstance().isDownLoading(url));
			assertFalse(r.failed);
			assertEquals(target.getAbsolutePath(), r.successPath);
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));
			assertFalse(r.progress.isEmpty());
			assertEquals(100, (int) r.progress.get(r.progress.size() - 1));
			for (int i = 1; i < r.progress.size(); i++) {
				// Each report must be strictly higher than the last, so a repeated percentage
				// fails.
				assertTrue(r.progress.get(i) > r.progress.get(i - 1));
			}
		} finally {
			// Runs in finally, so the port is freed even when an assert fails.
			server.stop(0);
		}
	}

	private static String refusedUrl() throws Exception {
		int port;
		// Port 0 picks a free port; closing the socket right away leaves nothing listening there,
		// so a connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		return "http://127.0.0.1:" + port + "/none.bin";
	}
}

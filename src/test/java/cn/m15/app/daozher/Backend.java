package cn.m15.app.daozher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

/**
 * Test helper: a fresh backend stand-in for each test, reached through the JVM's HTTP proxy
 * setting, and a wait that runs the main looper until a condition holds.
 */
public class Backend {

	public static BackendServer start() throws Exception {
		BackendServer server = new BackendServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}

/*
 * Resets process-wide state for each test, starts a BackendServer, and gives tests ways to let the
 * main looper run. start() points emulated external storage at a fixed temp folder and empties the
 * image cache. It then rewrites the app's static singletons and flags by reflection, starts the
 * server and routes HTTP to it through the JVM proxy properties. waitFor is the loop every other
 * helper builds on: started scans the launched intents, open builds an activity from one, failing
 * swaps the proxy port for a closed one, and run simply idles for a while.
 */
package cn.m15.app.daozher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.service.GetNotificationsService;
import cn.m15.app.daozher.ui.activity.EditProfileActivity;
import cn.m15.app.daozher.ui.activity.MyLocation;
import cn.m15.lib.imageloader.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * Test helper: a fresh backend stand-in for each test, reached through the JVM's HTTP proxy
 * setting, and a wait that runs the main looper until a condition holds. Robolectric gives each
 * test a new Application but keeps the app's statics, so start() also resets those a new process
 * would start with, and keeps external storage in one place (GeneralUtil fixes its path once).
 */
public class Backend {
	/**
	 * The same folder for every test in the JVM.
	 */
	private static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "daozher-external");

	public static BackendServer start() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Removes the image loader's cache so images fetched in an earlier test cannot answer this
		// test's requests.
		delete(new File(EXTERNAL, ".imageloader"));
		// The reflective writes that follow depend on these exact static field names; renaming one
		// in the app makes getDeclaredField throw NoSuchFieldException, and every test then fails
		// in setUp.
		Context app = RuntimeEnvironment.getApplication();
		set(GeneralUtil.class, "sPref", null);
		set(ImageLoaderInstance.class, "instance",
				new ImageLoader(app.getSharedPreferences("daozher_pref", Context.MODE_PRIVATE)));
		set(MyInfoInstance.class, "instance", newInstance(MyInfoInstance.class));
		set(NewDiscovery.class, "instance", newInstance(NewDiscovery.class));
		set(MyLocation.class, "mInstance", null);
		set(EditProfileActivity.class, "bitmap", null);
		set(GetNotificationsService.class, "sThreadRunning", false);
		set(GetNotificationsService.class, "sHasStarted", false);
		// Clears any location left by an earlier test; tests that want a fix must set the property
		// after start() returns.
		System.clearProperty("baidu.location");
		BackendServer server = new BackendServer();
		int port = server.start();
		// With these JVM proxy properties, HTTP connections through java.net go to the local
		// server on the port it returned, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds; fails after twenty seconds. */
	public static void waitFor(Condition condition) throws Exception {
		// A wall-clock deadline of twenty seconds from now.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is idled before each check, so callbacks posted to the main thread (such
			// as request results) run first, and the condition is checked at least once even after
			// the deadline.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Gives background threads time to make progress between passes.
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity of the given class and returns its intent. */
	public static Intent started(Class<? extends Activity> type) throws Exception {
		// A one-element array lets the lambda hand back its result. Intents for other classes are
		// taken off the queue by getNextStartedActivity and dropped.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
				found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens the activity the app started, as the system would. */
	public static <T extends Activity> T open(Class<T> type) throws Exception {
		// setup() takes the new activity through create, start and resume with the intent the app
		// sent.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Runs the tap with the server out of reach, as on a network error, until its request fails. */
	public static void failing(Runnable tap) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket yields a port that was just free, so connections
		// to it are refused while it is set.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		tap.run();
		// The tap's request counts as finished once the latest dialog, its progress dialog, is no
		// longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The original port is restored only after the failed request has settled.
		System.setProperty("http.proxyPort", port);
	}

	/** Lets the app run for the given time. */
	public static void run(long millis) throws Exception {
		// The end time is fixed before waiting, so the looper keeps running for the full duration.
		final long until = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target is used because every field written here is static.
		field.set(null, value);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructor();
		// Allows private constructors, so singletons can be replaced by fresh instances.
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children go first so each directory is empty before it is deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}

/*
 * Exercises the shared ImageLoader from ImageLoaderInstance against a local backend that serves
 * the images. bind returns LOADING while an image is being fetched and OK when it is already in
 * memory. The tests use that result both as an assertion and, inside waitFor, as the sign that a
 * fetch has finished.
 */
package cn.m15.lib.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The loader sets a served image on its view, keeps it where GeneralUtil looks for cached files,
 * counts its bytes, and binds it from memory the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private BackendServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = Backend.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void bindsAServedImageAndCachesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final ImageView view = new ImageView(context);
		String url = "http://media.app.example/media/2/large.jpg";
		ImageLoader loader = ImageLoaderInstance.getInstance();
		// Binding starts a fetch. The served image is 160 pixels wide, and loading it must leave a
		// positive load_image byte count in the daozher_pref preferences.
		assertEquals(ImageLoader.BindResult.LOADING, loader.bind(view, url, null));
		Backend.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertTrue(GeneralUtil.isURLFileExist(url));
		SharedPreferences prefs = context.getSharedPreferences("daozher_pref", Context.MODE_PRIVATE);
		assertTrue(prefs.getLong("load_image", 0) > 0);
		// A new view for the same URL binds at once from memory.
		assertEquals(ImageLoader.BindResult.OK, loader.bind(new ImageView(context), url, null));
	}

	@Test
	public void aRecycledViewKeepsOnlyItsLastImage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final ImageLoader loader = ImageLoaderInstance.getInstance();
		final String first = "http://media.app.example/media/1/large.jpg", last = "http://media.app.example/media/3/large.jpg";
		final ImageView shown = new ImageView(context), view = new ImageView(context);
		// The last image goes into memory first, so binding it to the recycled view later returns
		// OK straight away.
		loader.bind(shown, last, null);
		Backend.waitFor(() -> shown.getDrawable() != null);
		// The view asks for the first image, then is recycled for the last one, which is in memory,
		// so the first one arrives after it.
		assertEquals(ImageLoader.BindResult.LOADING, loader.bind(view, first, null));
		assertEquals(ImageLoader.BindResult.OK, loader.bind(view, last, null));
		// Waits until the first image is in memory too, then lets pending work run with
		// Backend.run(300), so any late delivery to view would already have happened. view must
		// still show the same bitmap as shown.
		Backend.waitFor(() -> loader.bind(new ImageView(context), first, null) == ImageLoader.BindResult.OK);
		Backend.run(300);
		assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(), ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}

/*
 * Walks the app's opening path the way a user sees it and records each screen. After Backend.start
 * it sets a location, builds the splash activity and waits for it to launch MainActivity. It then
 * builds each tab's activity by hand from the TabHost specs and rebuilds the tab bar from their
 * indicators. Finally it moves the first tab's view into MainActivity's tab content. show() lays
 * every screen out at a fixed 480x800, prints its visible text and saves a PNG.
 */
package cn.m15.app.daozher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.ui.activity.MainActivity;
import cn.m15.app.daozher.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here, against the backend stand-in. It
 * launches the launcher activity, lets the splash check the version and open the main screen,
 * then opens each tab; for every screen it prints the visible text and writes a PNG under
 * target/start/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Tab bar order: index i becomes file tab(i+1).png, and index 0 is the selected tab.
	 */
	private static final int[] TABS = { R.string.label_tab_nearby, R.string.label_tab_feed, R.string.label_tab_new,
			R.string.label_tab_featured, R.string.label_tab_me };

	@Test
	public void start() throws Exception {
		BackendServer server = Backend.start();
		// Set after Backend.start, which clears this property.
		System.setProperty("baidu.location", "39.9087,116.3975,北京市东城区天安门广场");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);
		// Returns once the splash has started MainActivity, so the version check has run.
		MainActivity main = Backend.open(MainActivity.class);
		// Robolectric's TabHost keeps the tabs' specs without starting their activities, so each
		// tab's activity is started here from its spec, as the tab host would.
		TabHost tabs = MainActivity.mTabHost;
		TabWidget tabWidget = (TabWidget) main.findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		Activity first = null;
		for (int i = 0; i < TABS.length; i++) {
			// Each spec is looked up by its tag, which is the tab's label string.
			Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(main.getString(TABS[i]))).getContentAsIntent();
			Activity tab = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Gives the tab's requests 2.5 seconds to load before the snapshot.
			Backend.run(2500);
			show("tab" + (i + 1), tab);
			View indicator = shadowOf(shadowOf(tabs).getSpecByTag(main.getString(TABS[i]))).getIndicatorAsView();
			// Only the first indicator is marked selected, matching setCurrentTab(0) below.
			indicator.setSelected(i == 0);
			// A view can have only one parent, and addView throws IllegalStateException if it
			// still has one.
			if (indicator.getParent() != null)
				((ViewGroup) indicator.getParent()).removeView(indicator);
			// Zero width with weight 1 splits the bar equally among the five indicators.
			tabWidget.addView(indicator, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (first == null)
				first = tab;
		}
		tabWidget.setCurrentTab(0);
		// The main screen as the tab host shows it: the first tab's screen above the tab bar.
		ViewGroup content = (ViewGroup) first.findViewById(android.R.id.content);
		View screen = content.getChildAt(0);
		// Detached first for the same single-parent rule before it is added to the main screen's
		// tab content.
		content.removeView(screen);
		((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(screen);
		show("main", main);
		server.stop();
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact specs give every screenshot the same 480x800 size whatever the device
		// configuration.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collect(root, text);
		// For the main screen, the labels of the tabs that have a spec are appended to the printed
		// text.
		if (activity instanceof MainActivity) {
			text.append("\n  tabs:");
			for (int label : TABS)
				if (shadowOf(MainActivity.mTabHost).getSpecByTag(activity.getString(label)) != null)
					text.append(" [").append(activity.getString(label)).append(']');
		}
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + text);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawn after measure and layout, so the bitmap shows the sized views.
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Walks depth-first in child order, skips any view that is not VISIBLE together with its whole
	 * subtree, and skips empty TextViews; buttons and edit fields are TextViews, so their text is
	 * included.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}

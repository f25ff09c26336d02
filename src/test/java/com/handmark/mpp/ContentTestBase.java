/*
 * Shared setup for the content screen tests. Before each test it empties the cache singletons,
 * selects Aries, writes the sign feed as G000.xml in a temporary folder and starts the local feed
 * server on that folder. Tests change a feed by rewriting its file with feed(). They open screens
 * with open() and then poll through waitFor(), which runs the main looper while background
 * requests finish. texts() turns a view tree into one string so that the tests can compare what is
 * shown.
 */
package com.handmark.mpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Feeds in a temporary folder served by the stand-in server, and fresh caches, for each test. */
public abstract class ContentTestBase {
	/** Aries (A) with Today (At) and Tomorrow (Am), Taurus (B) with Today (Bt). */
	static final String SIGNS = "<feed><bookmark id='A' label='Aries'>"
			+ "<bookmark id='At' label='Today'><item id='1' title='Bold step'><abstract>Aries today</abstract><story>Calm choices</story></item></bookmark>"
			+ "<bookmark id='Am' label='Tomorrow'><item id='2' title='Patience'><abstract>Aries tomorrow</abstract><story>Wait</story></item></bookmark></bookmark>"
			+ "<bookmark id='B' label='Taurus'><bookmark id='Bt' label='Today'><item id='3' title='Talk'/></bookmark></bookmark></feed>";

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so feed files never
	 * carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File feeds;
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Setting the private static mInstance of each cache to null makes the next getInstance
		// build a new cache, so no groups or items stay from an earlier test.
		for (Class<?> c : new Class<?>[] { GroupDataCache.class, ItemsDataCache.class }) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// April 1 selects Aries, and it is also stored as the default sign, so tests start on the
		// A bookmarks of SIGNS.
		HoroscopesHelper.setSelectedSign(HoroscopesHelper.getSignFromMonthDay(Calendar.APRIL, 1));
		HoroscopesHelper.setDefaultSign(HoroscopesHelper.getSelectedSign());
		feeds = tmp.newFolder();
		feed("G000", SIGNS);
		// The server serves the feed folder, so files written later with feed() are what the next
		// request returns.
		server = StubServer.start(StubServer.DEFAULT_PORT, feeds, new File(feeds, "oms.txt"));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Writes the XML as <id>.xml in the feed folder, replacing any earlier file with that name.
	 */
	void feed(String id, String xml) throws Exception {
		Files.writeString(new File(feeds, id + ".xml").toPath(), xml);
	}

	/** Starts the activity and waits until its content shows. */
	<T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume; the wait then lets the first
		// feed load add a screen to the content layout.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		waitFor(() -> content(controller.get()).getChildCount() > 0);
		return controller;
	}

	static ViewGroup content(Activity activity) {
		return (ViewGroup) activity.findViewById(com.handmark.mpp.dev.R.id.content_layout);
	}

	/** Runs the main looper until the condition holds (background requests answer meanwhile). */
	static void waitFor(BooleanSupplier condition) {
		// At most 200 rounds of idle plus a 20 ms sleep, about 4 seconds. It returns without
		// failing when time runs out, so callers assert the condition themselves afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs any tasks posted alongside the change that
		// made it true.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown texts under the view, separated by "|". */
	static String texts(View view) {
		// Hidden or gone views and everything under them add nothing.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Each TextView adds its text and a "|", even when the text is empty; groups add their
		// children's texts in child order, and other views add nothing.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}
}

package com.handmark.mpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The stand-in server on a feeds folder of the test's own, and small helpers. */
public abstract class MenusTestBase {
	@Rule
	public TemporaryFolder feeds = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT, feeds.getRoot(), new File("none"));
		file("G000.xml", "<feed label='Root'><bookmark id='G1' label='Aries'><item id='a1' title='Bold' link='http://localhost:8765/a1'>"
				+ "<abstract>Be bold</abstract></item></bookmark><bookmark id='GM' label='MOVIES'/>"
				+ "<bookmark id='GC' label='Custom' attribute='weather'/></feed>");
		file("GC.xml", "<feed label='Custom'><item id='c1' title='Sunny'/></feed>");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void file(String name, String text) throws Exception {
		Files.writeString(new File(feeds.getRoot(), name).toPath(), text);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the activity started last, built as the system would. */
	static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}

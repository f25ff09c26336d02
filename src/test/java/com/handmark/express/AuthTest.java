/*
 * Tests the launch-time licence check end to end in Robolectric against StubServer on its default
 * port. launch builds AccountSetup, follows the GenericDialog intent it starts, and polls until
 * the dialog's button bar appears. result then hands the finished dialog's result back to
 * AccountSetup to see what it opens next. answer reaches into the dialog's AuthController by
 * reflection to inject a parsed server answer without a request. Tests check the message text,
 * which buttons are visible, and ExpressSettings' authentication flag.
 */
package com.handmark.express;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.express.common.AuthenticateTest;
import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The launch check as a user meets it: AccountSetup opens GenericDialog with AuthController,
 * which asks the licence stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private HttpServer server;
	private Activity setup;
	private Intent request;
	private Activity dialog;

	@Before
	public void startServer() throws Exception {
		// Feeds and OMS events come from the stubs folder; each test gets a fresh server, which
		// stopServer shuts down.
		server = StubServer.start(StubServer.DEFAULT_PORT, new File("stubs/feeds"), new File("stubs/oms/events.txt"));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts the launcher on a device with this phone number (null: none) and waits for the dialog's answer. */
	private void launch(String phone) throws Exception {
		if (phone != null)
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(phone);
		setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		// This started intent is the GenericDialog request that result later answers.
		request = shadowOf(setup).getNextStartedActivity();
		dialog = Robolectric.buildActivity(GenericDialog.class, request).setup().get();
		// The bar appears once the check has an answer, so this waits for the server's reply.
		await(() -> shown(R.id.button_bar));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of a real 20 ms sleep plus 100 ms of looper time, so at least 4 s of
		// wall time pass before the final assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean shown(int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String message() {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** Hands the finished dialog's result to AccountSetup and returns what it opens next. */
	private Intent result(int expected) {
		assertTrue(dialog.isFinishing());
		// Checked before receiveResult so that a wrong code fails here rather than inside
		// AccountSetup's handling.
		assertEquals(expected, shadowOf(dialog).getResultCode());
		shadowOf(setup).receiveResult(request, expected, shadowOf(dialog).getResultIntent());
		// AccountSetup must finish after handling the result; the returned intent, null if it
		// started nothing, is what comes next.
		assertTrue(setup.isFinishing());
		return shadowOf(setup).getNextStartedActivity();
	}

	/** Hands the dialog's AuthController an answer Authenticate has read (the stand-in only refuses). */
	private void answer(String text) throws Exception {
		// mController is private to GenericActivity, so it is read by reflection; renaming the
		// field breaks this helper.
		Field f = GenericActivity.class.getDeclaredField("mController");
		f.setAccessible(true);
		((AuthController) f.get(dialog)).onFinishedProgress(new AuthenticateTest.Answer(text, false), 200);
		// Runs the posted UI updates so the message and buttons reflect the answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusesWithoutPhoneNumber() throws Exception {
		launch(null);
		// With no phone number, only Exit is offered.
		assertEquals(dialog.getString(R.string.no_phone_number), message());
		assertTrue(shown(R.id.exit_btn));
		assertFalse(shown(R.id.trial_btn) || shown(R.id.subscribe_btn));
	}

	@Test
	public void trialAsksAgainAndShowsExpired() throws Exception {
		launch("5551234567");
		assertEquals(dialog.getString(R.string.trial_not_started_and_not_authorized), message());
		assertTrue(shown(R.id.trial_btn) && shown(R.id.subscribe_btn));
		// Asking for a trial sends another request; its reply is the expired message, and the
		// Trial button goes away.
		dialog.findViewById(R.id.trial_btn).performClick();
		await(() -> message().equals(dialog.getString(R.string.trial_expired_message)));
		assertFalse(shown(R.id.trial_btn));
		assertTrue(shown(R.id.subscribe_btn) && shown(R.id.exit_btn));
	}

	@Test
	public void trialAskedByTheCallerIsSent() throws Exception {
		// Sets the number directly rather than through launch, since this path starts from
		// AuthenticateClient instead of AccountSetup.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("5551234567");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// true asks for a trial, so the dialog started for it shows the expired message without
		// any click.
		new AuthenticateClient().doAuthentication(caller, true);
		dialog = Robolectric.buildActivity(GenericDialog.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		await(() -> shown(R.id.button_bar));
		assertEquals(dialog.getString(R.string.trial_expired_message), message());
	}

	@Test
	public void otherRefusalsOfferExitOnly() throws Exception {
		launch("5551234567");
		// Error 8001 in the debug field maps to the non_metro string rather than the server's own
		// text.
		answer("start!@~false!@~No.!@~!@~Error 8001: unknown subscriber");
		assertEquals(dialog.getString(R.string.non_metro), message());
		assertFalse(shown(R.id.trial_btn) || shown(R.id.subscribe_btn));
		// This other refusal shows the server's text as given.
		answer("start!@~false!@~Try again later.!@~!@~lookup failed");
		assertEquals("Try again later.", message());
		assertTrue(shown(R.id.exit_btn));
	}

	@Test
	public void subscribeTwiceOpensSubscriptionPage() throws Exception {
		launch("5551234567");
		// The first press only shows the refusal text and keeps the dialog open; the second press
		// finishes it with GO_METRO.
		dialog.findViewById(R.id.subscribe_btn).performClick();
		assertEquals("You are not subscribed.", message());
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.subscribe_btn).performClick();
		Intent page = result(AccountSetup.GO_METRO);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// AccountSetup turns GO_METRO into a VIEW intent for the configured subscribe URL.
		assertEquals(Configuration.userRegistrationSubscribeURL(), page.getDataString());
	}

	@Test
	public void exitAndBackCancel() throws Exception {
		// Covers both ways of leaving in one test: the Exit button, then Back.
		for (boolean back : new boolean[] { false, true }) {
			launch(null);
			// Set to true first so the assertion below shows that cancelling clears it.
			ExpressSettings.getInstance().setAuthenticationStatus(true);
			if (back)
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				dialog.findViewById(R.id.exit_btn).performClick();
			// After a cancel, AccountSetup starts nothing.
			assertNull(result(Activity.RESULT_CANCELED));
			assertFalse(ExpressSettings.getInstance().isAuthenticated());
		}
	}

	@Test
	public void successOpensContentAndSkipsCheckForADay() throws Exception {
		launch("5551234567");
		// An authorized start answer finishes the dialog with RESULT_OK.
		answer("start!@~true!@~!@~!@~user is authorized");
		assertEquals(ContentListActivity.class.getName(), result(Activity.RESULT_OK).getComponent().getClassName());
		assertTrue(ExpressSettings.getInstance().isAuthenticated());

		// Within a day the launcher goes straight to the content; after it, it asks again.
		setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		assertEquals(ContentListActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		// Moves the stored check time 25 hours back (90,000,000 ms), past one day, so the next
		// launch asks again.
		setup.getSharedPreferences("express_settings", 0).edit().putLong("authchecked", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		// Unlike the direct content start above, the recheck is started for a result.
		request = shadowOf(setup).getNextStartedActivityForResult().intent;
		assertEquals(GenericDialog.class.getName(), request.getComponent().getClassName());

		// The recheck is refused and the user leaves without Exit or Back: a new start asks again.
		dialog = Robolectric.buildActivity(GenericDialog.class, request).setup().get();
		await(() -> shown(R.id.button_bar));
		// A fresh launcher after the refused recheck still starts the dialog for a result.
		setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		assertEquals(GenericDialog.class.getName(), shadowOf(setup).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void emptyErrorAnswerIsRefused() throws Exception {
		// Replaces the licence context with one that answers 200 and the 7-byte body 'error: ',
		// which has nothing after the prefix.
		server.removeContext("/jexpress/express/");
		server.createContext("/jexpress/express/", x -> {
			x.sendResponseHeaders(200, 7);
			x.getResponseBody().write("error: ".getBytes());
			x.close();
		});
		launch("5551234567");
		// An empty message after the error prefix counts as unreadable: the dialog stays open,
		// offers Exit and doesn't authenticate.
		assertEquals("The server's answer could not be read.", message());
		assertTrue(shown(R.id.exit_btn));
		assertFalse(dialog.isFinishing() || ExpressSettings.getInstance().isAuthenticated());
	}
}

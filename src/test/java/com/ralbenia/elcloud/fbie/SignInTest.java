/*
 * Drives the launcher's sign-in form under Robolectric. Before each test the launcher starts on
 * Wi-Fi, and the notice activity it opens is accepted. signIn then fills the id, password and
 * resolution fields, presses the save button, and waits for either a started activity or a showing
 * alert dialog; dialogMessage reads that dialog's text. The success test checks the session intent
 * and the run parameters left in the static Common and Options, then opens the session and watches
 * a pixel. The failure tests check the dialog text and that nothing was started.
 */
package com.ralbenia.elcloud.fbie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Signing in from the launcher through the web stand-in of stubs/web. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
	/**
	 * The launcher activity, rebuilt in launch before every test and used by the helpers.
	 */
	FBLoginActivity login;

	/** The device is on Wi-Fi; the launcher starts, the user takes the notice's OK. */
	@Before
	public void launch() {
		Host.onWifi();
		login = Robolectric.buildActivity(FBLoginActivity.class).setup().get();
		// Taking the notice intent here removes it from the launcher's queue, so later
		// getNextStartedActivity calls see only what sign-in starts.
		Intent notice = shadowOf(login).getNextStartedActivity();
		assertEquals(FBNotice.class.getName(), notice.getComponent().getClassName());
		ActivityController<FBNotice> n = Robolectric.buildActivity(FBNotice.class, notice).setup();
		n.get().findViewById(R.id.fb_notice_btn_ok).performClick();
		assertTrue(n.get().isFinishing());
		// Feeds the notice's result code back to the launcher as if the notice had returned, with
		// no data intent, so the launcher goes on to its form.
		shadowOf(login).receiveResult(notice, shadowOf(n.get()).getResultCode(), null);
	}

	@After
	public void tearDown() {
		// sessionView is static and only the success test opens a session, so it may be null here.
		if (Common.sessionView != null)
			Common.sessionView.surfaceDestroyed(null);
	}

	void signIn(String id, String password) {
		((EditText) login.findViewById(R.id.fb_user_id)).setText(id);
		((EditText) login.findViewById(R.id.fb_user_password)).setText(password);
		((Spinner) login.findViewById(R.id.fb_user_resolution)).setSelection(2);   // 1024x768
		login.findViewById(R.id.fb_setting_save_btn).performClick();
		// peek leaves the started activity queued for the test to take. The wait's result is
		// ignored, so a ten second timeout surfaces as a failed assertion in the test.
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || dialogMessage() != null, 10000);
	}

	/** The message of the dialog on top: its text, or the text view it shows. */
	static String dialogMessage() {
		// A progress dialog or one already dismissed counts as no message.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || d instanceof ProgressDialog || !d.isShowing())
			return null;
		CharSequence m = shadowOf(d).getMessage();
		// Dialogs built around a view carry no message text, so an empty message falls back to the
		// dialog's view, which must then be a TextView or the cast fails.
		return String.valueOf(m != null && m.length() > 0 ? m : ((TextView) shadowOf(d).getView()).getText());
	}

	@Test
	public void signsInAndOpensTheSessionOnTheServerItNames() {
		signIn("alice", "secret");
		Intent session = shadowOf(login).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		assertEquals("127.0.0.1", Options.hostname);
		// The user and password come through with the prefixes Private_ and Ass@, and the port as
		// the single token -t3389; containsAll checks presence, not order.
		assertTrue(Arrays.asList(Common.runParams).containsAll(Arrays.asList("-u", "Private_alice", "-p", "Ass@secret", "-t3389")));

		Robolectric.buildActivity(SessionActivity.class, session).setup();
		Host.showSurface(Common.sessionView, Options.width, Options.height);
		// The session counts as up once the back buffer exists and a pixel inside the 1024x768
		// screen chosen in signIn shows the opaque colour 0xff316939.
		assertTrue(Host.waitFor(() -> Common.sessionView.getBackBit() != null
				&& Common.sessionView.getBackBit().getPixel(900, 700) == 0xff316939, 30000));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheForm() {
		signIn("alice", "wrong");
		assertEquals(login.getString(R.string.E01), dialogMessage());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// Dismissing the error leaves the same form usable, and the right password then signs in
		// from it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		signIn("alice", "secret");
		assertEquals(SessionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyIdOrPasswordShowsItsDialog() {
		// Each rejected attempt opens a new dialog, and dialogMessage reads only the latest, so
		// each check sees its own message.
		signIn("", "secret");
		assertEquals(login.getString(R.string.alert_dialog_isnot_userid), dialogMessage());
		signIn("alice", "");
		assertEquals(login.getString(R.string.alert_dialog_isnot_passwd), dialogMessage());
		// A non-empty id made only of bars is rejected as invalid rather than as missing.
		signIn("||", "secret");
		assertEquals(login.getString(R.string.alert_dialog_invalid_userid), dialogMessage());
		// None of the three attempts started an activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}

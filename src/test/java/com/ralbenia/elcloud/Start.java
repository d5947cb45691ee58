/*
 * Drives the whole sign-in path as a user would, from the launcher to a running session and back,
 * taking a picture of each screen on the way. Activity starts are handed on by hand: each intent
 * the login screen starts is taken from its shadow and built into the next activity. Each result
 * goes back through receiveResult, so the launcher gets the notice's answer and then the
 * session's. Pictures put the session's surface bitmap under the window and any showing dialog.
 */
package com.ralbenia.elcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.fbie.FBLoginActivity;
import com.ralbenia.elcloud.fbie.FBNotice;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README): the app in Robolectric from its launcher, with the host's part
 * played here (activity starts and results, the surface, the main looper, Wi-Fi) and the user's
 * taps that sign in as the web stand-in's test user. Screens go to target/start-*.png.
 * Run: stubs/with-stubs.sh mvn -B -q test -Dtest=Start [-Dstart.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Composes what the user sees: a black ground, the surface bitmap if one is given, the
	 * activity's window on top, and the latest dialog, centred, if it shows. The 100 ms wait, with
	 * a condition that never holds, lets pending work run before the draw.
	 */
	static void screen(Activity a, Bitmap under, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Host.waitFor(() -> false, 100);
		layout(root, root.getWidth(), root.getHeight());
		// A zero width or height is rejected by createBitmap, so a window not yet sized still
		// gives a 1x1 picture.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0xff000000);
		if (under != null)
			c.drawBitmap(under, 0, 0, null);
		root.draw(c);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			// Centres the dialog on the picture: a 600x400 dialog on a 1024x768 window is drawn
			// from 212,184.
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		Host.savePng(b, name);
	}

	/**
	 * Measures the view at exactly the given size and places it at the origin, so the draw that
	 * follows uses those bounds.
	 */
	static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * One Back press, down then up 50 ms later; running the main looper for 100 ms lets handlers
	 * the key posted run before the caller goes on.
	 */
	static void back(Activity a) {
		long now = android.os.SystemClock.uptimeMillis();
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		a.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	@Test
	public void run() throws Exception {
		Host.onWifi();
		ActivityController<FBLoginActivity> launcher = Robolectric.buildActivity(FBLoginActivity.class).setup();
		FBLoginActivity login = launcher.get();
		// The login screen starts the notice first; its intent is built into a real FBNotice here,
		// and the notice's result code goes back to the login screen as an activity result.
		Intent noticeIntent = shadowOf(login).getNextStartedActivity();
		FBNotice notice = Robolectric.buildActivity(FBNotice.class, noticeIntent).setup().get();
		screen(notice, null, "start-1-notice.png");
		notice.findViewById(R.id.fb_notice_btn_ok).performClick();
		shadowOf(login).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), null);

		((EditText) login.findViewById(R.id.fb_user_id)).setText("alice");
		((EditText) login.findViewById(R.id.fb_user_password)).setText("secret");
		((Spinner) login.findViewById(R.id.fb_user_resolution)).setSelection(2);
		screen(login, null, "start-2-signin.png");
		login.findViewById(R.id.fb_setting_save_btn).performClick();
		// Saving signs in over the network, and success shows only as the next activity start, so
		// the test waits up to 15 s for one.
		assertTrue("signed in", Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));

		Intent sessionIntent = shadowOf(login).getNextStartedActivity();
		ActivityController<SessionActivity> session = Robolectric.buildActivity(SessionActivity.class, sessionIntent).setup();
		SessionActivity sa = session.get();
		View view = Common.sessionView;
		// The surface is sized from the session view, and the holder's bitmap goes under the later
		// pictures.
		Host.Holder holder = Host.showSurface(Common.sessionView, view.getWidth(), view.getHeight());
		Host.waitFor(() -> false, 3000);
		screen(sa, holder.screen, "start-3-connecting.png");
		// The session runs for start.seconds seconds, 15 when the property is unset, before the
		// next picture.
		Host.waitFor(() -> false, 1000L * Integer.getInteger("start.seconds", 15));
		screen(sa, holder.screen, "start-4-session.png");

		back(sa);                                   // Back twice: the close confirmation
		back(sa);
		Host.waitFor(() -> false, 300);
		screen(sa, holder.screen, "start-5-leaving.png");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("session ended", Host.waitFor(() -> sa.isFinishing() && !Common.rdp.isConnected(), 10000));
		// The ended session's RESULT_CANCELED goes back to the login screen, which must then be
		// finishing.
		shadowOf(login).receiveResult(sessionIntent, Activity.RESULT_CANCELED, null);
		assertTrue("back at the launcher, which finishes", login.isFinishing());
	}
}

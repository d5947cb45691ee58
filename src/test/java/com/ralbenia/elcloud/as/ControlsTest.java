/*
 * Logs the test user on to a live session for each test, works the session screen's controls
 * through real view events, and checks what arrived in typed.txt, where the recording xterm writes
 * its input in caret notation. logOn stores the file's length in mark, so reached looks only at
 * input that came after logon. Mouse input shows as xterm mouse reports: after ^[[M, a space is a
 * left press, a double quote a right press, # a release and a back quote a wheel up. After every
 * test the screen's and Options' static state is reset, then the session ends.
 */
package com.ralbenia.elcloud.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.Sessions;
import com.ralbenia.elcloud.common.DisplayKeyboardView;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.SessionView;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.ShellTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/** The session screen's controls, as a user works them, reaching xrdp's session as input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
	/**
	 * Both are set by logOn, which each test calls first; mark is the length of typed.txt at that
	 * point.
	 */
	SessionActivity sa;
	int mark;

	/**
	 * Resets the static flags the tests change; isAltKeyPressed is private, so it is reached by
	 * reflection. The session ends only after the flags are back.
	 */
	@After
	public void tearDown() throws Exception {
		// the next session starts as in a new process: the screen's static state back at its start
		SessionActivity.isShowKeyboard = SessionActivity.isViewRudder = SessionActivity.isTouchMode = false;
		SessionActivity.isShiftDown = false;
		java.lang.reflect.Field alt = SessionActivity.class.getDeclaredField("isAltKeyPressed");
		alt.setAccessible(true);
		alt.setBoolean(null, false);
		Options.mouseButton = false;
		Options.scrollBar = false;
		Options.screenControl = 1;
		Sessions.end();
	}

	/**
	 * Logs on. In mouse mode the pointer appears once logon is complete and the session's pointer
	 * goes under it, on the session's recording xterm, which takes the keys.
	 */
	void logOn() {
		sa = Sessions.loggedOn();
		// The result of this wait is not checked, so a screen without the pointer only costs the 3
		// s. A further second lets the session settle before mark is taken.
		Host.waitFor(() -> sa.findViewById(R.id.mouse_pannel).getVisibility() == View.VISIBLE, 3000);
		Host.waitFor(() -> false, 1000);
		mark = typed().length();
	}

	/**
	 * A missing or unreadable file reads as empty.
	 */
	static String typed() {
		try {
			return new String(Files.readAllBytes(Sessions.HOME.resolve("typed.txt")));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Polls for up to 8 s until every given piece appears somewhere after mark, in any order. If
	 * the file is shorter than mark, the slice starts at its end and is empty rather than
	 * throwing.
	 */
	boolean reached(String... inputs) {
		boolean ok = Host.waitFor(() -> {
			String t = typed().substring(Math.min(mark, typed().length()));
			for (String i : inputs)
				if (!t.contains(i))
					return false;
			return true;
		}, 8000);
		return ok;
	}

	/**
	 * Returns the first EditText among the box's children and skips the rest; a box without one
	 * fails the test.
	 */
	static EditText sendBox(SessionActivity sa) {
		ViewGroup box = (ViewGroup) sa.findViewById(R.id.sendBoxRL);
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof EditText)
				return (EditText) box.getChildAt(i);
		throw new AssertionError("no send box");
	}

	/** A finger on the key of that code. */
	static void tap(DisplayKeyboardView view, int code) {
		// Uses the first key whose primary code matches and touches its centre: a key at x 40 with
		// width 80 is hit at x 80. Down and up are 60 ms apart, and 100 ms then pass before the
		// next tap.
		for (Keyboard.Key k : view.getKeyboard().getKeys())
			if (k.codes[0] == code) {
				long now = SystemClock.uptimeMillis();
				float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
				Host.waitFor(() -> false, 100);
				return;
			}
		throw new AssertionError("no key " + code);
	}

	@Test
	public void theSoftKeyboardTheKeyRowAndTheSpecialKeyboardType() {
		logOn();
		sa.findViewById(R.id.mnu_keyboard).performClick();
		Host.waitFor(() -> false, 700);
		EditText box = sendBox(sa);
		box.setText("Lemon 42");                                    // typed: sent as unicode at once
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);              // Enter
		sa.findViewById(R.id.controlButtonBT).performClick();        // sticky Ctrl, then c
		box.setText("c");
		sa.findViewById(R.id.altButtonBT).performClick();            // sticky Alt, then x
		box.setText("x");
		assertTrue(reached("Lemon 42^M", "^C", "M-CM-8"));           // Alt+x: xterm sets the eighth bit (UTF-8)

		sa.findViewById(R.id.keyButtonBT).performClick();           // the special keyboard
		DisplayKeyboardView keys = (DisplayKeyboardView) sa.findViewById(R.id.keyboard);
		assertEquals(View.VISIBLE, keys.getVisibility());
		for (int code : new int[] { 112, 224, 36, 155, 127, 34, 27, 16, 9, 902 })   // F1, Up, Home, Ins, Del, PgDn,
			tap(keys, code);                                                     // Esc, sticky Shift + Tab, Ctrl+V
		assertTrue(reached("^[OP", "^[[A", "^[[H", "^[[2~", "^[[3~", "^[[6~", "^[[Z", "^V"));
		assertFalse("Shift left held", typed().substring(mark).contains("^[[1;2"));   // Up came as Up
		ShellTest.key(sa, KeyEvent.KEYCODE_BACK);                    // one Back closes the keyboards
		assertEquals(View.GONE, keys.getVisibility());
	}

	@Test
	public void theRudderAndTheHardwareKeysSendTheirKeys() {
		logOn();
		sa.findViewById(R.id.mnu_rudder).performClick();
		assertTrue(Host.waitFor(() -> sa.findViewById(R.id.rudder_RL).getVisibility() == View.VISIBLE, 2000));
		sa.findViewById(R.id.rudder_btn_up).performClick();
		sa.findViewById(R.id.rudder_btn_left).performClick();
		sa.findViewById(R.id.rudder_btn_enter).performClick();
		ShellTest.key(sa, KeyEvent.KEYCODE_DPAD_DOWN);
		ShellTest.key(sa, KeyEvent.KEYCODE_DEL);
		// The rudder's Up, Left and Enter must arrive together and in that order as ^[[A^[[D^M;
		// the hardware Down and Delete keys arrive as ^[[B and ^?.
		assertTrue(reached("^[[A^[[D^M", "^[[B", "^?"));
	}

	@Test
	public void rightClickAndTheMouseButtonStripClick() {
		// Set before logOn, so the screen starts with the mouse button strip this test touches.
		Options.mouseButton = true;
		logOn();
		sa.findViewById(R.id.mnu_mouse_right).performClick();        // a right click: button 2
		View left = sa.findViewById(R.id.right_hand_btn_l_left);
		long now = SystemClock.uptimeMillis();
		// The touch lands at 10,10 in the left button's own coordinates. The menu's right press
		// and this left press are expected as a double quote and a space after ^[[M.
		left.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		left.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(reached("^[[M\"", "^[[M "));
	}

	@Test
	@Config(qualifiers = "ja")
	public void touchTapsTheScrollBarWheelsAndTheEditBoxSends() {
		Options.screenControl = 0;                                  // touch mode
		Options.scrollBar = true;
		logOn();
		SessionView v = Common.sessionView;
		float x = 501 * v.mScaleFactor - 14, y = 401 * v.mScaleFactor;   // host 500,400 (a tap is sent 14 on)
		// At a scale factor of 1 the touch goes to 487,401 in view coordinates.
		long now = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue("tap", reached("^[[M "));

		// a double tap clicks twice; a press soon after a click, held and moved, drags
		int before = typed().length();
		now = SystemClock.uptimeMillis() + 1000;
		// Two 50 ms taps 150 ms apart, then a press 300 ms after the first tap, held 900 ms and
		// moved 40 px right before release.
		for (long t : new long[] { now, now + 150 }) {
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		long d = now + 300;
		v.onTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, x, y, 0));
		v.onTouchEvent(MotionEvent.obtain(d, d + 900, MotionEvent.ACTION_MOVE, x + 40, y, 0));
		v.onTouchEvent(MotionEvent.obtain(d, d + 950, MotionEvent.ACTION_UP, x + 40, y, 0));
		// Split with limit -1 keeps the trailing empty piece, so three left presses give four
		// pieces and a count of 3. The last press must also be followed by a release.
		assertTrue("clicks and a drag", Host.waitFor(() -> typed().substring(before).split("\\^\\[\\[M ", -1).length - 1 >= 3
				&& typed().substring(typed().lastIndexOf("^[[M ")).contains("^[[M#"), 8000));
		String drag = typed().substring(typed().lastIndexOf("^[[M "));
		// In a report the x byte is at index 5, after the four characters of ^[[M and the button
		// byte, so the press's x is compared with the release's x.
		assertTrue("released elsewhere: " + drag, drag.contains("^[[M#") && drag.charAt(5) != drag.charAt(drag.indexOf("^[[M#") + 5));

		View bar = sa.findViewById(R.id.right_hand_scroll_vertical);
		assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());

		// a pinch spreading two fingers zooms the view in
		float scale = v.mScaleFactor;
		long p = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(p, p, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second finger's down carries pointer index 1 in the action's index bits.
		v.onTouchEvent(twoFingers(p, p + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
		// Spreads of 0 up to 160 move the fingers from 100,100 and 140,140 to 20,20 and 220,220,
		// so the distance between them grows fivefold.
		for (int i = 0; i <= 4; i++)
			v.onTouchEvent(twoFingers(p, p + 20 + i * 10, MotionEvent.ACTION_MOVE, i * 40));
		v.onTouchEvent(twoFingers(p, p + 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160));
		v.onTouchEvent(MotionEvent.obtain(p, p + 90, MotionEvent.ACTION_UP, 60, 60, 0));
		assertTrue("zoomed in", v.mScaleFactor > scale);
		now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, 200, 0));
		assertTrue("wheel up", reached("^[[M`"));

		sa.findViewById(R.id.mnu_keyboard).performClick();
		Host.waitFor(() -> false, 700);
		sendBox(sa).setText("xy");                                  // under a Japanese locale the edit box keeps it
		ViewGroup box = (ViewGroup) sa.findViewById(R.id.sendBoxRL);
		View send = box.getChildAt(box.getChildCount() - 1);
		assertTrue("not yet", !typed().substring(mark).contains("xy"));
		send.performClick();
		assertTrue("sent with Send", reached("xy"));
	}

	/** Two fingers around 120,120, each spread out by the given distance on both axes. */
	static MotionEvent twoFingers(long down, long at, int action, float spread) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = coords[0].y = 100 - spread / 2;
		coords[1].x = coords[1].y = 140 + spread / 2;
		return MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Where the pointer's wing draws an element (the user sees it there). */
	static int[] wing(int element, int mode) {
		// mouseWingData is a private static table, read by reflection; it is indexed by element,
		// then by mouse mode. A missing field or denied access becomes IllegalStateException.
		try {
			java.lang.reflect.Field f = com.ralbenia.elcloud.common.MouseView.class.getDeclaredField("mouseWingData");
			f.setAccessible(true);
			return ((int[][][]) f.get(null))[element][mode];
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void thePointerTapsItsWingCopiesAndTheBarsSwitchModeAndHand() {
		Options.mouseButton = true;
		logOn();
		com.ralbenia.elcloud.common.MouseView pointer = (com.ralbenia.elcloud.common.MouseView) sa.findViewById(R.id.mouse_pannel);
		float x = pointer.getPointerX() + 2, y = pointer.getPointerY() + 2;
		long now = SystemClock.uptimeMillis();
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue("a tap on the pointer clicks", reached("^[[M "));

		// dragged on against the right edge of a zoomed session, the pointer pans it 8 pels a second
		Host.waitFor(() -> false, 600);
		// At scale 2 the session is larger than the view, so there is room to pan; the scale is
		// set back to 1 after the check.
		Common.sessionView.mScaleFactor = 2;
		long down = SystemClock.uptimeMillis();
		pointer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 120; i++)                                     // the finger on the pointer till it pans
			pointer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 5, MotionEvent.ACTION_MOVE, x + i * 5, y, 0));
		Host.waitFor(() -> false, 1200);
		// The viewport's x goes negative as the view pans toward the right edge, hence the
		// negation. A range of 8 to 16 pels allows one to two seconds of panning at 8 pels a
		// second.
		int panned = -Common.sessionView.getViewportX();
		pointer.dispatchTouchEvent(MotionEvent.obtain(down, down + 1800, MotionEvent.ACTION_UP, x + 600, y, 0));
		assertTrue("panned " + panned, panned >= 8 && panned <= 16);
		Common.sessionView.mScaleFactor = 1;
		Host.waitFor(() -> false, 600);

		// a long press opens the wing; its Copy key sends Ctrl+C
		x = pointer.getPointerX() + 2;
		y = pointer.getPointerY() + 2;
		now = SystemClock.uptimeMillis();
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.waitFor(() -> false, 2500);
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now + 2500, MotionEvent.ACTION_UP, x, y, 0));
		// Copy is element 1 of the wing for the current mode. Its centre is measured from the
		// pointer's drawn position mPosX,mPosY, with entries 2 and 3 as the horizontal edges and 4
		// and 5 as the vertical ones.
		int[] copy = wing(1, pointer.mouseMode);
		float cx = pointer.mPosX + (copy[2] + copy[3]) / 2f, cy = pointer.mPosY + (copy[4] + copy[5]) / 2f;
		now = SystemClock.uptimeMillis();
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, cx, cy, 0));
		assertTrue("the wing's Copy", reached("^C"));

		sa.findViewById(R.id.right_hand_btn_move_bar_left).performClick();   // the strip to the left hand
		assertEquals(View.VISIBLE, sa.findViewById(R.id.left_hand_mouse_layer).getVisibility());
		assertEquals(View.GONE, sa.findViewById(R.id.right_hand_mouse_layer).getVisibility());
		sa.findViewById(R.id.mnu_mouse).performClick();                      // to touch mode
		assertTrue(SessionActivity.isTouchMode);
		assertEquals(View.GONE, pointer.getVisibility());
	}

	@Test
	public void rotationRebuildsTheKeyboardAndKeepsTheSession() {
		logOn();
		sa.findViewById(R.id.keyButtonBT).performClick();
		Keyboard before = ((DisplayKeyboardView) sa.findViewById(R.id.keyboard)).getKeyboard();
		// A copy of the current configuration with only the orientation changed, handed straight
		// to the activity.
		Configuration c = new Configuration(sa.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		sa.onConfigurationChanged(c);
		Host.waitFor(() -> false, 500);
		// The special keyboard must be a new Keyboard object, while the activity stays open and
		// the session stays connected.
		assertNotSame(before, ((DisplayKeyboardView) sa.findViewById(R.id.keyboard)).getKeyboard());
		assertFalse(sa.isFinishing());
		assertTrue(Common.rdp.isConnected());
	}
}

/*
 * Runs live sessions against a local xrdp through SessionActivity. runParams fills
 * PreferenceManager's static fields and asks ProcessConnect for the argument list the sign-in
 * builds. startSession puts that list in Common.runParams, builds the activity and gives its view
 * a surface. The tests then poll the back buffer, a file the session's xterm writes, the
 * connection state or the latest dialog. Sessions.end closes the session after each test.
 */
package com.ralbenia.elcloud.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.common.ProcessConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The remote session against the xrdp of stubs/xrdp, through SessionActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
	/**
	 * The file the session's xterm appends its input to; read returns empty while it is missing.
	 */
	static final Path TYPED = Paths.get("/home/Private_alice/typed.txt");

	/** The run parameters the full-browser sign-in builds for the test user. */
	static String[] runParams(String host, int port) {
		// ProcessConnect reads these static preferences when loading, with resolution index 1
		// matching "1024x768".
		PreferenceManager.id = "alice";
		PreferenceManager.password = "secret";
		PreferenceManager.resolution = "1024x768";
		PreferenceManager.resolutionIdx = 1;
		ProcessConnect pc = new ProcessConnect(RuntimeEnvironment.getApplication());
		assertTrue(pc.loadConfig_fb());
		// Host, port and mode are set after loading and before the list is built, which is how the
		// unreachable test swaps in port 1.
		Options.hostname = host;
		Options.port = port;
		Options.connect_mode = "-appmode";
		return pc.getRunParams_fb();
	}

	static SessionView startSession(String[] params) {
		// The activity takes its parameters from the static Common.runParams, not from an intent,
		// so they must be set before it is built.
		Common.runParams = params;
		Robolectric.buildActivity(SessionActivity.class).setup();
		SessionView view = Common.sessionView;
		// Gives the view a surface at the session size, since the test host provides none.
		Host.showSurface(view, Options.width, Options.height);
		return view;
	}

	static int pixel(SessionView view, int x, int y) {
		// Drops alpha so pixels compare as 0xRRGGBB.
		return view.getBackBit().getPixel(x, y) & 0xffffff;
	}

	@After
	public void tearDown() {
		com.ralbenia.elcloud.Sessions.end();
	}

	@Test
	public void logsOnShowsTheSessionAndTakesKeysAndClicks() throws Exception {
		SessionView view = startSession(runParams("127.0.0.1", 3389));
		// the session's background colour (startwm.sh) and its white xterm
		assertTrue(Host.waitFor(() -> pixel(view, 900, 700) == 0x316939 && pixel(view, 300, 450) == 0xffffff, 30000));
		Host.savePng(view.getBackBit(), "session.png");

		Thread.sleep(1000);
		// Only text after this length counts, so output from earlier sessions in the file cannot
		// satisfy the checks.
		int mark = read().length();                // the session's xterm appends what it reads
		// the pointer over the xterm gives it the keys (the session has no window manager)
		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_MOUSE, SessionView.MOUSE_FLAG_MOVE, 300, 450);
		for (char c : "hi".toCharArray()) {
			// Each character goes as input type 5 with flags 0 and then 0xC000, a press and a
			// release; Enter goes as type 4 with scancode 0x1C.
			Common.rdp.sendInput(SessionView.getTime(), 5, 0, c, 0);
			Common.rdp.sendInput(SessionView.getTime(), 5, 0xC000, c, 0);
		}
		Common.rdp.sendInput(SessionView.getTime(), 4, 0, 0x1C, 0);   // Enter
		Common.rdp.sendInput(SessionView.getTime(), 4, 0xC000, 0x1C, 0);
		// A press and a release at the same point; the xterm logs the click as ^[[M and the typed
		// line as hi^M.
		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_MOUSE, 0x1000 | 0x8000, 300, 450);
		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_MOUSE, 0x1000, 300, 450);
		assertTrue(Host.waitFor(() -> read().substring(mark).contains("hi^M") && read().substring(mark).contains("^[[M"), 10000));

		// past 4096 encrypted packets the client's key is updated; xrdp must still accept it
		for (int i = 0; i < 4200; i++)
			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_MOUSE, SessionView.MOUSE_FLAG_MOVE, 300 + i % 2, 450);
		Common.rdp.sendInput(SessionView.getTime(), 5, 0, 'z', 0);
		Common.rdp.sendInput(SessionView.getTime(), 5, 0xC000, 'z', 0);
		// z must be the last thing written after the 4200 moves.
		assertTrue(Host.waitFor(() -> read().endsWith("z"), 10000));
	}

	static String read() {
		try {
			// Any read failure, including a missing file, gives the empty string.
			return new String(Files.readAllBytes(TYPED));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void withoutCredentialsShowsTheServersLoginWindow() throws Exception {
		// Without -u and -p the list carries no credentials.
		SessionView view = startSession(new String[] { "-g", "1024x768", "-t3389", "127.0.0.1" });
		// xrdp's login window, drawn with orders, glyphs and cached bitmaps: many colours
		assertTrue(Host.waitFor(() -> Common.rdp != null && SessionTestColours.count(view.getBackBit()) > 100, 20000));
		Host.savePng(view.getBackBit(), "login.png");
	}

	@Test
	public void anUnreachableHostEndsInTheErrorDialog() {
		// Port 1 on the local host, where the connection is expected to fail.
		startSession(runParams("127.0.0.1", 1));
		// The connection-time progress dialog must give way to another dialog, which must be
		// showing.
		assertTrue(Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitEndsTheSession() {
		startSession(runParams("127.0.0.1", 3389));
		// Exit is called only once the connection is up and the channel's mcs_id is non-zero.
		assertTrue(Host.waitFor(() -> Common.rdp != null && Common.rdp.isConnected() && Common.tpaChannel.mcs_id() != 0, 20000));
		Common.exit();
		assertTrue(Host.waitFor(() -> !Common.rdp.isConnected(), 5000));
		// After exit the latest dialog is a progress dialog again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}

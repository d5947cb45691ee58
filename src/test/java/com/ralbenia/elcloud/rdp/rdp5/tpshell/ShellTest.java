/*
 * Checks shell commands from both ends. Each test logs on through Sessions.loggedOn, which returns
 * the SessionActivity, and then drives that activity with key events, menu calls and clicks.
 * Results are checked through Sessions.running for processes in the session, Sessions.shellLog for
 * what the shell received, and the activity's own views and dialogs. key and menuKey end with a
 * short pause so that work posted by the activity can run before the test looks. Sessions.end
 * closes the session after each test.
 */
package com.ralbenia.elcloud.rdp.rdp5.tpshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.Sessions;
import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.common.FavoriteUrlManager;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** The shell commands over the 'android' and 'accord' channels, against the shell stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {

	@After
	public void tearDown() {
		Sessions.end();
	}

	public static void key(SessionActivity sa, int code) {
		long now = android.os.SystemClock.uptimeMillis();
		sa.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		// Down and up share one down time and are 50 ms apart.
		sa.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
		// A condition that is never true makes this a fixed 100 ms pause.
		Host.waitFor(() -> false, 100);
	}

	/** Android's part of the Menu key: the options menu is created and prepared. */
	public static void menuKey(SessionActivity sa) {
		// Creating and then preparing a fresh menu is what the framework does on the Menu key;
		// here each such pair toggles the bar.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(sa);
		sa.onCreateOptionsMenu(menu);
		sa.onPrepareOptionsMenu(menu);
		Host.waitFor(() -> false, 100);
	}

	/** The Menu key until the bar opens (it asks the shell whether IE runs). */
	static void showMenuBar(SessionActivity sa) {
		View bar = sa.findViewById(R.id.menu_bar_list);
		// If the bar already shows, one press hides it first, so the next press opens it anew and
		// starts a fresh IE check.
		if (bar.getVisibility() == View.VISIBLE)
			menuKey(sa);
		menuKey(sa);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	static int icon(SessionActivity sa, int id) {
		// The resource the button's drawable was created from, so icon changes are compared by id.
		return shadowOf(((ImageButton) sa.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void logonCompleteShowsTheSessionAndRunsTheStartUpApp() {
		Sessions.loggedOn();
		assertFalse(Options.loginProcessHide);
		assertTrue("progress closed", Host.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		assertTrue("the start-up app of the user's list", Host.waitFor(() -> Sessions.running("xterm -T started"), 10000));
		assertTrue("the reconnect check answered", Host.waitFor(() -> Options.recv_recon_msg, 10000));
		// The Device drive is announced at logon.
		assertTrue(Host.waitFor(() -> Sessions.shellLog().contains("TPS 952 Device"), 5000));
	}

	@Test
	public void theMenuBarFollowsIeAndTheStationRuns() {
		SessionActivity sa = Sessions.loggedOn();
		assertTrue(Host.waitFor(() -> Sessions.running("xterm -T started"), 10000));
		showMenuBar(sa);
		// The station icon shows the favorite image while the started app counts as IE.
		assertTrue("IE runs", Host.waitFor(() -> icon(sa, R.id.mnu_station) == R.drawable.favorite, 5000));

		Common.tpaChannel.closeTopWindow();                          // 961: the shell closes the app
		assertTrue(Host.waitFor(() -> !Sessions.running("xterm -T started"), 5000));
		showMenuBar(sa);
		assertTrue("station mode", Host.waitFor(() -> icon(sa, R.id.mnu_station) == R.drawable.station, 5000));
		sa.findViewById(R.id.mnu_station).performClick();             // 955
		assertTrue(Host.waitFor(() -> Sessions.running("xterm -geometry 60x5\\+40\\+300 -T station"), 5000));
		menuKey(sa);                                                   // the bar hides: its IE check stops
		Host.waitFor(() -> false, 1500);
		// Reads the private handler by reflection; no pending message 1 after the 1.5 s pause
		// means the repeated IE check stopped when the bar hid.
		assertFalse("still checking IE", org.robolectric.util.ReflectionHelpers.<android.os.Handler>getField(sa, "checkIeHandler").hasMessages(1));
	}

	@Test
	public void favoritesAreAddedListedDeletedAndKept() {
		SessionActivity sa = Sessions.loggedOn();
		assertTrue(Host.waitFor(() -> Sessions.running("xterm -T started"), 10000));
		// Marks IE as running, so the station button goes to the favorites path.
		Options.isRunningIE = 1;
		int before = FavoriteUrlManager.getInstance().getUrlList().size();
		sa.findViewById(R.id.mnu_station).performClick();             // current URL (962), then Favorites
		assertTrue(Host.waitFor(() -> Common.tpaChannel.currentURL.size() == 2, 5000));
		// currentURL holds the two parts the shell sent back, here xterm and started.
		assertEquals("[xterm, started]", Common.tpaChannel.currentURL.toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Dialog add = sa.createDialog(R.string.mnu_favorite_add);
		// In the add dialog the negative button is Add.
		add.findViewById(R.id.favorite_negativeButton).performClick();   // Add
		assertFalse(add.isShowing());
		// Reading the preferences again shows the new entry was stored, not only held in memory.
		Sessions.signIn();                                            // the preferences read again
		assertEquals(before + 1, FavoriteUrlManager.getInstance().getUrlList().size());

		Dialog view = sa.createDialog(R.string.mnu_favorite_view);
		ListView list = (ListView) view.findViewById(R.id.favorite_list);
		assertEquals(before + 1, list.getAdapter().getCount());
		// The new entry is the last row, at index before.
		View row = list.getAdapter().getView(before, null, list);
		((CheckBox) row.findViewById(R.id.favorite_list_check)).setChecked(true);
		// In the view dialog the negative button deletes the checked rows and keeps the dialog
		// open, and the list and the stored count fall back.
		view.findViewById(R.id.favorite_negativeButton).performClick();   // Delete: the dialog stays
		assertTrue(view.isShowing());
		assertEquals(before, list.getAdapter().getCount());
		assertEquals(before, FavoriteUrlManager.getInstance().getUrlList().size());
	}

	@Test
	public void theCloseMenuLogsOut() {
		SessionActivity sa = Sessions.loggedOn();
		sa.findViewById(R.id.mnu_sw_close).performClick();
		// Confirms the close question.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(sa::isFinishing, 2000));
		// logout must be the last line the shell received, and the connection must be closed.
		assertTrue(Host.waitFor(() -> Sessions.shellLog().endsWith("logout\n") && !Common.rdp.isConnected(), 10000));
	}

	@Test
	public void backTwiceLogsOut() {
		SessionActivity sa = Sessions.loggedOn();
		// Two Back presses come before the confirmation dialog that is accepted next.
		key(sa, KeyEvent.KEYCODE_BACK);
		key(sa, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(sa::isFinishing, 2000));
		assertTrue(Host.waitFor(() -> Sessions.shellLog().endsWith("logout\n") && !Common.rdp.isConnected(), 10000));
	}

	@Test
	public void aLogoutFromTheShellClosesTheSessionScreen() throws Exception {
		SessionActivity sa = Sessions.loggedOn();
		// An empty request-logout file in the session home makes the shell send a logout, which
		// must finish the activity within ten seconds.
		Files.write(Sessions.HOME.resolve("request-logout"), new byte[0]);
		assertTrue(Host.waitFor(sa::isFinishing, 10000));
	}
}

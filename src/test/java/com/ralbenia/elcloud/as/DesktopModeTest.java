/*
 * Signs in through MainActivity's connect button with stored preferences and checks the run
 * parameters the sign-in leaves in Common.runParams. One user reaches a server named by the load
 * balancer and gets -s. The other is a dstation user, whose VM id comes back and whose parameters
 * have no -s.
 */
package com.ralbenia.elcloud.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** MainActivity's connect button: the desktop-mode sign-in through the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DesktopModeTest {

	/**
	 * Stores the id, password and resolution in the preferences the screen reads and points
	 * Options at the web server. It then clicks connect and waits up to 10 s for the session
	 * screen's start. Main is then paused and stopped but not finished, as it stays while a
	 * session runs.
	 */
	static List<String> connect(String id, String password) {
		Host.onWifi();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ELCLOUD_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.pref_user_id), id)
				.putString(app.getString(R.string.pref_user_password), password)
				.putString(app.getString(R.string.pref_user_resolution), "1024x768").commit();
		Options.hostname = "www.service.example";
		Options.port = 80;
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		assertFalse("open", main.isFinishing());
		main.findViewById(R.id.btn_connect).performClick();
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		Intent session = shadowOf(main).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		screen.pause().stop();                                      // under the session screen
		assertFalse("kept for the session's result", main.isFinishing());
		return Arrays.asList(Common.runParams);
	}

	@Test
	public void connectsToTheServerTheLoadBalancerNames() {
		List<String> params = connect("alice", "secret");
		assertFalse(Options.isDstation);
		assertTrue(params.containsAll(Arrays.asList("-u", "Private_alice", "-T", "elcloud Client - Ralbenia", "-t3389", "127.0.0.1")));
		assertTrue(params.contains("-s"));
	}

	@Test
	public void aDstationUserGetsTheVmTheCoordinatorNames() {
		List<String> params = connect("bob", "vmpass");
		assertTrue(Options.isDstation);
		assertEquals("vm-001", Options.dStationInfo.getVmId());
		assertTrue(params.containsAll(Arrays.asList("-u", "Private_bob", "-t3389", "127.0.0.1")));
		assertFalse(params.contains("-s"));
	}
}

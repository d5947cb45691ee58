/*
 * Checks the app's screens and web handling without a session. Each activity must build with a
 * window, and the notice returns a different result code for each answer. The settings form
 * refuses an empty id and saves a valid one. ProcessConnect turns the server's failure codes into
 * its string resources, and ParseHttpResult joins text that a SAX parser delivers in pieces.
 */
package com.ralbenia.elcloud.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.common.ParseHttpResult;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.common.ProcessConnect;
import com.ralbenia.elcloud.fbie.FBNewAccountActivity;
import com.ralbenia.elcloud.fbie.FBNotice;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

/** The screens open with their resources; the notice's buttons, the settings form, the web's codes and replies. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenOpensWithItsResources() {
		// Each of the seven screens is taken through create, start and resume; an exception or a
		// null decor view fails the test.
		for (Class<? extends Activity> c : java.util.List.of(SplashScreen.class, MainActivity.class, SettingActivity.class,
				AboutActivity.class, HelpActivity.class, FBNotice.class, FBNewAccountActivity.class))
			assertNotNull(c.getSimpleName(), Robolectric.buildActivity(c).setup().get().getWindow().getDecorView());
		TextView version = Robolectric.buildActivity(SplashScreen.class).setup().get().findViewById(R.id.splash_version);
		assertEquals("Ver. " + Options.version, version.getText().toString());
	}

	@Test
	public void theNoticeAnswersOkSettingAndBack() {
		int[] results = new int[3];
		int i = 0;
		// An id of 0 means no button: that round presses Back instead. Each round uses a new
		// notice, and the codes are kept in the order OK, Setting, Back.
		for (int id : new int[] { R.id.fb_notice_btn_ok, R.id.fb_notice_btn_setting, 0 }) {
			FBNotice notice = Robolectric.buildActivity(FBNotice.class).setup().get();
			if (id != 0)
				notice.findViewById(id).performClick();
			else
				notice.onBackPressed();
			assertTrue(notice.isFinishing());
			results[i++] = shadowOf(notice).getResultCode();
		}
		assertEquals("[600, 500, 400]", java.util.Arrays.toString(results));
		// The first broadcast sent in this test must be the finish action.
		Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.ralbenia.elcloud.fbie.action.FINISH", finish.getAction());
	}

	@Test
	public void theSettingsFormChecksItsFieldsAndSaves() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) s.findViewById(R.id.user_id)).setText("");
		// With an empty id, saving shows an alert and leaves the form open.
		s.findViewById(R.id.main_setting_save_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(!s.isFinishing());
		((EditText) s.findViewById(R.id.user_id)).setText("carol");
		((EditText) s.findViewById(R.id.user_password)).setText("pw");
		((android.widget.Spinner) s.findViewById(R.id.setting_language)).setSelection(1);   // English
		// Saving starts MainActivity and writes the id and the language index to the shared
		// preferences.
		s.findViewById(R.id.main_setting_save_btn).performClick();
		// another language counts as a change: Main comes back to the top
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("carol", PreferenceManager.getInstance().getPreference()
				.getString(s.getString(R.string.pref_user_id), ""));
		assertEquals(1, PreferenceManager.getInstance().getPreference().getInt(s.getString(R.string.pref_language), 0));
	}

	@Test
	public void theWebServersCodesBecomeTheirMessages() {
		Host.onWifi();
		Context app = RuntimeEnvironment.getApplication();
		// Loads the preference file into PreferenceManager, as the sign-in in Sessions does,
		// before its static fields are filled.
		PreferenceManager.getInstance().setSettingPreference(app.getSharedPreferences("ELCLOUD_PREFERENCES", 0), app);
		PreferenceManager.id = "dave";
		PreferenceManager.password = "50%+&more";                  // reaches the server as typed
		PreferenceManager.resolution = "1024x768";
		Options.isFbMode = true;
		// %, + and & have meanings in a URL query, so the user check passing with this password
		// shows it was carried unchanged.
		ProcessConnect dave = new ProcessConnect(app);
		assertTrue(dave.loadConfig_fb());
		assertTrue(dave.checkUserInfo());
		PreferenceManager.id = "nobody";
		PreferenceManager.password = "x";
		PreferenceManager.resolution = "1024x768";
		Options.isFbMode = true;
		// An unknown user fails the user check with E00's message, and the load balancer check
		// then fails with E_006's.
		ProcessConnect pc = new ProcessConnect(app);
		assertTrue(pc.loadConfig_fb());
		assertTrue(!pc.checkUserInfo());
		assertEquals(app.getString(R.string.E00), pc.getErrMsg());
		assertTrue(!pc.checkNLB());
		assertEquals(app.getString(R.string.E_006), pc.getErrMsg());
		// A resolution not in WIDTHxHEIGHT form makes loadConfig_fb fail with E_009's message. The
		// same ProcessConnect is reused, so each failing call's message replaces the last one.
		PreferenceManager.resolution = "wide";
		PreferenceManager.resolutionIdx = 1;
		assertTrue(!pc.loadConfig_fb());
		assertEquals(app.getString(R.string.E_009), pc.getErrMsg());
	}

	@Test
	public void theWebServersRepliesAreReadWhole() {
		// a parser hands text with an entity over in pieces
		ParseHttpResult login = new ParseHttpResult();
		// The &amp; inside Desc makes the parser report that text in several character calls, and
		// getTagData must give them joined and decoded.
		login.parseWeb(new ByteArrayInputStream("<ClientAuth><Code>E07</Code><Desc>Locked &amp; kept</Desc></ClientAuth>".getBytes()));
		assertEquals("Locked & kept", login.getTagData("Desc"));
		ParseHttpResult user = new ParseHttpResult();
		// Desc comes after the nested dstation section closes and must still reach
		// Options.userInfoData; vmid inside the section must be read whole.
		user.parseUserInfoWeb(new ByteArrayInputStream(
				"<UserInfo><Code>R00</Code><dstation><vmid>vm&amp;1</vmid></dstation><Desc>OK</Desc></UserInfo>".getBytes()));
		assertEquals("vm&1", user.getTagData("vmid"));
		assertEquals("OK", Options.userInfoData.getDesc());        // read after the dstation section ends
	}
}

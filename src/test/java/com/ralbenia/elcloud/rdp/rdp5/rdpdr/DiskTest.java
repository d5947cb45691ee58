/*
 * Checks drive redirection end to end. A test prepares folders on the client side, sets
 * Options.diskMapping, and logs on through Sessions. It then runs shell commands as the session
 * user to see the drive from the server side. Changes made in the session are confirmed by polling
 * the client-side files. For volumes, the shell log is also polled for the messages that announce
 * and remove them. Sessions.end closes the session after each test.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbenia.elcloud.Host;
import com.ralbenia.elcloud.Sessions;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.Utilities_Localised;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The client's "Device" folder in the session, through xrdp's drive redirection. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest {
	/**
	 * Where the Device folder appears, relative to the session user's home.
	 */
	static final String DRIVE = "thinclient_drives/Device";

	@After
	public void tearDown() {
		Sessions.end();
	}

	/** A command run in the session user's home, as the session user; its output. */
	static String inSession(String command) {
		try {
			// Runs as Private_alice, and the leading cd moves to that user's home so relative
			// paths such as DRIVE resolve.
			Process p = new ProcessBuilder("runuser", "-u", "Private_alice", "--", "sh", "-c", "cd && " + command)
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			// A non-zero exit or an exception yields text starting "failed: ", which never matches
			// an expected output; calls whose result is ignored just carry on.
			return p.waitFor() == 0 ? out : "failed: " + out;
		} catch (Exception e) {
			return "failed: " + e;
		}
	}

	@Test
	public void theDeviceFolderIsListedReadWrittenRenamedAndDeletedInTheSession() throws Exception {
		File device = new File(Utilities_Localised.getUserHome(), "Device");
		device.mkdirs();
		File held = new File(device, "held.txt");
		Files.write(held.toPath(), "from the client\n".getBytes());
		// stat prints seconds, so 1700000000000 ms shows as 1700000000, and 16 is the byte length
		// of "from the client\n".
		held.setLastModified(1700000000000L);
		Options.diskMapping = true;
		// Mapping must be on before logon for the drive to be announced.
		Sessions.loggedOn();

		assertTrue("mounted", Host.waitFor(() -> inSession("ls " + DRIVE).contains("held.txt"), 20000));
		assertEquals("16 1700000000", inSession("stat -c '%s %Y' " + DRIVE + "/held.txt"));
		assertEquals("from the client", inSession("cat " + DRIVE + "/held.txt"));
		// dd with notrunc overwrites the first two bytes in place, so "from" becomes "XYom" and
		// the length stays 16.
		inSession("printf XY | dd of=" + DRIVE + "/held.txt conv=notrunc status=none");
		assertTrue("written over in place", Host.waitFor(() -> read(held).equals("XYom the client\n"), 5000));

		// the client acts when the server closes the file, which may come after the call in the session returns
		inSession("echo from the session > " + DRIVE + "/new.txt");
		assertTrue("written", Host.waitFor(() -> read(new File(device, "new.txt")).equals("from the session\n"), 5000));
		inSession("mv " + DRIVE + "/new.txt " + DRIVE + "/renamed.txt");
		assertTrue("renamed", Host.waitFor(() -> new File(device, "renamed.txt").exists() && !new File(device, "new.txt").exists(), 5000));
		inSession("rm " + DRIVE + "/renamed.txt");
		assertTrue("deleted", Host.waitFor(() -> !new File(device, "renamed.txt").exists(), 5000));
	}

	@Test
	public void aVolumeThatAppearsIsAnnouncedAndRemovedWhenItVanishes() throws Exception {
		// Removed before logon, so the volume appears only afterwards and must be announced while
		// the session runs.
		File volume = new File("/sdcard/ralbenia");                // the device's storage card
		deleteAll(volume);
		Options.diskMapping = true;
		Sessions.loggedOn();
		volume.mkdirs();
		Files.write(new File(volume, "card.txt").toPath(), "on the card\n".getBytes());
		assertTrue("announced", Host.waitFor(() -> inSession("cat thinclient_drives/ralbenia/card.txt").equals("on the card"), 45000));
		// The shell logs TPS 952 with the volume name on announcement and TPS 953 on removal.
		assertTrue(Host.waitFor(() -> Sessions.shellLog().contains("TPS 952 ralbenia"), 5000));
		deleteAll(volume);
		assertTrue("removed", Host.waitFor(() -> !inSession("ls thinclient_drives").contains("ralbenia"), 20000));
		assertTrue(Host.waitFor(() -> Sessions.shellLog().contains("TPS 953 ralbenia"), 5000));
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	static void deleteAll(File f) {
		// listFiles gives null for a plain or missing file. Children are deleted first because a
		// directory must be empty for delete to succeed. Failures are ignored.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	@Test
	public void withDiskMappingOffNoDriveIsAnnounced() {
		Options.diskMapping = false;
		Sessions.loggedOn();
		// A condition that is never true makes this a fixed three-second pause, giving an
		// announcement time to arrive.
		Host.waitFor(() -> false, 3000);
		assertFalse(inSession("ls thinclient_drives").contains("Device"));
	}
}

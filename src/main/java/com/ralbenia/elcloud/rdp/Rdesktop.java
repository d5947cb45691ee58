package com.ralbenia.elcloud.rdp;

import android.os.Handler;
import android.os.Looper;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.ReconnTh;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.rdp5.Rdp5;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.Disk;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.RdpDevices;
import com.ralbenia.elcloud.rdp.tools.DiskManager;

import java.io.File;
import java.net.InetAddress;

/**
 * The session's start and end: runMain reads the run parameters into Options; run connects,
 * receives until the session ends and shows what went wrong; exit and disconnect end it.
 */
public class Rdesktop {
	private static final String TAG = "RDP";
	/** Set once the client itself ends the session, so the closing socket is no error. */
	private static volatile boolean closing = false;

	public Rdesktop() {
	}

	/** Reads the run parameters: -g WxH -n -d -u -p -T -s -t PORT (or -tPORT), host last. */
	public void runMain(String[] args) throws RdesktopException {
		if (args == null || args.length == 0)
			throw new RdesktopException("No run parameters");
		Options.username = Options.password = Options.domain = Options.command = Options.clientName = "";
		Options.TP_FLAG = 0;                        // the new session has not logged on yet
		for (int i = 0; i < args.length - 1; i++) {
			String a = args[i];
			if (a.equals("-g")) {
				String g = args[++i];
				Options.width = Integer.parseInt(g.substring(0, g.indexOf('x')));
				Options.height = Integer.parseInt(g.substring(g.indexOf('x') + 1));
			} else if (a.equals("-n")) {
				Options.clientName = args[++i];
			} else if (a.equals("-d")) {
				Options.domain = args[++i];
			} else if (a.equals("-u")) {
				Options.username = args[++i];
			} else if (a.equals("-p")) {
				Options.password = args[++i];
			} else if (a.equals("-s")) {
				Options.command = args[++i];
			} else if (a.equals("-l") || a.equals("-T")) {   // log level, window title: not used here
				i++;
			} else if (a.startsWith("-t")) {
				Options.port = Integer.parseInt(a.length() > 2 ? a.substring(2) : args[++i]);
			} else if (!a.equals("-h") && !a.startsWith("--"))
				throw new RdesktopException("Unknown run parameter " + a);
		}
		Options.hostname = args[args.length - 1];
		if (Options.hostname.startsWith("-"))
			throw new RdesktopException("No server in the run parameters");
		if (Options.clientName.length() == 0)
			Options.clientName = "android";
		Constants.OS = Constants.ANDROID;
		closing = false;
	}

	/** Connects, then receives until the session ends; RdesktopRunnable runs it. */
	public void run() {
		SessionView view = Common.sessionView;
		Rdp5 rdp = null;
		try {
			for (int i = 0; i < 100 && view.getBackBit() == null && !closing; i++)
				Thread.sleep(100);                  // the surface holds the backing bitmap
			rdp = new Rdp5(view);
			Common.rdp = rdp;
			view.registerCommLayer(rdp);
			RdpDevices.getInstance().clear();          // this session announces its own devices
			if (Options.diskMapping)
				registerDisk();
			rdp.connect(InetAddress.getByName(Options.hostname), Options.port);
			Options.recv_recon_msg = false;         // until the shell answers the check
			Common.reconnTh = new ReconnTh();
			Common.reconnTh.setDaemon(true);
			Common.reconnTh.start();
			rdp.mainLoop();
		} catch (Exception e) {
			Log.d(TAG, "session ended: " + e);
			if (!closing)
				showError(view, e instanceof MCS.EndOfSession || e instanceof java.io.EOFException
						? view.getContext().getString(R.string.alert_dialog_disconnect_content)
						: String.valueOf(e.getMessage()));
		} finally {
			if (Common.reconnTh != null)
				Common.reconnTh.interrupt();
			if (rdp != null)
				rdp.disconnect();
		}
	}

	/**
	 * The "Device" folder under the user's home, announced over rdpdr, and the disk manager that
	 * announces the volumes that come and go.
	 */
	static void registerDisk() throws RdesktopException {
		String path = Utilities_Localised.getUserHome() + "/" + Constants.EL_HOME;
		new File(path).mkdirs();
		RdpDevices.getInstance().register(new Disk(Constants.EL_HOME, path));
		DiskManager manager = DiskManager.getInstance();
		if (manager.getState() == Thread.State.NEW) {
			manager.setDaemon(true);
			manager.start();
		}
	}

	private static void showError(final SessionView view, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				view.dismissProgress();
				view.showErrorMessageDialog(view.getContext().getString(Options.PRODUCT_TYPE == 1
						? R.string.alert_dialog_disconnect_title : R.string.alert_dialog_disconnect_title_as), message);
			}
		});
	}

	/** Ends the session. */
	public static void exit(int status, Rdp rdp, boolean sysexit) {
		disconnect(rdp);
	}

	public static void disconnect(Rdp rdp) {
		closing = true;
		if (rdp != null)
			rdp.disconnect();
	}
}

/*
 * Background thread that calls Common.tpsChannel.reconnect every three seconds until
 * Options.recv_recon_msg becomes true; interrupt sets that flag before interrupting.
 */
package com.ralbenia.elcloud.common;

import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

public class ReconnTh extends Thread {

	public ReconnTh() {

	}

	@Override
	public void run() {
		while (Options.recv_recon_msg == false) {
			// Exceptions from sleep or reconnect, including the interruption itself, are ignored,
			// so only the flag ends the loop.
			try { sleep(3000); Common.tpsChannel.reconnect(); } catch (Exception e) {}
		}
	}

	@Override
	public void interrupt() {
		Options.recv_recon_msg = true;
		super.interrupt();
	}
}

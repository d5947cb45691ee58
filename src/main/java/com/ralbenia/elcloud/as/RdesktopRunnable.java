package com.ralbenia.elcloud.as;

import com.ralbenia.elcloud.rdp.Rdesktop;

/**
 * The session thread that SessionActivity starts: connect, receive loop, teardown.
 */
public class RdesktopRunnable implements Runnable {
	private final Rdesktop rdesktop;

	public RdesktopRunnable(Rdesktop rdesktop) {
		this.rdesktop = rdesktop;
	}

	public void run() {
		rdesktop.run();
	}
}

/*
 * Opens the protocol socket with a three-second connect timeout, so an unreachable host fails with
 * an IOException instead of waiting for the system default.
 */
package com.ralbenia.elcloud.rdp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ISO_Localised extends ISO {

	@Override
	protected void doSocketConnect(InetAddress host, int port)
			throws IOException {
		int connect_timeout = 3000;
		this.rdpsock = new Socket();
		this.rdpsock.connect(new InetSocketAddress(host, port), connect_timeout);
	}

}

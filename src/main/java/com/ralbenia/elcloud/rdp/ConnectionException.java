package com.ralbenia.elcloud.rdp;

/**
 * Could not establish connection to server.
 */
public class ConnectionException extends Exception {

	/**
	 * A fixed ID keeps serialized instances compatible when the class changes.
	 */
	private static final long serialVersionUID = -4320262947228180992L;

	public ConnectionException(String message) {
		super(message);
	}
}

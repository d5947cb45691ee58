/*
 * Checked exception for run-parameter and session failures, with an optional message.
 */
package com.ralbenia.elcloud.rdp;

public class RdesktopException extends Exception {
	private static final long serialVersionUID = 2731936712585463861L;

	public RdesktopException() {
		super();
	}

	public RdesktopException(String s) {
		super(s);
	}
}

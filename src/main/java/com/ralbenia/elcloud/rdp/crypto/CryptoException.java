package com.ralbenia.elcloud.rdp.crypto;

/**
 * A failure of the session's encryption.
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = -6212464963164658823L;

	public CryptoException(String message) {
		super(message);
	}
}

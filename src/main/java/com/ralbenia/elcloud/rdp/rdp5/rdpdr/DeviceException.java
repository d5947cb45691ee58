/*
 * Device-layer exception that adds nothing to RdesktopException: both constructors pass straight
 * to the matching parent constructor, with or without a message.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import com.ralbenia.elcloud.rdp.RdesktopException;

/**
 * An Exception class for RdesktopException.
 * 
 * 
 */
public class DeviceException extends RdesktopException {
	private static final long serialVersionUID = 3808035418524658666L;

	public DeviceException() {
		super();
	}
	
	public DeviceException(String message) {
		super(message);
	}
}

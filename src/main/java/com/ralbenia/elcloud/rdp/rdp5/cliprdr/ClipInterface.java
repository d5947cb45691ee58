package com.ralbenia.elcloud.rdp.rdp5.cliprdr;

/**
 * ClipInterface is an interface to the Clipboard class.
 */
public interface ClipInterface
{
	public void send_data(byte[] data, int len);
	/**
	 * Implemented by the clipboard side; send_null carries a format and length but no data.
	 */
	public void send_null(int format,int length);
}

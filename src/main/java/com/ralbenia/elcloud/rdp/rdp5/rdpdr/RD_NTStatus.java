package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

/**
 * The NTSTATUS of a device operation, with the value that goes back beside it: the new file id
 * of a create, or the bytes read or written.
 */
public class RD_NTStatus {
	private int result;
	private int handle;

	public RD_NTStatus(int result) {
		this(result, 0);
	}

	public RD_NTStatus(int result, int handle) {
		this.result = result;
		this.handle = handle;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getHandle() {
		return handle;
	}
}

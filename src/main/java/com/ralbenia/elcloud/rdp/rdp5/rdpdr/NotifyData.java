/*
 * Holds a snapshot used to track a directory's state: three time values and an entry count, all
 * starting at zero and changed only through the setters and incrementEntries. FileInfo creates one
 * for each entry it represents.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import java.io.Serializable;

/**
 * The data to mark the directory state
 * 
 * 
 */
public class NotifyData implements Serializable {
	private static final long serialVersionUID = 7852592430232876486L;
	private long modify_time = 0l;
	private long status_time = 0l;
	private long total_time = 0l;
	/**
	 * Starts at 0 and changes only through setEntries and incrementEntries.
	 */
	private int entries = 0;

	public NotifyData() {

	}

	public long getModify_time() {
		return modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public long getStatus_time() {
		return status_time;
	}

	public void setStatus_time(long status_time) {
		this.status_time = status_time;
	}

	public long getTotal_time() {
		return total_time;
	}

	public void setTotal_time(long total_time) {
		this.total_time = total_time;
	}

	public void setEntries(int entries) {
		this.entries = entries;
	}

	public int getEntries() {
		return entries;
	}

	/**
	 * Adds one with no bound check, so past Integer.MAX_VALUE the int wraps to a negative number.
	 */
	public void incrementEntries() {
		entries++;
	}
}

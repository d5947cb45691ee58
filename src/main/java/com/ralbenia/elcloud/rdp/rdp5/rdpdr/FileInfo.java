/*
 * Records the state of one file or directory opened through a redirected drive: its slot id,
 * owning device, open flags, path, search pattern and a queue of child names. A directory listing
 * is loaded with setChild and drained one name at a time by readChild, which returns null once the
 * queue is empty. An entry is marked as a directory by setType, or by setDirName when it receives
 * a non-empty name. Each instance starts with its own NotifyData, which setNotify can replace.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The class that holds the information of a file that the drive has opened.
 * 
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = -4053310842273405956L;
	/**
	 * The constructor overwrites this value, and RdpDevices passes the table index, so the id and
	 * the slot always match.
	 */
	private int id = -1;
	private int device_id = 0;
	private int flags_and_attributes = 0;
	private int accessmask = 0;
	private String path = "";
	private String pattern = "";
	private String dirName = "";
	private boolean deleteOnClose = false;
	private int info_class = -1;
	private NotifyData notify = new NotifyData();
	private ArrayList childList = new ArrayList();

	private boolean isDirectory = false; // if it is a directory or not.

	public FileInfo(int num) {

		id = num;
	}

	public int getDevice_id() {
		return device_id;
	}

	public int getFlags_and_attributes() {
		return flags_and_attributes;
	}

	public int getAccessmask() {
		return accessmask;
	}

	public String getPath() {
		return path;
	}

	public String getDirName() {
		return dirName;
	}

	public boolean isDeleteOnClose() {
		return deleteOnClose;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public void setFlags_and_attributes(int flags_and_attributes) {
		this.flags_and_attributes = flags_and_attributes;
	}

	public void setAccessmask(int accessmask) {
		this.accessmask = accessmask;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
		// A non-empty name makes the entry a directory, but an empty or null name leaves the
		// current type as it is rather than clearing it.
		if (dirName != null && !dirName.equals(""))
			setType(true);
	}

	public void setDeleteOnClose(boolean deleteOnClose) {
		this.deleteOnClose = deleteOnClose;
	}

	public void setType(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[FileInfo Class] (deviceId=" + getDevice_id() + "),");
		if (isDirectory)
			sb.append("(Type=Directory)");
		else
			sb.append("(Type=File)");
		sb.append("(path=" + path);

		return sb.toString();
	}

	public int hashCode() {
		return path.hashCode();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Set the file info class code.
	 * 
	 * @param info_class
	 */
	public void setInfo_class(int info_class) {
		this.info_class = info_class;
	}

	public int getInfo_class() {
		return info_class;
	}

	/**
	 * Pattern of the directory information to get.
	 * 
	 * @param pattern
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public void setChild(String[] child) {
		// Null empties the queue, while a non-null array is appended after any names still queued,
		// so call clearChild first to replace a listing.
		if (child == null)
			childList = new ArrayList();
		else
			for (int i = 0; i < child.length; i++)
				childList.add(child[i]);
	}

	public void clearChild() {
		childList = new ArrayList();
	}

	public String readChild() {
		if (childList.size() == 0)
			return null;

		// Names leave from the front, in the order setChild added them; for example
		// setChild({"a","b"}) makes readChild return "a", then "b", then null.
		return (String) childList.remove(0);
	}

	public void setNotify(NotifyData notify) {
		this.notify = notify;
	}

	public NotifyData getNotify() {
		return notify;
	}

}

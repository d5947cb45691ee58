package com.ralbenia.elcloud.rdp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class LicenceStore {

	 /**
	 * Load licence, default implementation is to read from file
	 * 
	 * @return Licence data, or null if no licence was found
	 */
	public byte[] load_licence() {
		
		// One licence file per host, named "licence." plus the hostname, under licence_path.
		String path = Options.licence_path + "/licence." + Options.hostname;
		byte[] data = null;

		// A missing or unreadable file is ignored; a missing file returns null.
		try {
			FileInputStream fd = new FileInputStream(path);
			data = new byte[fd.available()];
			fd.read(data);
			fd.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return data;
	}

	/**
	 * Save licence, default implementation is to save to file
	 * 
	 * @param databytes
	 *            Licence data
	 */
	public void save_licence(byte[] databytes) {
		String path, fpath;
		File fd;

		path = Options.licence_path;
		fpath = path + "/licence." + Options.hostname;

		/* attempt to create the licence directory */
		fd = new File(path);
		// The result is ignored: an existing or uncreatable directory still lets the write try,
		// and write errors are dropped.
		fd.mkdir();

		try {
			FileOutputStream fdout = new FileOutputStream(fpath);
			fdout.write(databytes);
			fdout.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

}

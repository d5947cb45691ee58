/*
 * Fetches images over HTTP and decodes them into bitmaps, either returned for display or cached as
 * PNG files under external storage. downMySoftIcon walks the first application group in
 * Options.userInfoData. For each app it builds the icon URL from Common's web server address and
 * port, then passes it to downloadIcon, which writes a file named by the same IconPath.
 * streamToBytes is a standalone helper that drains a stream into a byte array.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.xml.AppGroup;
import com.ralbenia.elcloud.xml.AppInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ImageDownloader {
	public final static String TEMP_DIR = "/tmp/ralbenia/";
	public final static String STORAGE_NAME = Environment.getExternalStorageDirectory().toString();
	public final static int TYPE_ICON = 1;
	public final static int TYPE_IMAGE_BANK = 2;
	
	public static Bitmap DownloadImage(Context context, String url) {
		Bitmap bm = null;
		InputStream in = null;
		BufferedInputStream bis = null;

		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(1000);
			in = conn.getInputStream();
			bis = new BufferedInputStream(in);
			// decodeStream returns null instead of throwing on data it cannot decode, so that case
			// skips the placeholder below and the method returns null.
			bm = BitmapFactory.decodeStream(bis);
			in.close();
		} catch (Exception e) {
			// fall back to the bundled placeholder image
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.help);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
		return bm;
	}
	
	public static void downMySoftIcon() {
		try {
			AppGroup[] ag = Options.userInfoData.getAppGroups();
			// Only ag[0] is read; an empty group array throws here and the catch below swallows
			// it, so no icons are fetched.
			for (int i = 0; i < ag[0].getChildNumber(); i++) {
				AppInfo ai = ag[0].getChild(i);
				String tagUrl = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/down/appicon/";
				tagUrl += ai.getAttributeValue("IconPath");
				downloadIcon(tagUrl, ai.getAttributeValue("IconPath"));
			}	
		} catch (Exception e) {
			// downloadIcon catches its own failures, so only errors reading the group data stop
			// the loop early.
			if (Log.LEVEL <= android.util.Log.DEBUG)
				e.printStackTrace();
		}
	}
	
	private static void downloadIcon(String url, String iconName) {
		InputStream in = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		
		try {
			File baseDir = new File(STORAGE_NAME + "/tmp/");
			File f = new File(baseDir, iconName);
			String basePath = baseDir.getCanonicalPath();
			// Canonical paths are compared with a trailing separator, so a name that resolves
			// outside the cache directory, such as ../x.png, is rejected before any network
			// request is made.
			if (!f.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				throw new IOException("Icon path outside of icon directory: " + iconName);
			}
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(1000);
			in = conn.getInputStream();
			// getLastModified yields 0 when the server sends no Last-Modified header, and the
			// cached file is then stamped with 0.
			long fileDate = conn.getLastModified();
			bis = new BufferedInputStream(in);
			Bitmap bm = BitmapFactory.decodeStream(bis);
			Log.d("TEST", "[ImageDownloader] fileDate lastModified = " + new Date(fileDate));
			Log.d("TEST", "[ImageDownloader] fileDate getDate = " + new Date(conn.getDate()));
			in.close();
			bis.close();
			// A null bitmap is rejected before the output file is opened, so undecodable data
			// neither creates nor overwrites the cached icon.
			if (bm == null)
				throw new IOException("Icon is no image: " + iconName);
			fos = new FileOutputStream(f);
				// The saved icon is re-encoded from the decoded bitmap, not a byte copy of the
				// download.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				// keep the server's modification time on the cached icon
				f.setLastModified(fileDate);
		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG)
				e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static byte[] streamToBytes(InputStream input) {
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		byte[] bytes = null;
		try {
			byte[] buffer = new byte[1024];

			int len;
			// read returns -1 at end of stream, which ends the loop; input is left open for the
			// caller to close.
			while ((len = input.read(buffer)) >= 0) {
				output.write(buffer, 0, len);
			}

			bytes = output.toByteArray();

		} catch (IOException e) {
			// a failed read yields null
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
		// Returns null when any read fails, never a partial array.
		return bytes;

	}	
}

/*
 * Keeps a process-wide registry of redirected devices and of the files opened on them, together
 * with the status, access and open-flag constants used with them. getInstance creates a single
 * instance lazily. The device table and the open-file table are static, so every caller shares
 * them. Devices go into the lowest free slot from 1 upward, are identified by type and name, and
 * are removed by slot number. An open file takes the lowest free slot of a 256-entry table, whose
 * index becomes its FileInfo id, and keeps that slot until clearFileInfo frees it.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.Constants;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.tools.DiskManager;

import java.util.ArrayList;

/**
 * Holds the registered devices and the files opened on them, providing a
 * fixed interface for accessing Disk / Printer / Port devices.
 * 
 */
public class RdpDevices {

	public final static int MAX_OPEN_FILES = 256;

	public final static int RDPDR_MAX_DEVICES = 16;

	public final static int DEVICE_TYPE_PRINTER = 0x00000004;

	public final static int DEVICE_TYPE_SERIAL = 0x00000001;

	public final static int DEVICE_TYPE_PARALLEL = 0x00000002;

	public final static int DEVICE_TYPE_DISK = 0x00000008;

	public final static int DEVICE_TYPE_SCARD = 0x00000020;

	public final static int GENERIC_READ = 0x80000000;

	public final static int GENERIC_WRITE = 0x40000000;

	public final static int GENERIC_ALL = 0x10000000;

	public final static int GENERIC_EXECUTE = 0x20000000;

	public final static int PATH_MAX = 0x104;

	// Flags for opening a file.
	public final static int O_RDONLY = 0;

	public final static int O_WRONLY = 1;

	public final static int O_RDWR = 2;

	public final static int O_TRUNC = 1024;

	public final static int O_CREAT = 512;

	public final static int O_EXCL = 2048;

	// Flags for file/directory creation.
	public final static int FILE_DELETE_ON_CLOSE = 0x00001000;

	public final static int FILE_DIRECTORY_FILE = 0x00000001;

	public final static int FILE_COMPLETE_IF_OPLOCKED = 0x00000100;

	public final static int FILE_OPEN_FOR_FREE_SPACE_QUERY = 0x00800000;

	public final static int FILE_NON_DIRECTORY_FILE = 0x00000040;

	// Status code definitions
	public final static int RD_STATUS_SUCCESS = 0x0;

	public final static int RD_STATUS_NOT_IMPLEMENTED = 0x1;

	public final static int RD_STATUS_PENDING = 0x103;

	public final static int RD_STATUS_DEVICE_BUSY = 0x80000011;

	public final static int RD_STATUS_TIMEOUT = 0xc0000102;

	public final static int RD_STATUS_DEVICE_OFF_LINE = 0x80000010;

	public final static int RD_STATUS_DEVICE_PAPER_EMPTY = 0x8000000e;

	public final static int RD_STATUS_NO_SUCH_FILE = 0xc000000f;

	public final static int RD_STATUS_DEVICE_POWERED_OFF = 0x8000000f;

	public final static int RD_STATUS_OBJECT_NAME_COLLISION = 0xc0000035;

	public final static int RD_STATUS_DISK_FULL = 0xc000007f;

	public final static int RD_STATUS_ACCESS_DENIED = 0xc0000022;

	public final static int RD_STATUS_NOT_SUPPORTED = 0xc00000bb;

	public final static int RD_STATUS_NO_MORE_FILES = 0x80000006;

	public final static int RD_STATUS_CANCELLED = 0xc0000120;

	public final static int RD_STATUS_INVALID_DEVICE_REQUEST = 0xc0000010;

	public final static int RD_STATUS_INVALID_PARAMETER = 0xc000000d;

	public final static int RD_STATUS_INVALID_HANDLE = 0xc0000008;

	public final static int RD_STATUS_FILE_IS_A_DIRECTORY = 0xc00000ba;

	public final static int RD_STATUS_NOTIFY_ENUM_DIR = 0xc000010c;

	/**
	 * Although static, this table is allocated by the private constructor and replaced by clear,
	 * so it exists only after getInstance has run.
	 */
	private static RdpDevice[] devices;

	/**
	 * The index is the file id handed out by getUsableFileInfo, and a null entry marks a free
	 * slot.
	 */
	private static FileInfo[] fileLists = new FileInfo[MAX_OPEN_FILES];

	private static RdpDevices devMap = null;

	private ArrayList iorequest = new ArrayList();

	/**
	 * Counts the non-null device slots; register and removeDevice keep it in step, and clear
	 * resets it.
	 */
	private int devNum = 0;

	private RdpDevices() {
		devices = new RdpDevice[RDPDR_MAX_DEVICES];
	}

	/**
	 * Creates the single instance on the first call. The DiskManager starts only then, and not
	 * when Constants.OS is ANDROID.
	 */
	static public RdpDevices getInstance() {

		if (devMap == null) {
			devMap = new RdpDevices();
			
			if( Constants.OS != Constants.ANDROID )					
				DiskManager.getInstance().start();
		}
		return devMap;
	}

	public int getDevNum() {

		return devNum;
	}

	/**
	 * Returns null for an empty slot or an id past the table; ids start at 1.
	 */
	public RdpDevice getDevice(int n) {
		if (n < devices.length) {
			return devices[n];
		} else {
			return null;
		}
	}

	public boolean register(RdpDevice device) throws RdesktopException {
		boolean ret = false;
		// Without the rdp5 option, nothing is registered and the method returns false.
		if (Options.use_rdp5) {

			int idx = -1;
			if (devNum < RDPDR_MAX_DEVICES) {
				idx = findDevice(device.getType(), device.getName());

				// A device with the same type and name that is already present is not added again;
				// register then returns false rather than throwing.
				if (idx == -1) {
					idx = usableDevNum();
					devices[idx] = device;
					devNum++;
					ret = true;
				}
			} else {
				throw new RdesktopException(
						"Device is full. Could not register Device.!");
			}
		}
		return ret;
	}

	/**
	 * Lowest empty slot from 1, or -1 when all are taken. Slot 0 is never used: a server may take
	 * device id 0 for its own resources (xrdp lists such a drive as empty).
	 */
	public int usableDevNum() {
		int idx = -1;
		for (int i = 1; i < devices.length; i++) {
			if (devices[i] == null) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	public int findDevice(int type, String name) {

		int id = -1;
		try {

			for (int i = 0; i < devices.length; i++) {
				if (devices[i] != null && type == devices[i].getType()) {
					String dname = devices[i].getName();

					// An empty or null name never matches, so such a device is always treated as
					// new; for example, two disks both named "" would take slots 1 and 2.
					if (name == null || name.equals("")
							|| !name.equals(dname))
						continue;
					id = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public boolean removeDevice(int device_id) {
		boolean ret = false;
		// Rejects slot 0, out-of-range ids and empty slots with false.
		if (device_id > 0 && device_id < devices.length && devices[device_id] != null) {
			devices[device_id] = null;
			devNum--;
			ret = true;
		}
		return ret;
	}

	public void clear() {
		// Replaces only the device table; the open-file table and the iorequest list stay as they
		// are.
		devices = new RdpDevice[RDPDR_MAX_DEVICES];
		devNum = 0;
	}

	public FileInfo getUsableFileInfo() {
		// The first free slot wins, so after clearFileInfo(3) the next call returns id 3 again;
		// when all 256 slots are in use, it returns null.
		for (int i = 0; i < fileLists.length; i++) {
			if (fileLists[i] != null) {
				continue;
			} else {
				fileLists[i] = new FileInfo(i);
				fileLists[i].setId(i);

				Log.d("RDP Disk mapping","[CHECK FILEID] number = " + i);

				return fileLists[i];
			}
		}
		return null; // No more file to open.
	}

	public FileInfo getFileInfo(int id) {
		if (id < 0 || id >= fileLists.length)
			return null;
		else
			return fileLists[id];
	}

	public int getUsedFileCount() {
		int count = 0;
		// Scans all 256 entries on every call and counts the non-null slots.
		for (int i = 0; i < fileLists.length; i++) {
			if (fileLists[i] != null) {
				count += 1;
			}
		}

		return count;
	}

	public void clearFileInfo(int id) {
		if (id < 0 || id >= fileLists.length)
			return;
		fileLists[id] = null;
	}

	public int findIndex(String filePath) {
		int index = -1;
		for (int i = 0; i < fileLists.length; i++) {
			// Paths are compared exactly, so case matters; the lowest matching slot is returned,
			// or -1 when none matches.
			if (fileLists[i] != null && fileLists[i].getPath().equals(filePath)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Returns the live list, so any changes callers make to it are seen by this registry.
	 */
	public ArrayList getIORequesters() {
		return iorequest;
	}

	public void setIORequesters(ArrayList iorequest) {
		this.iorequest = iorequest;
	}

}

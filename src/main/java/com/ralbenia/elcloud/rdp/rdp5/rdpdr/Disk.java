/*
 * Serves a local directory as a redirected disk. The server's create requests resolve names
 * beneath localPath and store each opened path in the shared RdpDevices file table. Later read,
 * write, query, set-information, directory-listing, notify and close calls look up that entry by
 * the returned id. Every server-supplied name used in create or as a rename target must pass
 * isInsideLocalPath first. Replies go into the out packet as little-endian fields, and each method
 * returns an RD_NTStatus holding the status and, where used, a result such as the new id or a byte
 * count. Write-capable opens and closes, and every set_information call, raise notifyStamp, which
 * callers read and reset through its getter and setter.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.RdpPacket;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.Utilities;
import com.ralbenia.elcloud.rdp.Utilities_Localised;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Disk extends RdpDevice {
	/**
	 * Create-disposition values received by create(); the switch there maps each one onto a mix of
	 * O_CREAT, O_TRUNC and O_EXCL.
	 */
	public static final int CREATE_NEW = 2;
	public static final int CREATE_ALWAYS = 5;
	public static final int OPEN_EXISTING = 1;
	public static final int OPEN_ALWAYS = 3;
	public static final int TRUNCATE_EXISTING = 4;

	/**
	 * File attribute bits. query_information and query_directory build their masks from DIRECTORY,
	 * HIDDEN, NORMAL and READONLY, and create tests FILE_ATTRIBUTE_DEVICE in the request's flags.
	 */
	public static final int FILE_ATTRIBUTE_ARCHIVE = 0x20;
	public static final int FILE_ATTRIBUTE_COMPRESSED = 0x800;
	public static final int FILE_ATTRIBUTE_DEVICE = 0x40;
	public static final int FILE_ATTRIBUTE_DIRECTORY = 0x10;
	public static final int FILE_ATTRIBUTE_ENCRYPTED = 0x4000;
	public static final int FILE_ATTRIBUTE_HIDDEN = 0x2;
	public static final int FILE_ATTRIBUTE_NORMAL = 0x80;
	public static final int FILE_ATTRIBUTE_NOT_CONTENT_INDEXED = 0x2000;
	public static final int FILE_ATTRIBUTE_OFFLINE = 0x1000;
	public static final int FILE_ATTRIBUTE_READONLY = 0x1;
	public static final int FILE_ATTRIBUTE_REPARSE_POINT = 0x400;
	public static final int FILE_ATTRIBUTE_SPARSE_FILE = 0x200;
	public static final int FILE_ATTRIBUTE_SYSTEM = 0x4;
	public static final int FILE_ATTRIBUTE_TEMPORARY = 0x100;
	public static final int FILE_ATTRIBUTE_UNKNOWNXXX0 = 0x60;

	/**
	 * Volume attribute flags. query_volume_information reports only CASE_SENSITIVE_SEARCH and
	 * CASE_PRESERVED_NAMES, which gives 0x01 | 0x02 = 0x03.
	 */
	public static final int FILE_FILE_COMPRESSION = 0x10;
	public static final int FILE_PERSISTENT_ACLS = 0x08;
	public static final int FILE_UNICODE_ON_DISK = 0x04;
	public static final int FILE_CASE_PRESERVED_NAMES = 0x02;
	public static final int FILE_CASE_SENSITIVE_SEARCH = 0x01;
	public static final int FILE_VOLUME_QUOTAS = 0x20;
	public static final int FILE_SUPPORTS_OBJECT_IDS = 0x10000;
	public static final int FILE_SUPPORTS_ENCRYPTION = 0x20000;
	public static final int FILE_VOLUME_IS_COMPRESSED = 0x8000;
	public static final int FILE_SUPPORTS_SPARSE_FILES = 64;
	public static final int FILE_SUPPORTS_REPARSE_POINTS = 128;
	public static final int FILE_SUPPORTS_REMOTE_STORAGE = 256;
	public static final int FILE_SUPPORTS_TRANSACTIONS = 1 << 21;
	public static final int FILE_SEQUENTIAL_WRITE_ONCE = 1 << 20;
	public static final int FILE_READ_ONLY_VOLUME = 1 << 19;
	public static final int FILE_NAMED_STREAMS = 1 << 18;

	/**
	 * Group and user bits are the "other" bits shifted by 3 and by 6. For example, S_IRUSR is 4 <<
	 * 6 = 256 and S_IRWXU is 7 << 6 = 448.
	 */
	public static final int S_IROTH = 4;
	public static final int S_IWOTH = 2;
	public static final int S_IXOTH = 1;
	public static final int S_IRWXO = 7;
	public static final int S_IRGRP = S_IROTH << 3;
	public static final int S_IWGRP = S_IWOTH << 3;
	public static final int S_IXGRP = S_IXOTH << 3;
	public static final int S_IRWXG = S_IRWXO << 3;
	public static final int S_IRUSR = S_IROTH << 6;
	public static final int S_IWUSR = S_IWOTH << 6;
	public static final int S_IXUSR = S_IXOTH << 6;
	public static final int S_IRWXU = S_IRWXO << 6;
	/**
	 * Information class numbers compared with infoClassLevel. query_information answers 4 and 5
	 * and the literal 35, and set_information acts on 4, 10, 13, 19 and 20.
	 */
	public static final int FileAccessInformation = 8;
	public static final int FileAlignmentInformation = 17;
	public static final int FileAllInformation = 18;
	public static final int FileAllocationInformation = 19;
	public static final int FileAlternateNameInformation = 21;
	public static final int FileBasicInformation = 4;
	public static final int FileBothDirectoryInformation = 3;
	public static final int FileCompletionInformation = 30;
	public static final int FileCompressionInformation = 28;
	public static final int FileContentIndexInformation = 38;
	public static final int FileDirectoryInformation = 1;
	public static final int FileDispositionInformation = 13;
	public static final int FileEaInformation = 7;
	public static final int FileEndOfFileInformation = 20;
	public static final int FileFullDirectoryInformation = 2;
	public static final int FileFullEaInformation = 15; /* 0x0f */
	public static final int FileInternalInformation = 6;
	public static final int FileLinkInformation = 11; /* 0x0b */
	public static final int FileMailslotQueryInformation = 26;
	public static final int FileMailslotSetInformation = 27;
	public static final int FileModeInformation = 16;
	public static final int FileMoveClusterInformation = 31;
	public static final int FileNameInformation = 9;
	public static final int FileNamesInformation = 12;
	public static final int FileNetworkOpenInformation = 34;
	public static final int FileObjectIdInformation = 35;
	public static final int FileOleDirectoryInformation = 37;
	public static final int FilePipeInformation = 23;
	public static final int FilePipeLocalInformation = 24;
	public static final int FilePipeRemoteInformation = 25;
	public static final int FilePositionInformation = 14;
	public static final int FileRenameInformation = 10;
	public static final int FileStandardInformation = 5;
	public static final int FileStreamInformation = 22;
	public static final int FileCopyOnWriteInformation = 29;

	/**
	 * Volume information classes. query_volume_information answers 1, 3 and 5 and rejects every
	 * other value with INVALID_PARAMETER.
	 */
	public static final int FileFsVolumeInformation = 1;
	public static final int FileFsLabelInformation = 2; /* 0x02 */
	public static final int FileFsSizeInformation = 3; /* 0x03 */
	public static final int FileFsDeviceInformation = 4; /* 0x04 */
	public static final int FileFsAttributeInformation = 5; /* 0x05 */
	public static final int FileFsControlInformation = 6; /* 0x06 */
	public static final int FileFsFullSizeInformation = 7; /* 0x07 */
	public static final int FileFsObjectIdInformation = 8; /* 0x08 */
	public static final int FileFsDriverPathInformation = 9; /* 0x09 */
	public static final int FileFsMaximumInformation = 10; /* 0x0a */

	public static final int FileInheritContentIndexInformation = 39;
	public static final int FileOleAllInformation = 36;
	public static final int FileOleClassIdInformation = 32;
	public static final int FileOleInformation = 40;
	public static final int FileOleStateBitsInformation = 33;
	public static final int FileMaximumInformation = 41;

	/**
	 * Root that create and rename resolve server names against, and the boundary that
	 * isInsideLocalPath enforces.
	 */
	private String localPath = "";
	/**
	 * Raised by a write-capable create or close and by any set_information call; this class never
	 * sets it back to false.
	 */
	private boolean notifyStamp = false;

	/**
	 * Only the device type is set here; localPath stays empty until setLocalPath is called.
	 */
	public Disk() {
		super.setType(RdpDevices.DEVICE_TYPE_DISK);
	}

	public Disk(String name, String localPath) {
		super.setType(RdpDevices.DEVICE_TYPE_DISK);
		super.setName(name);
		this.localPath = localPath;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("[DiskDriver] type = " + getType() + " , name = " + getName() + " , localPath = " + localPath);
		return sb.toString();
	}

	@Override
	public RD_NTStatus close(int fileID) {
		RD_NTStatus result;
		FileInfo fileInfo = RdpDevices.getInstance().getFileInfo(fileID);
		if (fileInfo == null)
			result = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_HANDLE);
		else {
			File file = new File(fileInfo.getPath());

			// Access mask bits GENERIC_ALL and GENERIC_WRITE are the
			// bits create() tests, so closing a write-capable handle also raises notifyStamp.
			if ((fileInfo.getAccessmask() & RdpDevices.GENERIC_ALL) > 0 || (fileInfo.getAccessmask() & RdpDevices.GENERIC_WRITE) > 0) {
				this.notifyStamp = true;
			}

			// Pending I/O for this id is aborted with RD_STATUS_CANCELLED before the entry is
			// cleared further down.
			if (channel != null)
				channel.rdpdr_abort_io(fileID, 0, RdpDevices.RD_STATUS_CANCELLED);
			if (fileInfo.isDirectory()) {
				// create records a dirName only for paths that were directories, and a directory
				// handle without one is answered INVALID_HANDLE.
				if (fileInfo.getDirName() == null || fileInfo.getDirName().equals("")) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_HANDLE);
				}
				if (fileInfo.isDeleteOnClose()) {
					// A directory delete needs write permission, and File.delete fails on a
					// non-empty directory; both cases give ACCESS_DENIED, and the handle is
					// released all the same.
					if (!file.canWrite() || !file.delete()) {
						RdpDevices.getInstance().clearFileInfo(fileID);
						return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
					}
					fileInfo.setDeleteOnClose(false);
				}
			} else {
				if (fileInfo.isDeleteOnClose()) {
					// Deleting a file needs both read and write permission. If any check or
					// File.delete fails, the slot is still freed and ACCESS_DENIED is returned.
					if (!file.canRead() || !file.canWrite() || !file.delete()) {
						RdpDevices.getInstance().clearFileInfo(fileID);
						return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
					}
					fileInfo.setDeleteOnClose(false);
				}
			}
			RdpDevices.getInstance().clearFileInfo(fileID);
			result = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
		}
		return result;
	}

	@Override
	public RD_NTStatus create(int device, int accessmask, int sharedMode, int create_disposition, int flags_and_attributes, String filename, int result) {
		File path;
		int create_options = 0;

		Log.d("RDP Disk mapping", "recieved device filename = " + filename);
		Log.d("RDP Disk mapping", "recieved device filename length = " + filename.length());

		Log.d("RDP Disk mapping", "local device localPath = " + localPath);
		// An empty name opens localPath itself, the top of the mapped share.
		if (filename == null || filename.equals("")) {
			path = new File(localPath);
		} else {
			path = new File(localPath + File.separator + filename);
		}

		// A name such as "../x" canonicalises outside the base and is refused before anything on
		// disk is touched, including the CREATE_ALWAYS delete below.
		if (!isInsideLocalPath(path)) {
			return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED, result);
		}

		// O_CREAT: create if missing, O_TRUNC: truncate, O_EXCL: must not exist yet
		switch (create_disposition) {
		case CREATE_ALWAYS:
			// File.delete does nothing on a missing path and fails on a non-empty directory, and
			// its result is ignored. A disposition not listed here leaves create_options at 0, the
			// same as OPEN_EXISTING.
			path.delete(); /* Delete an existing file */
			create_options |= RdpDevices.O_CREAT;
			break;
		case OPEN_ALWAYS:
			create_options |= RdpDevices.O_CREAT;
			break;
		case TRUNCATE_EXISTING:
			create_options |= RdpDevices.O_TRUNC;
			break;

		case OPEN_EXISTING:
			break;

		case CREATE_NEW:
			create_options |= RdpDevices.O_CREAT | RdpDevices.O_EXCL;
			break;
		}

		// An existing directory forces the directory branch even when the request did not ask for
		// it. If FILE_ATTRIBUTE_DEVICE (0x40) is set in the flags, the request is refused as
		// FILE_IS_A_DIRECTORY instead.
		if (path.exists()) {
			if (path.isDirectory()) {
				if ((flags_and_attributes & FILE_ATTRIBUTE_DEVICE) != 0) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_FILE_IS_A_DIRECTORY, result);
				}

				flags_and_attributes |= 1; // handle as directory
			}
		}

		// Bit 1 is set either by the caller or by the directory check above.
		if ((flags_and_attributes & 1) != 0) {

			if ((create_options & RdpDevices.O_CREAT) != 0) {
				// mkdirs also creates any missing parents. A false return only means nothing was
				// created, and the exists check below decides the status.
				boolean ret = path.mkdirs();
				if (!ret) {
					Log.d("RDP Disk mapping", "[Disk] Directory is aleady exist : " + path.getAbsolutePath());
				}
			}

			if (!path.canRead()) {
				return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED, result);
			}

			if (!path.exists()) {
				return new RD_NTStatus(RdpDevices.RD_STATUS_NO_SUCH_FILE, result);
			}

		} else {
			boolean b_w = false;

			// open mode: 2 read/write, 1 write only, 0 read only
			if (((accessmask & RdpDevices.GENERIC_ALL) != 0) || (((accessmask & RdpDevices.GENERIC_READ) != 0) && ((accessmask & RdpDevices.GENERIC_WRITE) != 0))) {
				create_options |= RdpDevices.O_RDWR;

			} else if (((accessmask & RdpDevices.GENERIC_WRITE) != 0) && !((accessmask & RdpDevices.GENERIC_READ) != 0)) {
				create_options |= RdpDevices.O_WRONLY;
			} else {
				create_options |= RdpDevices.O_RDONLY;
			}

			if ((create_options & RdpDevices.O_CREAT) != 0) {
				try {
					// CREATE_NEW fails with OBJECT_NAME_COLLISION if the path exists. For the
					// other O_CREAT cases, createNewFile returns false on an existing file and
					// that file is used as it is. Exceptions are only printed, and the exists
					// check below turns a failed create into NO_SUCH_FILE.
					if ((create_options & RdpDevices.O_EXCL) != 0 && path.exists()) {
						return new RD_NTStatus(RdpDevices.RD_STATUS_OBJECT_NAME_COLLISION, result);
					}

					path.createNewFile();

					if (b_w) {
						path.setReadOnly();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (b_w && !path.canWrite()) {
				return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED, result);
			}

			if (!path.exists()) {
				return new RD_NTStatus(RdpDevices.RD_STATUS_NO_SUCH_FILE, result);
			}

			if (path.isDirectory()) {
				return new RD_NTStatus(RdpDevices.RD_STATUS_FILE_IS_A_DIRECTORY, result);
			}
		}

		/* all ok - add it to the file table */
		{
			// The table holds at most 256 entries; one more open is refused.
			if (RdpDevices.getInstance().getUsedFileCount() == RdpDevices.MAX_OPEN_FILES) {
				Log.e("RDP Disk mapping", "[Disk]Maximum number of open files reached. Increase MAX_OPEN_FILES!");
				return new RD_NTStatus(-1073741537, result); // STATUS_TOO_MANY_OPENED_FILES
			}

			FileInfo fileInfo = RdpDevices.getInstance().getUsableFileInfo();
			if (fileInfo != null) {
				// Only directories get a dirName, which close later requires for directory
				// handles.
				if (path.isDirectory()) {
					fileInfo.setDirName(path.getAbsolutePath());
				}
				fileInfo.setDevice_id(device);
				fileInfo.setFlags_and_attributes(flags_and_attributes);
				fileInfo.setAccessmask(accessmask);
				fileInfo.setPath(path.getAbsolutePath());
				fileInfo.setDeleteOnClose(false);
				result = (fileInfo.getId());
			}
		}

		// An open for writing counts as a possible change before any data is written.
		if (((accessmask & RdpDevices.GENERIC_ALL) != 0) || ((accessmask & RdpDevices.GENERIC_WRITE) != 0)) {
			this.notifyStamp = true;
		}

		return new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS, result);
	}

	@Override
	public RD_NTStatus write(int fileID, byte[] data, int length, int offset, int result) {
		RD_NTStatus status = null;
		FileInfo file_info = RdpDevices.getInstance().getFileInfo(fileID);

		if (file_info == null || file_info.getPath() == null || file_info.getPath().equals("")) {
			return new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS, length);
		}

		RandomAccessFile raf = null;

		try {

			// Writes in place, so the bytes past the write stay. The offset is unsigned 32-bit, so a
			// negative int maps above 2^31; for example -1 seeks to 4294967295.
			raf = new RandomAccessFile(file_info.getPath(), "rw");
			raf.seek(Utilities.unsigned32(offset));
			raf.write(data, 0, length);
		} catch (Exception e) {
			e.printStackTrace();
			status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED, 0);
			return status;
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (Exception e) {
				}
		}
		return new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS, length);
	}

	@Override
	public RD_NTStatus device_control(int handle, int request, RdpPacket_Localised in, RdpPacket_Localised out) {
		RD_NTStatus status;

		if (((request >> 16) == 20) && ((request >> 16) == 9)) {

			int buffer_len = (request >> 2) & 0xfff;
			status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
		} else {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER);
		}
		return status;

	}

	/**
	 * Builds an attribute mask from the file on disk, then writes the structure for the requested
	 * class into out. An unknown or pathless handle writes one zero byte and returns
	 * INVALID_HANDLE. A missing or unreadable file does the same but returns ACCESS_DENIED.
	 */
	public RD_NTStatus query_information(int fileId, int infoClassLevel, RdpPacket_Localised out) {
		RD_NTStatus status;
		int file_attributes = 0;
		FileInfo fInfo = RdpDevices.getInstance().getFileInfo(fileId);
		if (fInfo == null || fInfo.getPath() == null || fInfo.getPath().equals("")) {
			{
				out.set8(0);
				status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_HANDLE);
			}
		} else {
			String path = fInfo.getPath();
			Log.d("RDP Disk mapping", "[Disk] query_information path = " + path);
			File file = new File(path);
			Log.d("RDP Disk mapping", "[Disk] query information file = " + file.getName());
			if (!file.exists() || !file.canRead()) {
				out.set8(0);
				status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
			} else {

				if (file.isDirectory()) {
					file_attributes |= FILE_ATTRIBUTE_DIRECTORY;
				}
				// Names starting with a dot count as hidden. For example, a path ending in
				// ".profile" sets FILE_ATTRIBUTE_HIDDEN, while a path ending in the separator
				// gives an empty name and skips this test.
				String filename = path.substring(path.lastIndexOf(File.separator) + 1);
				if (!filename.equals("")) {
					if (filename.startsWith(".")) {
						file_attributes |= FILE_ATTRIBUTE_HIDDEN;
					}
				}
				if (file.isHidden()) {
					file_attributes |= FILE_ATTRIBUTE_HIDDEN;
				}
				// NORMAL is added only when no other bit is set, and before READONLY is tested, so
				// a read-only plain file reports 0x80 | 0x01 = 0x81.
				if (file_attributes == 0) {
					file_attributes |= FILE_ATTRIBUTE_NORMAL;
				}
				if (!file.canWrite()) {
					file_attributes |= FILE_ATTRIBUTE_READONLY;
				}

				switch (infoClassLevel) {
				case FileBasicInformation:
					// Writes four 64-bit times, each as a low then a high 32-bit word and all
					// equal to the last-modified time, then the attribute mask: 36 bytes in all.
					RdpFileTime fTime = Utilities_Localised.millis_since_1970_to_filetime(file.lastModified());
					out.setLittleEndian32(fTime.getLow());// create_time
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());// only write time is
															// currently know,
															// so we don't bother
															// computing the othe
															// values
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(file_attributes);
					break;

				case FileStandardInformation:
					// Size and allocation both carry the low 32 bits of the length with a zero
					// high word; for example, a 3000-byte file writes 3000, 0, 3000, 0.
					long fileSize = file.length();
					out.setLittleEndian32((int) fileSize);// size
					out.setLittleEndian32(0);
					out.setLittleEndian32((int) fileSize);// allocation
					out.setLittleEndian32(0);

					out.setLittleEndian32(0);// nlinks
					out.set8(0);// delete pending
					if (file.isDirectory()) {
						out.set8(1);// is directory?
					} else {
						out.set8(0);// is directory?
					}

					break;
				// Class 35 answers with the attribute mask followed by a zero 32-bit word.
				case 35: // attributes and reparse tag
					out.setLittleEndian32(file_attributes);
					out.setLittleEndian32(0);
					break;

				// Other classes return INVALID_PARAMETER without writing to out.
				default:
					Log.w("RDP Disk mapping", "IRP Query (File) Information clas : " + infoClassLevel);
					status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER);
					return status;
				}
				status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
			}
		}
		return status;
	}

	/**
	 * Sets notifyStamp before anything else, so even a rejected request counts as a change. It
	 * then parses the class-specific payload from in, and a missing entry or path gives
	 * ACCESS_DENIED.
	 */
	public RD_NTStatus set_information(int fileId, int infoClassLevel, RdpPacket in, RdpPacket_Localised out) {
		RD_NTStatus status;

		notifyStamp = true;

		FileInfo fInfo = RdpDevices.getInstance().getFileInfo(fileId);

		if (fInfo == null || fInfo.getPath() == null || fInfo.getPath().equals("")) {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
		} else {
			File file = new File(fInfo.getPath());
			switch (infoClassLevel) {
			case FileBasicInformation:
				// 28 bytes are skipped to reach the first of the four 64-bit time fields.
				in.incrementPosition(4);
				in.incrementPosition(24);
				// creation time is skipped
				in.getLittleEndian32();
				in.getLittleEndian32();
				int ft_low = in.getLittleEndian32();
				int ft_high = in.getLittleEndian32();
				// Each time arrives as a low then a high word and is converted from file time to
				// milliseconds since 1970.
				long access_time = Utilities_Localised.filetime_to_millis_since_1970(ft_high, ft_low);
				ft_low = in.getLittleEndian32();
				ft_high = in.getLittleEndian32();
				long write_time = Utilities_Localised.filetime_to_millis_since_1970(ft_high, ft_low);
				ft_low = in.getLittleEndian32();
				ft_high = in.getLittleEndian32();
				long change_time = Utilities_Localised.filetime_to_millis_since_1970(ft_high, ft_low);
				int file_attributes = in.getLittleEndian32();

				if (!file.canRead()) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
				}

				long mod_time;
				// A zero time is one the server leaves unchanged.
				if (write_time == 0 || change_time == 0) {
					// If only one time is non-zero, it is used. If both are given, the earlier
					// wins; for example, write 1000 ms and change 2000 ms sets 1000. If both are
					// zero, mod_time is 0 and the timestamp is left as it is.
					if (write_time != 0)
						mod_time = write_time;
					else
						mod_time = change_time;
				} else
					mod_time = Math.min(write_time, change_time);
				try {
					Log.d("RDP Disk mapping", "FileBasicInformation modification time = " + mod_time);
					Log.d("RDP Disk mapping", "current time = " + System.currentTimeMillis());
					if (mod_time != 0)
						file.setLastModified(mod_time);
					// Only a mask exactly equal to READONLY (0x1) calls setReadOnly, so 0x21,
					// archive plus read-only, has no effect.
					if (file_attributes != 0) {
						if (file_attributes == FILE_ATTRIBUTE_READONLY) {
							file.setReadOnly();
						}
					}
				} catch (Exception e) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
				}
				break;

			case FileRenameInformation:
				// 30 bytes are skipped before the name length in bytes. A length of 0, or 512
				// bytes (256 UTF-16 characters) or more, is rejected.
				in.incrementPosition(4);
				in.incrementPosition(26);
				int length = in.getLittleEndian32();
				if (length == 0 || length / 2 >= 256) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER);
				}
				RdpPacket_Localised inLocal = (RdpPacket_Localised) in;
				String newname = in.getUnistr(inLocal, length);
				// Backslashes become slashes, so a server name "dir\new.txt" resolves as a nested
				// path under localPath. The result must pass isInsideLocalPath before the rename.
				newname = Utilities_Localised.strReplaceAll(newname, '\\', '/');
				String fullpath = localPath + "/" + newname;
				if (!isInsideLocalPath(new File(fullpath))) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
				}
				try {
					if (!file.renameTo(new File(fullpath)))
						return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
					// The entry's path follows the rename, so later calls on this id reach the new
					// name.
					fInfo.setPath(fullpath);
				} catch (Exception e) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
				}
				break;

			case FileDispositionInformation:
				// A non-zero first word, or an access mask with any bit of 0x1100, marks the
				// entry; close performs the delete.
				if (in.getLittleEndian32() != 0 || (fInfo.getAccessmask() & 0x1100) > 0) {
					fInfo.setDeleteOnClose(true);
				}
				break;

			case FileEndOfFileInformation:
			case FileAllocationInformation:
				// 28 bytes are skipped to reach the low word of the requested size. DISK_FULL is
				// returned when Utilities_Localised.isFreeSpace reports that this size does not
				// fit.
				in.incrementPosition(28);
				length = in.getLittleEndian32();
				if (!Utilities_Localised.isFreeSpace(fInfo.getPath(), Utilities_Localised.unsigned32(length))) {
					return new RD_NTStatus(RdpDevices.RD_STATUS_DISK_FULL);
				}
				break;
			default:
				// Unknown classes are logged and still answer SUCCESS.
				Log.w("RDP Disk mapping", "IRP Set File Information class: " + infoClassLevel);
			}
			status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
		}
		return status;
	}

	/**
	 * Writes the volume structure for infoLevel using an FsInfoType. A missing entry or path gives
	 * ACCESS_DENIED, and an unsupported level gives INVALID_PARAMETER with nothing written.
	 */
	public RD_NTStatus query_volume_information(int fileId, int infoLevel, RdpPacket_Localised out) {
		RD_NTStatus status;
		FileInfo info = RdpDevices.getInstance().getFileInfo(fileId);
		Log.d("RDP Disk mapping", "[DISK] query_volume_information()");
		if (info == null || info.getPath() == null || info.getPath().equals("")) {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
		} else {
			FsInfoType fsinfo = new FsInfoType();
			switch (infoLevel) {
			case FileFsVolumeInformation:
				out.setLittleEndian32(0); // Volume Creation Time 1
				out.setLittleEndian32(0); // Volume Creation Time 2
				// The serial is cast to int, so only its low 32 bits are sent.
				out.setLittleEndian32((int) fsinfo.getSerial());// volume serial
				// The label length is sent in bytes, two per character; for example, a 5-character
				// label writes 10.
				out.setLittleEndian32(fsinfo.getLabel().length() * 2);
				out.set8(0);
				out.outUnicodeString(fsinfo.getLabel(), fsinfo.getLabel().length() * 2 - 2);
				break;
			case FileFsSizeInformation:
				// The size figures are constants, not read from the disk: 262144 units and 131072
				// free, each one 512-byte sector, reported as 128 MiB total and 64 MiB free.
				out.setLittleEndian32(262144);// total alloc units 1
				out.setLittleEndian32(0);// total alloc units 2
				out.setLittleEndian32(131072);// total free
																// alloc units 1
				out.setLittleEndian32(0);// total free alloc units 2
				out.setLittleEndian32(1);// sectors per unit
				out.setLittleEndian32(512);// bytes per sector
				break;
			case FileFsAttributeInformation:
				out.setLittleEndian32(FILE_CASE_SENSITIVE_SEARCH | FILE_CASE_PRESERVED_NAMES); // fs
																							// attributes
				out.setLittleEndian32(255);// max length of filename
				out.setLittleEndian32(fsinfo.getType().length() * 2);
				out.outUnicodeString(fsinfo.getType(), fsinfo.getType().length() * 2 - 2);
				break;
			default:
				Log.w("RDP Disk mapping", "IRP Query Volume Information class: " + infoLevel);
				status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER);
				return status;
			}
			status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
		}
		return status;
	}

	/**
	 * Returns at most one directory entry per call. A non-empty pattern restarts the listing by
	 * reloading the directory's children into the entry, and an empty pattern continues from where
	 * readChild stopped.
	 */
	public RD_NTStatus query_directory(int fileId, int infoClassLevel, String pattern, RdpPacket_Localised out) {
		RD_NTStatus status;
		int file_attributes = 0;

		FileInfo fInfo = RdpDevices.getInstance().getFileInfo(fileId);

		if (fInfo == null || fInfo.getPath() == null || fInfo.getPath().equals("")) {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_HANDLE);
		} else {
			String dirname = fInfo.getPath();
			switch (infoClassLevel) {
			case FileDirectoryInformation:
			case FileBothDirectoryInformation:
				if (pattern != null && !pattern.equals("")) {
					// Only the text after the last '/' is kept; for example, "sub/report.txt"
					// becomes "report.txt".
					pattern = (pattern.lastIndexOf("/") != -1) ? pattern.substring(pattern.lastIndexOf("/") + 1) : pattern;
					fInfo.setPattern(pattern);

					File pDir = new File(fInfo.getPath());
					fInfo.clearChild();
					fInfo.setChild(pDir.list());
				}
				String pdirent = fInfo.readChild();
				// With pattern "*" the next child is taken. Any other pattern is compared
				// case-insensitively with whole names, with no wildcard matching, and each
				// non-matching child read here is used up.
				while (pdirent != null) {
					if (!fInfo.getPattern().equals("*")) {
						if (fInfo.getPattern().equalsIgnoreCase(pdirent)) {
							break;
						}
						pdirent = fInfo.readChild();
					} else
						break;
				}

				// Running out of children gives NO_MORE_FILES, and later calls keep giving it
				// until a new pattern reloads the list.
				if (pdirent == null) {
					status = new RD_NTStatus(RdpDevices.RD_STATUS_NO_MORE_FILES);
				} else {
					String fullPath = dirname + File.separator + pdirent;
					File pDir = new File(fullPath);

					if (!pDir.exists()) {
						status = new RD_NTStatus(RdpDevices.RD_STATUS_NO_SUCH_FILE);
						break;
					}
					if (pDir.isDirectory()) {
						file_attributes |= FILE_ATTRIBUTE_DIRECTORY;
					}
					if (pDir.isHidden()) {
						file_attributes |= FILE_ATTRIBUTE_HIDDEN;
					}
					if (file_attributes == 0) {
						file_attributes |= FILE_ATTRIBUTE_NORMAL;
					}
					if (!pDir.canWrite()) {
						file_attributes |= FILE_ATTRIBUTE_READONLY;
					}
					// The entry starts with 8 skipped bytes. Then come four times, all equal to
					// last-modified, then size and allocation as low words with zero high words,
					// then the attributes.
					out.incrementPosition(8);// unknown zero
					RdpFileTime fTime = Utilities_Localised.millis_since_1970_to_filetime(pDir.lastModified());

					out.setLittleEndian32(fTime.getLow());// create_time
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());// only write time is
															// currently know,
															// so we don't bother
															// computing the othe
															// values
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32(fTime.getLow());
					out.setLittleEndian32(fTime.getHigh());
					out.setLittleEndian32((int) pDir.length());
					out.setLittleEndian32(0);
					out.setLittleEndian32((int) pDir.length());
					out.setLittleEndian32(0);
					out.setLittleEndian32(file_attributes);
					// FileDirectoryInformation ends with the name length in bytes and the name
					// itself; for example, "a.txt" writes 10 and then 10 bytes.
					if (infoClassLevel == FileDirectoryInformation) {
						out.setLittleEndian32(pDir.getName().length() * 2);
						out.outUnicodeString(pDir.getName(), pDir.getName().length() * 2);
						status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
						break;
					}
					// FileBothDirectoryInformation writes the name length plus 2 as one byte (12
					// for "a.txt"). It then skips 7 bytes, writes a zero short-name length, leaves
					// 24 bytes for the short name, and writes the long name.
					out.set8(pDir.getName().length() * 2 + 2);
					out.incrementPosition(7);// shortname longlength
					out.set8(0);
					out.incrementPosition(24);// shortname 12 unicode;
					out.outUnicodeString(pDir.getName(), pDir.getName().length() * 2);

					status = new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS);
				}
				break;
			default:
				Log.w("RDP Disk mapping", "IRP Query Directory sub: 0x" + infoClassLevel);
				status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER);
			}
		}
		return status;
	}

	/**
	 * Records the class on the entry and fills the entry's NotifyData snapshot through notifyInfo.
	 * If bit 0x1000 of infoClassLevel is set, a PENDING result is turned into SUCCESS; otherwise
	 * the snapshot's status is returned as it is.
	 */
	public RD_NTStatus create_notify(int fileId, int infoClassLevel) {
		FileInfo fInfo = RdpDevices.getInstance().getFileInfo(fileId);
		RD_NTStatus ret = new RD_NTStatus(RdpDevices.RD_STATUS_PENDING);
		fInfo.setInfo_class(infoClassLevel);
		ret = notifyInfo(fileId, infoClassLevel, fInfo.getNotify());
		if (((infoClassLevel & 0x1000) > 0)
				&& (ret.getResult() == RdpDevices.RD_STATUS_PENDING)) {
			ret.setResult(RdpDevices.RD_STATUS_SUCCESS);
		}
		return ret;
	}

	/**
	 * Stores the last-modified time, the entry count and a running sum built from the children's
	 * times into notify. A directory gives PENDING; a plain file, or a missing or unreadable path,
	 * gives ACCESS_DENIED.
	 */
	private RD_NTStatus notifyInfo(int fileId, int infoClassLevel, NotifyData notify) {
		RD_NTStatus status;
		FileInfo fInfo = RdpDevices.getInstance().getFileInfo(fileId);

		File file = new File(fInfo.getPath());
		if (!file.exists() || !file.canRead()) {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
		} else {
			notify.setModify_time(file.lastModified());
			notify.setStatus_time(file.lastModified());
			notify.setEntries(0);
			notify.setTotal_time(0);
			if (file.isDirectory()) {
				String[] entries = file.list();
				long totalTime = 0;
				for (int i = 0; i < entries.length; i++) {
					// The "." and ".." entries are never counted.
					if (!entries[i].equals(".") && !entries[i].equals("..")) {
						notify.incrementEntries();
						String fullName = fInfo.getPath() + File.separator+ entries[i];
						File tmpFile = new File(fullName);
						if (file.exists()) {
							totalTime += tmpFile.lastModified()
									+ tmpFile.lastModified();
							notify.setTotal_time(totalTime);
						}
					}
				}
				status = new RD_NTStatus(RdpDevices.RD_STATUS_PENDING);
			} else {
				status = new RD_NTStatus(RdpDevices.RD_STATUS_ACCESS_DENIED);
			}
		}
		return status;
	}


	@Override
	public RD_NTStatus read(int handle, byte[] buffer, int length, int offset, int result) {
		RD_NTStatus status;
		FileInfo fi = RdpDevices.getInstance().getFileInfo(handle);
		File file = new File(fi.getPath());
		if (file.isDirectory()) {
			status = new RD_NTStatus(RdpDevices.RD_STATUS_FILE_IS_A_DIRECTORY, 0);
			return status;
		}

		int ret = 0;

		Log.d("RDP Disk mapping", "file length = " + file.length());
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");

			raf.seek(Utilities.unsigned32(offset));
			ret = raf.read(buffer);

			// A read of -1 means the offset is at or past the end. Exactly at the end, such as
			// offset 100 on a 100-byte file, is SUCCESS with 0 bytes; beyond it is
			// INVALID_PARAMETER.
			if (ret < 0) {
				if (file.length() == Utilities.unsigned32(offset))
					return new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS, 0);

				status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER, 0);
				return status;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			status = new RD_NTStatus(RdpDevices.RD_STATUS_NO_SUCH_FILE, 0);
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_PARAMETER, 0);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			status = new RD_NTStatus(RdpDevices.RD_STATUS_INVALID_HANDLE, 0);
			return status;
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (Exception e) {
				}
		}
		return new RD_NTStatus(RdpDevices.RD_STATUS_SUCCESS, ret);
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The base itself is accepted. Otherwise the target must start with the base plus a
	 * separator, so "/data/share2" does not pass for base "/data/share". An IOException while
	 * resolving counts as outside.
	 */
	private boolean isInsideLocalPath(File file) {
		try {
			String base = new File(localPath + File.separator).getCanonicalPath();
			String target = file.getCanonicalPath();
			if (target.equals(base)) {
				return true;
			}
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reports whether anything has raised the flag since it was last reset through setNotifyStamp.
	 */
	public boolean isNotifyStamp() {
		return notifyStamp;
	}

	public void setNotifyStamp(boolean notifyStamp) {
		this.notifyStamp = notifyStamp;
	}

}

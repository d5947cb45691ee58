/*
 * Base class for a redirected device. It stores a type code, a name, a handle and the channel it
 * communicates through, and leaves create, close, read, write and device_control to subclasses,
 * each of which returns an RD_NTStatus. The is...Impl flags all start true and are protected, so
 * subclasses may change them; nothing in this class reads them.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import com.ralbenia.elcloud.rdp.RdpPacket_Localised;

/**
 * Interface for the device types.
 * 
 */
public abstract class RdpDevice {

	private int type;

	private String name = "";

	/**
	 * Stays -1 until setHandle is called.
	 */
	private int handle = -1;

	/**
	 * Null until setChannel is called; getChannel returns whatever was set last.
	 */
	protected RdpdrChannel channel = null; // Channel

	protected boolean isCreateImpl = true; // When create is impl

	protected boolean isCloseImpl = true; // When close is impl

	protected boolean isReadImpl = true; // When read is impl

	protected boolean isWriteImpl = true; // When write is impl

	protected boolean isDeviceControlImpl = true; // When device_control is impl

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChannel(RdpdrChannel channel) {
		this.channel = channel;
	}

	public RdpdrChannel getChannel() {
		return channel;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public abstract RD_NTStatus create(int desiredAccess,
			int fileAttributes, int shareMode, int createDisposition,
			int createOptions, String fileName, int filedevice_id);

	public abstract RD_NTStatus close(int device_id);

	public abstract RD_NTStatus read(int device_id, byte[] data,
			int length, int offset, int rid);

	public abstract RD_NTStatus write(int device_id, byte[] data,
			int length, int offset, int rid);

	public abstract RD_NTStatus device_control(int dwIoControlCode,
			int device_id, RdpPacket_Localised inData, RdpPacket_Localised outData);
}

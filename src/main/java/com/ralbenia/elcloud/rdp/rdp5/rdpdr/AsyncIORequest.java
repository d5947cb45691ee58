/*
 * Holds one pending device request: its device and file ids, request id, major function, lengths,
 * timeouts, buffer, offset and the device object that serves it. Only device, fd, id and major can
 * be read back; the other fields have setters only.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

/**
 * An I/O request that the device answered with STATUS_PENDING, kept until it is cancelled.
 */
public class AsyncIORequest {
	private int device, fd, id, major, length, partial_len, timeout, itv_timeout, offset;
	/**
	 * The device that handles this request.
	 */
	private RdpDevice fns;
	private byte[] buffer;

	public int getDevice() { return device; }
	public void setDevice(int device) { this.device = device; }
	public int getFd() { return fd; }
	public void setFd(int fd) { this.fd = fd; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getMajor() { return major; }
	public void setMajor(int major) { this.major = major; }
	public void setLength(int length) { this.length = length; }
	public void setPartial_len(int partial_len) { this.partial_len = partial_len; }
	public void setFns(RdpDevice fns) { this.fns = fns; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public void setItv_timeout(int itv_timeout) { this.itv_timeout = itv_timeout; }
	public void setBuffer(byte[] buffer) { this.buffer = buffer; }
	public void setOffset(int offset) { this.offset = offset; }
}

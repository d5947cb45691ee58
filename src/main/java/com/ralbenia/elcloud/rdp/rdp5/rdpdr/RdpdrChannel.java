/*
 * Handles the device-redirection virtual channel. process reads a four-byte header from each
 * incoming packet and either answers handshake packets with fixed replies or hands an I/O request
 * to process_irp. process_irp reads the device, file, request and major/minor words, looks the
 * device up in the RdpDevices singleton and dispatches by major code to the device's methods,
 * collecting a status, a byte count and an output buffer that send_completion returns under the
 * rDCI header unless the status is pending. Pending requests are queued in the I/O request list
 * shared through RdpDevices, and rdpdr_abort_io later answers and removes one of them.
 */
package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.HexDump;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.RdesktopException;
import com.ralbenia.elcloud.rdp.RdpPacket;
import com.ralbenia.elcloud.rdp.RdpPacket_Localised;
import com.ralbenia.elcloud.rdp.Utilities_Localised;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;
import com.ralbenia.elcloud.rdp.rdp5.VChannel;

import java.io.IOException;
import java.util.ArrayList;

public class RdpdrChannel extends VChannel {
    /**
     * Major function codes compared against the fourth word of an rDRI request in process_irp;
     * only these values have a branch there, and any other value falls to the default, is logged
     * and is answered with the initial invalid-device-request status.
     */
    public static final int	IRP_MJ_CREATE	= 0x00;
    public static final int	IRP_MJ_CLOSE	= 0x02;
    public static final int	IRP_MJ_READ		= 0x03;
    public static final int	IRP_MJ_WRITE	= 0x04;
    public static final int	IRP_MJ_QUERY_INFORMATION = 0x05;
    public static final int	IRP_MJ_SET_INFORMATION  = 0x06;
    public static final int	IRP_MJ_QUERY_VOLUME_INFORMATION = 0x0A;
    public static final int	IRP_MJ_SET_VOLUME_INFORMATION	= 0x0B;
    public static final int	IRP_MJ_DIRECTORY_CONTROL	= 0x0C;
    public static final int	IRP_MJ_DEVICE_CONTROL	= 0x0E;
    public static final int	IRP_MJ_LOCK_CONTROL		= 0x11;

    /**
     * Minor codes checked only inside the IRP_MJ_DIRECTORY_CONTROL branch; any other minor value
     * there yields RD_STATUS_INVALID_PARAMETER.
     */
    public static final int	IRP_MN_QUERY_DIRECTORY = 1;
    public static final int	IRP_MN_NOTIFY_CHANGE_DIRECTORY = 2;

    @Override
	public int flags() {
        return 0x80800000;
    }

    @Override
	public String name() {
        return "rdpdr";
    }

    /**
     * Reads the first four bytes as an ASCII packet type. With prefix rD: RI passes the rest to
     * process_irp, nI is answered with send_connect then send_name, CC with send_clientcapability
     * then send_available, rd reads a resource handle that is only logged, and PS is accepted
     * silently. Prefix RP and every other header are only logged. For example a packet starting
     * rDnI produces exactly two outgoing packets, in that order.
     */
    @Override
	public void process(RdpPacket data) throws RdesktopException, IOException, CryptoException {
        Log.d("RDP Disk mapping", "RdpdrChannel process..!!!");
        // The hex dump runs only for the localised subclass, because HexDump.printBuffer is given
        // that type here.
        if (data instanceof RdpPacket_Localised) {
            Log.d("RDP Disk mapping", "[RdpdrChannel] process() : RdpPacket is RdpPacket_Localised instance");
            RdpPacket_Localised rdpPacket = (RdpPacket_Localised) data;
            HexDump.printBuffer(rdpPacket, "[RdpdrChannel-Process] packet dump");
        }

        byte[] packetType = new byte[4];
        // The header bytes are copied out and then skipped with incrementPosition, leaving the
        // position on the first byte after the header for whichever branch runs next.
        data.copyToByteArray(packetType, 0, data.getPosition(), 4);
        data.incrementPosition(4);

        Log.d("RDP Disk mapping", "[RDPDR] packet type : " + getBuf2String(packetType));

        if (packetType[0] == 'r' && packetType[1] == 'D') {
            if ((packetType[2] == 'R') && (packetType[3] == 'I')) {
                process_irp(data);
            }
            else if ((packetType[2] == 'n') && (packetType[3] == 'I')) {
                send_connect();
                send_name();
            }
            else if ((packetType[2] == 'C') && (packetType[3] == 'C')) {
                send_clientcapability();
                send_available();
            }
            else if ((packetType[2] == 'r') && (packetType[3] == 'd')) {
                Log.d("RDP Disk mapping", "rDrd");
                // The handle is read for the debug log only; nothing keeps it after this method
                // returns.
                int handle = data.getLittleEndian32();
                if (Options.debug_hexdump) {
                    Log.d("RDP Disk mapping", "RDPDR: Server connected to resource " + handle);
                }
            }
            else if ((packetType[2] == 'P') && (packetType[3] == 'S')) {
                // rDPS: nothing to do
            }
            else {
                Log.d("RDP Disk mapping", "[RDPDR] packet unknown type : " + getBuf2String(packetType));
            }
        }
        else if ((packetType[0] == 'R') && (packetType[1] == 'P')) {
            if ((packetType[2] == 'C') && (packetType[3] == 'P')) {
                Log.d("RDP Disk mapping", "[RDPDR] packet unimplemented type : " + getBuf2String(packetType));
            }
            else {
                Log.d("RDP Disk mapping", "[RDPDR] packet unknown type : " + getBuf2String(packetType));
            }
        }
        else {
            Log.d("RDP Disk mapping", "[RDPDR] packet unimplemented type : " + getBuf2String(packetType));
        }
    }


    /**
     * Parses one I/O request: five little-endian words (device, file id, request id, major,
     * minor), then a body whose layout depends on the major code. Each branch sets status,
     * byte_out (the count or handle reported back) and buffer_len (how many bytes of buffer follow
     * it in the reply), reading only the body fields it needs. Because status starts as
     * RD_STATUS_INVALID_DEVICE_REQUEST, an unknown major is answered with that status and no data.
     */
    protected void process_irp(RdpPacket data) {
        Log.d("RDP Disk mapping", "Rdpdr channel rdpdr_process_irp()");
        RD_NTStatus returnStatus = null;
        int byte_out = 0;
        int desired_access, shared_mode, filename_len, flags, disposition;
        int id;
        int information, status;
        int device, major, minor, fid;
        int length = 0, offset;
        int buffer_len;
        // rw_blocking stays 1 for disks, printers and unknown devices and is set to 0 for serial,
        // parallel and smart card devices, which routes their reads and writes to the async queue
        // instead of a direct device call.
        int rw_blocking = 1;
        int result;
        int total_timeout = 0;
        int interval_timeout = 0;
        String filename = "";
        // fns is set only when the device is a disk; the branches below guard its use either with
        // a null check or by first checking that the device type is disk.
        RdpDevice fns = null;
        information = 0;
        result = 0;
        // Default 1024-byte reply buffer; read and device control replace it with one sized to the
        // request, and the information and directory branches copy their output into it.
        byte[] buffer = new byte[1024];

        status = RdpDevices.RD_STATUS_INVALID_DEVICE_REQUEST;
        device = data.getLittleEndian32();
        fid = data.getLittleEndian32();
        id = data.getLittleEndian32();
        major = data.getLittleEndian32();
        minor = data.getLittleEndian32();

        buffer_len = 0;

        // A device id with no registered device leaves fns null and rw_blocking at 1, so the
        // supported-operation checks below reply with a not-supported or invalid status.
        if (RdpDevices.getInstance().getDevice(device) != null) {
            switch (RdpDevices.getInstance().getDevice(device).getType()) {
                // serial port
                case RdpDevices.DEVICE_TYPE_SERIAL:
                    rw_blocking = 0;
                    break;
                // parallel port
                case RdpDevices.DEVICE_TYPE_PARALLEL:
                    rw_blocking = 0;
                    break;
                // printer
                case RdpDevices.DEVICE_TYPE_PRINTER:
                    break;
                // file system
                case RdpDevices.DEVICE_TYPE_DISK:
                    fns = RdpDevices.getInstance().getDevice(device);
                    break;
                // smart card
                case RdpDevices.DEVICE_TYPE_SCARD:
                    rw_blocking = 0;
                    break;
                default:
                    Log.e("RDP Disk mapping", "IRP for bad device : " + device);
                    break;
            }
        }

        Log.d("RDP Disk mapping", "check request type : major = " + major);
        Log.d("RDP Disk mapping", "check request type : minor = " + minor);
        // The disk device is given a reference to this channel before any of its methods are
        // called.
        if (fns != null)
            fns.setChannel(this);

        switch (major) {

            case IRP_MJ_CREATE:
                // desired_access is read big-endian, unlike every other word of the request, which
                // is read little-endian.
                desired_access = data.getBigEndian32();

                // Skips eight bytes and then one further word before the share mode, disposition,
                // flags and name length.
                data.incrementPosition(8);
                data.getLittleEndian32();
                shared_mode = data.getLittleEndian32();
                disposition = data.getLittleEndian32();
                flags = data.getLittleEndian32();
                filename_len = data.getLittleEndian32();
                // The name is decoded only when its byte length is non-zero and under 512 (two
                // bytes per character, so under 256 characters); otherwise an empty name is
                // passed. Backslashes become forward slashes, so \dir\a.txt becomes /dir/a.txt.
                if (filename_len != 0 && filename_len / 2 < 256) {
                    try {
                        filename = data.getUnistr((RdpPacket_Localised) data, filename_len);
                        filename = Utilities_Localised.strReplaceAll(filename, '\\', '/');
                    }
                    catch (ClassCastException cce) {
                        Log.e("RDP Disk mapping", "RdpPacket class cast exception error ");
                    }
                }
                else
                    filename = "";
                if (fns != null && fns.isCreateImpl) {
                    // create returns the new file handle through getHandle; it becomes byte_out,
                    // the value the reply reports, and buffer_len 1 adds one byte of buffer after
                    // it.
                    returnStatus = fns.create(device, desired_access, shared_mode, disposition, flags, filename, byte_out);
                    byte_out = returnStatus.getHandle();
                    status = returnStatus.getResult();

                    buffer_len = 1;
                }
                else
                    status = RdpDevices.RD_STATUS_NOT_SUPPORTED;
                break;

            case IRP_MJ_CLOSE:
                if (fns != null && fns.isCloseImpl) {
                    Log.d("RDP Disk mapping", "CHECK CLOSE-FILEID = " + fid);
                    // close uses only the file id from the request header; no body fields are
                    // read.
                    returnStatus = fns.close(fid);
                    status = returnStatus.getResult();
                }
                else
                    status = RdpDevices.RD_STATUS_NOT_SUPPORTED;
                break;

            case IRP_MJ_READ:

                if (fns != null && fns.isReadImpl) {
                    // Length and offset are read only when the device supports reads; otherwise
                    // the body is left unread and the reply is not-supported.
                    length = data.getLittleEndian32();
                    offset = data.getLittleEndian32();
                    Log.d("RDP Disk mapping", "RDPDR IRP Read : length = " + length + " , offset = " + offset);
                    if (!handleOk(device, fid)) {
                        status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                        break;
                    }

                    // Blocking read: a buffer of exactly length bytes is filled and the count
                    // returned through getHandle becomes both byte_out and buffer_len, so a
                    // 4096-byte request that yields 100 bytes is answered with those 100 bytes.
                    if (rw_blocking == 1) {
                        buffer = new byte[length];
                        returnStatus = fns.read(fid, buffer, length, offset, byte_out);
                        status = returnStatus.getResult();
                        byte_out = returnStatus.getHandle();
                        buffer_len = byte_out;

                    }
                    else {
                        // Non-blocking read: a zero length is cancelled at once; otherwise the
                        // request is queued with its own buffer, and since add_async_iorequest
                        // always returns true the status becomes pending and no reply is sent now.
                        byte[] pst_buf = new byte[length];
                        if (pst_buf.length == 0) {
                            status = RdpDevices.RD_STATUS_CANCELLED;
                            break;
                        }
                        if (add_async_iorequest(device, fid, id, major, length, fns, total_timeout, interval_timeout, pst_buf, offset))
                            status = RdpDevices.RD_STATUS_PENDING;
                        else
                            status = RdpDevices.RD_STATUS_CANCELLED;
                    }
                }
                else
                    status = RdpDevices.RD_STATUS_NOT_SUPPORTED;
                break;

            case IRP_MJ_WRITE:
                // buffer_len is 1 for every write outcome, so the reply always carries one byte of
                // buffer after byte_out.
                buffer_len = 1;

                if (fns != null && fns.isWriteImpl) {
                    length = data.getLittleEndian32();
                    offset = data.getLittleEndian32();

                    // Skips 24 bytes between the offset and the data to write, so the position
                    // lands on the payload.
                    data.incrementPosition(24);

                    Log.d("RDP Disk mapping", "RDPDR IRP Write :length =" + length);

                    if (!handleOk(device, fid)) {
                        status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                        break;
                    }

                    // Blocking write copies length bytes out of the packet, advances past them,
                    // and reports the count returned through getHandle as byte_out.
                    if (rw_blocking == 1) {
                        byte[] buf = new byte[length];
                        data.copyToByteArray(buf, 0, data.getPosition(), buf.length);
                        data.incrementPosition(buf.length);
                        returnStatus = fns.write(fid, buf, length, offset, byte_out);
                        status = returnStatus.getResult();
                        byte_out = returnStatus.getHandle();
                    }
                    else {
                        byte[] pst_buf = new byte[length];
                        if (pst_buf.length == 0) {
                            status = RdpDevices.RD_STATUS_CANCELLED;
                            break;
                        }
                        data.copyToByteArray(pst_buf, 0, data.getPosition(), length);
                        data.incrementPosition(length);
                        // status holds the request id only to pass it to add_async_iorequest as
                        // the id; it is overwritten right after with pending or cancelled.
                        status = id;
                        if (add_async_iorequest(device, fid, status, major, length, fns, 0, 0, pst_buf, offset))
                            status = RdpDevices.RD_STATUS_PENDING;
                        else
                            status = RdpDevices.RD_STATUS_CANCELLED;
                    }
                }
                else
                    status = RdpDevices.RD_STATUS_NOT_SUPPORTED;
                break;

            /**
             * file information
             */
            case IRP_MJ_QUERY_INFORMATION:
                // A missing device ends this branch with the initial invalid-device-request
                // status; a non-disk device gets invalid-handle instead.
                if (RdpDevices.getInstance().getDevice(device) == null) {
                    break;
                }

                if (RdpDevices.getInstance().getDevice(device).getType() != RdpDevices.DEVICE_TYPE_DISK) {
                    status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                    break;
                }
                information = 0;

                information = data.getLittleEndian32();
                // The device writes its answer into a scratch packet sized like buffer; that
                // packet's final position is the number of bytes produced, used as both byte_out
                // and buffer_len, and those bytes are copied into buffer for the reply.
                RdpPacket_Localised queryInfoOut = new RdpPacket_Localised(buffer.length);
                returnStatus = ((Disk) fns).query_information(fid, information, queryInfoOut);
                status = returnStatus.getResult();
                byte_out = queryInfoOut.getPosition();
                buffer_len = byte_out;
                queryInfoOut.copyToByteArray(buffer, 0, 0, queryInfoOut.getPosition());
                break;

            case IRP_MJ_SET_INFORMATION:
                if (RdpDevices.getInstance().getDevice(device).getType() != RdpDevices.DEVICE_TYPE_DISK) {
                    status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                    break;
                }
                information = data.getLittleEndian32();
                RdpPacket_Localised setInfoOut = new RdpPacket_Localised(buffer.length);
                // Same scratch-packet pattern as query information, except the device also reads
                // its input from the rest of the request packet.
                returnStatus = ((Disk) fns).set_information(fid, information, data, setInfoOut);
                status = returnStatus.getResult();
                byte_out = setInfoOut.getPosition();
                buffer_len = byte_out;
                setInfoOut.copyToByteArray(buffer, 0, 0, setInfoOut.getPosition());
                break;

            case IRP_MJ_QUERY_VOLUME_INFORMATION:
                if (RdpDevices.getInstance().getDevice(device).getType() != RdpDevices.DEVICE_TYPE_DISK) {
                    status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                    break;
                }
                information = data.getLittleEndian32();
                RdpPacket_Localised volumeInfoOut = new RdpPacket_Localised(buffer.length);
                // Volume queries follow the same pattern, with no input beyond the information
                // class.
                returnStatus = ((Disk) fns).query_volume_information(fid, information, volumeInfoOut);
                status = returnStatus.getResult();
                byte_out = volumeInfoOut.getPosition();
                buffer_len = byte_out;
                volumeInfoOut.copyToByteArray(buffer, 0, 0, volumeInfoOut.getPosition());
                break;

            case IRP_MJ_DIRECTORY_CONTROL:
                if (RdpDevices.getInstance().getDevice(device).getType() != RdpDevices.DEVICE_TYPE_DISK) {
                    status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                    break;
                }

                switch (minor) {
                    case IRP_MN_QUERY_DIRECTORY:
                        Log.d("RDP Disk mapping", "IRP_MN_QUERY_DIRECTORY");
                        // Reads the information class, skips one byte, reads the pattern length,
                        // then skips 23 bytes to reach the pattern itself.
                        information = data.getLittleEndian32();
                        data.incrementPosition(1);
                        length = data.getLittleEndian32();
                        data.incrementPosition(23);
                        // A pattern is decoded only for lengths 1 to 509 bytes; any other length
                        // passes the empty string to query_directory.
                        if (length != 0 && length < 510) { // search pattern given
                            filename = data.getUnistr((RdpPacket_Localised) data, length);
                            filename = Utilities_Localised.strReplaceAll(filename, '\\', '/');
                        }
                        else
                            filename = "";

                        RdpPacket_Localised directoryOut = new RdpPacket_Localised(buffer.length);
                        returnStatus = ((Disk) fns).query_directory(fid, information, filename, directoryOut);
                        status = returnStatus.getResult();
                        byte_out = directoryOut.getPosition();
                        buffer_len = byte_out;
                        directoryOut.copyToByteArray(buffer, 0, 0, directoryOut.getPosition());

                        // A reply with no directory data still carries one byte of buffer.
                        if (buffer_len == 0)
                            buffer_len++;
                        break;
                    case IRP_MN_NOTIFY_CHANGE_DIRECTORY:
                        information = data.getLittleEndian32();
                        // A pending result from create_notify queues the request for a later
                        // answer; any other result is replied to at once with byte_out 0 and
                        // buffer_len left at 0.
                        returnStatus = ((Disk) fns).create_notify(fid, information);
                        status = returnStatus.getResult();
                        byte_out = 0;
                        if (status == RdpDevices.RD_STATUS_PENDING) {
                            add_async_iorequest(device, fid, id, major, length, fns, 0, 0, null, 0);
                        }

                        break;
                    default:
                        status = RdpDevices.RD_STATUS_INVALID_PARAMETER;
                        Log.w("RDP Disk mapping", "IRP major = " + major + ", minor = " + minor);
                        break;
                }
                break;

            case IRP_MJ_DEVICE_CONTROL:
                if (fns != null && fns.isDeviceControlImpl) {
                    // The first word sizes the output: buffer and scratch packet hold that many
                    // bytes plus 20, so 100 gives 120. The request code and the rest of the packet
                    // go to device_control, which writes its reply into controlOut.
                    int bytes_out = data.getLittleEndian32();
                    data.getLittleEndian32();
                    int request = data.getLittleEndian32();

                    data.incrementPosition(20);

                    buffer = new byte[bytes_out + 20];
                    RdpPacket_Localised controlOut = new RdpPacket_Localised(buffer.length);
                    returnStatus = fns.device_control(fid, request, (RdpPacket_Localised) data, controlOut);
                    status = returnStatus.getResult();
                    byte_out = controlOut.getPosition();
                    buffer_len = byte_out;
                    controlOut.copyToByteArray(buffer, 0, 0, controlOut.getPosition());
                    // A pending result is queued and the status stays pending either way, so no
                    // reply is sent now.
                    if (status == RdpDevices.RD_STATUS_PENDING)
                        if (add_async_iorequest(device, fid, id, major, length, fns, 0, 0, null, 0))
                            status = RdpDevices.RD_STATUS_PENDING;
                }
                else
                    status = RdpDevices.RD_STATUS_NOT_SUPPORTED;
                break;

            case IRP_MJ_LOCK_CONTROL:

                if (RdpDevices.getInstance().getDevice(device).getType() != RdpDevices.DEVICE_TYPE_DISK) {
                    status = RdpDevices.RD_STATUS_INVALID_HANDLE;
                    break;
                }

                // The first body word is read and discarded; lockOut receives no data, so its
                // position gives the byte count and success is reported.
                data.getLittleEndian32();
                RdpPacket_Localised lockOut = new RdpPacket_Localised(buffer.length);
                status = RdpDevices.RD_STATUS_SUCCESS;
                byte_out = lockOut.getPosition();
                buffer_len = byte_out;
                break;

            default:
                Log.w("RDP Disk mapping", "Not supported process irp");
                Log.w("RDP Disk mapping", "IRP major = " + major + ", minor = " + minor);
                break;
        }

        // Pending requests get no reply here; they stay queued until answered elsewhere, for
        // example by rdpdr_abort_io.
        if (status != RdpDevices.RD_STATUS_PENDING)
            send_completion(device, id, status, byte_out, buffer, buffer_len);

        if (buffer != null) {
            buffer = null;
        }
    }

    /**
     * Appends one AsyncIORequest to the list held by RdpDevices, creating and registering an empty
     * list on first use so later callers share it. The partial length starts at 0, and the buffer
     * is null for notify and device-control requests. The method always returns true.
     */
    protected boolean add_async_iorequest(int device, int fid, int id, int major, int length, RdpDevice fns, int total_timeout, int interval_timeout, byte[] pst_buf, int offset) {
        boolean status = true;

        ArrayList	g_iorequest = RdpDevices.getInstance().getIORequesters();
        if(g_iorequest == null){
            g_iorequest = new ArrayList();
            RdpDevices.getInstance().setIORequesters(g_iorequest);
        }

        AsyncIORequest iorq = new AsyncIORequest();
        iorq.setDevice(device);
        iorq.setFd(fid);
        iorq.setId(id);
        iorq.setMajor(major);
        iorq.setLength(length);
        iorq.setPartial_len(0);
        iorq.setFns(fns);
        iorq.setTimeout(total_timeout);
        iorq.setItv_timeout(interval_timeout);
        iorq.setBuffer(pst_buf);
        iorq.setOffset(offset);

        g_iorequest.add(iorq);

        return status;
    }

    /**
     * Builds the reply: rDCI, then device, request id, status and byte_out as little-endian words,
     * then the first bufferLen bytes of buffer, in a packet of 20 + bufferLen bytes; a create
     * reply with buffer_len 1 is 21 bytes. buffer must hold at least bufferLen bytes. Send errors
     * are printed and dropped, so the caller never sees them.
     */
    protected void send_completion(int device, int id, int status, int byte_out, byte[] buffer, int bufferLen) {
        try {
            String header = "rDCI";
            RdpPacket_Localised data = new RdpPacket_Localised(20 + bufferLen);
            data.out_uint8p(header, 4);
            data.setLittleEndian32(device);
            data.setLittleEndian32(id);
            data.setLittleEndian32(status);
            data.setLittleEndian32(byte_out);
            data.copyFromByteArray(buffer, 0, data.getPosition(), bufferLen);
            data.markEnd();
            send_packet(data);

        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a file id against its device. For disks the id passes unless it maps to FileInfo
     * recorded under another device, so an unknown id passes. For serial, parallel, printer and
     * smart card devices the id must equal the device's own handle. Any other type passes.
     */
    protected boolean handleOk(int device, int file) {
        RdpDevice g_dev = RdpDevices.getInstance().getDevice(device);
        FileInfo fileInfo = RdpDevices.getInstance().getFileInfo(file);

        switch (g_dev.getType()) {
            case RdpDevices.DEVICE_TYPE_DISK:
                if (fileInfo != null)
                    if (fileInfo.getDevice_id() != device)
                        return false;
                break;
            case RdpDevices.DEVICE_TYPE_SERIAL:
            case RdpDevices.DEVICE_TYPE_PARALLEL:
            case RdpDevices.DEVICE_TYPE_PRINTER:
            case RdpDevices.DEVICE_TYPE_SCARD:
                if (g_dev != null)
                    if (g_dev.getHandle() != file)
                        return false;
                break;
        }
        return true;
    }


    /**
     * Sends rDMD for one device index: header, a count of 1, the index, an eight-byte name, then a
     * zero word unless the device is a printer. idx -1 sends nothing.
     */
    public void send_removeDevice(int idx) {
        try {
            if (idx != -1) {
                String header = "rDMD";
                // Sized as announcedata_size would be for one device: 8 + 20 = 28 bytes, or 8 + 40
                // = 48 in a console session.
                int announcedata_size = Options.console_session ? 48 : 28;
                RdpPacket_Localised  buffer = new RdpPacket_Localised(announcedata_size);

                buffer.out_uint8p(header, 4);
                buffer.setLittleEndian32(1);
                buffer.setLittleEndian32(idx);              // DR_DEVICELIST_REMOVE: the count, then the ids

                // Names longer than eight characters are cut to the first eight; shorter names are
                // written into the same eight-byte field.
                if (RdpDevices.getInstance().getDevice(idx).getName().length() > 8) { //if name is longer than 8 characters, use the first 8
                    buffer.out_uint8p(RdpDevices.getInstance().getDevice(idx).getName().substring(0, 8), 8);
                }
                else {
                    buffer.out_uint8p(RdpDevices.getInstance().getDevice(idx).getName(), 8);
                }

                switch (RdpDevices.getInstance().getDevice(idx).getType()) {
                    case RdpDevices.DEVICE_TYPE_PRINTER:
                        break;
                    default:
                        buffer.setLittleEndian32(0);
                }

                // A console session adds 20 bytes per entry: two words, the five-byte SCARD text
                // padded to eight, and a final zero word.
                if(Options.console_session){
                    buffer.setLittleEndian32(32);
                    buffer.setLittleEndian32(0);
                    buffer.out_uint8p("SCARD", 5 );
                    buffer.incrementPosition(3);
                    buffer.setLittleEndian32(0);
                }

                buffer.markEnd();
                HexDump.printBuffer(buffer, "[RdpdrChannel-send rDMD] send_removeDevice()");

                send_packet(buffer);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void send_available_test(){
        Log.d("RDP Disk mapping", "CHECK RDPDR : send_available");
        String header = "rDMD";
        RdpPacket_Localised buffer = new RdpPacket_Localised(this.announcedata_size());
        buffer.out_uint8p(header, 4);
        buffer.setLittleEndian32(RdpDevices.getInstance().getDevNum());
        for (int i = 0; i < RdpDevices.RDPDR_MAX_DEVICES; i++) {
            if (RdpDevices.getInstance().getDevice(i) == null)
                continue;
            buffer.setLittleEndian32(RdpDevices.getInstance().getDevice(i).getType());
            buffer.setLittleEndian32(i);

            if (RdpDevices.getInstance().getDevice(i).getName().length() > 8) { //if name is longer than 8 characters, use the first 8
                buffer.out_uint8p(RdpDevices.getInstance().getDevice(i).getName().substring(0, 8), 8);
            }
            else {
                buffer.out_uint8p(RdpDevices.getInstance().getDevice(i).getName(), 8);
            }

            switch (RdpDevices.getInstance().getDevice(i).getType()) {
                case RdpDevices.DEVICE_TYPE_PRINTER:
                    break;
                default:
                    buffer.setLittleEndian32(0);
            }

            if(Options.console_session){
                buffer.setLittleEndian32(32);
                buffer.setLittleEndian32(0);
                buffer.out_uint8p("SCARD", 5); // preferredDosName
                buffer.incrementPosition(3); // 00-padding until 8 bytes.
                buffer.setLittleEndian32(0);
            }
        }

        buffer.markEnd();
        HexDump.printBuffer(buffer, "[RdpdrChannel-send rDAD] send_available()");
        try {
            send_packet(buffer);
        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces every registered device: rDAD, the getDevNum count, then for each slot from 0 to
     * RDPDR_MAX_DEVICES that holds a device, its type, its slot index as id, an eight-byte name,
     * and a zero word unless it is a printer. Slot indices are the ids that process_irp later
     * receives as its device word.
     */
    public void send_available() {
        Log.d("RDP Disk mapping", "CHECK RDPDR : send_available");
        String header = "rDAD";
        RdpPacket_Localised buffer = new RdpPacket_Localised(this.announcedata_size());
        buffer.out_uint8p(header, 4);
        buffer.setLittleEndian32(RdpDevices.getInstance().getDevNum());
        for (int i = 0; i < RdpDevices.RDPDR_MAX_DEVICES; i++) {
            if (RdpDevices.getInstance().getDevice(i) == null)
                continue;
            buffer.setLittleEndian32(RdpDevices.getInstance().getDevice(i).getType());
            buffer.setLittleEndian32(i);

            if (RdpDevices.getInstance().getDevice(i).getName().length() > 8) { //if name is longer than 8 characters, use the first 8
                buffer.out_uint8p(RdpDevices.getInstance().getDevice(i).getName().substring(0, 8), 8);
            }
            else {
                buffer.out_uint8p(RdpDevices.getInstance().getDevice(i).getName(), 8);
            }

            switch (RdpDevices.getInstance().getDevice(i).getType()) {
                case RdpDevices.DEVICE_TYPE_PRINTER:
                    break;
                default:
                    buffer.setLittleEndian32(0);
            }

            // Console sessions add the same 20-byte tail per entry as in send_removeDevice.
            if(Options.console_session){
                buffer.setLittleEndian32(32);
                buffer.setLittleEndian32(0);
                buffer.out_uint8p("SCARD", 5); // preferredDosName
                buffer.incrementPosition(3); // 00-padding until 8 bytes.
                buffer.setLittleEndian32(0);
            }
        }

        buffer.markEnd();
        HexDump.printBuffer(buffer, "[RdpdrChannel-send rDAD] send_available()");
        Log.d("RDP Disk mapping", "[RDPDR] send_avaliable");
        try {
            send_packet(buffer);
        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announce packet size: eight bytes of header and count plus 20 bytes per device, or 40 in a
     * console session; three devices give 68, or 128.
     */
    public int announcedata_size() {
        int sz = 8 + RdpDevices.getInstance().getDevNum() * (Options.console_session ? 40 : 20);
        for (int i = 0; i < RdpDevices.getInstance().getDevNum(); i++) {
            if (RdpDevices.getInstance().getDevice(i) != null) {
                RdpDevices.getInstance().getDevice(i).getType();
            }
        }
        return sz;
    }

    /**
     * Sends a fixed rDPC packet whose content never depends on the devices: header, one word, a
     * 40-byte block whose own length field reads 0x28, and four 8-byte blocks that start with 2,
     * 3, 4 and 5 and each carry length 8 and the word 1. That totals 4 + 4 + 40 + 32 = 80 bytes,
     * the packet's size.
     */
    public void send_clientcapability() {
        String header = "rDPC";
        RdpPacket_Localised buffer = new RdpPacket_Localised(80);

        buffer.out_uint8p(header, 4);
        buffer.setLittleEndian32(5);
        buffer.setLittleEndian16(1);
        buffer.setLittleEndian16(0x28);

        buffer.setLittleEndian32(1);
        buffer.setLittleEndian32(2);
        buffer.setLittleEndian16(2);
        buffer.setLittleEndian16(5);
        buffer.setLittleEndian16(1);
        buffer.setLittleEndian16(5);
        buffer.setLittleEndian16(0xffff);
        buffer.setLittleEndian16(0);
        buffer.setLittleEndian32(0);
        buffer.setLittleEndian32(3);
        buffer.setLittleEndian32(0);
        buffer.setLittleEndian32(0);

        buffer.setLittleEndian16(2);
        buffer.setLittleEndian16(8);
        buffer.setLittleEndian32(1);

        buffer.setLittleEndian16(3);
        buffer.setLittleEndian16(8);
        buffer.setLittleEndian32(1);

        buffer.setLittleEndian16(4);
        buffer.setLittleEndian16(8);
        buffer.setLittleEndian32(1);

        buffer.setLittleEndian16(5);
        buffer.setLittleEndian16(8);
        buffer.setLittleEndian32(1);

        buffer.markEnd();
        HexDump.printBuffer(buffer, "[RdpdrChannel-send rDPC] send_clientcapability()");
        Log.d("RDP Disk mapping", "[RDPDR] send_clientcapability");
        try {
            send_packet(buffer);
        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends rDNC carrying the client name as UTF-16. An empty configured name falls back to
     * Options.hostname, which is stored back into Options for later calls. hostlen counts the
     * trimmed name plus a terminator at two bytes per character, so a four-letter name gives 2 *
     * (4 + 1) = 10 and a 26-byte packet.
     */
    public void send_name() {
        String header = "rDNC";
        if(Options.g_rdpdr_clientname.equals(""))
            Options.g_rdpdr_clientname = Options.hostname;
        int hostlen = 2 * (Options.g_rdpdr_clientname.trim().length() + 1);
        RdpPacket_Localised buffer = new RdpPacket_Localised(16 + hostlen);

        buffer.out_uint8p(header, 4);
        buffer.setLittleEndian16('c');
        buffer.setLittleEndian16('r');
        buffer.setLittleEndian32(0);
        buffer.setLittleEndian32(hostlen);
        buffer.outUnicodeString(Options.g_rdpdr_clientname, hostlen - 2);
        buffer.markEnd();
        HexDump.printBuffer(buffer, "[RdpdrChannel-send rDNC] send_name()");
        Log.d("RDP Disk mapping", "[RDPDR] - send_name");
        try {
            send_packet(buffer);

        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the 12-byte rDCC packet: header, two 16-bit values and a constant 32-bit word written
     * big-endian.
     */
    public void send_connect() {
        RdpPacket_Localised buffer = new RdpPacket_Localised(0x0c);
        String header = "rDCC";
        buffer.out_uint8p(header, 4);
        buffer.setLittleEndian16(1);
        buffer.setLittleEndian16(5);
        buffer.setBigEndian32(0x815ED39D);
        buffer.markEnd();
        Log.d("RDP Disk mapping", "[RDPDR] -send_connect()");
        HexDump.printBuffer(buffer, "[RdpdrChannel-send rDCC] send_connect()");
        try {
            send_packet(buffer);
        }
        catch (RdesktopException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each byte into the char of the same value for logging, so the header of an I/O request
     * prints as rDRI.
     */
    private String getBuf2String(byte[] buf) {
        String packetType="";
        for(int i=0; i<buf.length; i++) {
            packetType += (char)buf[i];
        }
        return packetType;
    }

    /**
     * Finds the first queued request on file fd whose major matches, or any major when major is 0,
     * answers it with the given status, byte count 0 and one zero byte of buffer, removes it and
     * returns true. Null entries are skipped, and false is returned when nothing matches.
     */
    public boolean rdpdr_abort_io(int fd, int major, int status) {

        ArrayList	async_iorequest = RdpDevices.getInstance().getIORequesters();
        for (int i = 0; i < async_iorequest.size(); i++) {
            AsyncIORequest iorq = (AsyncIORequest)async_iorequest.get(i);
            if (iorq == null)
                continue;

            if (iorq.getFd() != fd)
                continue;

            if (major == 0 || iorq.getMajor() == major) {
                send_completion(iorq.getDevice(), iorq.getId(), status, 0, new byte[4], 1);
                // Removing right after the reply and returning at once keeps the loop from running
                // on over a list whose indices have shifted.
                remove_iorequest(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes by position in the shared list, so idx must come from that same list with no changes
     * to it in between.
     */
    private void remove_iorequest(int idx) {
        RdpDevices.getInstance().getIORequesters().remove(idx);
    }


}

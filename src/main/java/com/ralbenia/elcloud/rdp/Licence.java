/*
 * Handles each licensing message that Secure passes to process. A licence request makes
 * sendRequest derive the licensing and MAC salt keys, then send either the stored licence or a new
 * licence request. A platform challenge is decrypted and answered with the encrypted response, the
 * hardware id and a MAC, and a new or upgraded licence is decrypted and saved. Both a saved
 * licence and an error alert end licensing through secure.licensed(). The keys set in sendRequest
 * are used by every later reply, so a licence request must come first.
 */
package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.common.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The licensing exchange (MS-RDPELE): a stored licence is offered to the server, else a new one
 * is asked for; the platform challenge is answered and a licence the server issues is kept per
 * host in LicenceStore_Localised.
 */
public class Licence {
	private static final String TAG = "RDP Licence";
	static final int LICENSE_REQUEST = 0x01;
	static final int PLATFORM_CHALLENGE = 0x02;
	static final int NEW_LICENSE = 0x03;
	static final int UPGRADE_LICENSE = 0x04;
	static final int LICENSE_INFO = 0x12;
	static final int NEW_LICENSE_REQUEST = 0x13;
	static final int PLATFORM_CHALLENGE_RESPONSE = 0x15;
	static final int ERROR_ALERT = 0xff;
	static final int STATUS_VALID_CLIENT = 7;
	static final int PLATFORM_ID = 0x04010000;

	private final Secure secure;
	private final LicenceStore store = new LicenceStore_Localised();
	/**
	 * Null until sendRequest runs; crypt and mac depend on them.
	 */
	private byte[] licensingKey, macSaltKey;

	Licence(Secure secure) {
		this.secure = secure;
	}

	void process(RdpPacket_Localised p) throws RdesktopException, java.io.IOException,
			com.ralbenia.elcloud.rdp.crypto.CryptoException {
		int type = p.get8();
		// The preamble's flags and size are read past; the switch goes by the type byte alone.
		p.get8();                                   // flags
		p.getLittleEndian16();                      // size
		switch (type) {
		case LICENSE_REQUEST:
			// The 32 bytes after the preamble are the server random used in key derivation.
			sendRequest(p.getBytes(32));
			break;
		case PLATFORM_CHALLENGE:
			p.getLittleEndian32();                  // connect flags
			p.getLittleEndian16();
			// Connect flags and the blob type are skipped; the length-prefixed challenge is then
			// read and decrypted.
			byte[] challenge = crypt(p.getBytes(p.getLittleEndian16()));
			sendChallengeResponse(challenge);
			break;
		case NEW_LICENSE:
		case UPGRADE_LICENSE:
			p.getLittleEndian16();
			// The licence blob is decrypted, then parsed as a version, three skipped
			// length-prefixed fields, and the licence bytes that are saved.
			RdpPacket_Localised info = new RdpPacket_Localised(crypt(p.getBytes(p.getLittleEndian16())), 0);
			info.markEnd(info.size());
			info.getLittleEndian32();               // version
			info.incrementPosition(info.getLittleEndian32());
			info.incrementPosition(info.getLittleEndian32());
			info.incrementPosition(info.getLittleEndian32());
			store.save_licence(info.getBytes(info.getLittleEndian32()));
			secure.licensed();
			break;
		case ERROR_ALERT:
			int code = p.getLittleEndian32();
			if (code != STATUS_VALID_CLIENT)
				Log.w(TAG, "licensing error " + code);
			// Licensing ends here whatever the code is; codes other than a valid client are only
			// logged.
			secure.licensed();
			break;
		default:
			Log.w(TAG, "unknown licensing message " + type);
		}
	}

	/** RC4 with a fresh licensing key, as each licensing blob is. */
	private byte[] crypt(byte[] data) {
		// A new RC4 state is made per call, so every blob is encrypted from the start of the key
		// stream.
		return new Secure.RC4(licensingKey).crypt(data, 0, data.length);
	}

	private byte[] hwid() {
		byte[] id = Secure.digest("MD5", Options.clientName.getBytes(StandardCharsets.UTF_8));
		// Four fixed bytes plus the 16-byte MD5 of the client name make 20 bytes, the same on
		// every call for the same name.
		return Secure.concat(new byte[] { 0, 0, 1, 4 }, id);
	}

	private void sendRequest(byte[] serverRandom) throws RdesktopException, java.io.IOException,
			com.ralbenia.elcloud.rdp.crypto.CryptoException {
		byte[] clientRandom = new byte[32], preMaster = new byte[48];
		SecureRandom random = new SecureRandom();
		random.nextBytes(clientRandom);
		random.nextBytes(preMaster);
		byte[] master = Secure.hash48(preMaster, clientRandom, serverRandom, "A", "BB", "CCC");
		// The master secret comes from the pre-master secret and both randoms; the key blob comes
		// from the master with the randoms swapped. The blob's first 16 bytes become the MAC salt
		// key.
		byte[] blob = Secure.hash48(master, serverRandom, clientRandom, "A", "BB", "CCC");
		macSaltKey = Secure.slice(blob, 0, 16);
		licensingKey = Secure.digest("MD5", Secure.slice(blob, 16, 16), clientRandom, serverRandom);
		// The pre-master secret is sent RSA-encrypted with the server's modulus and exponent,
		// followed by 8 zero bytes.
		byte[] secret = Secure.concat(Secure.rsaEncrypt(preMaster, secure.modulus, secure.exponent), new byte[8]);

		byte[] licence = store.load_licence();
		byte[] user = (Options.username + "\0").getBytes(StandardCharsets.UTF_8);
		byte[] host = (Options.clientName + "\0").getBytes(StandardCharsets.UTF_8);
		// The length includes the 4-byte preamble. Example: a 72-byte secret and a 100-byte stored
		// licence give 48 + 72 + 104 + 24 + 16 = 264.
		int length = 4 + 8 + 32 + 4 + secret.length
				+ (licence == null ? 8 + user.length + host.length : 4 + licence.length + 4 + 20 + 16);
		RdpPacket_Localised p = secure.init(Secure.SEC_LICENSE_PKT, length);
		p.set8(licence == null ? NEW_LICENSE_REQUEST : LICENSE_INFO);
		p.set8(3);                                  // preamble version 3
		p.setLittleEndian16(length);
		p.setLittleEndian32(1);                     // RSA key exchange
		p.setLittleEndian32(PLATFORM_ID);
		p.putBytes(clientRandom);
		putBlob(p, 2, secret);
		if (licence == null) {
			putBlob(p, 0x0f, user);
			putBlob(p, 0x10, host);
		} else {
			putBlob(p, 1, licence);
			putBlob(p, 9, crypt(hwid()));
			// A 16-byte MAC over the plain hardware id, keyed with the MAC salt key, ends the
			// message.
			p.putBytes(Secure.mac(macSaltKey, hwid()));
		}
		p.markEnd();
		secure.send(p, Secure.SEC_LICENSE_PKT);
	}

	private void sendChallengeResponse(byte[] challenge) throws RdesktopException, java.io.IOException,
			com.ralbenia.elcloud.rdp.crypto.CryptoException {
		// An 8-byte header followed by the challenge; this plain form is both encrypted and fed to
		// the MAC.
		RdpPacket_Localised r = new RdpPacket_Localised(8 + challenge.length);
		r.setLittleEndian16(0x0100);
		r.setLittleEndian16(0x0100);
		r.setLittleEndian16(3);
		r.setLittleEndian16(challenge.length);
		r.putBytes(challenge);
		byte[] response = Secure.slice(r.bb, 0, r.size());
		// Example: a 10-byte challenge gives an 18-byte response, so length = 4 + 4 + 18 + 4 + 20
		// + 16 = 62.
		int length = 4 + 4 + response.length + 4 + 20 + 16;
		RdpPacket_Localised p = secure.init(Secure.SEC_LICENSE_PKT, length);
		p.set8(PLATFORM_CHALLENGE_RESPONSE);
		p.set8(3);
		p.setLittleEndian16(length);
		putBlob(p, 9, crypt(response));
		putBlob(p, 9, crypt(hwid()));
		// The MAC covers the unencrypted response followed by the unencrypted hardware id.
		p.putBytes(Secure.mac(macSaltKey, Secure.concat(response, hwid())));
		p.markEnd();
		secure.send(p, Secure.SEC_LICENSE_PKT);
	}

	/**
	 * Each blob is written as its type and length, both 16-bit little-endian, followed by the
	 * bytes.
	 */
	private static void putBlob(RdpPacket p, int type, byte[] b) {
		p.setLittleEndian16(type);
		p.setLittleEndian16(b.length);
		p.putBytes(b);
	}
}

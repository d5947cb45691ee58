/*
 * Carries out Standard RDP Security on top of MCS. connect relies on processSecurityData having
 * run during mcs.connect, because it reads the method, modulus and exponent stored there; it then
 * sends the RSA-encrypted client random and derives the MAC and RC4 keys. Outgoing data goes
 * through init, which reserves the header, and then send_to_channel, which writes the flags,
 * signs, encrypts and sends under this object's lock. receive decrypts each packet and loops,
 * passing licensing PDUs to Licence and chunks from other channels to processChannel. It returns
 * only a fast-path packet or a slow-path packet from the global channel.
 */
package com.ralbenia.elcloud.rdp;

import android.os.Handler;
import android.os.Looper;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.crypto.CryptoException;
import com.ralbenia.elcloud.rdp.rdp5.VChannel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

/**
 * Standard RDP Security: the server's RSA key, the encrypted client random, the session keys,
 * RC4 with key updates and the plain (non-salted) MAC; licensing PDUs go to Licence and
 * virtual channel data to the channels.
 */
public class Secure {
	private static final String TAG = "RDP Secure";
	/**
	 * Flags of the 32-bit security header; with SEC_ENCRYPT set, an 8-byte MAC follows the flags
	 * and the body after it is RC4 encrypted.
	 */
	public static final int SEC_EXCHANGE_PKT = 0x0001;
	public static final int SEC_ENCRYPT = 0x0008;
	public static final int SEC_INFO_PKT = 0x0040;
	public static final int SEC_LICENSE_PKT = 0x0080;
	static final int FASTPATH_OUTPUT_ENCRYPTED = 0x80;

	private final MCS mcs;
	private final Licence licence;
	/**
	 * Set by connect; processChannel maps an MCS channel id to one of these entries.
	 */
	private List<VChannel> channels;

	/**
	 * 0 means no encryption. Bit 0x2 selects 16-byte keys in generateKeys, and the value 0x8
	 * selects the one-byte salt.
	 */
	private int encryptionMethod = 0;
	/**
	 * Only the first 24 bytes of each random go into the pre-master secret, but both whole randoms
	 * are hashed into every key.
	 */
	byte[] serverRandom;
	byte[] clientRandom;
	byte[] modulus;       // big-endian magnitude
	byte[] exponent;
	/**
	 * 8 or 16, set by generateKeys; updateKey takes this many bytes of the initial and current
	 * keys.
	 */
	private int keylength;
	private byte[] macKey;
	private KeyStream encrypt, decrypt;
	/**
	 * Until licensed() is called, every slow-path PDU is read with a security header, even when
	 * encryption is off.
	 */
	private boolean licensed = false;

	public Secure(ISO iso) {
		mcs = new MCS(iso, this);
		licence = new Licence(this);
		// Each new Secure overwrites this shared static field.
		Common.mcs = mcs;
	}

	public MCS getMcs() {
		return mcs;
	}

	public boolean isEncrypting() {
		return encryptionMethod != 0;
	}

	/** Connects through MCS, then sends the encrypted client random and derives the keys. */
	public void connect(InetAddress host, int port, List<VChannel> channels)
			throws IOException, RdesktopException, CryptoException {
		this.channels = channels;
		mcs.connect(host, port, Options.username, channels);
		// Without encryption no client random is sent and no keys are made, so encrypt and decrypt
		// stay null.
		if (!isEncrypting())
			return;
		clientRandom = new byte[32];
		new SecureRandom().nextBytes(clientRandom);
		byte[] encrypted = rsaEncrypt(clientRandom, modulus, exponent);
		// Room for the flags, the length field, the encrypted random and 8 trailing bytes; with a
		// 256-byte modulus the length field is 264 and the body is 272 bytes.
		RdpPacket_Localised p = mcs.init(4 + 4 + encrypted.length + 8);
		p.setLittleEndian32(SEC_EXCHANGE_PKT);
		p.setLittleEndian32(encrypted.length + 8);
		p.putBytes(encrypted);
		// The 8 bytes after the random are counted in the length field but not written here.
		p.incrementPosition(8);
		p.markEnd();
		mcs.send(p);
		// The keys depend on both randoms, so they can only be derived once the client random
		// exists.
		generateKeys();
	}

	/** SC_SECURITY: the encryption method, the server random and the server's public key. */
	void processSecurityData(RdpPacket_Localised r) throws RdesktopException {
		encryptionMethod = r.getLittleEndian32();
		int level = r.getLittleEndian32();
		// If either the method or the level is zero, encryption is off and the rest of the
		// structure is left unread.
		if (encryptionMethod == 0 || level == 0) {
			encryptionMethod = 0;
			return;
		}
		int randomLength = r.getLittleEndian32();
		int certLength = r.getLittleEndian32();
		serverRandom = r.getBytes(randomLength);
		// Lets the parser land exactly after the certificate, whatever each branch below consumes.
		int certEnd = r.getPosition() + certLength;
		// The high bit is masked off, so only the version number chooses the branch.
		int version = r.getLittleEndian32() & 0x7fffffff;
		if (version == 1) {
			r.incrementPosition(8);                  // signature and key algorithms
			r.getLittleEndian16();                   // BB_RSA_KEY_BLOB
			r.getLittleEndian16();
			if (r.getLittleEndian32() != 0x31415352) // "RSA1"
				throw new RdesktopException("Bad server public key");
			// m takes bitlen/8 bytes without moving the position, and the position then skips the
			// whole keylen-byte field; for bitlen 2048 that copies 256 bytes.
			int keylen = r.getLittleEndian32();
			int bitlen = r.getLittleEndian32();
			r.getLittleEndian32();
			byte[] e = r.getBytes(4);
			byte[] m = new byte[bitlen / 8];
			r.copyToByteArray(m, 0, r.getPosition(), m.length);
			// The proprietary blob stores the key little-endian; reversing gives the big-endian
			// magnitude that rsaEncrypt expects.
			exponent = reverse(e);
			modulus = reverse(m);
			r.incrementPosition(keylen);
		} else {
			// Reads every certificate of the chain but keeps only the last one for its public key.
			int count = r.getLittleEndian32();
			byte[] cert = null;
			for (int i = 0; i < count; i++)
				cert = r.getBytes(r.getLittleEndian32());
			try {
				X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(cert));
				RSAPublicKey key = (RSAPublicKey) x.getPublicKey();
				// toByteArray adds a zero sign byte when the top bit is set; a 2048-bit modulus
				// comes out as 257 bytes, and unsigned trims it to 256.
				modulus = unsigned(key.getModulus().toByteArray());
				exponent = unsigned(key.getPublicExponent().toByteArray());
			} catch (Exception ex) {
				throw new RdesktopException("Cannot read the server certificate: " + ex.getMessage());
			}
		}
		// Resynchronises on the declared certificate length, whichever branch ran.
		r.setPosition(certEnd);
	}

	/** RSA of a little-endian number; the result is little-endian, as long as the modulus. */
	static byte[] rsaEncrypt(byte[] data, byte[] mod, byte[] exp) {
		// Both BigIntegers are built as positive numbers. The result is right-aligned in a
		// modulus-sized array, so a value that fits in 255 of 256 bytes gets a leading zero, which
		// becomes a trailing zero after the final reverse.
		BigInteger x = new BigInteger(1, reverse(data));
		BigInteger y = x.modPow(new BigInteger(1, exp), new BigInteger(1, mod));
		byte[] out = new byte[mod.length];
		byte[] b = unsigned(y.toByteArray());
		System.arraycopy(b, 0, out, out.length - b.length, b.length);
		return reverse(out);
	}

	/**
	 * Returns a new array and leaves the input untouched.
	 */
	static byte[] reverse(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	/**
	 * Drops at most one leading zero byte, which is all a positive toByteArray can add; a lone
	 * zero byte is kept.
	 */
	private static byte[] unsigned(byte[] b) {
		if (b.length > 1 && b[0] == 0) {
			byte[] r = new byte[b.length - 1];
			System.arraycopy(b, 1, r, 0, r.length);
			return r;
		}
		return b;
	}

	static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts)
			n += p.length;
		byte[] r = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, r, n, p.length);
			n += p.length;
		}
		return r;
	}

	/**
	 * System.arraycopy throws if from + length runs past the end of b.
	 */
	static byte[] slice(byte[] b, int from, int length) {
		byte[] r = new byte[length];
		System.arraycopy(b, from, r, 0, length);
		return r;
	}

	/**
	 * A missing algorithm becomes an unchecked IllegalStateException, so callers declare no
	 * checked exception.
	 */
	static byte[] digest(String algorithm, byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			for (byte[] p : parts)
				md.update(p);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5(S + SHA1(I + S + r1 + r2)) */
	static byte[] saltedHash(byte[] s, byte[] i, byte[] r1, byte[] r2) {
		// Each result is 16 bytes, the size of MD5.
		return digest("MD5", s, digest("SHA-1", i, s, r1, r2));
	}

	/** The three salted hashes of secret with the labels, for example "A", "BB" and "CCC". */
	static byte[] hash48(byte[] secret, byte[] r1, byte[] r2, String... labels) {
		// Three 16-byte hashes give 48 bytes; at least three labels are required, and any beyond
		// the third are ignored.
		return concat(saltedHash(secret, labels[0].getBytes(), r1, r2), saltedHash(secret, labels[1].getBytes(), r1, r2),
				saltedHash(secret, labels[2].getBytes(), r1, r2));
	}

	void generateKeys() {
		// 24 bytes of the client random, then 24 of the server random, give the 48-byte pre-master
		// secret.
		byte[] preMaster = concat(slice(clientRandom, 0, 24), slice(serverRandom, 0, 24));
		byte[] master = hash48(preMaster, clientRandom, serverRandom, "A", "BB", "CCC");
		byte[] blob = hash48(master, clientRandom, serverRandom, "X", "YY", "ZZZ");
		// Bytes 0–15 of the blob are the MAC key; bytes 16–31 and 32–47 are each hashed again with
		// both randoms into the decrypt and encrypt keys.
		macKey = slice(blob, 0, 16);
		byte[] decryptKey = digest("MD5", slice(blob, 16, 16), clientRandom, serverRandom);
		byte[] encryptKey = digest("MD5", slice(blob, 32, 16), clientRandom, serverRandom);
		// Without bit 0x2, each key is cut to 8 bytes and salted; otherwise the full 16-byte MD5
		// keys are used.
		if ((encryptionMethod & 0x2) == 0) {        // 40 or 56 bit
			keylength = 8;
			macKey = salt(slice(macKey, 0, 8));
			decryptKey = salt(slice(decryptKey, 0, 8));
			encryptKey = salt(slice(encryptKey, 0, 8));
		} else
			keylength = 16;
		encrypt = new KeyStream(encryptKey);
		decrypt = new KeyStream(decryptKey);
	}

	/** RC4 with its session key, updated after every 4096 packets. */
	private class KeyStream {
		/**
		 * Kept unchanged so that every key update starts from the first session key.
		 */
		private final byte[] initial;
		private byte[] key;
		private RC4 rc4;
		private int count;

		KeyStream(byte[] key) {
			this.key = key;
			initial = key.clone();
			rc4 = new RC4(key);
		}

		/**
		 * The update happens on the call after 4096 packets, that is on packet 4097. The data is
		 * encrypted in place, and the lock keeps the count and the RC4 state consistent across
		 * threads.
		 */
		synchronized void crypt(byte[] data, int offset, int length) {
			if (count == 4096) {
				key = updateKey(initial, key);
				rc4 = new RC4(key);
				count = 0;
			}
			rc4.crypt(data, offset, length, data, offset);
			count++;
		}
	}

	/**
	 * Modifies the array it is given and returns it. Method 0x8 overwrites one byte; every other
	 * method overwrites three.
	 */
	private byte[] salt(byte[] key) {
		if (encryptionMethod == 0x8) {              // 56 bit
			key[0] = (byte) 0xd1;
		} else {                                    // 40 bit
			key[0] = (byte) 0xd1;
			key[1] = (byte) 0x26;
			key[2] = (byte) 0x9e;
		}
		return key;
	}

	/**
	 * Hashes the initial and current keys with the pads into an MD5, truncated to keylength. A
	 * fresh RC4 keyed with that value then encrypts the value itself to give the new key, and
	 * 8-byte keys are salted again.
	 */
	private byte[] updateKey(byte[] initial, byte[] current) {
		byte[] pad1 = fill(40, 0x36), pad2 = fill(48, 0x5c);
		byte[] sha = digest("SHA-1", slice(initial, 0, keylength), pad1, slice(current, 0, keylength));
		byte[] temp = slice(digest("MD5", slice(initial, 0, keylength), pad2, sha), 0, keylength);
		byte[] key = new RC4(temp).crypt(temp, 0, keylength);
		return keylength == 8 ? salt(key) : key;
	}

	static byte[] fill(int n, int value) {
		byte[] b = new byte[n];
		java.util.Arrays.fill(b, (byte) value);
		return b;
	}

	/** MD5(key + pad2 + SHA1(key + pad1 + length + data)), as the MAC and the licensing MAC take it. */
	static byte[] mac(byte[] key, byte[] data) {
		// The data length as 4 little-endian bytes; for 300 bytes that is 2C 01 00 00.
		byte[] len = { (byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16), (byte) (data.length >> 24) };
		byte[] sha = digest("SHA-1", key, fill(40, 0x36), len, data);
		return digest("MD5", key, fill(48, 0x5c), sha);
	}

	/** The 8-byte plain MAC of data. */
	byte[] sign(byte[] key, byte[] data, int offset, int length) {
		// The range is copied out first, so the MAC covers exactly length bytes from offset.
		return slice(mac(key, slice(data, offset, length)), 0, 8);
	}

	/** A packet for send(), positioned after the security header. */
	public RdpPacket_Localised init(int flags, int length) throws RdesktopException {
		// An encrypted packet with encryption on gets 12 bytes (flags and MAC). Otherwise any flag
		// other than SEC_ENCRYPT gets 4 bytes, and nothing at all gets 0. For example, SEC_ENCRYPT
		// alone with encryption off gets no header.
		int header = (flags & SEC_ENCRYPT) != 0 && isEncrypting() ? 12 : ((flags & ~SEC_ENCRYPT) != 0 ? 4 : 0);
		RdpPacket_Localised p = mcs.init(length + header);
		// Records where the header goes; the start mark after it is where send_to_channel begins
		// the MAC and encryption.
		p.setHeader(RdpPacket.SECURE_HEADER);
		p.incrementPosition(header);
		p.setStart(p.getPosition());
		return p;
	}

	public void send(RdpPacket_Localised p, int flags) throws RdesktopException, IOException, CryptoException {
		send_to_channel(p, flags, MCS.MCS_GLOBAL_CHANNEL);
	}

	/** Writes the security header (signing and encrypting the data) and sends the packet. */
	public void send_to_channel(RdpPacket_Localised p, int flags, int channel)
			throws RdesktopException, IOException, CryptoException {
		int header = p.getHeader(RdpPacket.SECURE_HEADER);
		int start = p.getStart();
		// When init reserved no header, start equals header and the packet is sent as built.
		if (start > header) {
			if (!isEncrypting())
				flags &= ~SEC_ENCRYPT;
			p.setPosition(header);
			// After the flags, the position sits where the 8-byte MAC is written.
			p.setLittleEndian32(flags);
			if ((flags & SEC_ENCRYPT) != 0) {
				int length = p.getEnd() - start;
				// Signing, encrypting and sending form one locked step, so the RC4 stream is used
				// in the same order as packets reach the wire, even from several threads.
				synchronized (this) {
					byte[] mac = sign(macKey, p.bb, start, length);
					// The MAC is taken over the plaintext, before the data is encrypted.
					p.copyFromByteArray(mac, 0, p.getPosition(), 8);
					encrypt.crypt(p.bb, start, length);
					mcs.send_to_channel(p, channel);
				}
				return;
			}
		}
		mcs.send_to_channel(p, channel);
	}

	/**
	 * The next packet for Rdp on the I/O channel: slow-path positioned after the security header,
	 * or fast-path (mcs.isFastPath()) decrypted and positioned at its updates. Licensing PDUs and
	 * virtual channel data are handled on the way.
	 */
	public RdpPacket_Localised receive() throws RdesktopException, IOException, CryptoException {
		while (true) {
			RdpPacket_Localised p = mcs.receive();
			if (mcs.isFastPath()) {
				// The 8-byte MAC is skipped and everything after it is decrypted in place.
				if ((mcs.fastPathHeader() & FASTPATH_OUTPUT_ENCRYPTED) != 0) {
					p.incrementPosition(8);
					decrypt.crypt(p.bb, p.getPosition(), p.getEnd() - p.getPosition());
				}
				return p;
			}
			int flags = 0;
			// flags stays 0 when no header is read, so the licensing test below can only fire for
			// a packet that had a header.
			if (isEncrypting() || !licensed) {
				flags = p.getLittleEndian32();
				if ((flags & SEC_ENCRYPT) != 0) {
					p.incrementPosition(8);
					decrypt.crypt(p.bb, p.getPosition(), p.getEnd() - p.getPosition());
				}
			}
			if ((flags & SEC_LICENSE_PKT) != 0) {
				licence.process(p);
				continue;
			}
			// The channel the packet arrived on, as MCS recorded it while receiving; anything
			// other than the global channel is virtual channel data.
			if (mcs.lastChannel != MCS.MCS_GLOBAL_CHANNEL) {
				processChannel(p, mcs.lastChannel);
				continue;
			}
			return p;
		}
	}

	/** Licensing is over: later server PDUs carry a security header only when encrypting. */
	void licensed() {
		licensed = true;
	}

	/**
	 * One partial message per channel, indexed like channels.
	 */
	private RdpPacket_Localised[] fragments = new RdpPacket_Localised[0];

	/** Reassembles a channel's chunks and hands the whole message to the channel. */
	private void processChannel(RdpPacket_Localised p, int channelId)
			throws RdesktopException, IOException, CryptoException {
		// The last channel with a matching id wins; an unknown id drops the chunk.
		int index = -1;
		for (int i = 0; i < channels.size(); i++)
			if (channels.get(i).mcs_id() == channelId)
				index = i;
		if (index < 0)
			return;
		// A change in the number of channels replaces the array and drops every partial message.
		if (fragments.length != channels.size())
			fragments = new RdpPacket_Localised[channels.size()];
		// Channel PDU header: the total message length, then flags in which 1 marks the first
		// chunk and 2 the last.
		int length = p.getLittleEndian32();
		int flags = p.getLittleEndian32();
		int chunk = p.getEnd() - p.getPosition();
		RdpPacket_Localised whole;
		// A chunk that is both first and last is copied into a packet exactly its own size, and
		// the length field is not used.
		if ((flags & 1) != 0 && (flags & 2) != 0) {
			whole = new RdpPacket_Localised(chunk);
			whole.copyFromPacket(p, p.getPosition(), 0, chunk);
		} else {
			if ((flags & 1) != 0)
				fragments[index] = new RdpPacket_Localised(length);
			RdpPacket_Localised f = fragments[index];
			if (f == null)
				return;
			// Bytes beyond the declared length are cut off; with length 100 and 60 bytes stored, a
			// 50-byte chunk copies only 40.
			int n = Math.min(chunk, f.size() - f.getPosition());
			f.copyFromPacket(p, p.getPosition(), f.getPosition(), n);
			f.incrementPosition(n);
			if ((flags & 2) == 0)
				return;
			whole = f;
			// The end is set to the bytes actually received, and the message is rewound before the
			// channel reads it.
			whole.markEnd();
			whole.setPosition(0);
			fragments[index] = null;
		}
		final VChannel channel = channels.get(index);
		final RdpPacket_Localised message = whole;
		// Every channel except the shell channel is processed directly on the receiving thread.
		if (channel != Common.tpaChannel) {
			processMessage(channel, message);
			return;
		}
		// the shell's messages update the screens: they are handled on the UI thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				processMessage(channel, message);
			}
		});
	}

	/**
	 * A channel's exception is logged and discarded, so the receive loop goes on.
	 */
	private static void processMessage(VChannel channel, RdpPacket_Localised message) {
		try {
			channel.process(message);
		} catch (Exception e) {
			Log.w(TAG, "channel " + channel.name() + ": " + e);
		}
	}

	/** RC4 stream cipher. */
	static class RC4 {
		/**
		 * Key scheduling repeats the key bytes cyclically; i and j persist between crypt calls, so
		 * successive calls continue one keystream.
		 */
		private final int[] s = new int[256];
		private int i, j;

		RC4(byte[] key) {
			for (int k = 0; k < 256; k++)
				s[k] = k;
			for (int k = 0, l = 0; k < 256; k++) {
				l = (l + s[k] + (key[k % key.length] & 0xff)) & 0xff;
				int t = s[k]; s[k] = s[l]; s[l] = t;
			}
		}

		void crypt(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
			for (int k = 0; k < length; k++) {
				i = (i + 1) & 0xff;
				j = (j + s[i]) & 0xff;
				int t = s[i]; s[i] = s[j]; s[j] = t;
				// Each input byte is read before its output byte is written, so in and out may be
				// the same array for in-place use.
				out[outOffset + k] = (byte) (in[inOffset + k] ^ s[(s[i] + s[j]) & 0xff]);
			}
		}

		byte[] crypt(byte[] in, int offset, int length) {
			byte[] out = new byte[length];
			crypt(in, offset, length, out, 0);
			return out;
		}
	}
}

/*
 * Encrypts and decrypts UTF-8 text with SEED in CBC mode and PKCS7 padding through Bouncy Castle,
 * using the same 16-byte key and 16-byte IV on every call, so equal plaintexts always give equal
 * hex. sencrypt returns lowercase hex; sdecrypt turns any hex, length or padding failure into an
 * empty string, so callers must treat "" as unreadable input.
 */
package com.dalnetra.kcn_abookn;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * SEED (KISA's block cipher), CBC with PKCS7 padding, over UTF-8 text. Ciphertext travels as hex
 * text: requests, replies and the beacon UUID.
 */
public class kisa {
	private static final byte[] KEY = {0x12, 0x1A, 0x57, 0x03, 0x6C, 0x2A, 0x24, 0x42, 0x4a, 0x2c, 0x28, 0x47, 0x32, 0x4C, 0x57, 0x62};
	private static final byte[] IV = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};

	/**
	 * A fresh cipher per call keeps no state between calls. getOutputSize is an upper bound and
	 * the real length comes from processBytes plus doFinal, to which the buffer is cut: encrypting
	 * 20 bytes gives 32 (two blocks with padding), and decrypting those 32 gives back 20.
	 */
	private static byte[] run(boolean encrypt, byte[] in) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}

	public String sencrypt(String str) throws UnsupportedEncodingException {
		try {
			return Hex.toHexString(run(true, str.getBytes("UTF-8")));
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e); // padding while encrypting cannot fail
		}
	}

	/** Gives "" for text that is not this cipher's hex output. */
	public String sdecrypt(String str) throws UnsupportedEncodingException {
		try {
			// trim drops whitespace around a server reply; odd-length or non-hex text fails in
			// Hex.decode, and a wrong final block, such as one cut after 16 bytes, fails the
			// padding check.
			return new String(run(false, Hex.decode(str.trim())), "UTF-8");
		} catch (InvalidCipherTextException | RuntimeException e) {
			return "";
		}
	}
}

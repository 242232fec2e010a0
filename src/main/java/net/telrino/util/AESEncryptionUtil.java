/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both public methods get a fresh Cipher from createCipher. Any failure, such as a
 * bad key length, broken Base64 or wrong padding on decrypt, is rethrown as ApplicationException.
 */
package net.telrino.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.telrino.exeption.ApplicationException;

public class AESEncryptionUtil {

	public String encrypt(String value, String key, String initVector) {
		try {
			byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key, initVector)
					.doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	public String decrypt(String encrypted, String key, String initVector) {
		try {
			byte[] original = createCipher(Cipher.DECRYPT_MODE, key, initVector)
					.doFinal(Base64.getDecoder().decode(encrypted));
			return new String(original, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	private Cipher createCipher(int mode, String key, String initVector) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key and the IV are the UTF-8 bytes of the strings. AES needs 16, 24 or 32 key bytes
		// and CBC needs a 16-byte IV, or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(initVector.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}

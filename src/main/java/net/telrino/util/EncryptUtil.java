/*
 * Helpers for file encryption metadata: a block size chosen from a file's length, a metadata
 * string written to and read back from a file, and a parser for bracketed integer lists.
 * saveProtectedMetaData and decryptString mirror each other. The key is encrypted on its own,
 * joined to fileInfo with ';', and the whole string is encrypted again. Reading reverses both
 * layers with the same aesKey, which is passed as both of the last two arguments in every AES
 * call.
 */
package net.telrino.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.telrino.model.EncryptMeta;

public class EncryptUtil {
	/**
	 * Returns 0 for an empty file without picking a tier; for example, a 51200-byte file lies in
	 * (1 KB, 100 KB] and gets 100.
	 */
	public static int createBlockSize(String filePath) throws FileNotFoundException, IOException {
		RandomAccessFile file = new RandomAccessFile(filePath, "r");
		long length = file.length();
		int kb = 1024, mb = kb * 1024, gb = mb * 1024;
		int blockSize = 0;
		if (length <= 0) {
			file.close();
			return blockSize;
		}
		// Tiers are tested in ascending order; the 2 GB bound uses 2L * gb because 2 * gb in int
		// arithmetic overflows to a negative value.
		if (length <= 1 * kb & length > 0)
			blockSize = 1;
		else if (length > 1 * kb & length <= 100 * kb)
			blockSize = 100;

		else if (length > 100 * kb & length <= 500 * kb)
			blockSize = 500;

		else if (length > 500 * kb & length <= 1 * mb)
			blockSize = 1 * kb;

		else if (length > 1 * mb & length <= 3 * mb)
			blockSize = 3 * kb;

		else if (length > 3 * mb & length <= 10 * mb)
			blockSize = 10 * kb;

		else if (length > 10 * mb & length <= 100 * mb)
			blockSize = 100 * kb;

		else if (length > 100 * mb & length <= gb)
			blockSize = 1 * mb;

		else if (length > gb & length <= 2L * gb)
			blockSize = 2 * mb;

		else
			blockSize = 4 * mb;

		file.close();
		return blockSize;
	}

	public static EncryptMeta decryptString(String ecrypt, String aesKey) {
		AESEncryptionUtil aesEncryptionUtil = new AESEncryptionUtil();
		String decryptText = aesEncryptionUtil.decrypt(ecrypt, aesKey, aesKey);
		String[] array = decryptText.split(";");

		// The first field is itself ciphertext from the inner encryption, so it needs a second
		// decrypt.
		String keyEncode = aesEncryptionUtil.decrypt(array[0], aesKey, aesKey);

		// fileInfo must have supplied three ';'-separated parts with an integer first, or this
		// throws ArrayIndexOutOfBoundsException or NumberFormatException.
		return new EncryptMeta(keyEncode, Integer.parseInt(array[1]), array[2], array[3]);

	}

	public static void saveProtectedMetaData(String keyEncode, String fileInfo, String path, String aesKey) {
		AESEncryptionUtil aesEncryptionUtil = new AESEncryptionUtil();
		String protectKey = aesEncryptionUtil.encrypt(keyEncode, aesKey, aesKey);
		String metaData = aesEncryptionUtil.encrypt(protectKey + ";" + fileInfo, aesKey, aesKey);
		Util.writeText(metaData, path);
	}

	public static int[] convertString(String arr) {
		// Brackets are stripped anywhere in the string, so "[1, x,3]" yields {1, 0, 3} and ""
		// yields {0}.
		String[] items = arr.replace("[", "").replace("]", "").split(",");

		int[] results = new int[items.length];

		for (int i = 0; i < items.length; i++) {
			try {
				String value = items[i].trim();
				results[i] = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// entries that are not numbers stay 0
			}
		}
		return results;
	}
}

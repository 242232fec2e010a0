/*
 * Static helpers for the encrypt and decrypt steps: an index order for file parts and its shuffle,
 * and turning the protected metadata string back into an EncryptMeta. Also text file I/O, flat zip
 * and unzip, and recursive deletion. The metadata helpers pass AES_KEY to EncryptUtil when saving
 * and use it when reading.
 */
package net.telrino.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.telrino.exeption.ApplicationException;
import net.telrino.model.EncryptMeta;

public class Util {

	private static final String AES_KEY = "Telrino#Security";

	public static String getFileExtension(String fileName) {
		// Returns the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz",
		// and both "notes." and "notes" give "".
		int index = fileName.lastIndexOf('.');
		return index < 0 ? "" : fileName.substring(index + 1);
	}

	public static int[] createArray(int length) {
		int[] array = new int[length];
		for (int i = 0; i < length; i++) {
			array[i] = i;
		}
		return array;
	}

	/**
	 * Fisher-Yates shuffle done in place, returning the same array. With mod nonzero only the
	 * first length-1 slots move, so {0,1,2,3} keeps 3 last.
	 */
	public static int[] shuffleArray(int[] array, int mod) {
		SecureRandom random = new SecureRandom();
		// the short last part stays last: the decrypter cuts full blocks from the start
		int length = mod != 0 ? array.length - 1 : array.length;
		for (int i = length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int temp = array[i];
			array[i] = array[j];
			array[j] = temp;
		}
		return array;
	}

	public static void saveProtectedMetaData(String keyEncode, String fileInfo, String path) {
		EncryptUtil.saveProtectedMetaData(keyEncode, fileInfo, path, AES_KEY);
	}

	/**
	 * Two layers: the whole string is decrypted and split on ';', then its first field is
	 * decrypted again into the token. The second field is the block and the third the extension.
	 */
	public static EncryptMeta decryptString(String metaData) {
		AESEncryptionUtil aesEncryptionUtil = new AESEncryptionUtil();
		String decryptText = aesEncryptionUtil.decrypt(metaData, AES_KEY, AES_KEY);
		// Limit -1 keeps a trailing empty field, so "t;3;" still gives three parts and an empty
		// extension rather than an index error.
		String[] array = decryptText.split(";", -1);

		String keyEncode = aesEncryptionUtil.decrypt(array[0], AES_KEY, AES_KEY);

		return new EncryptMeta(keyEncode, Integer.parseInt(array[1]), array[2]);
	}

	public static void writeText(String text, String path) {
		try {
			Files.writeString(Paths.get(path), text);
		} catch (IOException e) {
			throw new ApplicationException(e);
		}
	}

	public static String readText(String path) throws IOException {
		return Files.readString(Paths.get(path));
	}

	public static void compress(List<String> files, String zipPath) throws IOException {
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipPath));
		for (String file : files) {
			zipStream.putNextEntry(new ZipEntry(new File(file).getName()));
			Files.copy(Paths.get(file), zipStream);
			zipStream.closeEntry();
		}
		zipStream.close();
	}

	/**
	 * Each normalized target must stay under root, so an entry named "../x" throws before it is
	 * written. Files.copy without options throws if the target already exists.
	 */
	public static void deCompress(String zipPath, String folder) throws IOException {
		new File(folder).mkdirs();
		ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry;
		Path root = Paths.get(folder).normalize();
		while ((entry = zipStream.getNextEntry()) != null) {
			Path target = root.resolve(entry.getName()).normalize();
			if (!target.startsWith(root)) {
				throw new IOException("Zip entry is outside the folder: " + entry.getName());
			}
			Files.copy(zipStream, target);
		}
		zipStream.close();
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Delete
	 * results are ignored. For a plain file path, listFiles returns null and the file is deleted
	 * directly.
	 */
	public static void deleteDirectory(String path) {
		File directory = new File(path);
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file.getPath());
			}
		}
		directory.delete();
	}
}

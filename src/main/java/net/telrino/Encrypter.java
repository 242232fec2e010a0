/*
 * Splits the input into fixed-size blocks, writes them into one data.protected file in a shuffled
 * order, and packs it with an encoded meta.data holding that order, the block size and the
 * extension into a .encrypted archive. docEncrypt drives the steps; splitFile sets the temporary
 * folder, block size, part count and remainder that encodeFile uses, so it must run first. The
 * temporary folder is deleted at the end.
 */
package net.telrino;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telrino.model.EncryptMeta;
import net.telrino.util.EncryptUtil;
import net.telrino.util.Util;

public class Encrypter {

	private String FILE_INPUT_NAME = "";
	private String FILE_INPUT_PATH = "";
	private String FILE_OUTPUT_PATH = "";
	private String FILE_EXTENSION = "";
	private int BLOCK_SIZE_BYTE = 0;

	private int MOD = 0;
	private int NUMBER_OF_PART = 0;

	private String TEMP_FOLDER_NAME = "_tmp/";
	private String TEMP_FOLDER = "";

	public Encrypter() {

	}

	public Encrypter(String inputFilePath, String outputFilePath) {
		setOption(inputFilePath, outputFilePath);
	}

	private void setOption(String inputFilePath, String outputFilePath) {
		Path in = Paths.get(inputFilePath);
		FILE_INPUT_NAME = in.getFileName().toString();
		FILE_INPUT_PATH = inputFilePath;

		FILE_OUTPUT_PATH = outputFilePath;

		FILE_EXTENSION = Util.getFileExtension(FILE_INPUT_NAME);
	}

	private void splitFile() throws IOException {
		TEMP_FOLDER = FILE_OUTPUT_PATH + "/" + TEMP_FOLDER_NAME;
		BLOCK_SIZE_BYTE = EncryptUtil.createBlockSize(FILE_INPUT_PATH);

		File inputFile = new File(FILE_INPUT_PATH);
		// The 5 MiB limit checked in docEncrypt keeps the length within int range.
		int fileSize = (int) inputFile.length();

		// Ceiling division: a 10,000-byte file with 4096-byte blocks gives 2 full parts and MOD
		// 1808, so NUMBER_OF_PART is 3 and the last part holds 1808 bytes.
		NUMBER_OF_PART = fileSize / BLOCK_SIZE_BYTE;
		MOD = fileSize % BLOCK_SIZE_BYTE;
		if (MOD != 0) {
			NUMBER_OF_PART += 1;
		}

		int nChunks = 0, read = 0, readLength = BLOCK_SIZE_BYTE;
		byte[] byteChunkPart;
		try {
			FileInputStream inputStream = new FileInputStream(inputFile);
			while (fileSize > 0) {
				if (fileSize <= BLOCK_SIZE_BYTE) {
					readLength = fileSize;
				}
				byteChunkPart = new byte[readLength];
				read = inputStream.read(byteChunkPart, 0, readLength);
				fileSize -= read;
				assert (read == byteChunkPart.length);
				nChunks++;
				String newFileName = FILE_INPUT_NAME + ".part" + Integer.toString(nChunks - 1);
				// Creates the temporary folder before the first part is written; later calls find
				// it already present.
				new File(TEMP_FOLDER).mkdir();
				FileOutputStream filePart = new FileOutputStream(new File(TEMP_FOLDER + newFileName));
				filePart.write(byteChunkPart);
				filePart.flush();
				filePart.close();
				byteChunkPart = null;
				filePart = null;
			}
			inputStream.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	private int[] encodeFile() {
		File ofile = new File(TEMP_FOLDER + "/data.protected");
		FileOutputStream fos;
		FileInputStream fis;
		byte[] fileBytes;
		int bytesRead = 0;

		List<File> list = new ArrayList<File>();

		int[] part = Util.createArray(NUMBER_OF_PART);

		// The resulting order is the key: position i of data.protected receives original part
		// part[i]. MOD is passed along since only the last part can be shorter than a block.
		part = Util.shuffleArray(part, MOD);

		for (int i = 0; i < part.length; i++) {
			list.add(new File(TEMP_FOLDER + FILE_INPUT_NAME + ".part" + String.valueOf(part[i])));
		}

		try {
			// Opened in append mode, so parts are added after any bytes data.protected already
			// holds.
			fos = new FileOutputStream(ofile, true);
			for (File file : list) {
				fis = new FileInputStream(file);
				fileBytes = new byte[(int) file.length()];
				bytesRead = fis.read(fileBytes, 0, (int) file.length());
				assert (bytesRead == fileBytes.length);
				assert (bytesRead == (int) file.length());
				fos.write(fileBytes);
				fos.flush();
				fileBytes = null;
				fis.close();
				fis = null;
			}
			fos.close();
			fos = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return part;
	}

	public EncryptMeta docEncrypt(String inputFilePath, String outputFilePath) throws IOException {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(inputFilePath, "r");
			// Inputs over 5 MiB (5,242,880 bytes) or empty are refused with a message and a null
			// result, before any temporary files are made.
			if (file.length() > 5 * 1024 * 1024) {
				System.err.println(
						"Sorry, free version just support encrypt file up to 5Mb. Please buy full version for unlimited encryption");
				return null;
			}
			if (file.length() == 0) {
				System.err.println("Sorry, the file is empty.");
				return null;
			}
		} catch (Exception e) {

		} finally {
			if (file != null) {
				file.close();
			}
		}

		setOption(inputFilePath, outputFilePath);
		splitFile();
		int key[] = encodeFile();
		String keyEncode = Arrays.toString(key);
		// For example "4096;pdf"; the key is stored in its Arrays.toString form, such as "[2, 0,
		// 1]".
		String fileInfo = String.valueOf(BLOCK_SIZE_BYTE) + ";" + FILE_EXTENSION.toLowerCase();

		Util.saveProtectedMetaData(keyEncode, fileInfo, TEMP_FOLDER + "/meta.data");
		List<String> files = new ArrayList<String>();
		files.add(TEMP_FOLDER + "/data.protected");
		files.add(TEMP_FOLDER + "/meta.data");

		// Named after the full input name, e.g. report.pdf becomes report.pdf.encrypted in the
		// output folder.
		Util.compress(files, outputFilePath + "/" + FILE_INPUT_NAME + ".encrypted");
		Util.deleteDirectory(TEMP_FOLDER);
		return new EncryptMeta(Arrays.toString(key), BLOCK_SIZE_BYTE, FILE_EXTENSION.toLowerCase());
	}

}

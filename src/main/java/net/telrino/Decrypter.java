/*
 * Reverses the chunk shuffle: docDecrypt unpacks the archive into a temporary folder, reads the
 * block size, part order and extension from meta.data, cuts data.protected into blocks, and writes
 * them back in their original order before deleting the folder. All steps share state through
 * instance fields, so setOption must run first, and the block size and token must be set before
 * splitFile and decodeFile.
 */
package net.telrino;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.telrino.model.EncryptMeta;
import net.telrino.util.EncryptUtil;
import net.telrino.util.Util;

public class Decrypter {

	private String FILE_INPUT_NAME = "";
	private String FILE_INPUT_PATH = "";
	private String FILE_OUTPUT_PATH = "";
	private String FILE_EXTENSION = "";
	private int BLOCK_SIZE_BYTE = 0;

	private int MOD = 0;
	private int NUMBER_OF_PART = 0;

	private String TEMP_FOLDER_NAME = "_tmp_de/";
	private String TEMP_FOLDER = "";
	/**
	 * Part order from the metadata: entry i is the original part number stored at position i of
	 * data.protected.
	 */
	private int[] token;

	public Decrypter() {

	}

	public Decrypter(String inputFilePath, String outputFilePath) {
		setOption(inputFilePath, outputFilePath);
	}

	private void setOption(String inputFilePath, String outputFilePath) {
		Path in = Paths.get(inputFilePath);
		FILE_INPUT_NAME = in.getFileName().toString();
		FILE_INPUT_PATH = inputFilePath;

		FILE_OUTPUT_PATH = outputFilePath;

		FILE_EXTENSION = Util.getFileExtension(FILE_INPUT_NAME);
		TEMP_FOLDER = FILE_OUTPUT_PATH + "/" + TEMP_FOLDER_NAME;
	}

	private void splitFile() {
		File inputFile = new File(TEMP_FOLDER + "/data.protected");
		int fileSize = (int) inputFile.length();

		int nChunks = 0, read = 0, readLength = BLOCK_SIZE_BYTE;
		byte[] byteChunkPart;
		try {
			FileInputStream inputStream = new FileInputStream(inputFile);
			while (fileSize > 0) {
				// Every block is BLOCK_SIZE_BYTE long except the last, which takes the remainder,
				// so the stored parts are recovered only if the one shorter part sits last in
				// data.protected.
				if (fileSize <= BLOCK_SIZE_BYTE) {
					readLength = fileSize;
				}
				byteChunkPart = new byte[readLength];
				read = inputStream.read(byteChunkPart, 0, readLength);
				fileSize -= read;
				assert (read == byteChunkPart.length);
				nChunks++;
				// Parts are numbered by their position in data.protected, not by their original
				// position.
				String newFileName = FILE_INPUT_NAME + ".part" + Integer.toString(nChunks - 1);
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

	private void decodeFile() {
		// Named from the archive's own name plus the stored extension, e.g. report.pdf.encrypted
		// becomes report.pdf.encrypted.pdf.
		File ofile = new File(FILE_OUTPUT_PATH + "/" + FILE_INPUT_NAME + "." + FILE_EXTENSION);
		FileOutputStream fos;
		FileInputStream fis;
		byte[] fileBytes;
		int bytesRead = 0;

		List<File> list = new ArrayList<File>();

		int[] decodeKey = new int[token.length];

		// Inverts the permutation: for token [2, 0, 1], decodeKey becomes [1, 2, 0], so the loop
		// below reads positions 1, 2, 0 to restore original parts 0, 1, 2.
		for (int i = 0; i < token.length; i++) {
			decodeKey[token[i]] = i;
		}

		for (int i = 0; i < decodeKey.length; i++) {
			list.add(new File(TEMP_FOLDER + FILE_INPUT_NAME + ".part" + String.valueOf(decodeKey[i])));
		}

		try {
			fos = new FileOutputStream(ofile);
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
	}

	public void docDecrypt(String inputFilePath, String outputFilePath) throws IOException {
		setOption(inputFilePath, outputFilePath);
		EncryptMeta metadata = getMetaData();
		BLOCK_SIZE_BYTE = metadata.getBlock();
		token = EncryptUtil.convertString(metadata.getToken());
		FILE_EXTENSION = metadata.getExtention();
		splitFile();
		decodeFile();
		Util.deleteDirectory(TEMP_FOLDER);
	}

	private EncryptMeta getMetaData() throws IOException {
		// Unpacking places meta.data and data.protected in the temporary folder, where the later
		// steps look for them.
		Util.deCompress(FILE_INPUT_PATH, TEMP_FOLDER);
		String metaData = Util.readText(TEMP_FOLDER + "/meta.data");
		return Util.decryptString(metaData);
	}

}

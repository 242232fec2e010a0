/*
 * Command-line entry that runs encryption or decryption by the first argument and prints the
 * elapsed time.
 */
package net.telrino;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class Main {

	/**
	 * Reused across calls; each docEncrypt or docDecrypt call resets their paths through
	 * setOption.
	 */
	private static Encrypter encrypter = new Encrypter();
	private static Decrypter decrypter = new Decrypter();

	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			String option = args[0];
			System.out.println(Arrays.toString(args));
			if (option.equals("-encrypt")) {
				long time = new Date().getTime();
				// Only args[2] and args[4] are read as input path and output folder, so at least
				// five arguments are needed.
				String inputPath = args[2];
				String outputPath = args[4];
				encrypter.docEncrypt(inputPath, outputPath);
				// Integer division truncates to whole seconds, so runs under one second print 0.
				long timeSpend = (new Date().getTime() - time) / 1000;
				System.out.println("Time encrypting file:" + timeSpend + " seconds");
			} else if (option.equals("-decrypt")) {
				long time = new Date().getTime();
				String inputPath = args[2];
				String outputPath = args[4];
				decrypter.docDecrypt(inputPath, outputPath);
				long timeSpend = (new Date().getTime() - time) / 1000;
				System.out.println("Time decrypting file:" + timeSpend + " seconds");
			}
		}
	}
}

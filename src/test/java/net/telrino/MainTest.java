/*
 * Runs Main end to end through its command-line flags inside a temporary folder. The tests check
 * the zip layout of the .encrypted output, byte-exact round trips and the refused input sizes.
 * createFile and encrypt are shared setup for the tests.
 */
package net.telrino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File createFile(String name, int length) throws Exception {
		byte[] data = new byte[length];
		// Seeded with the length, so the same size always gives the same bytes.
		new Random(length).nextBytes(data);
		File file = folder.newFile(name);
		Files.write(file.toPath(), data);
		return file;
	}

	private File encrypt(File input) throws Exception {
		String out = folder.getRoot().getPath();
		Main.main(new String[] { "-encrypt", "-in", input.getPath(), "-out", out });
		// Where Main is expected to write; the file is absent when Main refuses the input.
		return new File(out, input.getName() + ".encrypted");
	}

	@Test
	public void encryptWritesShuffledDataAndMetaIntoZip() throws Exception {
		File input = createFile("photo.jpg", 150001);
		File encrypted = encrypt(input);

		try (ZipFile zip = new ZipFile(encrypted)) {
			// The list compares in zip order, so data.protected must be written before meta.data.
			assertEquals(Arrays.asList("data.protected", "meta.data"),
					zip.stream().map(ZipEntry::getName).collect(Collectors.toList()));
			byte[] data = zip.getInputStream(zip.getEntry("data.protected")).readAllBytes();
			assertEquals(input.length(), data.length);
			// Same length but different bytes means the content was rearranged, not copied as is.
			assertFalse(Arrays.equals(Files.readAllBytes(input.toPath()), data));
			String meta = new String(zip.getInputStream(zip.getEntry("meta.data")).readAllBytes());
			assertFalse(meta.contains("jpg"));
			assertFalse(meta.contains("["));
		}
		// _tmp is the work folder inside the -out folder and must be gone once encryption ends.
		assertFalse(new File(folder.getRoot(), "_tmp").exists());
	}

	private void assertRoundTrip(String name, int length, String decryptedName) throws Exception {
		File input = createFile(name, length);
		File encrypted = encrypt(input);

		// The expected name is the encrypted file name plus '.' plus the original extension, e.g.
		// photo.jpg gives photo.jpg.encrypted.jpg.
		File decrypted = new File(folder.getRoot(), decryptedName);
		// a second run into the same folder must replace the file, not add to it
		for (int run = 0; run < 2; run++) {
			Main.main(new String[] { "-decrypt", "-in", encrypted.getPath(), "-out", folder.getRoot().getPath() });
			assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(decrypted.toPath()));
		}
		assertFalse(new File(folder.getRoot(), "_tmp_de").exists());
	}

	@Test
	public void decryptGivesBackOriginalBytes() throws Exception {
		assertRoundTrip("photo.jpg", 150001, "photo.jpg.encrypted.jpg");
	}

	@Test
	public void decryptKeepsFileWithoutExtension() throws Exception {
		// With no extension the expected name ends in a bare dot, so an empty stored extension
		// must survive the metadata round trip.
		assertRoundTrip("notes", 700, "notes.encrypted.");
	}

	@Test
	public void encryptRefusesEmptyFileAndFileOverFiveMegabytes() throws Exception {
		assertFalse(encrypt(createFile("empty.txt", 0)).exists());
		// 5 * 1024 * 1024 + 1 = 5242881 bytes, the smallest size past 5 MiB; no output file and no
		// leftover _tmp may remain.
		File input = createFile("big.bin", 5 * 1024 * 1024 + 1);
		File encrypted = encrypt(input);

		assertFalse(encrypted.exists());
		assertFalse(new File(folder.getRoot(), "_tmp").exists());
	}
}

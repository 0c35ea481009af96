package com.jallaren.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jallaren.crypto.CryptoUtil;
import com.jallaren.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CipherCompressorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cryptoUtilRoundTripAndDefault() {
		String enc = CryptoUtil.encrypted("k1", "secret text");
		assertFalse("secret text".equals(enc));
		assertEquals(enc, CryptoUtil.encrypted("k1", "secret text"));
		assertEquals("secret text", CryptoUtil.decrypted("k1", enc));
		// what PrefsHelper.getEncryptedString does for a missing key
		assertEquals("", CryptoUtil.decrypted("k1", CryptoUtil.encrypted("k1", "")));
	}

	@Test
	public void fileCipherRoundTrip() throws Exception {
		byte[] data = "BEGIN:VCARD\nFN:A B\nEND:VCARD\n".getBytes("UTF-8");
		File src = write("plain.vcf", data);
		File enc = new File(tmp.getRoot(), "plain.enc");
		File dec = new File(tmp.getRoot(), "plain.dec");

		FileCipher.encrypt(src.getPath(), enc.getPath());
		assertFalse(Arrays.equals(data, FileUtil.readBytes(enc.getPath())));
		FileCipher.decrypt(enc.getPath(), dec.getPath());
		assertArrayEquals(data, FileUtil.readBytes(dec.getPath()));
	}

	@Test
	public void compressorBytesRoundTrip() {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 17);
		}
		byte[] packed = Compressor.compress(data);
		assertArrayEquals(data, Compressor.decompress(packed));
	}

	@Test
	public void compressorZipRoundTrip() throws Exception {
		byte[] data = "contacts backup content".getBytes("UTF-8");
		File src = write("backup.vcf", data);
		File zip = new File(tmp.getRoot(), "backup.vcf_zip");
		File out = new File(tmp.getRoot(), "restored.vcf");

		Compressor.zip(src.getPath(), zip.getPath());
		Compressor.unzip(zip.getPath(), out.getPath());
		assertArrayEquals(data, FileUtil.readBytes(out.getPath()));
	}

	private File write(String name, byte[] data) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}
}

/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB blocks, then formatting the
 * digest as hex.
 */
package Leo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * The file's MD5 as 32 lower-case hex digits.
	 */
	public static String getFileMD5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps leading zeros, so byte 0x0A gives "0a" and the 16 digest bytes give 32
			// digits.
			md5.append(String.format("%02x", b));
		}
		return md5.toString();
	}
}

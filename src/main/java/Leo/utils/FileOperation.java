package Leo.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * File helpers of the parsers: emptying the output folder and writing xml, bytes and images.
 */
public class FileOperation {

	/**
	 * Deletes everything inside dir, subfolders included; dir itself stays.
	 */
	public static void CleanDir(File dir) {
		// listFiles gives null when dir is not a folder or cannot be read, so a missing output
		// folder is left as it is.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A folder is emptied first because File.delete removes only empty folders.
				CleanDir(file);
			}
			file.delete();
		}
	}

	/**
	 * Errors are printed, not thrown, so a failed write never stops the caller; the same holds for
	 * the two methods below.
	 */
	public static void WriteStringToFile(File file, String str) {
		try {
			WriteBytes(file, str.getBytes("UTF-8"));
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	public static void WriteBytesToFile(File file, byte[] bytes) {
		try {
			WriteBytes(file, bytes);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Saves the image in the format named by the path's extension, e.g. "a/background.jpg" as jpg.
	 */
	public static void SaveImageToFile(BufferedImage img, String path) {
		// The extension is lower-cased, so "a/BACKGROUND.JPG" is also saved as jpg.
		String format = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		try {
			ImageIO.write(img, format, new File(path));
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	private static void WriteBytes(File file, byte[] bytes) throws IOException {
		// The stream is closed in finally, whether or not the write fails.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}

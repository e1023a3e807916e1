/*
 * Drives the FileAnalysis command line in a separate process with the test class path and checks
 * its printed output and the output folder. Each test prepares a temporary folder, calls Run with
 * arguments and asserts on the text: usage for help or incomplete arguments, a missing-file
 * message that leaves the folder untouched, and an emptied folder for an input that is not a deck.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line, run in a child JVM because main ends in System.exit.
 */
public class FileAnalysisTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String Run(String... args) throws Exception {
		// Headless mode lets the child use AWT without a display, and UTF-8 file encoding keeps
		// the Chinese message comparable once the output is decoded as UTF-8 below.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8",
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "FileAnalysis"));
		command.addAll(Arrays.asList(args));
		// Stderr is merged into stdout so that one stream holds everything; it is read to its end
		// before waitFor, so the child cannot stall on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
		// Every invocation, usage and error cases included, must exit with status 0.
		assertEquals(0, process.waitFor());
		return out.toString("UTF-8");
	}

	@Test
	public void printsUsage() throws Exception {
		File outDir = new File(tmp.getRoot(), "out");
		// Four incomplete calls: a help flag, no output, no input and an empty input; none may
		// convert anything or create outDir.
		String[][] calls = { { "-h", "-i", "deck.ppt", "-o", outDir.getPath() }, { "-i", "deck.ppt" },
				{ "-o", outDir.getPath() }, { "-i", "", "-o", outDir.getPath() } };
		for (String[] args : calls) {
			String out = Run(args);
			assertTrue(out, out.contains("Convert ppt files to image files"));
			assertTrue(out, out.contains("-h,--help") && out.contains("-i,--input") && out.contains("-o,--output"));
			assertFalse(out, out.contains("completed"));
		}
		assertFalse(outDir.exists());
	}

	@Test
	public void leavesOutputWhenInputIsMissing() throws Exception {
		File outDir = tmp.newFolder("out");
		File kept = new File(outDir, "kept.txt");
		kept.createNewFile();
		File input = new File(tmp.getRoot(), "missing.ppt");

		String out = Run("-i", input.getPath(), "-o", outDir.getPath());

		// The missing-file message must be followed directly by the completion line, and the file
		// already in the folder must survive.
		assertTrue(out, out.contains(input.getAbsolutePath() + "文件不存!\nThe PPT(X) parser is already completed"));
		assertTrue(kept.exists());
	}

	@Test
	public void emptiesOutputForOtherExtension() throws Exception {
		File outDir = tmp.newFolder("out");
		new File(outDir, "old/files").mkdirs();
		new File(outDir, "old/files/1.png").createNewFile();
		new File(outDir, "document.xml").createNewFile();

		// The .txt input exists but is not a deck; outDir, nested folders included, is expected to
		// be emptied yet kept.
		String out = Run("-i", tmp.newFile("notes.txt").getPath(), "-o", outDir.getPath());

		assertTrue(out, out.contains("The PPT(X) parser is already completed"));
		assertTrue(outDir.isDirectory());
		assertEquals(0, outDir.list().length);
	}
}

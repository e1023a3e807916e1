/*
 * Command-line entry point that converts one PowerPoint file into output under a chosen directory.
 * main reads the -i input and -o output options into static fields, and constructing FileAnalysis
 * then does the work. The constructor checks that the input is an existing regular file, empties
 * the output directory if it already exists, and picks ParserPPT or ParserPPTX by the file's
 * extension.
 */
import Leo.fileType.ParserPPT;
import Leo.fileType.ParserPPTX;
import Leo.utils.FileOperation;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;

public class FileAnalysis {

	private static String fileInput = "";
	private static final String PPT = ".ppt";
	private static final String PPTX = ".pptx";
	private static String baseUrl = "E:/sample/temp";

	static Options opts = new Options();
	static {
		opts.addOption("h", "help", false, "The command help");
		opts.addOption("o", "output", true, "The output directory");
		opts.addOption("i", "input", true, "The input ppt file");
	}

	static void printHelp(Options opts) {
		HelpFormatter hf = new HelpFormatter();
		hf.printHelp("Convert ppt files to image files", opts);
	}

	public static void main(String[] args) throws Exception {

		CommandLineParser parser = new PosixParser();
		CommandLine cl = parser.parse(opts, args);
		if (cl.hasOption("h")) {
			printHelp(opts);
			return;
		}
		// Both -o and -i are required; if either is missing or empty, help is printed and nothing
		// is converted.
		String output = cl.getOptionValue("o");
		if (output == null || output.isEmpty()) {
			printHelp(opts);
			return;
		}
		String input = cl.getOptionValue("i");
		if (input == null || input.isEmpty()) {
			printHelp(opts);
			return;
		}
		// The constructor reads these static fields rather than parameters, so they must be set
		// before new FileAnalysis() runs.
		baseUrl = output;
		fileInput = input;
		new FileAnalysis();
        trace("The PPT(X) parser is already completed");
        System.exit(0);
	}

	private static void trace(Object str) {
		if (str == null) {
			System.out.println("null");
		} else {
			System.out.println(str.toString());
		}
	}

	public FileAnalysis() throws Exception {
		File file = new File(fileInput);
		if (file.exists() && file.isFile()) {
			CleanData(baseUrl);
			CreateFile(file);
		} else {
			trace(file.getAbsolutePath() + "文件不存!");
		}
	}

	private void CleanData(String baseUrl) {
		File dir = new File(baseUrl);
		if (dir.exists() && dir.isDirectory()) {
			FileOperation.CleanDir(dir);
		}
	}

	private String CheckTypeOfTheFile(File file) {
		String type = "";
		String fileUrl = file.getAbsolutePath();
		// The suffix test compares the last match position with the length minus the suffix
		// length: for deck.pptx (length 9), .ppt sits at index 4, not 5, so the second branch
		// matches .pptx at 4 = 9 - 5.
		if (fileUrl.toLowerCase().lastIndexOf(PPT) == fileUrl.length()
				- PPT.length()) {
			type = PPT;
		} else if (fileUrl.toLowerCase().lastIndexOf(PPTX) == fileUrl.length()
				- PPTX.length()) {
			type = PPTX;
		}
		return type;
	}

	private void CreateFile(File file) throws Exception {
		String type = CheckTypeOfTheFile(file);
		// Identity comparison holds because CheckTypeOfTheFile returns the PPT or PPTX constant
		// itself; any other extension gives an empty string and nothing is parsed.
		if (type == PPT) {
			new ParserPPT(file, baseUrl);
		} else if (type == PPTX) {
			new ParserPPTX(file, baseUrl);
		}
	}
}

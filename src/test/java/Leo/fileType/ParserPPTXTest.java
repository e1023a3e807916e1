/*
 * Builds .pptx decks with XSLF, writes each to a temporary file through Convert, runs ParserPPTX
 * on it and reads back the xml it writes. One test covers a formatted text run, an auto shape with
 * text, two pictures and a table on a second slide; the other checks which font face each run gets
 * in the html. TestFiles supplies the shared checks and the XPath helpers.
 */
package Leo.fileType;

import static Leo.fileType.TestFiles.Nodes;
import static Leo.fileType.TestFiles.Text;
import static Leo.fileType.TestFiles.Xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShapeType;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ParserPPTXTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both tests use the names deck.pptx and out; the TemporaryFolder rule gives each test a fresh
	 * root, so they never clash, and convertsPptx rebuilds the deck path from that name.
	 */
	private File Convert(XMLSlideShow pptx) throws Exception {
		File deck = tmp.newFile("deck.pptx");
		FileOutputStream out = new FileOutputStream(deck);
		pptx.write(out);
		out.close();
		File outDir = new File(tmp.getRoot(), "out");
		new ParserPPTX(deck, outDir.getPath());
		return outDir;
	}

	@Test
	public void convertsPptx() throws Exception {
		XMLSlideShow pptx = new XMLSlideShow();
		XSLFSlide slide = pptx.createSlide();
		XSLFTextRun run = slide.createTextBox().addNewTextParagraph().addNewTextRun();
		run.setText("Bold red");
		run.setBold(true);
		run.setFontColor(new Color(0xC0, 0x10, 0x20));
		run.setFontFamily("Arial");
		XSLFAutoShape shape = slide.createAutoShape();
		shape.setShapeType(XSLFShapeType.RECT);
		shape.setAnchor(new Rectangle(400, 50, 100, 100));
		shape.setText("In <shape> & more");
		byte[] png = TestFiles.Png();
		XSLFPictureShape pngPicture = slide.createPicture(pptx.addPicture(png, XSLFPictureData.PICTURE_TYPE_PNG));
		// The pictures get no anchors; only the image files and ids are checked, not positions.
		XSLFPictureShape wmfPicture = slide.createPicture(pptx.addPicture(TestFiles.Wmf(), XSLFPictureData.PICTURE_TYPE_WMF));
		// The table sits on a second slide, so slide 0 holds just the text box, the shape and the
		// pictures.
		XSLFTable table = pptx.createSlide().createTable();
		table.setAnchor(new Rectangle(60, 70, 300, 90));
		for (int i = 0; i < 2; i++) {
			XSLFTableRow row = table.addRow();
			row.setHeight(40 + 10 * i);
			for (int j = 0; j < 2; j++) {
				row.addCell().setText("cell" + i + j);
			}
		}
		// The column widths, together with the row heights above, drive the expected cell
		// rectangles.
		table.setColumnWidth(0, 120);
		table.setColumnWidth(1, 180);

		File outDir = Convert(pptx);

		TestFiles.CheckDocument(new File(tmp.getRoot(), "deck.pptx"), outDir);
		for (String name : new String[] { "0", "1" }) {
			// Unlike the .ppt output, pageNum is expected to be empty for both slides here.
			assertEquals("", Text(Xml(new File(outDir, name + "/data.xml")), "/SlideXml/@pageNum"));
		}
		Document data = Xml(new File(outDir, "0/data.xml"));
		NodeList texts = Nodes(data, "//MText");
		assertEquals(2, texts.getLength());
		// Exact html of the run: colour (0xC0, 0x10, 0x20) as #c01020, bold as B, and SIZE 18.0
		// even though no size was set.
		assertEquals("<P ALIGN='LEFT'><FONT FACE='Arial' SIZE='18.0' COLOR='#c01020'><B>Bold red</B></FONT></P>", Text(texts.item(0), "htmlText"));
		assertEquals("In <shape> & more", Text(texts.item(1), "text"));
		assertTrue(Text(texts.item(1), "htmlText").contains(">In &lt;shape&gt; &amp; more</FONT>"));
		TestFiles.CheckImages(data, outDir, png, pngPicture.getShapeId(), wmfPicture.getShapeId());
		NodeList cells = Nodes(Xml(new File(outDir, "1/data.xml")), "//MTable/MRectangle");
		assertEquals(4, cells.getLength());
		// Each rectangle follows from anchor (60, 70), widths 120 and 180 and heights 40 and 50;
		// cell (1,1) sits at x 60+120=180, y 70+40=110, size 180x50.
		String[] rects = { "60.0 70.0 120.0 40.0", "180.0 70.0 180.0 40.0", "60.0 110.0 120.0 50.0", "180.0 110.0 180.0 50.0" };
		for (int i = 0; i < 4; i++) {
			assertEquals(rects[i], Text(cells.item(i), "concat(@x, ' ', @y, ' ', @width, ' ', @height)"));
			assertTrue(Text(cells.item(i), "htmlText").contains(">cell" + i / 2 + i % 2 + "</FONT>"));
		}
		// Calibri is expected second, though no run on these slides names it.
		TestFiles.CheckFonts(outDir, "Arial", "Calibri");
	}

	/**
	 * GetFitFont: the run's own font is kept unless the text has a character that fails
	 * CheckCharacter, or the font's name is English and the text holds Chinese characters.
	 */
	@Test
	public void picksFallbackFont() throws Exception {
		XMLSlideShow pptx = new XMLSlideShow();
		XSLFTextParagraph paragraph = pptx.createSlide().createTextBox().addNewTextParagraph();
		// One run a case: English in Arial keeps Arial, Chinese in Arial falls back, Chinese in a
		// Chinese-named font keeps it, and a private-use character in Wingdings falls back.
		String[][] runs = { { "Arial", "Hello" }, { "Arial", "你好" }, { "宋体", "你好" }, { "Wingdings", "\uF0A7" } };
		for (String[] font : runs) {
			XSLFTextRun run = paragraph.addNewTextRun();
			run.setFontFamily(font[0]);
			run.setText(font[1]);
		}

		File outDir = Convert(pptx);

		String html = Text(Xml(new File(outDir, "0/data.xml")), "//MText/htmlText");
		String[] faces = { "Arial", "Droid Sans Fallback", "宋体", "Droid Sans Fallback" };
		// Splitting on the tag opening leaves the text before the first FONT at index 0, so run i
		// is checked in parts[i + 1].
		String[] parts = html.split("<FONT FACE='");
		for (int i = 0; i < faces.length; i++) {
			assertTrue(parts[i + 1], parts[i + 1].startsWith(faces[i] + "'"));
		}
	}
}

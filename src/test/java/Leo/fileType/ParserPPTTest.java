/*
 * Builds a .ppt in memory with a text box, two auto shapes, a 2x2 table and two pictures on one
 * slide plus a blank second slide, writes it to a temporary file and runs ParserPPT on it. The xml
 * it writes is then read back: TestFiles covers document.xml, the images and fontList.xml, while
 * this test adds slide numbering, text, shapes and table cells.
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

import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Fill;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.ShapeTypes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ParserPPTTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsPpt() throws Exception {
		SlideShow ppt = new SlideShow();
		Slide slide = ppt.createSlide();
		TextBox textBox = new TextBox();
		// Mixes Chinese, xml-special characters and a line break, so escaping, the fallback font
		// and the two-paragraph split are all exercised.
		textBox.setText("Hello 你好 & <b>\nSecond line");
		textBox.setAnchor(new Rectangle(50, 50, 300, 80));
		slide.addShape(textBox);
		AutoShape triangle = new AutoShape(ShapeTypes.IsocelesTriangle);
		triangle.setAnchor(new Rectangle(400, 50, 100, 100));
		// A scaled shade fill is expected back as fillType Gradient, the circle's fill as Pure
		// with fillColor 255, which is 0x0000FF, the RGB of Color.BLUE.
		triangle.getFill().setFillType(Fill.FILL_SHADE_SCALE);
		triangle.getFill().setForegroundColor(Color.GREEN);
		slide.addShape(triangle);
		AutoShape circle = new AutoShape(ShapeTypes.Ellipse);
		circle.setAnchor(new Rectangle(520, 50, 100, 100));
		circle.getFill().setForegroundColor(Color.BLUE);
		slide.addShape(circle);
		Table table = new Table(2, 2);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				table.getCell(i, j).setText("cell" + i + j);
			}
		}
		slide.addShape(table);
		byte[] png = TestFiles.Png();
		Picture pngPicture = new Picture(ppt.addPicture(png, Picture.PNG));
		pngPicture.setAnchor(new Rectangle(50, 350, 40, 30));
		slide.addShape(pngPicture);
		Picture wmfPicture = new Picture(ppt.addPicture(TestFiles.Wmf(), Picture.WMF));
		wmfPicture.setAnchor(new Rectangle(150, 350, 200, 100));
		slide.addShape(wmfPicture);
		// An empty second slide, so that two slide folders are written as CheckDocument expects.
		ppt.createSlide();
		File deck = tmp.newFile("deck.ppt");
		FileOutputStream out = new FileOutputStream(deck);
		ppt.write(out);
		out.close();
		File outDir = new File(tmp.getRoot(), "out");

		// Conversion happens in the constructor call alone; nothing else is invoked before the
		// output is checked.
		new ParserPPT(deck, outDir.getPath());

		TestFiles.CheckDocument(deck, outDir);
		for (String name : new String[] { "0", "1" }) {
			// For .ppt output pageNum is expected to equal the folder name, counting slides from
			// 0.
			assertEquals(name, Text(Xml(new File(outDir, name + "/data.xml")), "/SlideXml/@pageNum"));
		}
		Document data = Xml(new File(outDir, "0/data.xml"));
		assertEquals("Hello 你好 & <b>\nSecond line", Text(data, "//MText/text"));
		String html = Text(data, "//MText/htmlText");
		// Splitting yields one piece more than there are matches, so three pieces mean two
		// paragraphs.
		assertEquals(2, html.split("<P ").length - 1);
		assertTrue(html, html.contains("<FONT FACE='Droid Sans Fallback'") && html.contains("Hello 你好 &amp; &lt;b&gt;"));
		NodeList shapes = Nodes(data, "//Shape");
		// Only the triangle and circle appear as Shape; the text box, table and pictures are
		// expected under other elements.
		assertEquals(2, shapes.getLength());
		assertEquals("Triangle Gradient", Text(shapes.item(0), "concat(@type, ' ', fillType)"));
		assertEquals("Circle Pure 255", Text(shapes.item(1), "concat(@type, ' ', fillType, ' ', fillColor)"));
		NodeList cells = Nodes(data, "//MTable/MRectangle");
		assertEquals(4, cells.getLength());
		for (int i = 0; i < 4; i++) {
			// Cell i maps to row i/2 and column i%2, e.g. i=3 gives cell11, so cells must be
			// listed row by row.
			assertTrue(Text(cells.item(i), "htmlText").contains("cell" + i / 2 + i % 2));
		}
		TestFiles.CheckImages(data, outDir, png, pngPicture.getShapeId(), wmfPicture.getShapeId());
		// The fallback font chosen for the Chinese text and Arial are both expected, in that
		// order.
		TestFiles.CheckFonts(outDir, "Droid Sans Fallback", "Arial");
	}
}

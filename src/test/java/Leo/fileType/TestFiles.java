/*
 * Helpers shared by the parser tests: Png and Wmf make the picture bytes embedded in test decks,
 * the Check methods assert on the files a conversion writes, and Xml, Text and Nodes parse a file
 * and evaluate XPath on it. The checks expect outDir to hold document.xml, fontList.xml and one
 * numbered folder per slide with data.xml, background.jpg and, for pictures, a files folder.
 */
package Leo.fileType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Pictures for the test decks, XPath reads of the written xml and the checks both decks share.
 */
class TestFiles {

	static byte[] Png() throws Exception {
		// A solid red 40x30 image encoded to PNG once; CheckImages compares these exact bytes with
		// the file the parser writes.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = img.createGraphics();
		graphics.setColor(Color.RED);
		graphics.fillRect(0, 0, 40, 30);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A placeable WMF of 200x100 units at 96 units an inch holding one filled rectangle.
	 */
	static byte[] Wmf() {
		// The 22 bytes are the eleven header shorts written first; the 80 after them are the
		// blocks written below, whose sizes add up to exactly 80, all in little-endian order.
		ByteBuffer b = ByteBuffer.allocate(22 + 80).order(ByteOrder.LITTLE_ENDIAN);
		short[] head = { (short) 0xCDD7, (short) 0x9AC6, 0, 0, 0, 200, 100, 96, 0, 0 };
		// The eleventh header word is the XOR of the ten words before it.
		short checksum = 0;
		for (short word : head) {
			b.putShort(word);
			checksum ^= word;
		}
		b.putShort(checksum);
		b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(40).putShort((short) 1).putInt(7).putShort((short) 0);
		b.putInt(5).putShort((short) 0x20B).putShort((short) 0).putShort((short) 0);
		b.putInt(5).putShort((short) 0x20C).putShort((short) 100).putShort((short) 200);
		b.putInt(7).putShort((short) 0x2FC).putShort((short) 0).putInt(0xFF0000).putShort((short) 0);
		b.putInt(4).putShort((short) 0x12D).putShort((short) 0);
		b.putInt(7).putShort((short) 0x41B).putShort((short) 60).putShort((short) 110).putShort((short) 10).putShort((short) 10);
		b.putInt(3).putShort((short) 0);
		return b.array();
	}

	/**
	 * document.xml names the deck, holds its MD5 and two slide folders, each with a background.
	 */
	static void CheckDocument(File deck, File outDir) throws Exception {
		// The root is xml with FileName and MD5 attributes and one url child per slide.
		Document document = Xml(new File(outDir, "document.xml"));
		assertEquals(deck.getName(), Text(document, "/xml/@FileName"));
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(deck.toPath()));
		// %032x of the unsigned BigInteger pads to 32 digits, matching MD5.getFileMD5's lower-case
		// format even when the digest starts with zero bytes.
		assertEquals(String.format("%032x", new BigInteger(1, digest)), Text(document, "/xml/@MD5"));
		assertEquals(2, Nodes(document, "/xml/url").getLength());
		for (String name : new String[] { "0", "1" }) {
			// Each slide's width is expected as 720 for both .ppt and .pptx decks.
			assertEquals("720", Text(Xml(new File(outDir, name + "/data.xml")), "/SlideXml/@width"));
			assertNotNull(ImageIO.read(new File(outDir, name + "/background.jpg")));
		}
	}

	/**
	 * The PNG is written as it is, the metafile drawn to a PNG, both named by shape id.
	 */
	static void CheckImages(Document data, File outDir, byte[] png, int pngId, int metafileId) throws Exception {
		NodeList images = Nodes(data, "//MImage/imageurl");
		assertEquals(2, images.getLength());
		// Paths are absolute, and the order is fixed: the PNG first, then the metafile, both under
		// slide 0's files folder with a .png extension.
		assertEquals(new File(outDir, "0/files/" + pngId + ".png").getAbsolutePath(), images.item(0).getTextContent());
		assertArrayEquals(png, Files.readAllBytes(new File(images.item(0).getTextContent()).toPath()));
		assertEquals(new File(outDir, "0/files/" + metafileId + ".png").getAbsolutePath(), images.item(1).getTextContent());
		assertNotNull(ImageIO.read(new File(images.item(1).getTextContent())));
	}

	static void CheckFonts(File outDir, String... fonts) throws Exception {
		NodeList list = Nodes(Xml(new File(outDir, "fontList.xml")), "/xml/font");
		// Count and order both matter, as the fonts are compared item by item.
		assertEquals(fonts.length, list.getLength());
		for (int i = 0; i < fonts.length; i++) {
			assertEquals(fonts[i], list.item(i).getTextContent());
		}
	}

	static Document Xml(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Evaluates to a string, so an absent node or attribute gives empty text rather than an error.
	 */
	static String Text(Object node, String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
	}

	/**
	 * The node set is returned in document order, which the tests rely on when indexing items.
	 */
	static NodeList Nodes(Object node, String xpath) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}
}

package Leo.fileType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Pictures for the test decks and XPath reads of the written xml.
 */
class TestFiles {

	static byte[] Png() throws Exception {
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
		ByteBuffer b = ByteBuffer.allocate(22 + 80).order(ByteOrder.LITTLE_ENDIAN);
		short[] head = { (short) 0xCDD7, (short) 0x9AC6, 0, 0, 0, 200, 100, 96, 0, 0 };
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

	static Document Xml(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	static String Text(Object node, String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
	}

	static NodeList Nodes(Object node, String xpath) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}
}

/*
 * Base for the PPT and PPTX parsers: it prepares the output directory and XML documents and writes
 * the collected font names. Construction runs Init, which calls InitData, then the empty InitPPT
 * hook, then CreateFontList. That order means fontList and dataFold exist before the hook runs,
 * and every font added by then ends up in fontList.xml under the output directory. Helpers create
 * per-slide folders, build and serialize DOM documents, escape text, and pack colours into ints.
 */
package Leo.fileType;

import Leo.utils.FileOperation;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Parser {

	//文件根地址
	protected File 			thisFile;
	protected String 		baseUrl 		= "";
	//属性xml
	protected Document 		xmlDocument;
	//图片信息xml
	protected Document 		dataDocument;
	//存放ppt中字体
	protected ArrayList<String> fontList;
	//文件数据
    protected File 			dataFold;
    
	protected void trace(Object str){
		if(str == null){
			System.out.println("null");
		}else{
			System.out.println(str.toString());
		}
	}
	
	/**
	 * Because Init runs inside this constructor, an overriding InitPPT executes before a
	 * subclass's own field initializers are applied.
	 */
	public Parser(File file, String url) throws Exception {
		thisFile 			= file;
		this.baseUrl 		= url;
		Init();
	}

	protected void Init() throws Exception {
		InitData();
		InitPPT();
		CreateFontList();
	}
 
	protected void InitData() {
		dataDocument = CreateXMLDocument();
		fontList = new ArrayList<String>();
		// The output directory is created with its parents if absent; an existing one is reused as
		// it is.
		dataFold = new File(baseUrl);
		if (!dataFold.exists()) {
			dataFold.mkdirs();
		}
	}
	protected void InitPPT() throws Exception {
	}

	protected void CreateFontList() {
		Document fontDocument = CreateXMLDocument();
		Element xml = fontDocument.createElement("xml");
		Iterator<String> it = fontList.iterator();
		while(it.hasNext()){
			String str = it.next();
			Element font = fontDocument.createElement("font");
			font.appendChild(fontDocument.createTextNode(str));
			xml.appendChild(font);
		}
		fontDocument.appendChild(xml);
        // Each font name becomes one font element under a single xml root; an empty list still
        // writes a file holding just that root.
        FileOperation.WriteStringToFile(new File(dataFold.getAbsoluteFile() + File.separator + "fontList.xml"), XmlToString(fontDocument));
	}

	protected File CreateSlideFold(String slideName, Element xml,
			Document dataDocument) {
		File file = new File(dataFold.getAbsolutePath() + File.separator
				+ slideName);
		// A url element is appended only when the folder is newly made, so asking for the same
		// slide twice records its path once; the File is returned either way.
		if (!file.exists()) {
			file.mkdirs();
			Element url = dataDocument.createElement("url");
			url.appendChild(dataDocument.createTextNode(file.getAbsolutePath()));
			xml.appendChild(url);
		}
		return file;
	}

	protected Document CreateXMLDocument() {
		// On a configuration failure the message is printed and null is returned.
		Document xmlDocument = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			xmlDocument = builder.newDocument();
		} catch (ParserConfigurationException e) {
			System.out.println(e.getMessage());
		}
		return xmlDocument;
	}

	protected String XmlToString(Document xmlDocument) {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		String xmlStr = "";
		try {
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(xmlDocument);
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			transformer.transform(source, new StreamResult(bos));
			// Decoded as the declared UTF-8; on failure an empty string is returned.
			xmlStr = bos.toString("UTF-8");
		} catch (Exception e) {
			trace(e.getMessage());
		}
		return xmlStr;
	}

	/**
	 * Escapes &, < and > (the ampersand first) so that run text put inside the htmlText tags is
	 * not read as markup.
	 */
	protected String EscapeHtml(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	protected int RGB(int r, int g, int b) {
		// Packs 0–255 channels into 0xRRGGBB: 255, 128, 0 gives 0xFF8000, that is 16744448.
		return (r << 16) | (g << 8) | (b << 0);
	}

	protected int ColorToRGB(Color color) {
		// Alpha is dropped; only the red, green and blue channels are packed.
		return RGB(color.getRed(), color.getGreen(), color.getBlue());
	}
}

package Leo.fileType;

import Leo.utils.FileOperation;
import Leo.utils.ImageConvert;
import Leo.utils.ImageUtil;
import Leo.utils.MD5;
import Leo.utils.StringUtil;
import Leo.utils.XSLFBugHandle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xslf.usermodel.TextAlign;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFBackground;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSheet;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.w3c.dom.Element;

public class ParserPPTX extends Parser {

	/**
	 * Loaded by InitPPT; its page size sizes every slide root element and every rendered
	 * background image.
	 */
	private XMLSlideShow pptx;
	/**
	 * Kept in slide order; the index i becomes the folder name passed to CreateSlideFold, so the
	 * first slide's folder is created from "0".
	 */
	private XSLFSlide[] slides;

	/**
	 * thisFile, dataDocument, dataFold, xmlDocument and fontList used below are inherited fields
	 * set up through Parser.
	 */
	public ParserPPTX(File file, String url) throws Exception {
		super(file, url);
	}

	@Override
	protected void InitPPT() throws Exception {
		// The stream is closed right after the constructor, so the slideshow must be fully read
		// while building pptx.
		try (FileInputStream in = new FileInputStream(thisFile)) {
			pptx = new XMLSlideShow(in);
		}
		slides = pptx.getSlides();
		Element xml = dataDocument.createElement("xml");
		xml.setAttribute("FileName", thisFile.getName());
		xml.setAttribute("MD5", MD5.getFileMD5(thisFile));
		// The slide folder must exist before GetSlideContent, which writes data.xml,
		// background.jpg and the files subfolder into it.
		for (int i = 0; i < slides.length; i++) {
			File file = CreateSlideFold(i + "", xml, dataDocument);
			GetSlideContent(slides[i], file);
		}
		// The root is attached only after every slide has been processed, then serialized once to
		// document.xml inside dataFold.
		dataDocument.appendChild(xml);
		FileOperation.WriteStringToFile(new File(dataFold.getAbsoluteFile() + File.separator + "document.xml"), XmlToString(dataDocument));
	}

	private void GetSlideContent(XSLFSlide slide, File file) throws Exception {
		// A new document per slide keeps elements from different slides apart; it is set to null
		// again at the end of this method.
		xmlDocument = CreateXMLDocument();
		Element slideXml = xmlDocument.createElement("SlideXml");
		Dimension dimension = pptx.getPageSize();
		slideXml.setAttribute("width", String.valueOf(dimension.width));
		slideXml.setAttribute("height", String.valueOf(dimension.height));
		// The background is appended before any shape, so it is always the first child of
		// SlideXml, and shape elements follow in the slide's own shape order.
		Element backMode = CreateBackXml(slide, file);
		slideXml.appendChild(backMode);
		XSLFShape[] shapes = slide.getShapes();
		for (int i = 0; i < shapes.length; i++) {
			// Order of the instanceof tests matters: in POI XSLFTextBox extends XSLFAutoShape and
			// XSLFTable extends XSLFGraphicFrame, so the more specific types must be checked
			// first.
			if (shapes[i] instanceof XSLFTextBox) {
				XSLFTextBox textBox = (XSLFTextBox) shapes[i];
				Element textMode = CreateTextBoxXml(textBox);
				slideXml.appendChild(textMode);
			} else if (shapes[i] instanceof XSLFAutoShape) {
				XSLFAutoShape autoShape = (XSLFAutoShape) shapes[i];
				// Auto shapes with null or empty text are skipped, so their geometry is not
				// exported.
				if (autoShape.getText() != null && autoShape.getText().length() > 0) {
					Element textMode = CreateAutoTextXml(autoShape);
					if (textMode != null) {
						slideXml.appendChild(textMode);
					}
				}
			} else if (shapes[i] instanceof XSLFTable) {
				XSLFTable table = (XSLFTable) shapes[i];
				Element tableMode = CreateTableXml(table);
				if (tableMode != null) {
					slideXml.appendChild(tableMode);
				}
			} else if (shapes[i] instanceof XSLFPictureShape) {
				XSLFPictureShape pic = (XSLFPictureShape) shapes[i];
				Element pictureMode = CreatePictureXml(pic, file);
				if (pictureMode != null) {
					slideXml.appendChild(pictureMode);
				}
			} else if (shapes[i] instanceof XSLFGraphicFrame) {
				// Graphic frames that are not tables are only traced; shape types matching no
				// branch produce nothing.
				trace("It is XSLFGraphicFrame!!!");
			}
		}
		xmlDocument.appendChild(slideXml);
		// data.xml goes into the slide folder; the same XML is then traced.
		FileOperation.WriteStringToFile(new File(file.getAbsoluteFile() + File.separator + "data.xml"), XmlToString(xmlDocument));
		trace(XmlToString(xmlDocument));
		xmlDocument = null;
	}

	private Element CreateBackXml(XSLFSlide slide, File file) {
		// The background anchor supplies the position and size attributes; the visible content is
		// added as a picture by BackToImg.
		Rectangle2D backRect = slide.getBackground().getAnchor();
		Element backElement = xmlDocument.createElement("Background");
		backElement.setAttribute("x", String.valueOf(backRect.getX()));
		backElement.setAttribute("y", String.valueOf(backRect.getY()));
		backElement.setAttribute("width", String.valueOf(backRect.getWidth()));
		backElement.setAttribute("height", String.valueOf(backRect.getHeight()));
		backElement = BackToImg(backElement, slide, file);
		return backElement;
	}

	private Element BackToImg(Element backElement, XSLFSlide slide, File file) {
		// The file name is fixed, so each slide folder holds exactly one background.jpg,
		// overwritten on a rerun.
		String suffix = ".jpg";
		File imageFile = new File(file.getPath() + File.separator + "background" + suffix);
		DrawBack(slide, pptx.getPageSize(), imageFile.getAbsolutePath());
		// fillType is always FILL_PICTURE because the background is always rasterized, whatever
		// fill the slide really uses.
		backElement.setAttribute("fillType", "FILL_PICTURE");
		Element imageurl = xmlDocument.createElement("imageurl");
		imageurl.appendChild(xmlDocument.createTextNode(imageFile.getAbsolutePath()));
		backElement.appendChild(imageurl);
		return backElement;
	}

	private void DrawBack(XSLFSlide slide, Dimension imgSize, String out) {
		File outFile = new File(out);
		String fileName = outFile.getName();
		// Takes the text after the last dot, e.g. "background.jpg" gives "jpg".
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		int imgType = ext == "png" ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		// The canvas takes the full slideshow page size, so every background image has the same
		// dimensions.
		BufferedImage img = new BufferedImage(imgSize.width, imgSize.height, imgType);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		XSLFBackground background = slide.getBackground();
		XSLFSheet master = slide.getMasterSheet();
		// The background is drawn first and the master sheet afterwards, so master graphics land
		// on top; the master is drawn only when the slide follows master graphics.
		if (background != null) {
			background.draw(graphics);
		}
		if (slide.getFollowMasterGraphics() && master != null) {
			master.draw(graphics);
		}
		FileOperation.SaveImageToFile(img, out);
	}

	private Element CreateTextBoxXml(XSLFTextBox textBox) {
		Rectangle2D textRect = textBox.getAnchor();
		// Text boxes and auto shapes share TextXml, differing only in which shape supplies anchor,
		// rotation, text, paragraphs and fill.
		return TextXml(textRect, textBox.getRotation(), textBox.getText(), textBox.getTextParagraphs(), textBox.getFillColor());
	}

	private Element CreateAutoTextXml(XSLFAutoShape autoShape) {
		Rectangle2D textRect = autoShape.getAnchor();
		return TextXml(textRect, autoShape.getRotation(), autoShape.getText(), autoShape.getTextParagraphs(), autoShape.getFillColor());
	}

	private Element TextXml(Rectangle2D textRect, double rotation, String textStr, List<XSLFTextParagraph> textParagraphList, Color color) {
		// MText carries the geometry, a fill child, the plain text and an HTML-like rendering of
		// the same text.
		Element textElement = xmlDocument.createElement("MText");
		textElement.setAttribute("x", String.valueOf(textRect.getX()));
		textElement.setAttribute("y", String.valueOf(textRect.getY()));
		textElement.setAttribute("width", String.valueOf(textRect.getWidth()));
		textElement.setAttribute("height", String.valueOf(textRect.getHeight()));
		textElement.setAttribute("rotation", String.valueOf(rotation));
		Element fillElement = xmlDocument.createElement("fill");
		fillElement.setAttribute("fillType", "Pure");
		fillElement.setAttribute("fillColor", String.valueOf(color != null ? ColorToRGB(color) : null));
		Element text = xmlDocument.createElement("text");
		text.appendChild(xmlDocument.createTextNode(textStr));
		Element htmlText = xmlDocument.createElement("htmlText");
		htmlText.appendChild(xmlDocument.createTextNode(GetHtmlText(textParagraphList)));
		textElement.appendChild(fillElement);
		textElement.appendChild(text);
		textElement.appendChild(htmlText);
		return textElement;
	}

	/**
	 * Concatenates one P block per paragraph; an empty list gives an empty string.
	 */
	private String GetHtmlText(List<XSLFTextParagraph> textParagraphList) {
		String str = "";
		Iterator<XSLFTextParagraph> it = textParagraphList.iterator();
		while (it.hasNext()) {
			XSLFTextParagraph textParagraph = it.next();
			str += TextParagraph(textParagraph);
		}
		return str;
	}

	private String TextParagraph(XSLFTextParagraph textParagraph) {
		List<XSLFTextRun> textRunList = textParagraph.getTextRuns();
		String alignment = GetAlignment(textParagraph.getTextAlign());
		// Every paragraph becomes a P element whose ALIGN comes from GetAlignment.
		String str = "<P ALIGN='" + alignment + "'>";
		for (int i = 0; i < textRunList.size(); i++) {
			XSLFTextRun textRun = textRunList.get(i);
			// Runs that are null or have null text add nothing to the paragraph.
			if (textRun != null && textRun.getText() != null) {
				str += GetTextRunStr(textRun, alignment);
			}
		}
		str += "</P>";
		return str;
	}

	private String GetTextRunStr(XSLFTextRun textRun, String alignment) {
		String str = "";
		Color color = textRun.getFontColor();
		if (color == null) {
			color = new Color(0, 0, 0);
		}
		// Padding then keeping the last six characters yields a fixed-width hex value: if RGB
		// returns 255, "000000ff" becomes "0000ff".
		String colorStr = "000000" + Integer.toHexString(RGB(color.getRed(), color.getGreen(), color.getBlue()));
		colorStr = colorStr.substring(colorStr.length() - 6, colorStr.length());
		String font = GetFitFont(textRun);
		// Each face used is recorded once in the inherited fontList; a repeated face is not added
		// again.
		if (fontList.indexOf(font) < 0) {
			fontList.add(font);
		}

		// A run that is exactly a newline closes the current P and opens another with the same
		// alignment: runs "A", "\n", "B" give two P blocks, one with A and one with B.
		if ("\n".equals(textRun.getText())) {
			str = "</P><P ALIGN='" + alignment + "'>";
		} else {
			// Opening tags go B, I, U and closing tags go U, I, B, so the style tags stay properly
			// nested inside FONT.
			str = "<FONT FACE='" + font + "' " + "SIZE='" + textRun.getFontSize() + "' " + "COLOR='#" + colorStr + "'>" + (textRun.isBold() ? "<B>" : "") + (textRun.isItalic() ? "<I>" : "") + (textRun.isUnderline() ? "<U>" : "") + EscapeHtml(textRun.getText()) + (textRun.isUnderline() ? "</U>" : "")
					+ (textRun.isItalic() ? "</I>" : "") + (textRun.isBold() ? "</B>" : "")
					+ "</FONT>";
		}
		return str;
	}

	/**
	 * Any alignment other than LEFT, CENTER or RIGHT, such as justified, falls back to LEFT.
	 */
	private String GetAlignment(TextAlign textAlign) {
		String str = "LEFT";
		if (textAlign.name() == "LEFT") {
			str = "LEFT";
		} else if (textAlign.name() == "CENTER") {
			str = "CENTER";
		} else if (textAlign.name() == "RIGHT") {
			str = "RIGHT";
		}
		return str;
	}

	/**
	 * Each non-null cell becomes one MRectangle child, row by row and left to right within a row.
	 */
	private Element CreateTableXml(XSLFTable table) {
		Rectangle2D tableRect = table.getAnchor();
		Element tableElement = xmlDocument.createElement("MTable");
		tableElement.setAttribute("x", String.valueOf(tableRect.getX()));
		tableElement.setAttribute("y", String.valueOf(tableRect.getMinY()));
		tableElement.setAttribute("width", String.valueOf(tableRect.getWidth()));
		tableElement.setAttribute("height", String.valueOf(tableRect.getHeight()));
		// Tables and cells are always written with rotation 0.
		tableElement.setAttribute("rotation", String.valueOf(0));
		table.getNumberOfColumns();
		table.getNumberOfRows();
		List<XSLFTableRow> tableRowArr = table.getRows();
		for (int i = 0; i < tableRowArr.size(); i++) {
			XSLFTableRow tableRow = tableRowArr.get(i);
			List<XSLFTableCell> tableCellArr = tableRow.getCells();
			for (int j = 0; j < tableCellArr.size(); j++) {
				XSLFTableCell tableCell = tableCellArr.get(j);
				if (tableCell != null) {
					Rectangle2D cellRect;
					// When the cell anchor cannot be read, XSLFBugHandle computes it from the
					// table using the row and column indices.
					try {
						cellRect = tableCell.getAnchor();
					} catch (Exception e) {
						cellRect = XSLFBugHandle.GetTableInfo(table, i, j);
					}
					tableElement.appendChild(CellXml(tableCell, cellRect));
				}
			}
		}
		return tableElement;
	}

	private Element CellXml(XSLFTableCell tableCell, Rectangle2D cellRect) {
		List<XSLFTextParagraph> textParagraphList = tableCell.getTextParagraphs();
		Element cellElement = xmlDocument.createElement("MRectangle");
		cellElement.setAttribute("x", String.valueOf(cellRect.getX()));
		cellElement.setAttribute("y", String.valueOf(cellRect.getY()));
		cellElement.setAttribute("width", String.valueOf(cellRect.getWidth()));
		cellElement.setAttribute("height", String.valueOf(cellRect.getHeight()));
		cellElement.setAttribute("rotation", String.valueOf(0));
		cellElement.setAttribute("type", "Rectangle");
		Element lineColor = xmlDocument.createElement("lineColor");
		Element lineThickness = xmlDocument.createElement("lineThickness");
		Element fillColor = xmlDocument.createElement("fillColor");
		Element fillAlpha = xmlDocument.createElement("fillAlpha");
		// A cell without a fill colour is treated as white.
		Color fillC = tableCell.getFillColor() != null ? tableCell.getFillColor() : new Color(0xFFFFFF);
		int lineVal = 0x222222;
		int fillVal = RGB(fillC.getRed(), fillC.getGreen(), fillC.getBlue());
		if (lineVal == fillVal && lineVal == 0xFFFFFF) {
			lineVal = 0x222222;
		}
		lineThickness.appendChild(xmlDocument.createTextNode("1"));
		// Colours are written as decimal integers, so the line colour 0x222222 appears as
		// "2236962".
		lineColor.appendChild(xmlDocument.createTextNode(lineVal + ""));
		fillColor.appendChild(xmlDocument.createTextNode(fillVal + ""));
		// Every cell gets line thickness "1" and fill alpha "0".
		fillAlpha.appendChild(xmlDocument.createTextNode("0"));
		cellElement.appendChild(lineColor);
		cellElement.appendChild(lineThickness);
		cellElement.appendChild(fillColor);
		cellElement.appendChild(fillAlpha);
		// htmlText is added only when the cell has a paragraph list; an empty list still adds an
		// empty htmlText element.
		if (textParagraphList != null) {
			Element htmlText = xmlDocument.createElement("htmlText");
			htmlText.appendChild(xmlDocument.createTextNode(GetHtmlText(textParagraphList)));
			cellElement.appendChild(htmlText);
		}
		return cellElement;
	}

	/**
	 * Uses the run's own font family only when CheckCharacter accepts the text; it switches to
	 * "Droid Sans Fallback" when the text fails that check, or when CheckTextEn accepts the family
	 * and CheckTextCh accepts the text.
	 */
	private String GetFitFont(XSLFTextRun textRun) {
		String font = null;
		if (StringUtil.CheckCharacter(textRun.getText())) {
			font = textRun.getFontFamily();
			if (StringUtil.CheckTextEn(font)) {
				if (StringUtil.CheckTextCh(textRun.getText())) {
					font = "Droid Sans Fallback";
				}
			}
		} else {
			font = "Droid Sans Fallback";
		}
		return font;
	}

	private Element CreatePictureXml(XSLFPictureShape image, File file) {
		XSLFPictureData picData = image.getPictureData();
		// The shape id becomes the image file name, so pictures on one slide are told apart by id.
		return PictureXml(picData, file, image.getShapeId() + "", image.getAnchor(), image.getRotation());
	}

	private Element PictureXml(XSLFPictureData picData, File file, String name, Rectangle2D imgRect, double rotation) {
		byte[] bytes = picData.getData();
		// Pictures go into a files subfolder of the slide folder, created on first use.
		file = new File(file.getAbsolutePath() + File.separator + "files" + File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}
		int picType = picData.getPictureType();
		String suffix;
		// Only JPEG, PNG, GIF, EMF and WMF are handled; any other type returns null and the
		// picture is left out of the slide XML.
		if (picType == XSLFPictureData.PICTURE_TYPE_JPEG) {
			suffix = ".jpg";
		} else if (picType == XSLFPictureData.PICTURE_TYPE_PNG) {
			suffix = ".png";
		} else if (picType == XSLFPictureData.PICTURE_TYPE_GIF) {
			suffix = ".gif";
		} else if (picType == XSLFPictureData.PICTURE_TYPE_EMF) {
			suffix = ".emf";
		} else if (picType == XSLFPictureData.PICTURE_TYPE_WMF) {
			suffix = ".wmf";
		} else {
			return null;
		}
		File imageFile;
		// Raster formats are written byte for byte under their own extension.
		if (picType == XSLFPictureData.PICTURE_TYPE_PNG || picType == XSLFPictureData.PICTURE_TYPE_JPEG || picType == XSLFPictureData.PICTURE_TYPE_GIF) {
			imageFile = new File(file.getPath() + File.separator + name + suffix);
			FileOperation.WriteBytesToFile(imageFile, bytes);
		} else {
			// EMF and WMF are rendered and stored as PNG
			BufferedImage img = null;
			try {
				if (picType == XSLFPictureData.PICTURE_TYPE_EMF) {
					img = ImageUtil.EMFStreamToPNGImage(picData.getData());
				} else if (picType == XSLFPictureData.PICTURE_TYPE_WMF) {
					img = ImageUtil.WMFStreamToPngImage(picData.getData());
				} else {
					trace("The type of image is not supported!!!");
					return null;
				}
				// The rendered image is passed through CompressionImage with 1000 before being
				// saved under the shape id with a .png extension.
				img = ImageUtil.CompressionImage(img, 1000);
				imageFile = new File(file.getPath() + File.separator + name + ".png");
				FileOperation.SaveImageToFile(img, imageFile.getAbsolutePath());
			} catch (Exception e) {
				return null;
			}
		}
		return ImageXML(imgRect, rotation, imageFile.getAbsolutePath());
	}

	private Element ImageXML(Rectangle2D imgRect, double rotation, String out) {
		// MImage carries geometry, rotation and the absolute path of the saved file as imageurl.
		Element imageElement = xmlDocument.createElement("MImage");
		imageElement.setAttribute("x", String.valueOf(imgRect.getX()));
		imageElement.setAttribute("y", String.valueOf(imgRect.getY()));
		imageElement.setAttribute("width", String.valueOf(imgRect.getWidth()));
		imageElement.setAttribute("height", String.valueOf(imgRect.getHeight()));
		imageElement.setAttribute("rotation", String.valueOf(rotation));
		Element imageurl = xmlDocument.createElement("imageurl");
		imageurl.appendChild(xmlDocument.createTextNode(out));
		imageElement.appendChild(imageurl);
		return imageElement;
	}

}

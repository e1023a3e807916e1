/*
 * Converts a binary PowerPoint file into per-slide XML descriptions plus image files on disk.
 * InitPPT loads the SlideShow, builds a document.xml index holding the file name and MD5, and for
 * each slide makes a folder and calls GetSlideContent. GetSlideContent renders the slide
 * background to an image and dispatches each shape by type to a builder that returns an XML
 * element (text, basic shape, table or picture), then writes the result as data.xml in that
 * slide's folder. Every builder creates its nodes on the shared xmlDocument field, which exists
 * only while one slide is being processed, so the builders must be called from within
 * GetSlideContent. Styled text is turned into a small HTML fragment, and each font name used is
 * gathered into the inherited fontList.
 */
package Leo.fileType;

import Leo.utils.FileOperation;
import Leo.utils.HSLFUtils;
import Leo.utils.ImageConvert;
import Leo.utils.ImageUtil;
import Leo.utils.MD5;
import Leo.utils.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Background;
import org.apache.poi.hslf.model.Fill;
import org.apache.poi.hslf.model.Freeform;
import org.apache.poi.hslf.model.Hyperlink;
import org.apache.poi.hslf.model.MasterSheet;
import org.apache.poi.hslf.model.OLEShape;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.ShapeTypes;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TableCell;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.model.TextShape;
import org.apache.poi.hslf.usermodel.PictureData;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.w3c.dom.Element;

public class ParserPPT extends Parser
{
	/**
	 * Set once in InitPPT; later methods read the page size from it, so it must be loaded before
	 * any slide is processed.
	 */
	private SlideShow ppt;
	/**
	 * Slides in presentation order; the array index becomes both the slide folder name and the
	 * pageNum attribute.
	 */
	private Slide[] slides;

	public ParserPPT(File file, String url) throws Exception
	{
		super(file, url);
	}

	/**
	 * Reads the whole presentation, emits one folder per slide, and finally writes document.xml
	 * into dataFold. The input stream is closed by try-with-resources as soon as the SlideShow has
	 * been built.
	 */
	@Override
	protected void InitPPT() throws Exception
	{
		try (FileInputStream in = new FileInputStream(thisFile))
		{
			ppt = new SlideShow(in);
		}
		slides = ppt.getSlides();
		// Root of the index document; CreateSlideFold attaches an entry per slide to it, so the
		// root is appended to dataDocument only after the loop.
		Element xml = dataDocument.createElement("xml");
		xml.setAttribute("FileName", thisFile.getName());
		xml.setAttribute("MD5", MD5.getFileMD5(thisFile));
		for (int i = 0; i < slides.length; i++)
		{
			// The folder is named after the zero-based index, so slide 0 goes to folder "0", slide
			// 1 to "1", and so on.
			File file = CreateSlideFold(i + "", xml, dataDocument);
			GetSlideContent(slides[i], i, file);
		}
		dataDocument.appendChild(xml);
		FileOperation.WriteStringToFile(new File(dataFold.getAbsoluteFile() + File.separator + "document.xml"), XmlToString(dataDocument));
	}

	/**
	 * 得到每个Slide的内容，并将每个图形属性保存到xml文件中
	 *
	 * @param slide
	 * @param pageNum
	 * @param file 每个slide的文件夹
	 * @throws Exception
	 */
	private void GetSlideContent(Slide slide, int pageNum, File file) throws Exception
	{
		/* 获取Slide的所有内容*/
		xmlDocument = CreateXMLDocument();
		// The page size is the same for every slide, so width and height repeat on each SlideXml
		// while pageNum tells the slides apart.
		Element slideXml = xmlDocument.createElement("SlideXml");
		Dimension dimension = ppt.getPageSize();
		slideXml.setAttribute("width", String.valueOf(dimension.width));
		slideXml.setAttribute("height", String.valueOf(dimension.height));
		slideXml.setAttribute("pageNum", String.valueOf(pageNum));
		// The background element is always appended first, ahead of every shape element, giving it
		// first place in document order.
		Element backMode = CreateBackXml(slide, file);
		slideXml.appendChild(backMode);
		Shape[] shapes = slide.getShapes();
		// Shapes are visited in the order the slide returns them, so element order in data.xml
		// follows that order.
		for (int i = 0; i < shapes.length; i++)
		{
			// The first instanceof test that matches wins, so the order of these branches decides
			// which handler a shape subclass reaches.
			if (shapes[i] instanceof TextBox)
			{
				TextBox textBox = (TextBox) shapes[i];
				// Text boxes with null or empty text produce no element at all.
				if (textBox.getText() != null && textBox.getText().length() != 0)
				{
					Element textMode = CreateTextBoxXml(textBox);
					if (textMode != null)
						slideXml.appendChild(textMode);
				}
			}
			else if (shapes[i] instanceof AutoShape)
			{
				AutoShape autoShape = (AutoShape) shapes[i];
				// An AutoShape can yield both a shape element and a text element; both are
				// appended as siblings, the shape first.
				Element shapeMode = CreateAutoShapeXml(autoShape, file);
				if (shapeMode != null)
				{
					slideXml.appendChild(shapeMode);
				}
				if (autoShape.getText() != null && autoShape.getText().length() > 0)
				{
					Element textMode = CreateAutoTextXml(autoShape);
					slideXml.appendChild(textMode);
				}
			}
			else if (shapes[i] instanceof Table)
			{
				Table table = (Table) shapes[i];
				Element tableMode = CreateTableXml(table);
				if (tableMode != null)
					slideXml.appendChild(tableMode);
			}
			else if (shapes[i] instanceof ShapeGroup)
			{
				ShapeGroup shapeGroup = (ShapeGroup) shapes[i];
				Element groupMode = CreateShapeGroupXml(shapeGroup);
				if (groupMode != null)
					slideXml.appendChild(groupMode);
			}
			else if (shapes[i] instanceof Freeform)
			{
				Freeform freeForm = (Freeform) shapes[i];
				trace("It's FreeFrom");
				Element otherModel = SaveAsPicture(freeForm, file);
				if (otherModel != null)
					slideXml.appendChild(otherModel);
			}
			else if (shapes[i] instanceof OLEShape)
			{
				OLEShape oleShape = (OLEShape) shapes[i];
				// Only shapes that are Picture instances come back non-null here; for the rest
				// CreateOleXml is called and nothing is appended.
				Element oleModel = SaveAsPicture(shapes[i], file);
				// 如果是图片就直接画图，如果不是图片就不画
				if (oleModel != null)
				{
					slideXml.appendChild(oleModel);
				}
				else
				{
					CreateOleXml(oleShape, i);
				}
			}
			else if (shapes[i] instanceof Picture)
			{
				Picture pic = (Picture) shapes[i];
				Element pictureMode = CreatePictureXml(pic, file);
				if (pictureMode != null)
					slideXml.appendChild(pictureMode);
			}
			else
			{
				trace("Other Shapes will be saved to image!!");
				Element otherModel = SaveAsPicture(shapes[i], file);
				if (otherModel != null)
					slideXml.appendChild(otherModel);
			}

		}
		// The data.xml file is written only after every shape is handled, so a failure part-way
		// through the slide leaves no data.xml for it.
		xmlDocument.appendChild(slideXml);
		FileOperation.WriteStringToFile(new File(file.getAbsoluteFile() + File.separator + "data.xml"), XmlToString(xmlDocument));
		trace(XmlToString(xmlDocument));
		// Cleared so that any builder called outside GetSlideContent fails rather than quietly
		// adding nodes to a finished slide.
		xmlDocument = null;
	}

	/**
	 * 创建AutoShape的Xml
	 *
	 * @param autoShape 要绘制的AutoShape
	 * @param file      每个Slide的文件夹
	 * @return Xml的节点
	 */
	private Element CreateAutoShapeXml(AutoShape autoShape, File file)
	{
		/* 获得自定义形状的具体信息，Freeform表示直线画出的形状，不是图片插入的形状 */
		Element shapeElement = GetAutoShapeShape(autoShape);
		/* 无法作为形状描述时，若有图片填充则保存为图片 */
		if (shapeElement == null)
		{
			// Reached only when GetAutoShapeShape gave up; without a picture fill the AutoShape
			// contributes no shape element.
			PictureData picData = autoShape.getFill().getPictureData();
			if (picData != null)
			{
				shapeElement = SaveAsPicture(autoShape, file);
			}
		}
		return shapeElement;
	}

	/**
	 * 获得自定义形状的具体信息，Freeform表示直线画出的形状，不是图片插入的形状
	 *
	 * @param autoShape 要绘制的AutoShape
	 * @return 返回自定义形状的节点
	 */
	private Element GetAutoShapeShape(AutoShape autoShape)
	{
		// 获取填充类型
		int type = autoShape.getFill().getFillType();
		// 获取线条颜色（无则为填充色），线条宽度
		Color lineC = autoShape.getLineColor();
		// The width is written as Java prints a double, e.g. 0.75 stays "0.75".
		String lineW = String.valueOf(autoShape.getLineWidth());
		// 获取一色填充颜色，渐变开始，渐变结束，form如果为null，则取to,如果to为null则，取form
		Color fillC = autoShape.getFill().getForegroundColor();
		Color fillC2 = autoShape.getFill().getBackgroundColor();
		// With no line colour and no fill colour there is nothing to draw, so the shape is skipped
		// before any node is created.
		if (lineC == null && fillC == null)
			return null;
		// The anchor is read before the type switch, so the element is built even for types that
		// end up returning null; such an element is simply dropped.
		Rectangle rect = autoShape.getAnchor();
		Element shapeElement = xmlDocument.createElement("Shape");
		shapeElement.setAttribute("x", String.valueOf(rect.x));
		shapeElement.setAttribute("y", String.valueOf(rect.y));
		shapeElement.setAttribute("width", String.valueOf(rect.width));
		shapeElement.setAttribute("height", String.valueOf(rect.height));
		shapeElement.setAttribute("rotation", String.valueOf(autoShape.getRotation()));
		// 只映射矩形、圆、三角形，其余类型不处理
		switch (autoShape.getShapeType())
		{
			// Only three primitive types are mapped: Rectangle, Ellipse (written as "Circle") and
			// IsocelesTriangle (written as "Triangle"); every other type returns null and the
			// caller may fall back to a picture.
			case ShapeTypes.NotPrimitive:
				return null;
			case ShapeTypes.Rectangle:
				shapeElement.setAttribute("type", "Rectangle");
				break;
			case ShapeTypes.Ellipse:
				shapeElement.setAttribute("type", "Circle");

				break;
			case ShapeTypes.IsocelesTriangle:
				shapeElement.setAttribute("type", "Triangle");
				break;
			default:
				return null;
		}
		// 得到填充类型
		String fillT;
		// Solid fill maps to "Pure", shade-scale fill to "Gradient", and every other fill type,
		// pictures included, to "None".
		if (type == Fill.FILL_SOLID)
			fillT = "Pure";
		else if (type == Fill.FILL_SHADE_SCALE)
			fillT = "Gradient";
		else
			fillT = "None";
		// 确定颜色和透明度
		float fillA = 0;
		float lineA = 0;
		// The null fallbacks let the colours fill in for each other: with lineC null and fillC
		// red, the line also becomes red; with fillC2 null the second fill colour copies fillC.
		// The check above guarantees at least one of lineC and fillC is non-null, so none of the
		// three is null afterwards.
		lineC = lineC == null ? fillC : lineC;
		fillC = fillC == null ? lineC : fillC;
		fillC2 = fillC2 == null ? fillC : fillC2;
		// Alpha is scaled from 0..255 to 0..1 and written with two decimals, e.g. alpha 128 gives
		// 128/255 = 0.502, written "0.50". A missing fill colour gives fill alpha 0.
		lineA = lineC.getAlpha() / 255f;
		fillA = autoShape.getFillColor() == null ? 0 : autoShape.getFillColor().getAlpha() / 255f;
		Element lineColor = xmlDocument.createElement("lineColor");
		Element lineThickness = xmlDocument.createElement("lineThickness");
		Element lineAlpha = xmlDocument.createElement("lineAlpha");
		Element fillType = xmlDocument.createElement("fillType");
		Element fillColor = xmlDocument.createElement("fillColor");
		Element fillColor2 = xmlDocument.createElement("fillColor2");
		Element fillAlpha = xmlDocument.createElement("fillAlpha");
		lineColor.appendChild(xmlDocument.createTextNode(String.valueOf(RGB(lineC.getRed(), lineC.getGreen(), lineC.getBlue()))));
		lineThickness.appendChild(xmlDocument.createTextNode(lineW));
		lineAlpha.appendChild(xmlDocument.createTextNode(String.format("%.2f", lineA)));
		fillType.appendChild(xmlDocument.createTextNode(fillT));
		fillColor.appendChild(xmlDocument.createTextNode(String.valueOf(RGB(fillC.getRed(), fillC.getGreen(), fillC.getBlue()))));
		fillColor2.appendChild(xmlDocument.createTextNode(String.valueOf(RGB(fillC2.getRed(), fillC2.getGreen(), fillC2.getBlue()))));
		fillAlpha.appendChild(xmlDocument.createTextNode(String.format("%.2f", fillA)));
		shapeElement.appendChild(lineColor);
		shapeElement.appendChild(lineThickness);
		shapeElement.appendChild(lineAlpha);
		shapeElement.appendChild(fillType);
		shapeElement.appendChild(fillColor);
		shapeElement.appendChild(fillColor2);
		shapeElement.appendChild(fillAlpha);
		return shapeElement;
	}

	/**
	 * The background always spans the whole page from the origin, regardless of the slide content.
	 */
	private Element CreateBackXml(Slide slide, File file)
	{
		Dimension dimension = ppt.getPageSize();
		Element backElement = xmlDocument.createElement("Background");
		backElement.setAttribute("x", String.valueOf(0));
		backElement.setAttribute("y", String.valueOf(0));
		backElement.setAttribute("width", String.valueOf(dimension.width));
		backElement.setAttribute("height", String.valueOf(dimension.height));
		backElement = BackToImg(backElement, slide, file);
		return backElement;
	}

	/**
	 * 获取背景（单色，图片，渐变），将背景作为图片保存
	 */
	private Element BackToImg(Element backElement, Slide slide, File file)
	{
		// The background is always saved as background.jpg in the slide folder and described as a
		// picture fill, whatever kind of fill the slide actually has.
		String suffix = ".jpg";
		File imageFile = new File(file.getPath() + File.separator + "background" + suffix);
		DrawBack(slide, ppt.getPageSize(), imageFile.getAbsolutePath());
		backElement.setAttribute("fillType", "FILL_PICTURE");
		Element imageurl = xmlDocument.createElement("imageurl");
		imageurl.appendChild(xmlDocument.createTextNode(imageFile.getAbsolutePath()));
		backElement.appendChild(imageurl);
		return backElement;
	}

	/**
	 * 绘制背景图片
	 */
	private void DrawBack(Slide slide, Dimension imgSize, String out)
	{
		// The image type is chosen from the extension of the output name, then the image is sized
		// to the full page.
		File outFile = new File(out);
		String fileName = outFile.getName();
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		int imgType = ext == "png" ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage img = new BufferedImage(imgSize.width, imgSize.height, imgType);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		Background background = slide.getBackground();
		MasterSheet master = slide.getMasterSheet();
		// The slide's own background is painted first, then the master's shapes on top of it.
		if (background != null)
			background.draw(graphics);
		// Master shapes are drawn only when the slide follows master objects; placeholders are
		// skipped because their text belongs to the slide's own shapes.
		if (slide.getFollowMasterObjects())
		{
			Shape sh[] = master.getShapes();
			for (int i = 0; i < sh.length; i++)
			{
				if (!MasterSheet.isPlaceholder(sh[i]))
				{
					try
					{
						sh[i].draw(graphics);
					}
					catch (Exception e)
					{
						// A master shape that throws while drawing is skipped, so one bad shape
						// does not stop the rest of the background from being saved.
						continue;
					}
				}
			}
		}
		FileOperation.SaveImageToFile(img, out);
	}

	/**
	 * 创建TestBox的Xml
	 *
	 * @param textBox
	 * @return Xml的节点
	 */

	private Element CreateTextBoxXml(TextBox textBox)
	{
		// TextBox and AutoShape text share TextXml, so both produce the same MText layout.
		Rectangle textRect = textBox.getAnchor();
		return TextXml(textRect, textBox.getRotation(), textBox.getText(), textBox.getTextRun(), textBox.getFill());
	}

	/**
	 * 创建AutoText的Xml
	 *
	 * @param autoShape
	 * @return Xml的节点
	 */

	private Element CreateAutoTextXml(AutoShape autoShape)
	{
		Rectangle textRect = autoShape.getAnchor();
		return TextXml(textRect, autoShape.getRotation(), autoShape.getText(), autoShape.getTextRun(), autoShape.getFill());
	}

	private Element CreateShapeGroupXml(ShapeGroup shapeGroup)
	{
		shapeGroup.getShapes();
		return null;
	}

	/**
	 * 抽取出TextBox和AutoText中相同的XMl构建部分
	 *
	 * @param textRect
	 * @param rotation
	 * @param textStr
	 * @param textRun
	 * @return
	 */
	private Element TextXml(Rectangle textRect, int rotation, String textStr, TextRun textRun, Fill fill)
	{
		/* 获取TestBox的矩形信息和旋转角度 */
		Element textElement = xmlDocument.createElement("MText");
		// The anchor and rotation are copied unchanged; no unit conversion is applied.
		textElement.setAttribute("x", String.valueOf(textRect.x));
		textElement.setAttribute("y", String.valueOf(textRect.y));
		textElement.setAttribute("width", String.valueOf(textRect.width));
		textElement.setAttribute("height", String.valueOf(textRect.height));
		textElement.setAttribute("rotation", String.valueOf(rotation));
		/* 获取底色 */
		Element fillElement = xmlDocument.createElement("fill");
		int type = fill.getFillType();
		String fillType;
		Color color = null;
		if (type == Fill.FILL_SOLID)
		{
			fillType = "Pure";
		}
		else if (type == Fill.FILL_SHADE_SCALE)
			fillType = "Gradient";
		else
			fillType = "None";
		// The foreground colour is preferred; the background colour is used only when the
		// foreground is null.
		if (fill.getForegroundColor() != null)
		{
			color = fill.getForegroundColor();
		}
		else if (fill.getBackgroundColor() != null)
		{
			color = fill.getBackgroundColor();
		}
		fillElement.setAttribute("fillType", fillType);
		// When neither colour exists the ternary yields null and String.valueOf writes the literal
		// text "null" into the attribute.
		fillElement.setAttribute("fillColor", String.valueOf(color != null ? ColorToRGB(color) : null));
		/* 获取文本和格式化文本 */
		Element text = xmlDocument.createElement("text");
		// Plain text and the HTML form are both stored, so a reader can use whichever it supports.
		text.appendChild(xmlDocument.createTextNode(textStr));
		Element htmlText = xmlDocument.createElement("htmlText");
		htmlText.appendChild(xmlDocument.createTextNode(GetHtmlText(textRun)));
		/* 添加节点 */
		textElement.appendChild(fillElement);
		textElement.appendChild(text);
		textElement.appendChild(htmlText);
		return textElement;
	}

	/**
	 * 根据textRun来提取出格式化的html文本
	 *
	 * @param textRun
	 * @return
	 */
	private String GetHtmlText(TextRun textRun)
	{
		// Assumes at least one rich run, because the opening paragraph takes its alignment from
		// run 0.
		RichTextRun[] richTextRuns = textRun.getRichTextRuns();
		// Alignment:0-左对齐(left aligned);1-中心对齐(centered);2-右对齐(right aligned);3-两端对齐(justified).
		String html = "<P ALIGN='" + GetAlignment(richTextRuns[0].getAlignment()) + "'>";
		for (int i = 0; i < richTextRuns.length; i++)
		{
			// 跳过空文本
			if (richTextRuns[i].getText().length() == 0)
				continue;
			// The colour is padded on the left and cut to its last six hex digits so it always has
			// six characters, e.g. hex "ff" becomes "000000ff" and then "0000ff".
			String color = "000000" + Integer.toHexString(RGB(richTextRuns[i].getFontColor().getRed(), richTextRuns[i].getFontColor().getGreen(), richTextRuns[i].getFontColor().getBlue()));
			color = color.substring(color.length() - 6, color.length());
			String font = GetFitFont(richTextRuns[i]);
			// Each distinct font name is recorded once in the shared fontList, which collects
			// fonts across all slides.
			if (fontList.indexOf(font) < 0)
				fontList.add(font);
			// Styles open in the order B, I, U; CheckParagraph closes them in reverse (U, I, B) so
			// the tags nest correctly.
			html += "<FONT FACE='" + font + "' SIZE='" + richTextRuns[i].getFontSize() + "' COLOR='#" + color + "'>"
					+ (richTextRuns[i].isBold() ? "<B>" : "") + (richTextRuns[i].isItalic() ? "<I>" : "") + (richTextRuns[i].isUnderlined() ? "<U>" : "") + CheckParagraph(richTextRuns, i);
		}
		html += "</P>";
		return html;
	}

	/**
	 * 抽象公用部分
	 *
	 * @param richTextRuns
	 * @param richIndex
	 * @return
	 */
	private String CheckParagraph(RichTextRun[] richTextRuns, int richIndex)
	{
		// Produces the run's escaped text plus its closing tags, and turns each line break into a
		// paragraph break.
		RichTextRun richTextRun = richTextRuns[richIndex];
		// Ampersands and angle brackets are escaped before the run is wrapped in FONT tags so that
		// text like "a<b" or "a&lt;b" cannot be read as markup.
		String text = EscapeHtml(richTextRun.getText());
		String result = text;
		// The closing tags are appended to the text before the newline check, so any replacement
		// acts only on newlines in the text itself.
		int index = text.indexOf("\n");
		result += (richTextRun.isUnderlined() ? "</U>" : "") + (richTextRun.isItalic() ? "</I>" : "") + (richTextRun.isBold() ? "</B>" : "")
				+ "</FONT>";
		if (index >= 0)
		{
			if (index < text.length())
			{
				// Every newline in the run is replaced, not just the first. For a bold run
				// "ab\ncd" the result is "ab</B></FONT></P><P ALIGN='…'><FONT …><B>cd</B></FONT>",
				// so each line sits in its own paragraph with the run's style reopened.
				result = result.replace("\n", GetInsertStr(richTextRuns, richIndex));
			}
			else
			{
				result = result.replace("\n", "");
				result += "</P><P ALIGN='" + GetAlignment(richTextRuns[richIndex + 1].getAlignment()) + "'>";
			}
		}
		return result;
	}

	/**
	 * 设置字符插入格式
	 *
	 * @param richTextRuns
	 * @param richIndex
	 * @return
	 */
	private String GetInsertStr(RichTextRun[] richTextRuns, int richIndex)
	{
		// Builds the markup that stands in for one newline inside a run: it closes the run's
		// styles, font and paragraph, then opens a new paragraph and reopens the same font and
		// styles.
		RichTextRun richTextRun = richTextRuns[richIndex];
		String color = "000000" + Integer.toHexString(RGB(richTextRun.getFontColor().getRed(), richTextRun.getFontColor().getGreen(), richTextRun.getFontColor().getBlue()));
		color = color.substring(color.length() - 6, color.length());
		String font = GetFitFont(richTextRun);
		if (fontList.indexOf(font) < 0)
			fontList.add(font);
		return (richTextRun.isUnderlined() ? "</U>" : "") + (richTextRun.isItalic() ? "</I>" : "") + (richTextRun.isBold() ? "</B>" : "")
				+ "</FONT></P><P ALIGN='" + GetAlignment(richTextRuns[richIndex + 1 < richTextRuns.length ? richIndex + 1 : richIndex].getAlignment()) + "'>"
				+ "<FONT FACE='" + font + "' SIZE='" + richTextRun.getFontSize() + "' COLOR='#" + color + "'>"
				+ (richTextRun.isBold() ? "<B>" : "") + (richTextRun.isItalic() ? "<I>" : "") + (richTextRun.isUnderlined() ? "<U>" : "");
	}

	/**
	 * 对齐格式转成html
	 *
	 * @param alignment
	 * @return
	 */
	private String GetAlignment(int alignment)
	{

		// LEFT is the default, so justified text and any unknown value are both rendered left
		// aligned.
		String align = "LEFT";
		// Alignment:0-左对齐(left aligned);1-中心对齐(centered);2-右对齐(right aligned);3-两端对齐(justified).
		switch (alignment)
		{
			case TextShape.AlignLeft:
				align = "LEFT";
				break;
			case TextShape.AlignCenter:
				align = "CENTER";
				break;
			case TextShape.AlignRight:
				align = "RIGHT";
				break;
			default:
				break;
		}
		return align;
	}

	/**
	 * 创建Table的Xml 默认table没有背景色，其中的TableCell有
	 *
	 * @param table
	 * @return Xml的节点
	 */
	private Element CreateTableXml(Table table)
	{
		int i = 0, j = 0;
		Rectangle tableRect = table.getAnchor();
		Element tableElement = xmlDocument.createElement("MTable");
		/* 获取Table的矩形信息和旋转角度 */
		tableElement.setAttribute("x", String.valueOf(tableRect.x));
		tableElement.setAttribute("y", String.valueOf(tableRect.y));
		tableElement.setAttribute("width", String.valueOf(tableRect.width));
		tableElement.setAttribute("height", String.valueOf(tableRect.height));
		// Table rotation is always written as 0; the table's own rotation is not read.
		tableElement.setAttribute("rotation", String.valueOf(0));
		// Table/Cell的所有行和列
		int columns = table.getNumberOfColumns();
		int row = table.getNumberOfRows();
		// Cells are appended flat, row by row and column by column, with no row element, so their
		// order is the only row information a reader has. Null cells are skipped, which shifts the
		// later cells up in that order.
		for (i = 0; i < row; i++)
		{
			for (j = 0; j < columns; j++)
			{
				TableCell tableCell = table.getCell(i, j);
				if (tableCell != null)
				{
					tableElement.appendChild(CellXml(tableCell));
				}
			}
		}
		return tableElement;
	}

	private Element CellXml(TableCell tableCell)
	{
		// 获取TestBox的矩形信息和旋转角度
		Rectangle cellRect = tableCell.getAnchor();
		// 文字通过TextRun获取
		TextRun textRun = tableCell.getTextRun();
		Element cellElement = xmlDocument.createElement("MRectangle");
		cellElement.setAttribute("x", String.valueOf(cellRect.x));
		cellElement.setAttribute("y", String.valueOf(cellRect.y));
		cellElement.setAttribute("width", String.valueOf(cellRect.width));
		cellElement.setAttribute("height", String.valueOf(cellRect.height));
		cellElement.setAttribute("rotation", String.valueOf(0));
		cellElement.setAttribute("type", "Rectangle");
		Element lineColor = xmlDocument.createElement("lineColor");
		Element lineThickness = xmlDocument.createElement("lineThickness");
		Element fillColor = xmlDocument.createElement("fillColor");
		// A cell without a fill colour is treated as white.
		Color fillC = tableCell.getFillColor() != null ? tableCell.getFillColor() : new Color(0xFFFFFF);
		// Cell borders are always written as white with thickness 1. The value is the decimal form
		// of 0xFFFFFF, i.e. "16777215", not a value passed through RGB.
		lineColor.appendChild(xmlDocument.createTextNode(String.valueOf(0xFFFFFF)));
		lineThickness.appendChild(xmlDocument.createTextNode(String.valueOf(1)));
		fillColor.appendChild(xmlDocument.createTextNode(String.valueOf(RGB(fillC.getRed(), fillC.getGreen(), fillC.getBlue()))));
		cellElement.appendChild(lineColor);
		cellElement.appendChild(lineThickness);
		cellElement.appendChild(fillColor);
		// htmlText is added only when the cell has a text run; cells without one carry only their
		// geometry and colours.
		if (textRun != null)
		{
			Element htmlText = xmlDocument.createElement("htmlText");
			htmlText.appendChild(xmlDocument.createTextNode(GetHtmlText(textRun)));
			cellElement.appendChild(htmlText);
		}
		return cellElement;
	}

	/**
	 * 获取字体名称，有些字体无效
	 *
	 * @param richTextRun
	 * @return
	 */
	private String GetFitFont(RichTextRun richTextRun)
	{
		String font = null;
		// The run's own font is kept only when StringUtil.CheckCharacter accepts the text;
		// otherwise, or when the font name passes CheckTextEn while the text passes CheckTextCh,
		// the font becomes "Droid Sans Fallback".
		if (StringUtil.CheckCharacter(richTextRun.getText()))
		{
			font = richTextRun.getFontName();
			if (StringUtil.CheckTextEn(font) && StringUtil.CheckTextCh(richTextRun.getText()))
			{
				font = "Droid Sans Fallback";
			}
		}
		else
		{
			font = "Droid Sans Fallback";
		}
		return font;
	}

	/**
	 * 创建Picture中详细数据存到XML(注意图片压缩和旋转)
	 *
	 * @param image 图片
	 * @param file  文件路径
	 */
	private Element CreatePictureXml(Picture image, File file)
	{
		// A picture shape without picture data produces no element.
		PictureData picData = image.getPictureData();
		if (picData == null)
			return null;
		// The shape id is used as the file name, so each picture in a slide folder is named after
		// its shape.
		return PictureXML(picData, file, String.valueOf(image.getShapeId()), image.getAnchor(), image.getRotation());
	}

	/**
	 * 根据PictureData来创建图片
	 *
	 * @param picData
	 * @param file
	 * @param name
	 * @param imgRect
	 * @param rotation
	 * @return
	 */
	private Element PictureXML(PictureData picData, File file, String name, Rectangle imgRect, int rotation)
	{
		byte[] bytes = picData.getData();
		String suffix = ".png";
		// Images go into a "files" subfolder of the slide folder, which is created on first use.
		file = new File(file.getAbsolutePath() + File.separator + "files" + File.separator);
		if (!file.exists())
			file.mkdirs();
		int picType = picData.getType();
		// JPEG and PNG pictures are written as their bytes unchanged; EMF and WMF are converted to
		// png; any other type returns null.
		if (picType == Picture.JPEG)
			suffix = ".jpg";
		else if (picType == Picture.PNG)
			suffix = ".png";
		else if (picType == Picture.EMF)
			suffix = ".emf";
		else if (picType == Picture.WMF)
			suffix = ".wmf";
		File imageFile;
		// jpg和png直接写文件，不压缩
		if (picType == Picture.JPEG || picType == Picture.PNG)
		{
			// JPEG and PNG keep their original bytes and extension, so no re-encoding or
			// compression happens for them.
			imageFile = new File(file.getPath() + File.separator + name + suffix);
			FileOperation.WriteBytesToFile(imageFile, bytes);
		}
		// emf和wmf转成png后压缩写文件
		else
		{
			BufferedImage img = null;
			try
			{
				if (picType == Picture.EMF)
					img = ImageUtil.EMFStreamToPNGImage(picData.getData());
				else if (picType == Picture.WMF)
					img = ImageUtil.WMFStreamToPngImage(picData.getData());
				else
				{
					trace("The type of image is not supported!!!");
					return null;
				}
				// Converted metafiles are passed to CompressionImage with 1000 and always saved
				// with a .png name, whatever suffix was chosen above.
				img = ImageUtil.CompressionImage(img, 1000);
				imageFile = new File(file.getPath() + File.separator + name + ".png");
				FileOperation.SaveImageToFile(img, imageFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				// Any failure during conversion drops the picture from the slide instead of
				// aborting the whole slide.
				return null;
			}
		}
		return ImageXML(imgRect, rotation, imageFile.getAbsolutePath());
	}

	/**
	 * 形成Image的XML
	 *
	 * @param imgRect
	 * @param rotation
	 * @param out
	 * @return
	 */
	private Element ImageXML(Rectangle imgRect, int rotation, String out)
	{
		// Shared by PictureXML and SaveAsPicture, so every saved image is described the same way:
		// anchor, rotation and the absolute path of the file on disk.
		Element imageElement = xmlDocument.createElement("MImage");
		imageElement.setAttribute("x", String.valueOf(imgRect.x));
		imageElement.setAttribute("y", String.valueOf(imgRect.y));
		imageElement.setAttribute("width", String.valueOf(imgRect.width));
		imageElement.setAttribute("height", String.valueOf(imgRect.height));
		imageElement.setAttribute("rotation", String.valueOf(rotation));
		Element imageurl = xmlDocument.createElement("imageurl");
		imageurl.appendChild(xmlDocument.createTextNode(out));
		imageElement.appendChild(imageurl);
		return imageElement;
	}

	/**
	 * 插入的Ole对象，包括图片，表格，Exe文件（一般为图标）,image还是要专门处理CreatePictureXml()
	 *
	 * @param oleShape
	 * @param index
	 */

	private void CreateOleXml(OLEShape oleShape, int index)
	{
		trace("It's OleShape");

	}

	private Element SaveAsPicture(Shape shape, File file)
	{
		// Only Picture shapes can be rendered here; any other shape yields null and the caller
		// then appends nothing.
		if (!(shape instanceof Picture))
			return null;
		file = new File(file.getAbsolutePath() + File.separator + "files" + File.separator);
		if (!file.exists())
			file.mkdirs();
		File imageFile = new File(file.getPath() + File.separator + shape.getShapeId() + ".png");
		// A null buffer from HSLFUtils means the picture could not be rendered, and the shape is
		// left out.
		BufferedImage img =HSLFUtils.GetImageBuffer((Picture)shape);
		if(img==null)
			return null;
		img = ImageUtil.CompressionImage(img, 1000);
		FileOperation.SaveImageToFile(img, imageFile.getAbsolutePath());
		Rectangle imgRect = shape.getAnchor();
		// Rotation is written as 0 here, unlike CreatePictureXml, which passes the picture's own
		// rotation.
		return ImageXML(imgRect, 0, imageFile.getAbsolutePath());
	}

	/**
	 * @param shape
	 * @param file
	 */
	private Element DrawToPicture(Shape shape, File file)
	{
		Rectangle rect = shape.getAnchor();
		file = new File(file.getAbsolutePath() + File.separator + "files" + File.separator);
		if (!file.exists())
			file.mkdirs();
		File imageFile = new File(file.getPath() + File.separator + shape.getShapeId() + ".png");
		BufferedImage img = new BufferedImage((int) rect.getWidth(), (int) rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		shape.draw(graphics);
		img = ImageUtil.CompressionImage(img, 1000);
		FileOperation.SaveImageToFile(img, imageFile.getAbsolutePath());
		return ImageXML(rect, 0, imageFile.getAbsolutePath());
	}

	/**
	 * 超链接：在第一页幻灯片的图片上标出文本框中超链接文字所在的区域并保存
	 */
	private void CreateHyperlink(TextBox textBox)
	{
		TextRun textRun = textBox.getTextRun();
		Hyperlink[] hyperlinks = textRun.getHyperlinks();
		Dimension dimension = ppt.getPageSize();
		BufferedImage img = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		ppt.getSlides()[0].draw(graphics);
		Rectangle2D textRect = textBox.getAnchor2D();
		BufferedImage textImg = new BufferedImage((int) textRect.getWidth(), (int) textRect.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D textG = ImageConvert.CreateImgGraphics(textImg);
		Font font = new Font(textRun.getRichTextRuns()[0].getFontName(), Font.PLAIN, textRun.getRichTextRuns()[0].getFontSize());
		textG.setFont(font);
		for (int k = 0; k < hyperlinks.length; k++)
		{
			int startIndex = hyperlinks[k].getStartIndex();
			int endIndex = hyperlinks[k].getEndIndex();
			// 得到文字转成矩形的位置（图片相对位置）
			ArrayList<Rectangle2D> rects = HSLFUtils.GetTextXY2(textBox, textG, startIndex, endIndex);
			graphics.setColor(Color.blue);
			for (int i = 0; i < rects.size(); i++)
			{
				Rectangle2D rectangle = rects.get(i);
				graphics.fill(rectangle);
			}
		}
		try
		{
			FileOutputStream outStream = new FileOutputStream("D:/Leo/temp/1.jpg");
			ImageIO.write(img, "jpg", outStream);
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

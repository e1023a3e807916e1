package Leo.utils;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.AttributedString;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.PictureData;

/**
 * Helpers for HSLF shapes.
 */
public class HSLFUtils {

	/**
	 * The picture's image: bitmaps decoded, EMF and WMF drawn; null when there is no data or it
	 * cannot be read. An OLE object gives its preview picture.
	 */
	public static BufferedImage GetImageBuffer(Picture picture) {
		PictureData picData = picture.getPictureData();
		if (picData == null) {
			return null;
		}
		try {
			// ImageIO reads neither EMF nor WMF, so both are drawn; any failure, a bad metafile
			// included, gives null below.
			if (picData.getType() == Picture.EMF) {
				return ImageUtil.EMFStreamToPNGImage(picData.getData());
			} else if (picData.getType() == Picture.WMF) {
				return ImageUtil.WMFStreamToPngImage(picData.getData());
			}
			return ImageIO.read(new ByteArrayInputStream(picData.getData()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The rectangles, in slide coordinates, that characters startIndex (inclusive) to endIndex
	 * (exclusive) of the box's text cover: one a line, the lines broken at paragraph ends and at
	 * the box's width, measured with the graphics' font.
	 */
	public static ArrayList<Rectangle2D> GetTextXY2(TextBox textBox, Graphics2D graphics, int startIndex, int endIndex) {
		ArrayList<Rectangle2D> rects = new ArrayList<Rectangle2D>();
		Rectangle2D anchor = textBox.getAnchor2D();
		double left = anchor.getX() + textBox.getMarginLeft();
		double top = anchor.getY() + textBox.getMarginTop();
		float wrapWidth = (float) (anchor.getWidth() - textBox.getMarginLeft() - textBox.getMarginRight());
		FontRenderContext frc = graphics.getFontRenderContext();
		int paraStart = 0;
		// The limit -1 keeps trailing empty paragraphs, and "\r\n" counts as two breaks, so an
		// empty paragraph lies between them.
		for (String para : textBox.getText().split("[\r\n]", -1)) {
			if (para.length() == 0) {
				// An empty paragraph still takes one line of the graphics' font height.
				top += graphics.getFontMetrics().getHeight();
			} else {
				AttributedString attributed = new AttributedString(para);
				attributed.addAttribute(TextAttribute.FONT, graphics.getFont());
				LineBreakMeasurer measurer = new LineBreakMeasurer(attributed.getIterator(), frc);
				while (measurer.getPosition() < para.length()) {
					int lineStart = paraStart + measurer.getPosition();
					TextLayout layout = measurer.nextLayout(wrapWidth);
					// The asked range is clamped to this line, e.g. a line holding characters 10
					// to 20 with range 15 to 30 highlights offsets 5 to 10.
					int start = Math.max(startIndex, lineStart);
					int end = Math.min(endIndex, lineStart + layout.getCharacterCount());
					if (start < end) {
						Rectangle2D r = layout.getLogicalHighlightShape(start - lineStart, end - lineStart).getBounds2D();
						// The highlight's y is relative to the baseline, so the ascent is added to
						// reach slide coordinates.
						rects.add(new Rectangle2D.Double(left + r.getX(), top + layout.getAscent() + r.getY(), r.getWidth(), r.getHeight()));
					}
					top += layout.getAscent() + layout.getDescent() + layout.getLeading();
				}
			}
			// The +1 steps over the break character that the split removed.
			paraStart += para.length() + 1;
		}
		return rects;
	}
}

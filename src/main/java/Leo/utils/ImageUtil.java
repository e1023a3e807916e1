package Leo.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.apache.batik.transcoder.wmf.tosvg.WMFPainter;
import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;
import org.freehep.graphicsio.emf.EMFInputStream;
import org.freehep.graphicsio.emf.EMFRenderer;

/**
 * Draws EMF and WMF pictures to images and scales images down.
 */
public class ImageUtil {

	/**
	 * Draws an EMF at its own size.
	 */
	public static BufferedImage EMFStreamToPNGImage(byte[] bytes) throws Exception {
		EMFRenderer renderer = new EMFRenderer(new EMFInputStream(new ByteArrayInputStream(bytes)));
		// The size comes from the EMF itself; BufferedImage throws on a zero width or height,
		// which GetImageBuffer turns into null.
		Dimension size = renderer.getSize();
		// ARGB leaves whatever the metafile does not paint transparent.
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		renderer.paint(graphics);
		graphics.dispose();
		return img;
	}

	/**
	 * Draws a WMF at its own size in pixels.
	 */
	public static BufferedImage WMFStreamToPngImage(byte[] bytes) throws Exception {
		WMFRecordStore store = new WMFRecordStore();
		store.read(new DataInputStream(new ByteArrayInputStream(bytes)));
		BufferedImage img = new BufferedImage(store.getWidthPixels(), store.getHeightPixels(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(img);
		// A scale of 1.0 draws one image pixel for each pixel of the size read above.
		new WMFPainter(store, 1.0f).paint(graphics);
		graphics.dispose();
		return img;
	}

	/**
	 * Scales the image so that its larger side is limit, aspect ratio kept, e.g. 2000x500 with
	 * limit 1000 gives 1000x250; an image whose sides are both within limit comes back as it is.
	 */
	public static BufferedImage CompressionImage(BufferedImage img, int limit) {
		int width = img.getWidth();
		int height = img.getHeight();
		if (width <= limit && height <= limit) {
			return img;
		}
		double scale = (double) limit / Math.max(width, height);
		// Each side stays at least one pixel, e.g. 5000x1 with limit 1000 would round the height
		// of 0.2 down to 0.
		int newWidth = Math.max(1, (int) Math.round(width * scale));
		int newHeight = Math.max(1, (int) Math.round(height * scale));
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are
		// redrawn as ARGB.
		int type = img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();
		BufferedImage result = new BufferedImage(newWidth, newHeight, type);
		Graphics2D graphics = ImageConvert.CreateImgGraphics(result);
		graphics.drawImage(img, 0, 0, newWidth, newHeight, null);
		graphics.dispose();
		return result;
	}
}

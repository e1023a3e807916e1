/*
 * Builds the shared drawing context that ImageUtil paints EMF and WMF pictures with and scales
 * images down through, with quality-over-speed hints turned on.
 */
package Leo.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageConvert {

	/**
	 * The antialiased Graphics2D that slides, backgrounds and shapes are drawn onto the image with.
	 */
	public static Graphics2D CreateImgGraphics(BufferedImage img) {
		// Callers own the returned context and dispose it after drawing, as ImageUtil does;
		// bicubic interpolation matters most when CompressionImage shrinks an image with
		// drawImage.
		Graphics2D graphics = img.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		return graphics;
	}
}

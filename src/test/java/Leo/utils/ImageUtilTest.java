/*
 * Checks CompressionImage against a limit of 1000 for a wide, a tall and an in-limit image.
 */
package Leo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageUtilTest {

	@Test
	public void compressesOnlyOverTheLimit() {
		BufferedImage wide = ImageUtil.CompressionImage(new BufferedImage(2000, 500, BufferedImage.TYPE_INT_ARGB), 1000);
		assertEquals(1000, wide.getWidth());
		assertEquals(250, wide.getHeight());
		// 300x1500 gives scale 1000/1500, so the width 300*2/3 rounds to 200.
		BufferedImage tall = ImageUtil.CompressionImage(new BufferedImage(300, 1500, BufferedImage.TYPE_INT_RGB), 1000);
		assertEquals(200, tall.getWidth());
		assertEquals(1000, tall.getHeight());
		BufferedImage small = new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB);
		// A side equal to the limit counts as within it, so the very same object comes back.
		assertSame(small, ImageUtil.CompressionImage(small, 1000));
	}
}

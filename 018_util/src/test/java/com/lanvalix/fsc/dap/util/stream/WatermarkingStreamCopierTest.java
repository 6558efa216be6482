package com.lanvalix.fsc.dap.util.stream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class WatermarkingStreamCopierTest extends TestCase
{
	public void testPngWithAlphaIsWatermarkedAsJpeg() throws Exception
	{
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();

		new WatermarkingStreamCopier("Library copy").copy(new ByteArrayInputStream(png.toByteArray()), jpeg);

		BufferedImage watermarked = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
		assertEquals(300, watermarked.getWidth());
		assertEquals(200, watermarked.getHeight());
		assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
		assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
	}
}

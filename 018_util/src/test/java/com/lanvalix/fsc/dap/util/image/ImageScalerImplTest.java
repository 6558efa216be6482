package com.lanvalix.fsc.dap.util.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class ImageScalerImplTest extends TestCase
{
	private static byte[] png(int width, int height) throws Exception
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public void testScalesToFitBothBoundsKeepingAspectAsJpeg() throws Exception
	{
		byte[] jpeg = new ImageScalerImpl().scaleImage(png(400, 200), 100, 100);

		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
		assertTrue(new Color(scaled.getRGB(50, 25)).getRed() > 200);
	}

	public void testSmallImageAndUnboundedSideAreNotScaled() throws Exception
	{
		BufferedImage same = ImageIO.read(new ByteArrayInputStream(new ImageScalerImpl().scaleImage(png(40, 30), 0, 100)));
		assertEquals(40, same.getWidth());
		assertEquals(30, same.getHeight());
	}
}

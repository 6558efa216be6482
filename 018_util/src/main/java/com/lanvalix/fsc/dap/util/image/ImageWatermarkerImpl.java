/*
 * Reads the whole input image into memory and turns any image whose detected format is not JPEG
 * into an opaque RGB JPEG. It then stamps the text over it as a tiled, rotated, translucent
 * pattern and writes the result as JPEG. addWatermark runs the steps in order: getImageFormat
 * peeks at the bytes and rewinds them, ImageIO decodes, convertToJpeg runs when needed, and
 * applyWatermark draws and encodes. The drawing changes the decoded image in place before it is
 * written.
 */
package com.lanvalix.fsc.dap.util.image;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.apache.commons.io.IOUtils;

public class ImageWatermarkerImpl implements ImageWatermarker {
    @Override
    public void addWatermark(InputStream originalImage, OutputStream watermarkedImage, String watermarkText) throws IOException {
        // The input is buffered as bytes so it can be read twice: once to detect the format and
        // once to decode it.
        ByteArrayInputStream originalImageInMemory = new ByteArrayInputStream(IOUtils.toByteArray(originalImage));
        String imageFormat = getImageFormat(originalImageInMemory);
        BufferedImage bufferedImage = ImageIO.read(originalImageInMemory);

        // Any format name other than exactly JPEG, including null when no reader matched, takes
        // the conversion path.
        if (!"JPEG".equals(imageFormat)) {
            byte[] convertedImage = convertToJpeg(bufferedImage);
            bufferedImage = ImageIO.read(new ByteArrayInputStream(convertedImage));
        }

        applyWatermark(bufferedImage, watermarkedImage, watermarkText);
    }

    private String getImageFormat(InputStream inputStream) throws IOException {
        String format = null;
        Iterator<ImageReader> imageReaderIterator = 
            ImageIO.getImageReaders(ImageIO.createImageInputStream(inputStream));
        if (imageReaderIterator.hasNext()) {
            format = imageReaderIterator.next().getFormatName();
        }
        // Rewinds to the start, since a ByteArrayInputStream's mark defaults to position 0, so the
        // later ImageIO.read sees the whole image.
        inputStream.reset();
        return format;
    }

    private byte[] convertToJpeg(BufferedImage bufferedImage) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedImage rgbImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D rgbGraphics = rgbImage.createGraphics();
        // Drawing with a white background colour turns transparent pixels white, because the RGB
        // target has no alpha channel.
        rgbGraphics.drawImage(bufferedImage, 0, 0, Color.WHITE, null);
        rgbGraphics.dispose();
        ImageIO.write(rgbImage, "jpg", outputStream);
        return outputStream.toByteArray();
    }

    private void applyWatermark(BufferedImage bufferedImage, OutputStream watermarkedImage, String watermarkText) throws IOException {
        Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();
        // initializes necessary graphic properties
        AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
        g2d.setComposite(alpha);
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
 
		// calculates the shape and size of the text to paint
		Font font = new Font("SansSerif", Font.PLAIN, 30);
		GlyphVector fontGV = font.createGlyphVector(g2d.getFontRenderContext(), watermarkText);
		Rectangle size = fontGV.getPixelBounds(g2d.getFontRenderContext(), 0, 0);
		Shape textShape = fontGV.getOutline();
		double textWidth = size.getWidth();
		double textHeight = size.getHeight();
		
		AffineTransform rotate45 = AffineTransform.getRotateInstance(Math.PI / 4);

		// Rotates the outline by 45 degrees about its baseline origin; with y pointing down, this
		// tilts the text downward to the right.
		textShape = rotate45.createTransformedShape(textShape);
		
		// Text is painted with this gradient. It runs from faint black at the top-left corner to
		// faint white at the image centre and stays white beyond it, all further scaled by the 0.2
		// composite.
		g2d.setPaint(new GradientPaint(0, 0, new Color(0.0f, 0.0f, 0.0f, 0.1f), bufferedImage.getWidth()/2, bufferedImage.getHeight()/2, new Color(1.0f, 1.0f, 1.0f, 0.3f)));

		g2d.setStroke(new BasicStroke(.5f));
		
		// Columns are ten text heights apart, and rows are the text width divided by the square
		// root of two plus 10 pixels apart; e.g. bounds of 200x22 give xInc 220 and yInc about
		// 151.4.
		double xInc = 2 * (textHeight * 5);
		double yInc = Math.sqrt((textWidth*textWidth)/2) + 10;
		
		// tiles the rotated text column by column across the image
		for (double i = -textHeight * 10; xInc > 0 && i < bufferedImage.getWidth(); i += xInc) {
			double j;
		  for (j = -yInc; j < bufferedImage.getHeight(); j += yInc) {
		  	// Strokes the outline at 0.5 pixel width, then fills it.
		  	g2d.draw(textShape);
		  	g2d.fill(textShape);
		  	g2d.translate(0, yInc);
		  }
		  // The inner loop moved down n times yInc, which equals j + yInc on exit, so this returns
		  // to the top row while stepping one column right.
		  g2d.translate(xInc, -(j + yInc));
		}
		
		g2d.dispose();

        ImageIO.write(bufferedImage, "jpg", watermarkedImage);
    }
}

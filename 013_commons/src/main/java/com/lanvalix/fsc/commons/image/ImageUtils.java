package com.lanvalix.fsc.commons.image;


import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Image Manipulation helpers.
 *
 *
 */
@SuppressWarnings("restriction")
public class ImageUtils {
    private static Logger logger = Logger.getLogger(ImageUtils.class);

    public static final int PIXEL_MODE = BufferedImage.TYPE_INT_RGB;

    /**
     * Create a new image of the specified size
     *
     * @param width
     * @param height
     * @param fillPixel
     *            pixel color to fill with or null for a blank image
     * @return
     */
    public static BufferedImage createImage(int width, int height, Integer fillPixel) {
        BufferedImage result = new BufferedImage(width, height, PIXEL_MODE);

        if (fillPixel != null) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    result.setRGB(x, y, fillPixel);
                }
            }
        }

        return result;
    }

    public static int makePixel(int red, int green, int blue) {
        return makePixel(red, green, blue, 255);
    }

    /**
     * Create a pixel value for use with some image manipulation functions
     *
     * @param red
     *            [0-255]
     * @param green
     *            [0-255]
     * @param blue
     *            [0-255]
     * @param alpha
     *            [0-255]
     * @return
     */
    private static int makePixel(int red, int green, int blue, int alpha) {
        // Packs the channels as ARGB with alpha in the top byte, so makePixel(255, 0, 255) gives
        // 0xFFFF00FF. Each component must stay within 0-255, or it carries into the neighbouring
        // byte.
        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    private static HashMap<String,BufferedImage> imgCache = new HashMap<String,BufferedImage>();

    private static void cacheImage(String path,BufferedImage image) throws IOException {
        // Keys are upper-cased, so paths that differ only in case share one entry. Entries are
        // never removed.
        imgCache.put(path.toUpperCase(),image);
    }

    private static BufferedImage getCachedImage(String path) throws IOException {
        return imgCache.get(path.toUpperCase());
    }

    /**
     * Load image from a byte array
     *
     * @param data
     * @return
     * @throws IOException
     */
    public static BufferedImage loadImage(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        return ImageIO.read(bis);
    }

    /**
     * Load image from specified path, if not there throws exception
     *
     * @param path
     * @return
     * @throws IOException
     */
    public static BufferedImage loadImage(String path, boolean cache) throws IOException {
        // The path becomes a file URL, and that URL string is also the cache key.
        return loadImageFromURL("file:///" + path, cache);
    }

    public static BufferedImage loadImageFromURL(String path, boolean cache) throws IOException {
        // Without caching, the cache is neither read nor written.
        BufferedImage cached = (cache ? getCachedImage(path) : null);
        if(cached != null) {
            return cached;
        }

        // ImageIO.read returns null when no reader recognises the data.
        cached = ImageIO.read(new URL(path));

        if(cache) {
            cacheImage(path,cached);
        }

        return cached;
    }

    /**
     * Returns a scaled version of the specified image - will be scaled to the
     * specified size
     *
     * @param source
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static BufferedImage getScaledImage(BufferedImage source, int newWidth, int newHeight) {

        BufferedImage result = new BufferedImage(newWidth, newHeight, ImageUtils.PIXEL_MODE);

        Graphics2D graphics2D = result.createGraphics();

        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Stretches the whole source to exactly newWidth by newHeight, so the aspect ratio is not
        // kept.
        graphics2D.drawImage(source, 0, 0, newWidth, newHeight, null);

        return result;
    }


    /**
     * Composite an image onto another. Pixels of alphaPix color are not drawn.
     *
     * @param source
     * @param dest
     * @param dstX
     * @param dstY
     * @param alphaPix
     */
    private static void compositeImageWithAlpha(BufferedImage source, BufferedImage dest, int dstX, int dstY, Integer alphaPix) {
        // alphaPix must not be null. The comparison includes the alpha byte, so the key has to
        // carry alpha 255 to match the opaque pixels that getRGB returns for this pixel mode.
        int a = alphaPix.intValue();

        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int pix = source.getRGB(x, y);
                // dest must hold the whole source area at dstX, dstY, or setRGB throws.
                if (pix != a)
                    dest.setRGB(dstX + x, dstY + y, pix);
            }
        }
    }



    private static Font processFont(String fontStr) {
        if (fontStr == null) {
            // Default used when no font is given.
            fontStr = "Arial-BOLD-18";
        }

        return Font.decode(fontStr);
    }

    private static final FontRenderContext frc = new FontRenderContext(null, false, false);



    /**
     * Draw some text into an image - will wrap at the width of the box drawn to
     * - word-wrap style. Nothing is laid out if the text is blank.
     * @param bounds
     *            the area text is to be be contained within
     * @param text
     *            text to be drawn
     * @param fontStr
     *            Font to use: FaceName-STYLE-SIZE where style is one of
     *            PLAIN/BOLD/BOLDITALIC/ITALIC
     * @return
     */
    public static Rectangle2D drawText(BufferedImage destImg, Rectangle2D bounds, int x, int y, String text, Color color, String fontStr) {

        Font font = processFont(fontStr);
        if (color == null)
            color = Color.white;

        // Truncated to whole pixels. A width or height below 1 makes the BufferedImage constructor
        // throw.
        int width = (int) bounds.getWidth(); // width == wrapping width
        // Magenta is the colour key. The scratch image is filled with it and those pixels are
        // skipped when copying, so text drawn in exactly this colour would vanish as well.
        Integer alpha = new Integer(makePixel(255, 0, 255));
        BufferedImage output = createImage(width, (int) bounds.getHeight(), alpha);

        Graphics2D g = output.createGraphics();
        g.setColor(color);

        int yp = 0;

        if (text!=null && text.length()>0) {


        AttributedString as = new AttributedString(text);
        as.addAttribute(TextAttribute.FONT, font);
        AttributedCharacterIterator aci = as.getIterator();
        LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
        float max = 0;
        while (lbm.getPosition() < aci.getEndIndex()) {
            TextLayout textLayout = lbm.nextLayout(width);
            // Drawing at yp plus ascent puts the top of each line at yp. Lines below the bounds
            // height are clipped away.
            textLayout.draw(g, 0, yp + textLayout.getAscent());
            yp += (textLayout.getDescent() + textLayout.getLeading() + textLayout.getAscent());
            max = Math.max(max, textLayout.getVisibleAdvance());
        }

        }
        compositeImageWithAlpha(output, destImg, x, y, alpha);

        // The bounds are returned unchanged, not the area the text actually used.
        return bounds;
    }

    public static byte[] encodeToJPEG(BufferedImage image) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            ImageIO.write(image, "jpeg", os);
        } catch (Exception ex) {
            // The error is only logged, so the caller gets whatever bytes were written, possibly
            // none.
            logger.error("Cannot generate image: ", ex);
        }

        return os.toByteArray();
    }

    public static byte[] encodeToGIF(BufferedImage image) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // ImageIO.write returns false when no writer fits the image, which leaves the output
            // empty.
            ImageIO.write(image, "gif", outputStream);
        } catch (IOException ex) {
            logger.error("Can not encode to GIF: ", ex);
        }

        return outputStream.toByteArray();
    }
}

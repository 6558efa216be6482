package com.lanvalix.fsc.commons.image;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Creates a thumbnail image file from a source image file.
 */

public class ThumbnailMaker
{
    /**
     * <p>
     * Creates a GIF thumbnail of the given size from the source image file. If the method cannot find the image
     * source file the <code>IOException</code> is thrown.
     *
     * @param inFileName A string reference to the input image file name
     * @param outFileName A string reference to the resulting thumbnail file name
     * @param maxX The maximum X dimension of the thumbnail
     * @param maxY The maximum Y dimension of the thumbnail
     *
     * @exception IOException If the method cannot find the image source file
     */
    public static void newCreateThumbnail(String inFileName, String outFileName, int maxX, int maxY) throws IOException
      {


        // Checked first so a missing file gives a clear message instead of failing inside ImageIO.
        File file = new File(inFileName);
        if (!file.exists())
          throw new IOException("Could not find " + inFileName);

        BufferedImage bimg = null;
        GraphicsEnvironment ge = GraphicsEnvironment.
                                 getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        // Needs a graphics environment with a screen. In headless mode getDefaultScreenDevice
        // throws HeadlessException.
        GraphicsConfiguration gc = gs.getDefaultConfiguration();

        // A format ImageIO does not recognise yields null, which then fails on getWidth.
        bimg = ImageIO.read(new File(inFileName));
        int w = bimg.getWidth();
        int h = bimg.getHeight();
        //// Create a buffered image with transparency
        BufferedImage dimg = gc.createCompatibleImage(maxX, maxY, Transparency.BITMASK);

        // Draw the image on to the buffered image
        Graphics g = dimg.createGraphics();

        // Scales the full source into exactly maxX by maxY, so the aspect ratio is not kept.
        g.drawImage(bimg, 0, 0, maxX, maxY, 0, 0, w, h, null);

        ImageIO.write(dimg, "gif", new File(outFileName));
        g.dispose();
      }


}

package com.lanvalix.fsc.dap.util;

import com.lanvalix.fsc.commons.image.ImageUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ThumbnailMaker {

    /**
     * <p>Create thumbnail from input file. Methods blocks until the
     * thumbnail write is complete.</p>
     *  
     * @param inFile non-<code>null</code>, pre-existing image file
     * 
     * @param outFile non-<code>null</code>, JPG-formatted output file, [over]write
     * 
     * @param maxX maximum x dimension in pixels
     * 
     * @param maxY maximum y dimension in pixels
     * 
     * @exception java.io.IOException if problem loading or dumping images
     * 
     * @exception java.lang.InterruptedException
     */
    public static void createThumbnail(
							File inFile,
							File outFile,
							int maxX,
							int maxY) 
    		throws	IOException, InterruptedException {
        if (!inFile.exists()) {
            throw new IOException("Could not find " + inFile.getAbsolutePath());
        }

        /*
         * Load the input image.
         */
        BufferedImage inputImage = null;
        inputImage = ImageUtils.loadImage(inFile.getAbsolutePath(), false);

        // Blocks until the image has loaded, so the width and height read below are final.
        MediaTracker mt = new MediaTracker(new Container());
        mt.addImage(inputImage, 0);
        mt.waitForID(0);

        if (mt.isErrorAny() || inputImage == null) {
            throw new IllegalArgumentException(
				"Bad file format: " + inFile.getAbsolutePath());
        }

        /*
         * Compute the final dimensions.
         */
        int finalX, finalY;

        int originalX = inputImage.getWidth(null);
        int originalY = inputImage.getHeight(null);
        double aspectRatio = (double)originalX / (double)originalY;

        finalX = maxX;
        finalY = maxY;

        // Images smaller than the box in both dimensions are never enlarged.
        if (originalX < maxX && originalY < maxY) {
            finalX = originalX;
            finalY = originalY;
        }
        else if (maxX/aspectRatio <= maxY) {
            finalY = (int)(maxX/aspectRatio);
        }
        else {
            finalX = (int)(maxY*aspectRatio);
        }

        /*
         * Draw the scaled image.
         */
        Graphics2D g2d = null;

        try {
            // RGB has no alpha channel, so transparent areas are painted with the white background
            // given to drawImage.
            BufferedImage thumbnail =
                new BufferedImage(finalX, finalY, BufferedImage.TYPE_INT_RGB);

            g2d = thumbnail.createGraphics();

            g2d.drawImage(
                inputImage,
                0, 0,
                finalX, finalY,
                Color.WHITE,
                null);

            inputImage.flush();

            /*
             * Write out the JPG thumbnail.
             */
            ImageIO.write(thumbnail, "JPG", outFile);

            mt.removeImage(inputImage);
        }
        finally {
            // Released in finally, so a failed write still disposes the graphics context.
            if (g2d != null) {
            	g2d.dispose();
            }
        }
    }

    private ThumbnailMaker() {
    	// non-instantiable
    }
}

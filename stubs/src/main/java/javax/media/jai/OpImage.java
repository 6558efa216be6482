/*
 * Stand-in for javax.media.jai.OpImage of Java Advanced Imaging (JAI), which no registry serves: an image
 * held in memory as a java.awt.image.BufferedImage. There are no tiles, so no tile cache either.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class OpImage {
    private final BufferedImage image;

    public OpImage(BufferedImage image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }

    public void setTileCache(Object tileCache) {
    }
}

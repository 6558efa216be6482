/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (JAI), which no registry serves: the
 * result of an operation, computed at once.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends OpImage {
    public RenderedOp(BufferedImage image) {
        super(image);
    }

    public OpImage getRendering() {
        return this;
    }
}

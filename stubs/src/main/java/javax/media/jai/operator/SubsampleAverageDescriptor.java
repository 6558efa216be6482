/*
 * Stand-in for javax.media.jai.operator.SubsampleAverageDescriptor of Java Advanced Imaging (JAI), which
 * no registry serves: scales an image down by averaging the source pixels each target pixel covers
 * (java.awt area averaging).
 */
package javax.media.jai.operator;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.OpImage;
import javax.media.jai.RenderedOp;

public class SubsampleAverageDescriptor {
    public static RenderedOp create(OpImage source, Double scaleX, Double scaleY, RenderingHints hints) {
        BufferedImage in = source.getAsBufferedImage();
        int width = Math.max(1, (int) Math.round(in.getWidth() * scaleX.doubleValue()));
        int height = Math.max(1, (int) Math.round(in.getHeight() * scaleY.doubleValue()));
        Image scaled = in.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);
        BufferedImage out = new BufferedImage(width, height,
            in.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(scaled, 0, 0, null);
        return new RenderedOp(out);
    }
}

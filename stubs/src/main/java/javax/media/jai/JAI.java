/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI), which no registry serves. It does the
 * two operations the project names, "stream" (decode an image from a stream) and "encode" (write an image
 * to a stream in a format), with javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JAI {
    private JAI() {
    }

    public static RenderedOp create(String opName, Object param) {
        if (!"stream".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("operation not supported: " + opName);
        }
        try {
            BufferedImage image = ImageIO.read((InputStream) param);
            if (image == null) {
                throw new IllegalArgumentException("no decoder for the image stream");
            }
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static RenderedOp create(String opName, Object image, Object stream, Object format, Object encodeParam) {
        if (!"encode".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("operation not supported: " + opName);
        }
        BufferedImage source = (BufferedImage) image;
        BufferedImage out = source;
        if (source.getColorModel().hasAlpha() && "jpeg".equalsIgnoreCase((String) format)) {
            // JPEG holds no alpha channel: paint onto an opaque RGB image first.
            out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(source, 0, 0, java.awt.Color.WHITE, null);
        }
        try {
            if (!ImageIO.write(out, (String) format, (OutputStream) stream)) {
                throw new IllegalArgumentException("no encoder for " + format);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new RenderedOp(out);
    }
}

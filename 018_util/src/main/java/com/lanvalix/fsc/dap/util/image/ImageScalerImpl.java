/*
 * Decodes an image with JAI, shrinks it by one factor so it fits within the given maximum width
 * and height, and encodes the result as JPEG. The stream overload does the work. The byte-array
 * overload wraps the bytes in memory streams, calls it and returns the encoded bytes.
 */
package com.lanvalix.fsc.dap.util.image;

import com.sun.media.jai.codec.MemoryCacheSeekableStream;

import java.awt.RenderingHints;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.SubsampleAverageDescriptor;

public class ImageScalerImpl implements ImageScaler {
    static {
        //set system property to disable loading native medialib lib.
        //use the pure Java implementation.
        System.setProperty("com.sun.media.jai.disableMediaLib", "true");
    }

    public void scaleImage(InputStream originalImageStream, OutputStream scaledImageStream, int maxWidth, int maxHeight) {
        // MemoryCacheSeekableStream buffers what it reads in memory, so the decoder can seek back
        // over a plain, forward-only input stream.
        RenderedOp originalImage = JAI.create("stream", new MemoryCacheSeekableStream(originalImageStream));
        // Explicitly set cache to null
        ((OpImage) originalImage.getRendering()).setTileCache(null);
        double widthScale = 1.0;
        double heightScale = 1.0;
        // Scale width and height to maintain aspect ratio.
        if (maxWidth > 0 && originalImage.getWidth() > maxWidth) {
            widthScale = (double)maxWidth / originalImage.getWidth();
        }
        if (maxHeight > 0 && originalImage.getHeight() > maxHeight) {
            heightScale = (double)maxHeight / originalImage.getHeight();
        }
        // The smaller factor wins so both sides fit: 4000x3000 with limits 800x800 gives 0.2 and
        // about 0.267, so 0.2 is used and the result is about 800x600.
        double scale = Math.min(widthScale, heightScale);
        RenderingHints qualityHints = new RenderingHints(
            RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        RenderedOp resizeOp = SubsampleAverageDescriptor.create(originalImage, new Double(scale), new Double(scale), qualityHints);
        JAI.create("encode", resizeOp.getAsBufferedImage(), scaledImageStream, "jpeg", null);
    }

    public byte[] scaleImage(byte[] originalImage, int maxWidth, int maxHeight) {
        ByteArrayInputStream originalImageStream = new ByteArrayInputStream(originalImage);
        ByteArrayOutputStream scaledImageStream = new ByteArrayOutputStream(); 
        scaleImage(originalImageStream, scaledImageStream, maxWidth, maxHeight);
        return scaledImageStream.toByteArray();
    }
}

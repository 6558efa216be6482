/*
 * Contract for shrinking an image to fit a maximum width and height, from streams or byte arrays.
 */
package com.lanvalix.fsc.dap.util.image;

import java.io.InputStream;
import java.io.OutputStream;

public interface ImageScaler {
    void scaleImage(InputStream originalImageStream, OutputStream scaledImageStream, int maxWidth, int maxHeight);
    
    byte[] scaleImage(byte[] originalImage, int maxWidth, int maxHeight);
}

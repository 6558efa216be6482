/*
 * Contract for copying an image from one stream to another with watermark text drawn on it.
 */
package com.lanvalix.fsc.dap.util.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ImageWatermarker {
    void addWatermark(InputStream originalImage, OutputStream watermarkedImage, String watermarkText) throws IOException;
}

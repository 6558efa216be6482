/*
 * Passes the input and output streams to ImageWatermarkerImpl.addWatermark, together with the text
 * given at construction. A new watermarker is created on each copy call.
 */
package com.lanvalix.fsc.dap.util.stream;

import com.lanvalix.fsc.dap.util.image.ImageWatermarkerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WatermarkingStreamCopier implements StreamCopier {
    private String watermarkText;

    public WatermarkingStreamCopier(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    @Override
    public void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        ImageWatermarkerImpl watermarker = new ImageWatermarkerImpl();
        watermarker.addWatermark(inputStream, outputStream, watermarkText);
    }
}

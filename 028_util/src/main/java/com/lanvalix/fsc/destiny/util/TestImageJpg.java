package com.lanvalix.fsc.destiny.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;

import javax.imageio.ImageIO;

/**
 * Test data for an image file: add() writes a small JPEG image to a new temporary file, which the
 * test can then upload or copy; remove() deletes it.
 */
public class TestImageJpg implements ITestWrapper {
    private File imageFile;

    public void add(Long siteID, Connection conn) throws Exception {
        File file = File.createTempFile("testimage", ".jpg");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            image.setRGB(x, x, Color.RED.getRGB());
        }
        if (!ImageIO.write(image, "jpg", file)) {
            throw new BaseException("No JPEG writer for " + file);
        }
        imageFile = file;
    }

    /** @return the image file, or null before add() */
    public File getImageFile() {
        return imageFile;
    }

    /** @return the path of the image file, or null before add() */
    public String getImageFileName() {
        return imageFile == null ? null : imageFile.getAbsolutePath();
    }

    public void remove() {
        if (imageFile != null) {
            imageFile.delete();
            imageFile = null;
        }
    }

    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "image " + getImageFileName();
    }

    public boolean isDistrictObject() {
        return true;
    }
}

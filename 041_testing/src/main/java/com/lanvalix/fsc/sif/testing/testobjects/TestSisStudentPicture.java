/*
 * Holds one student's picture as a source type string and a byte array, keyed by the student ref
 * id through getPK. Three constructors fill the bytes in different ways: from a string's bytes,
 * from a given array, or from a file read in full and then Base64 encoded into text bytes.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

import org.apache.ws.commons.util.Base64;

/**
 * A type safe representation of a student picture.
 *
 */
public class TestSisStudentPicture extends TestObjectBase
                                   implements Serializable
{
    /**
     * Values for pictureSourceType; the constructors store whatever string is passed, without
     * checking it against these.
     */
    public final static String TYPE_JPEG = "JPEG";
    public final static String TYPE_URL = "URL";

    private String studentRefId = null;
    private String pictureSourceType = null;
    private byte[] pictureData = null;

    public TestSisStudentPicture() {}
    public TestSisStudentPicture(String studentRefId,
                                 String sourceType,
                                 String url)
    {
        this.studentRefId = studentRefId;
        this.pictureSourceType = sourceType;

        // The string's bytes in the platform default charset become the picture data; a null url
        // throws NullPointerException.
        this.pictureData = url.getBytes();
    }

    public TestSisStudentPicture(String studentRefId,
                                 String sourceType,
                                 byte[] data)
    {
        this.studentRefId = studentRefId;
        this.pictureSourceType = sourceType;
        // Stores the caller's array itself, so later writes to that array change this picture.
        this.pictureData = data;
    }

    /**
     * Reads the file and stores its contents Base64 encoded.
     */
    public TestSisStudentPicture(String studentRefId,
                                 String sourceType,
                                 File file)
    throws Exception
    {
        this.studentRefId = studentRefId;
        this.pictureSourceType = sourceType;

        // The stream starts null so the finally block closes it only if it was opened, and closes
        // it even when reading or encoding throws.
        FileInputStream fis = null;
        try
        {
            byte[] data = new byte[(int)file.length()];
            fis = new FileInputStream(file);
            fis.read(data, 0, (int)file.length());
            // Stores the Base64 text as bytes rather than the raw file bytes, so a 3-byte file
            // becomes 4 bytes of data.
            this.pictureData = Base64.encode(data).getBytes();
        }
        finally {if (fis != null) {fis.close();}}
    }

    /**
     * @return Returns the studentRefId.
     */
    public String getStudentRefId()
    {
        return studentRefId;
    }
    /**
     * @param refId The studentRefId to set.
     */
    public void setStudentRefId(String refId)
    {
        this.studentRefId = refId;
    }

    /**
     * @return Returns the pictureSourceType.
     */
    public String getPictureSourceType()
    {
        return pictureSourceType;
    }
    /**
     * @param pictureSourceType The pictureSourceType to set.
     */
    public void setPictureSourceType(String pictureSourceType)
    {
        this.pictureSourceType = pictureSourceType;
    }
    /**
     * @return Returns the pictureData.
     */
    public byte[] getPictureData()
    {
        return pictureData;
    }
    /**
     * @param pictureData The pictureData to set.
     */
    public void setPictureData(byte[] pictureData)
    {
        this.pictureData = pictureData;
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#getPK()
     */
    @Override
    public String getPK()
    {
        // The key is the student ref id, so two pictures for one student share a key.
        return getStudentRefId();
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#toString()
     */
    @Override
    public String toString()
    {
        return null;
    }
}

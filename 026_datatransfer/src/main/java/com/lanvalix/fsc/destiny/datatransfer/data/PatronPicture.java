/*
 * Carries one student's picture path as a transfer object typed STUDENTPICTURE. It exposes the
 * path through a one-row transfer field table and checks its required values in validate.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "StudentPicture")
public class PatronPicture extends DataObject {

    private static final long serialVersionUID = 1L;

    /**
     * Each row pairs a transfer field with the class and the property name that supply it; the
     * single row here maps PICTURE_PATH to picturePath.
     */
    private Object[][] fields =
            {
            { TransferField.PICTURE_PATH, PatronPicture.class, "picturePath" } };

    private String picturePath;

    public PatronPicture() {
        setObjectType(ObjectType.STUDENTPICTURE);
    }

    @Override
    public Object[][] getTransferFields() {
        return fields;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    @Override
    public void validate() throws IllegalStateException {
        StringBuilder sb = new StringBuilder();

        testForNullOrEmpty(sb, "ACTION", getAction());
        testForNullOrEmpty(sb, "RefId", getRefId());
        if (Action.ADD.equals(getAction()) || Action.CHANGE.equals(getAction())) {
            testForNullOrEmpty(sb, "picturePath", getPicturePath());
        }
        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }

    }
}

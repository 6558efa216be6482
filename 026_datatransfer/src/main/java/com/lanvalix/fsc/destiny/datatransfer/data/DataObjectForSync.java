/*
 * Common base for the sync start and complete markers, which carry only school numbers. It
 * replaces the table-driven XML builder with one that writes each school number under a numbered
 * tag, and its validation accepts only an ADD action with a RefId.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 *
 * Sample SifData:
 *
 *  <SifData>
 *      <SchoolNum1>0119</SchoolNum1>
 *      <SchoolNum2>0126</SchoolNum2>
 *      <SchoolNum3>0129</SchoolNum3>
 *  </SifData>
 *
 */
@XmlRootElement(name = "DataObjectForSync")
abstract class DataObjectForSync extends DataObject {

    private static final long serialVersionUID = 1L;

    private String[] schoolNums;

    public String[] getSchoolNums() {
        return schoolNums;
    }

    public void setSchoolNums(String... schoolNums) {
        this.schoolNums = schoolNums;
    }

    @Override
    public Object[][] getTransferFields() {
        // returning empty array, getDataXML() is overridden to do custom
        // tag building for the SchoolNum fields
        return new Object[0][0];
    }

    @Override
    protected String getDataXML() {

        // override custom because the SchoolNum# prefix cannot be specified in the TransferField enum

        StringBuilder sb = new StringBuilder("<SifData>");

        if (schoolNums != null) {

            // The tag prefix is the enum constant's text with every "x" removed, and the index is
            // appended after it, counting from 1.
            String schoolTag = TransferField.SCHOOL_NUMx.toString().replace("x", "");

            // For {"0119","0126"} this writes tags numbered 1 and 2. A null or empty array yields
            // only the SifData wrapper.
            for (int i = 1; i <= schoolNums.length; i++) {
                sb.append("<").append(schoolTag).append(i).append(">");
                sb.append(StringEscapeUtils.escapeXml(schoolNums[i - 1]));
                sb.append("</").append(schoolTag).append(i).append(">");
            }
        }

        sb.append("</SifData>");

        return sb.toString();
    }

    @Override
    public void validate() throws IllegalStateException {

        StringBuilder sb = new StringBuilder();
        testForNullOrEmpty(sb, "ACTION", getAction());
        testForNullOrEmpty(sb, "RefId", getRefId());

        // A null action was already reported above, so only a non-null action other than ADD adds
        // this second message.
        if (getAction() != null && !getAction().equals(Action.ADD)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(getAction() + " is not a supported action type. Action type must be ADD");
        }

        if (sb.length() > 0) {
            throw new IllegalArgumentException(sb.toString());
        }
    }
}

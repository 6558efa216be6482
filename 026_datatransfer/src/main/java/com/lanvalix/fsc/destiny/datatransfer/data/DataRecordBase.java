package com.lanvalix.fsc.destiny.datatransfer.data;

import javax.xml.bind.annotation.XmlElement;

/**
 * Base class for other data transfer objects. Includes DataTransferResult (status)
 * container
 */
public class DataRecordBase {

    private DataTransferResult result;

    /**
     * Marshalled as a Result element, and a null result writes no element.
     */
    @XmlElement(name = "Result")
    public DataTransferResult getResult() {
        return result;
    }

    public void setResult(DataTransferResult result) {
        this.result = result;
    }
}

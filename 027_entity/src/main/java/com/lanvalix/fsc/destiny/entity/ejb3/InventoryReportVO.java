/*
 * Declares the serializable value-object contract for an inventory report, exposing its IDs and a
 * stored file.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface InventoryReportVO extends EntityVO, Serializable {
    
    public abstract Long getInventoryReportID();
    public abstract void setInventoryReportID(Long inventoryReportID);

    public abstract Long getPartialID();
    public abstract void setPartialID(Long partialID);

    /**
     * The report content travels as raw bytes, with the file name kept separately.
     */
    public abstract byte[] getReportFile();
    public abstract void setReportFile(byte[] reportFile);

    public abstract String getFileName();
    public abstract void setFileName(String fileName);

}

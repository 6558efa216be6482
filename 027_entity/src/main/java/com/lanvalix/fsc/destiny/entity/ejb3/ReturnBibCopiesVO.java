/*
 * Contract for a value object describing one copy in a return: return, bib and copy IDs, barcode
 * in plain and sortable forms, and a received flag. Implementations are filled from or merged into
 * a ReturnBibCopies bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface ReturnBibCopiesVO extends EntityVO, Serializable {
    public void initialize(ReturnBibCopies bean);
    public void merge(ReturnBibCopies bean); 

    public Long getReturnID();
    public void setReturnID(Long returnID);
    
    /**
     * Interface methods are implicitly public, and unlike ReturnBibsVO there is no default, so
     * each implementation chooses which ID serves as the key.
     */
    Serializable getPK();
    
    public Long getBibID();
    public void setBibID(Long bibID);
    
    public Long getCopyID();
    public void setCopyID(Long copyID);
    
    public Long getReturnBibCopyID();
    public void setReturnBibCopyID(Long returnBibCopyID);

    public String getBarcode();
    public void setBarcode(String barcode);
    
	public String getSortableBarcode();
	public void setSortableBarcode(String sortableBarcode);
    
    /**
     * Primitive boolean, so received status cannot be null, unlike the Long IDs.
     */
    public void setReceived(boolean received);
    public boolean isReceived();

}

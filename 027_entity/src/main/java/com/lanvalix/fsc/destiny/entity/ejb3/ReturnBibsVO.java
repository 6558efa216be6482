/*
 * Abstract, serializable value object for one bib within a return. It holds the bib's descriptive
 * fields (title, ISBN, publisher, edition, state textbook ID), a status code and unbarcoded copy
 * counts. It also holds four received tallies, one each for publisher, stock, rebind and recycle.
 * Subclasses are filled from or merged into a ReturnBibs bean, and getPK is the one concrete
 * method.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ReturnBibsVO implements EntityVO, Serializable {
    private static final long serialVersionUID = 1L;
    
    public abstract void initialize(ReturnBibs bean);
    public abstract void merge(ReturnBibs bean);
    
    public abstract Long getReturnID();
    public abstract void setReturnID(Long returnID);
    
    public abstract int getStatus();
    public abstract void setStatus(int status);
    
    /**
     * The key is the return-bib ID, not the return ID, so two entries on the same return still
     * have distinct keys; it is null until that ID is set.
     */
    public Serializable getPK() {
        return getReturnBibID();
    }    

    public abstract Long getReturnBibID();
    public abstract void setReturnBibID(Long returnBibID);

    public abstract Long getBibID();
    public abstract void setBibID(Long bibID);
    
    /**
     * Long rather than long, so an unset count is null and callers must check before unboxing.
     */
    public abstract Long getUnbarcodedCopyCount();
    public abstract void setUnbarcodedCopyCount(Long unbarcodedCopyCount);
    
    public abstract String getTitle();
    public abstract void setTitle(String title);
    
    public abstract String getTitleSortable();
    public abstract void setTitleSortable(String titleSortable);
    
    public abstract String getIsbn();
    public abstract void setIsbn(String isbn);
    
    public abstract String getPublisher();
    public abstract void setPublisher(String publisher);
    
    public abstract String getEdition();
    public abstract void setEdition(String edition);
    
    public abstract String getStateTextbookID();
    public abstract void setStateTextbookID(String stateTextbookID);
    
    public abstract Long getReceivedUnbarcodedCopyCount();
    public abstract void setReceivedUnbarcodedCopyCount(Long receivedUnbarcodedCount);
    
    /**
     * These received tallies are primitive int, so unlike the Long counts above they always hold a
     * number.
     */
    public abstract int getReceivedPublisher();
    public abstract int getReceivedStock();
    public abstract int getReceivedRebind();
    public abstract int getReceivedRecycle();
    
    public abstract void setReceivedPublisher(int receivePublisher);
    public abstract void setReceivedStock(int receiveStock);
    public abstract void setReceivedRebind(int reseivedRebind);
    public abstract void setReceivedRecycle(int receviedRecycle);

}

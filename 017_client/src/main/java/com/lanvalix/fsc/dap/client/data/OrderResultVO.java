/*
 * Outcome of handling one order: an OrderVO extended with a success flag, a result message and two
 * shelf ids, marshalled as an OrderResult element. The copy constructor carries nine order values
 * over through setters, and the outcome is then recorded through setSuccess and setResultMsg. The
 * class defines several message texts as public constants but does not use them itself.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="OrderResult")
public class OrderResultVO extends OrderVO
{
    public static final String KTSID_NOT_FOUND = "Book with KTS ID not found in DAP db";
    public static final String FLRID_NOT_FOUND = "Resource with FLR ID not found in DAP db";

    public static final String MULTIPLE_LIBRARY_SHELVES = "Found multiple LibraryShelf records for Customer # / Division ID.";

    public static final String MULTIPLE_SHELF_TITLES = "Found Multiple ShelfTitle for KTSID/Shelf";

    public static final String MULTIPLE_SHELF_RENTALS = "Found Multiple ShelfRentals for BEG/END/Shelf";

    /**
     * success defaults to false and, being primitive, always has a value when marshalled;
     * resultMsg defaults to null.
     */
    private boolean success;
    private String  resultMsg;

    /**
     * Neither shelf id getter is annotated with XmlElement.
     */
    private Long libraryShelfId;
    private Long shelfTitleId;

    public OrderResultVO()
    {
    }

    public OrderResultVO(OrderVO order)
    {
    	// order must not be null. Only the division id, customer number, ktsId, quantity, order
    	// id, id, subscription begin and end dates and flrID are copied, while success, resultMsg
    	// and the shelf ids keep their defaults.
    	this.setDivisionID( order.getDivisionID() );
    	this.setCustomerNumber( order.getCustomerNumber() );
    	this.setKtsId( order.getKtsId() );
    	this.setQuantity( order.getQuantity() );
    	this.setOrderID( order.getOrderID() );
    	this.setId( order.getId() );
    	this.setSubscriptionBeginDate( order.getSubscriptionBeginDate() );
    	this.setSubscriptionEndDate( order.getSubscriptionEndDate() );
    	this.setFlrID( order.getFlrID() );
    }

    @XmlElement(name="resultMsg")
    public String getResultMsg()
    {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg)
    {
        this.resultMsg = resultMsg;
    }


    @XmlElement(name="success")
    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public Long getLibraryShelfId()
    {
        return libraryShelfId;
    }

    public void setLibraryShelfId(Long libraryShelfId)
    {
        this.libraryShelfId = libraryShelfId;
    }

    public Long getShelfTitleId()
    {
        return shelfTitleId;
    }

    public void setShelfTitleId(Long shelfTitleId)
    {
        this.shelfTitleId = shelfTitleId;
    }
}

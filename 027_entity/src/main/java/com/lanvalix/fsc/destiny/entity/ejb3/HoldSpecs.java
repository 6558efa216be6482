package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DisplayFormatter;

import java.sql.Timestamp;

import javax.ejb.CreateException;

/**
 * Status values for the Hold object.
 * <br>NOT_READY: a new hold request was just submitted by the user and the hold has not yet been inserted in the
 * priority order.
 * <br>READY: the hold has passed into priority order processing and will be included in all future review queries until cancelled.
 */
public class HoldSpecs
{
    /**
     * Hold status codes. The enum wraps the long constants declared below, so the two must stay in
     * step. toString returns the numeric code, not the constant name.
     */
    public enum Status
    {
    	NOT_READY(HOLD_STATUS_NOT_READY),
    	READY(HOLD_STATUS_READY);

        private long status;

        Status(long newstatus)
        {
            status = newstatus;
        }

        /**
         * Gives the stored code as text, e.g. READY yields "1", not "READY", so string
         * concatenation produces the database value.
         */
        public String toString()
        {
            return String.valueOf(status);
        }

        public long longValue()
        {
            return status;
        }

        public Long asLong()
        {
            return Long.valueOf(status);
        }
    }

    public static final long HOLD_STATUS_NOT_READY = 0;
    public static final long HOLD_STATUS_READY = 1;

    /**
     * Hold type codes, mirroring HOLD_TYPE_TITLE and HOLD_TYPE_COPY. As with Status, toString
     * yields "0" or "1" rather than the name.
     */
    public enum HoldType
    {TITLE(HOLD_TYPE_TITLE),
    COPY(HOLD_TYPE_COPY);

        private long value;

        HoldType(long value)
        {
            this.value = value;
        }
        public long longValue()
        {
            return value;
        }

        public String toString()
        {
            return String.valueOf(value);
        }
    }

    /**
     * Valid values for holdtype.
     * <br>HOLD_TYPE_TITLE - A place a hold on any or all copies for the bibID.
     * And use a secondary sort that doesn't consider copyID
     * <br>HOLD_TYPE_COPY - Place a hold for a specific piece.  Use the copyID rank for secondary sort.
     */
    public static final long HOLD_TYPE_TITLE = 0;
    public static final long HOLD_TYPE_COPY = 1;

    /**
     * Valid values of Priority
     * <br>HOLD_PRIORITY_LOWEST - This will always be the last of the waiting hold requests before reserved.
     * <br>HOLD_PRIORITY_LOW - The pre-standard priority. A 'Lowest' hold priority at level 1 drops in last unless there is another
     * 'Low' priority hold that got the request first.
     * <br>HOLD_PRIORITY_STANDARD - Normal every day priority in line.
     * <br>HOLD_PRIORITY_HIGH - The post-standard priority. A 'Highest' hold priority at level 3 drops in first unless there is another
     * 'High' priority hold that got the request first.
     * <br>HOLD_PRIORITY_RESERVED - This will always be the first of the waiting hold requests.
     */
    public static final long HOLD_PRIORITY_LOWEST = 0;
    public static final long HOLD_PRIORITY_LOW = 1;
    public static final long HOLD_PRIORITY_STANDARD = 2;
    public static final long HOLD_PRIORITY_HIGH = 3;
    /**
     * URGENT (4) sits between HIGH (3) and RESERVED (5). Codes rise from LOWEST to RESERVED, so
     * any code added must keep that order.
     */
    public static final long HOLD_PRIORITY_URGENT = 4;
    public static final long HOLD_PRIORITY_RESERVED = 5;

    public static final long HOLD_PULLED_STATUS_NOT_PULLED = 0;
    public static final long HOLD_PULLED_STATUS_PULLED = 1;

    public static final int MAX_DECLINED_NOTE_LENGTH = 200;


    /**
     * Valid values for DeliveryMethod
     *   DELIVERY_METHOD_UNASSIGNED - An unknown delivery method. We should never really get
     *       Holds with this value.
     *   DELIVERY_METHOD_SHIP_IT - The book will be shipped.
     *   DELIVERY_METHOD_PATRON_PICKUP - The book will be picked up at the specified location.
     */
    public enum DeliveryMethod
    {
    	UNASSIGNED(DELIVERY_METHOD_UNASSIGNED, "HoldSpecs_Unassigned"),
    	SHIP_IT(DELIVERY_METHOD_SHIP_IT, "HoldSpecs_ShipIt"),
    	PATRON_PICKUP(DELIVERY_METHOD_PATRON_PICKUP,"HoldSpecs_PatronPickup");

        private long method;
        private String messageKey;

        DeliveryMethod(long newmethod, String messageKey)
        {
            method = newmethod;
            this.messageKey = messageKey;
        }

        public String toString()
        {
            return String.valueOf(method);
        }

        /**
         * Localized label looked up by message key. Use toString for the stored code.
         */
        public String asDisplayable()
        {return MessageHelper.formatMessage(messageKey);}

        public long longValue()
        {
            return method;
        }

        public Long asLong()
        {
            return Long.valueOf(method);
        }
    }
    /**
     * Must match the codes used by the DeliveryMethod enum above.
     */
    public static final long DELIVERY_METHOD_UNASSIGNED = 0;
    public static final long DELIVERY_METHOD_SHIP_IT = 1;
    public static final long DELIVERY_METHOD_PATRON_PICKUP = 2;

	/**
	 * Fixed English text that does not go through MessageHelper, unlike
	 * getHoldDeliveryMethodString.
	 */
	public static final String MEDIA_DELIVERY_TYPE_SHIP_DISPLAYABLE = "Ship to patron's site";
	public static final String MEDIA_DELIVERY_TYPE_PICKUP_DISPLAYABLE = "Patron will pick up";
	public static final String MEDIA_DELIVERY_TYPE_SHIP_FOR_PICKLIST_DISPLAYABLE = "Shipped to the patron's site";
	public static final String MEDIA_DELIVERY_TYPE_PICKUP_FOR_PICKLIST_DISPLAYABLE = "Picked up by the patron";

	public static final String ALT_TEXT_DELIVERY_METHOD_PICKUP = "Pickup";
	public static final String ALT_TEXT_DELIVERY_METHOD_SHIP = "Ship";

	// Marker site ID for requests that are fulfilled automatically
	public static final Long SITEID_AUTOMATICALLY_FULFILL_REQUEST = -77L;

    /**
     * private constructor. uses the static create methods to create instances
     */
    private HoldSpecs()
    {}

    /**
     * Title-level hold: copyID is passed as null.
     */
    public static Hold createInstance(Long siteID, Long patronID, Long bibID, Timestamp expireDate)
          throws BaseException
    {
        return createInstance(siteID, patronID, bibID, null, expireDate);
    }

    /**
     * Turns a CreateException into a BaseException that names the IDs. A title hold shows
     * "Copy:null".
     */
    public static Hold createInstance(Long siteID, Long patronID, Long bibID, Long copyID, Timestamp expireDate)
        throws BaseException
    {
    	try
    	{
	    	return Hold.create(siteID, patronID, bibID, copyID, expireDate);
    	}
        catch (CreateException ex)
        {
        	throw new BaseException("Failure Creating instance of 'Hold' for site:" + siteID + " Patron:" + patronID +
        	                        " Bib:" + bibID + " Copy:" + copyID, ex);
        }
    }
    
 
    /**
     * Returns null for any code outside 0..5, so callers must handle null.
     */
    public static String getHoldPriorityString(long priority)
    {
    	if(priority == HOLD_PRIORITY_HIGH)
    		return DisplayFormatter.getHoldPriority_High();
    	if(priority == HOLD_PRIORITY_LOW)
    		return DisplayFormatter.getHoldPriority_Low();
    	if(priority == HOLD_PRIORITY_LOWEST)
    		return DisplayFormatter.getHoldPriority_Lowest();
    	if(priority == HOLD_PRIORITY_RESERVED)
    		return DisplayFormatter.getHoldPriority_Reserved();
    	if(priority == HOLD_PRIORITY_STANDARD)
    		return DisplayFormatter.getHoldPriority_Standard();
    	if(priority == HOLD_PRIORITY_URGENT)
    		return DisplayFormatter.getHoldPriority_Urgent();
    	
    	return(null);
    }
    
    /**
     * Never returns null. An unrecognized code gets the "HoldSpecs_Unknown" message.
     */
    public static String getHoldDeliveryMethodString(long deliveryMethod)
    {
    	String result = MessageHelper.formatMessage("HoldSpecs_Unknown");
    	
    	if(deliveryMethod == HoldSpecs.DELIVERY_METHOD_UNASSIGNED) 
    		result = MessageHelper.formatMessage("HoldSpecs_Unassigned");
    	else if(deliveryMethod == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP) 
    		result = MessageHelper.formatMessage("HoldSpecs_PatronPickup");
    	else if(deliveryMethod == HoldSpecs.DELIVERY_METHOD_SHIP_IT) 
    		result = MessageHelper.formatMessage("HoldSpecs_ShipIt");

		return result;
    }

    /**
     * Unlike getHoldDeliveryMethodString, UNASSIGNED also falls through to "Unknown Delivery
     * Method", and the text is not localized.
     */
    public static String getMediaDeliveryTypeString(long deliveryMethod)
    {
    	String result = "Unknown Delivery Method";
    	if(deliveryMethod == HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP) 
    		result = HoldSpecs.MEDIA_DELIVERY_TYPE_PICKUP_DISPLAYABLE; 
    	else if(deliveryMethod == HoldSpecs.DELIVERY_METHOD_SHIP_IT) 
    		result = HoldSpecs.MEDIA_DELIVERY_TYPE_SHIP_DISPLAYABLE;

		return result;
    }
}

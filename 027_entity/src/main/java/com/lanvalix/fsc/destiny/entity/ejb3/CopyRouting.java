package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A routing record for one copy. copyID is the only key, so each copy has at most one routing row.
 * Moving it again means updating or removing the existing row.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
public class CopyRouting extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("CopyRouting",CopyRouting.class);
    
    /**
     * Copies all six fields from the value object into a new persisted routing. A null value
     * object fails with a NullPointerException before any entity is built or logged.
     */
    public static CopyRouting create(final CopyRoutingVO newSource)
        throws BaseException
    {
        return create(newSource.getCopyID(),
                      newSource.getFromSiteID(),
                      newSource.getToSiteID(),
                      newSource.getDateShipped(),
                      newSource.getDateReceived(),
                      newSource.getDateShippedBack());
    }

    /**
     * Starts a routing that has only the copy and its origin site. The destination and all three
     * dates stay null until they are set later.
     */
    public static CopyRouting create(final Long copyID,
                                     final Long fromSiteID)
        throws BaseException
    {
        return create(copyID, fromSiteID, null, null, null, null);
    }

    /**
     * All fields are set on a fresh instance before EJBHelper.create persists it. Any exception,
     * including runtime ones, is logged and rethrown as a BaseException.
     */
    private static CopyRouting create(
            final Long copyID,
            final Long fromSiteID,
            final Long toSiteID,
            final Timestamp dateShipped,
            final Timestamp dateReceived,
            final Timestamp dateShippedBack)
        throws BaseException
    {
        CopyRouting cr = new CopyRouting();
        try
        {
            cr.setCopyID(copyID);
            cr.setFromSiteID(fromSiteID);
            cr.setToSiteID(toSiteID);
            cr.setDateShipped(dateShipped);
            cr.setDateReceived(dateReceived);
            cr.setDateShippedBack(dateShippedBack);

            // The instance returned by EJBHelper.create replaces the local one, and that returned
            // instance is the one handed back to the caller.
            cr = EJBHelper.create(cr);
        }
        catch (Exception ex)
        {
            // The message lists every argument, so a failed create can be traced to its inputs.
            // Null arguments print as "null".
            final String tmp =
                    "(copyID: " + copyID +
                            ", fromSiteID: " + fromSiteID +
                            ", toSiteID: " + toSiteID +
                            ", dateShipped: " + dateShipped +
                            ", dateReceived: " + dateReceived +
                            ", dateShippedBack: " + dateShippedBack + ")";
            logger.error("Error creating copyrouting entity: " + tmp, ex);
            throw new BaseException("Error creating copyrouting "+tmp, ex);
        }
        return cr;
    }

    //
    // This is the primary key, the id of the routed copy.
    //
    @Id
    private Long copyID;

    // -------------- Members ----------------------------

    /**
     * This is the siteID of the facility the copy is being sent from.
     */
    private Long fromSiteID;
    /**
     * This is the siteID of the facility the copy is being sent to.
     */
    private Long toSiteID;
    /**
     * This is the date that the copy was sent from the fromSiteID to the toSiteID facility.
     */
    private Timestamp dateShipped;
    /**
     * This is the date that the copy was received by the toSiteID facility.
     */
    private Timestamp dateReceived;
    /**
     * This is the date that the copy was sent back to the fromSiteID facility.
     */
    private Timestamp dateShippedBack;


    // -------------- End Members ----------------------------


    // ------------- Copy Routing Methods --------------------

    /**
     * Set the copyID
     * @param copyID
     */
    public void setCopyID(Long copyID)
    {
        this.copyID = copyID;
    }

    /**
     * Returns the copyID
     * @return Long
     */
    public Long getCopyID()
    {
        return copyID;
    }

	/**
	 * return the fromSiteID.  This is the site the copy is being sent from.
	 * @return Long
	 */
	public Long getFromSiteID()
	{
		return fromSiteID;
	}

	/**
	 * Set the fromSiteID.  This is the site the copy is being sent from.
	 * @param fromSiteID
	 */
	public void setFromSiteID(Long fromSiteID)
	{
		this.fromSiteID = fromSiteID;
	}

	/**
	 * return the toSiteID.  This is the site the copy is being sent to.
	 * @return Long
	 */
	public Long getToSiteID()
	{
		return toSiteID;
	}

	/**
	 * Set the toSiteID.  This is the site the copy is being sent to.
	 * @param toSiteID
	 */
	public void setToSiteID(Long toSiteID)
	{
		this.toSiteID = toSiteID;
	}

	/**
	 * Returns the date the copy was shipped from the fromSiteID to the toSiteID facility.
	 * If the copy has not been shipped then this will be null. 
	 * @return Timestamp
	 */
	public Timestamp getDateShipped()
	{
		return dateShipped;
	}

	/**
	 * Set the dateShipped.  This is the date the copy was shipped from the fromSiteID facility
	 * to the toSiteID facility.
	 * @param dateShipped Timestamp
	 */
	public void setDateShipped(Timestamp dateShipped)
	{
		this.dateShipped = dateShipped;
	}

	/**
	 * Returns the date the copy was received by the toSiteID facility.
	 * @return Timestamp
	 */
	public Timestamp getDateReceived()
	{
		return dateReceived;
	}

	/**
	 * Set the dateReceived.  This is the date the copy was received by the toSiteID facility.
	 * @param dateReceived Timestamp
	 */
	public void setDateReceived(Timestamp dateReceived)
	{
		this.dateReceived = dateReceived;
	}

    /**
     * Returns the date the copy was sent back from the toSiteID to the fromSiteID facility.
     * @return Timestamp
     */
    public Timestamp getDateShippedBack()
    {
        return dateShippedBack;
    }

    /**
     * This method sets the date the copy is shipped back from the toSiteID facility to the fromSiteID facility.
     * @param dateShippedBack
     */
    public void setDateShippedBack(Timestamp dateShippedBack)
    {
        this.dateShippedBack = dateShippedBack;
    }
    
    /**
     * Returns the persistence handle for this copyRouting.
     * @return the copyID
     */
    public Serializable getPK()
    {
        // The key is copyID. A second create for the same copy collides with the existing row.
        return getCopyID();
    }
    
    /**
     * Returns a CopyRoutingVO for this copyrouting
     * @return CopyRoutingVO
     */
    public CopyRoutingVO getCopyRoutingValue()
    {
        CopyRoutingVO vo = (CopyRoutingVO)EJBHelper.getVO(CopyRoutingVO.class);
        vo.initialize(this);
        return vo;
    }

    /**
     * This method will update the changeable properties of this copyrouting
     * @param vo
     */
    public void setCopyRoutingValue(final CopyRoutingVO vo)
    {
		// The value object writes its changeable fields into this entity, not the other way round.
		vo.merge(this);
    }

    /**
     * Returns a persistence handle to a CopyRouting that exists with the given pk.
     * @param copyID
     * @return CopyRouting
     * @throws FinderException - If a CopyRouting entry does not exist for the pk.
     */
    public static CopyRouting findByPrimaryKey(Long copyID)
            throws FinderException
    {
        return (CopyRouting)EJBHelper.findByPK(CopyRouting.class, copyID);
    }

    /**
     * Removes this copyRouting entry.
     * @throws RemoveException
     */
    public void remove()
            throws RemoveException
    {
        EJBHelper.delete(this);
    }
}

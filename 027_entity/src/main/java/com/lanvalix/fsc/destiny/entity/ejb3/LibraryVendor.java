/*
 * Persists a library vendor for one site, holding its name and a starting and ending barcode
 * range, each stored in a display form and a sort form. Setting the name derives its sort key, and
 * setting a barcode validates it through Barcode and stores both forms together, or clears both
 * when the input is blank. Vendors are created from a name and site, or from a LibraryVendorVO
 * that merges itself into a new bean, and are then persisted with EJBHelper.create. Named queries
 * find them by site, ordered by sortable name or starting barcode, or by site and sortable name.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Each query filters on SiteID, and the name lookup compares the sortable key, not the displayed
 * name.
 */
@NamedQueries( {
        @NamedQuery(name = "LibraryVendor.findBySiteID",
                query = "FROM LibraryVendor where SiteID = :siteID Order By SortableVendorName "),
        @NamedQuery(name = "LibraryVendor.findBySiteAndSortableName",
                query = "FROM LibraryVendor where SortableVendorName = :sortableVendorName and SiteID = :siteID"),
        @NamedQuery(name = "LibraryVendor.findBySiteIDOrderByStartingBarcode",
                query = "FROM LibraryVendor where SiteID =:siteID Order by SortableStartingBarcode")

})
@Entity
@org.hibernate.annotations.Entity
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = 
{  @Parameter(name = "seqName", value = "sLibraryVendorID") })


public class LibraryVendor extends ConsortiumEntity implements Serializable
{

    private static final DestinyLogger logger = new DestinyLogger("libraryvendor", LibraryVendor.class);
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long vendorID;
    private Long siteID;
    private String vendorName;
    // Derived in setVendorName; the named queries search and order on this value, not on
    // vendorName.
    private String sortableVendorName;
    private String startingBarcode;
    // Written alongside startingBarcode by setStartingBarcode and used for ordering in
    // findBySiteIDOrderByStartingBarcode.
    private String sortableStartingBarcode;
    private String endingBarcode;
    private String sortableEndingBarcode;
    private long barcodeCount;
    
    public LibraryVendor()
    {
        super();
    }

    /**
     * @return Returns the vendorID.
     */
    public Long getVendorID()
    {
        return vendorID;
    }

    /**
     * @param vendorID The vendorID to set.
     */
    public void setVendorID(Long vendorID)
    {
        this.vendorID = vendorID;
    }

    /**
     * @return Returns the siteID.
     */
    public Long getSiteID()
    {
        return siteID;
    }

    /**
     * @param siteID The siteID to set.
     */
    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    /**
     * @return Returns the sortableVendorName.
     */
    public String getSortableVendorName()
    {
        return sortableVendorName;
    }

    /**
     * @param sortableVendorName The sortableVendorName to set.
     */
    public void setSortableVendorName(String sortableVendorName)
    {
        // Assigns the value as given, so a key set here can differ from the one setVendorName
        // would build.
        this.sortableVendorName = sortableVendorName;
    }

    /**
     * @return Returns the sortableStartingbarcode.
     */
    public String getSortableStartingBarcode()
    {
        return sortableStartingBarcode;
    }

    /**
     * @param sortableStartingbarcode The sortableStartingbarcode to set.
     */
    public void setSortableStartingBarcode(String sortableStartingbarcode)
    {
        this.sortableStartingBarcode = sortableStartingbarcode;
    }

    /**
     * @return Returns the sortableEndingBarcode.
     */
    public String getSortableEndingBarcode()
    {
        return sortableEndingBarcode;
    }

    /**
     * @param sortableEndingBarcode The sortableEndingBarcode to set.
     */
    public void setSortableEndingBarcode(String sortableEndingBarcode)
    {
        this.sortableEndingBarcode = sortableEndingBarcode;
    }

    /**
     * @return Returns the barcodeCount.
     */
    public long getBarcodeCount()
    {
        return barcodeCount;
    }

    /**
     * @param barcodeCount The barcodeCount to set.
     */
    public void setBarcodeCount(long barcodeCount)
    {
        this.barcodeCount = barcodeCount;
    }
    
    public String getVendorName()
    {
        return vendorName;
    }
    
    public String getStartingBarcode()
    {
        return startingBarcode;
    }
    
    public String getEndingBarcode()
    {
        return endingBarcode;
    }
    
    // The display name is cut to 30 characters, while the sort key is built from the full incoming
    // name with a limit of 255.
    public void setVendorName(String name)
    {
        vendorName = StringHelper.leftMost(name,30);
        String sortKey = StringHelper.makeSortKey(name, 255);
        this.setSortableVendorName(sortKey);
    }
    
    /**
     * Sets the Barcode and sortable barcode.
     * 
     * @param barcode
     *            the Barcode value
     */
    public void setStartingBarcode(String barcode)
            throws BarcodeValidationException
    {

        // Blank or whitespace input clears both forms instead of being validated.
        if (!StringHelper.isEmptyOrWhitespace(barcode))
        {
            // If the Barcode constructor rejects the value, neither field is changed, so the
            // previous range start stays.
            Barcode newBarcode = new Barcode(barcode, 2,
                                             Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            setStartingBarcode_internal(newBarcode.getDisplayable());
            setSortableStartingBarcode(newBarcode.getSortable());
        }
        else
        {
            setStartingBarcode_internal(null);
            setSortableStartingBarcode(null);
        }
    }
    
    /**
     * Sets the startingbarcode.
     * 
     * @param displayable
     *            the startingbarcode displayable value
     */
    private void setStartingBarcode_internal(String displayable)
    {
        this.startingBarcode = displayable;
    }
    
    
    /**
     * Sets the Barcode and sortable barcode.
     * 
     * @param barcode
     *            the Barcode value
     */
    public void setEndingBarcode(String barcode)
            throws BarcodeValidationException
    {

        // Same rule as setStartingBarcode: blank input clears both forms, otherwise both come from
        // one validated Barcode.
        if (!StringHelper.isEmptyOrWhitespace(barcode))
        {
            Barcode newBarcode = new Barcode(barcode, 2,
                                             Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            setEndingBarcode_internal(newBarcode.getDisplayable());
            setSortableEndingBarcode(newBarcode.getSortable());
        }
        else
        {
            setEndingBarcode_internal(null);
            setSortableEndingBarcode(null);
        }
    }
    
    /**
     * Sets the endingbarcode.
     * 
     * @param displayable
     *            the endingbarcode displayable value
     */
    private void setEndingBarcode_internal(String displayable)
    {
        this.endingBarcode = displayable;
    }

    
    
    // Matches the sortable key exactly, so the argument must already be in sort-key form rather
    // than a display name.
    public static LibraryVendor findBySiteAndSortableName(Long siteID,
            String sortableName) throws FinderException
    {
        LibraryVendor vendor = null;

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("sortableVendorName", sortableName);
        vals.put("siteID", siteID);

        vendor = (LibraryVendor) EJBHelper.find(
                "LibraryVendor.findBySiteAndSortableName", vals);

        return vendor;
    }
    
    
    // Returns the site's vendors ordered by sortable name.
    public static Collection<LibraryVendor> findBySiteID(Long siteID)
    {
        Collection<LibraryVendor> vendor = null;

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);

        vendor = EJBHelper.findAll("LibraryVendor.findBySiteID", vals);

        return vendor;
    }
    
    // Orders by the sortable starting barcode, so vendor ranges come back in barcode order.
    public static Collection<LibraryVendor> findBySiteIDOrderByStartingBarcode(Long siteID)
    {
        Collection<LibraryVendor> vendor = null;

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);

        vendor = EJBHelper.findAll("LibraryVendor.findBySiteIDOrderByStartingBarcode", vals);

        return vendor;
    }
    

    // The name goes through setVendorName so the sort key is set before persisting; any failure,
    // including from EJBHelper.create, becomes a CreateException carrying only the message text.
    public static LibraryVendor create(String vendorName, Long siteID) throws javax.ejb.CreateException
    {
        logger.logEnter("ejbCreate");
        LibraryVendor vendor = new LibraryVendor();
        try
        {
            vendor.setVendorName(vendorName);
            vendor.setSiteID(siteID);
            vendor = EJBHelper.create(vendor);
        }
        catch(Exception ex)
        {
            throw new CreateException("Failed to create LibraryVendor: " + ex.getMessage());
        }

        logger.logExit("ejbCreate");
        return vendor;
    }

     // Field values come from the VO's merge into the new bean; a null VO leaves the bean unfilled
     // and it is still persisted.
     public static LibraryVendor create(LibraryVendorVO libraryVendor) 
        throws javax.ejb.CreateException 
     {
        logger.logEnter("ejbCreate");
        LibraryVendor vendor = new LibraryVendor();
        try
        {
            vendor.setLibraryVendorValue(libraryVendor);
            vendor = EJBHelper.create(vendor);
        }
        catch(Exception ex)
        {
            throw new CreateException("Failed to create LibraryVendor: " + ex.getMessage());
        }
        
        logger.logExit("ejbCreate");
        return vendor;
    }
    
    /**
     * Initializes the Vendor using the Value Object.
     */
    public void setLibraryVendorValue(LibraryVendorVO vo)
            throws BaseException 
    {
        if (vo != null)
        {
            // The VO copies its values into this bean, so the VO decides which fields change.
            vo.merge(this);
        }
    }

    /**
     * Creates a Value Object representing the Vendor
     * 
     * @return LibraryVendorVO Value Object 
     */
    public LibraryVendorVO getLibraryVendorValue() 
        throws BaseException 
    {
        // Builds a fresh VO and fills it from this bean's current state.
        LibraryVendorVO vo = (LibraryVendorVO)EJBHelper.getVO(LibraryVendorVO.class);
        vo.initialize(this);
        return vo;
    }
    
    // Runs before the first insert and resets a non-empty name through setVendorName, which also
    // rebuilds the sort key from the at most 30 characters kept; a 40 character name ends up with
    // a key derived from its first 30. An empty name is left untouched.
    @PrePersist
    private void prePersist()
    {
        logger.logEnter("prePersist");
        String vendorName = this.getVendorName();
        if ( !StringHelper.isEmpty(vendorName) )
        {
            this.setVendorName(StringHelper.leftMost(vendorName, 30));
        }
        logger.logExit("prePersist");
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    // getPK and getPrimaryKey both return vendorID.
    public Serializable getPK()
    {
        return getVendorID();
    }

    public Serializable getPrimaryKey()
    {
        return getVendorID();
    }

    public static LibraryVendor findByPrimaryKey(Long key)
            throws FinderException
    {
        return (LibraryVendor) EJBHelper.findByPK(LibraryVendor.class, key);
    }

}

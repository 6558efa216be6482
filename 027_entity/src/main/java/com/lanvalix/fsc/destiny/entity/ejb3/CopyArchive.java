/*
 * Maps CopyArchive rows, which hold call number, barcode, price, condition, acquisition, purchase
 * and licence data for a copy ID under a site ID. Rows are found by their own ID, by the site and
 * copy pair through native SQL, or as a list by copy ID through a named query. updateSortableData
 * derives the Dewey number, sortable call number, prefix and sortable barcode from the raw call
 * number and barcode. It picks the barcode type from the collection type through getBarcodeType.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
* This entity object represents a copyarchive record. <p>
* 
* A copyarchive record is a "copy" that was shared with another site.  It isn't a "real" 
* copy but a reference to a copy that is in another site.
*/
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries( { 
	@NamedQuery(
		name="CopyArchive.findByCopyID",
		query="From CopyArchive WHERE copyID = :copyID")
})
public class CopyArchive extends ConsortiumEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// Declared without @GeneratedValue, so JPA expects the application rather than the provider to
	// supply this value.
	@Id
	private Long copyArchiveID; //PK
	private Long siteID;
	private Long copyID;
	private int collectionType;	
	private String callNumberPrefix;
	private String callNumber;
	private BigDecimal deweyNumber;
	private String sortableCallNumber;
	private String copyBarcode;
	private String sortableCopyBarcode;
	private Long price;
	private int condition;
	private int temporary;
	private Timestamp acquired;
	private String purchaseOrder;
	private String districtID;
	private Long licensesCount;
	
	// Reference to Logger
    private static DestinyLogger logger = new DestinyLogger("CopyArchiveBean", CopyArchive.class);

	public Serializable getPK() {
		return this.copyArchiveID;
	}
	
	// Looks up by the surrogate copyArchiveID, unlike the two overloads that match on site and
	// copy.
	public static CopyArchive findByPrimaryKey(Long copyArchiveID) throws FinderException {
		
		return (CopyArchive) EJBHelper.findByPK(CopyArchive.class, copyArchiveID);
	}

	public static CopyArchive findByPrimaryKey(CopyArchivePK key) 
		throws FinderException {
		
        // A null site needs IS NULL because an equality test against NULL never matches in SQL;
        // key (5, 42) gives WHERE ca.copyID = 42 AND ca.siteID = 5, while (null, 42) gives AND
        // ca.siteID is null.
        String siteClause = key.getSiteID() == null ? " ca.siteID is null " : " ca.siteID = " + key.getSiteID() ;
		
        StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(EJBHelper.getSelectColumnsString("CopyArchive", "ca"))
				.append(" FROM CopyArchive ca WHERE ca.copyID = " + key.getCopyID())
				.append(" AND " + siteClause);
		
		// EJBHelper.find receives the SQL text and the entity class, and its single result is cast
		// to CopyArchive.
		return (CopyArchive)EJBHelper.find(sql.toString(), CopyArchive.class);
	}
	
	public static CopyArchive findByPrimaryKey(Long siteID, Long copyID) 
		throws FinderException {
			
			// Wraps the pair in a CopyArchivePK so both overloads share one query path.
			return CopyArchive.findByPrimaryKey(new CopyArchivePK(siteID, copyID));
		}

	public Long getSiteID() {
		return this.siteID;
	}
	
	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
	
	public Long getCopyID() {
		return this.copyID;
	}
	
	public void setCopyID(Long copyID) {
		this.copyID = copyID;
	}
    
	/**
     * @param copyID FK onto the copy table
     */
    public static Collection<CopyArchive> findByCopyID(Long copyID) {
	    
	    // Unlike the key lookups, this returns every archive row for the copy, across all sites,
	    // through the named query.
	    Collection<CopyArchive> copyArchive = null;
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
	    vals.put("copyID", copyID);
	    copyArchive = EJBHelper.findAll("CopyArchive.findByCopyID", vals);
	    return copyArchive;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }
    
    public String getCallNumberPrefix() {
        return callNumberPrefix;
    }
        
    public void setCallNumberPrefix(String callNumberPrefix) {
        this.callNumberPrefix = callNumberPrefix;
    }
    
    public String getCallNumber() {
        return callNumber;
    }
    
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public BigDecimal getDeweyNumber() {
        return deweyNumber;
    }

    public void setDeweyNumber(BigDecimal deweyNumber) {
        this.deweyNumber = deweyNumber;
    }
            
    public String getSortableCallNumber() {
        return sortableCallNumber;
    }
    
    public void setSortableCallNumber(String sortableCallNumber) {
        this.sortableCallNumber = sortableCallNumber;
    }
    
    public String getCopyBarcode() {
        return copyBarcode;
    }
    
    public void setCopyBarcode(String copyBarcode) {
        this.copyBarcode = copyBarcode;
    }

    public String getSortableCopyBarcode() {
        return sortableCopyBarcode;
    }

    public void setSortableCopyBarcode(String sortableCopyBarcode) {
        this.sortableCopyBarcode = sortableCopyBarcode;
    }
    
    public int getTemporary() {
        return temporary;
    }
    
    public void setTemporary(int temporary) {
        this.temporary = temporary;
    }
    
    public Timestamp getAcquired() {
        return acquired;
    }
    
    public void setAcquired(Timestamp acquired) {
        this.acquired = acquired;
    }
    
    public Long getPrice() {
        return price;
    }
    
    public void setPrice(Long price) {
        this.price = price;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }
    
    public Long getLicensesCount() {
        return licensesCount;
    }

    public void setLicensesCount(Long licensesCount) {
        this.licensesCount = licensesCount;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }
    
    public void setPurchaseOrder(String purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
    
    public String getDistrictID() {
        return districtID;
    }
    
    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }
    
    /**
     * 
     * Updates the sortableCopyBarcode, sortableCallNumber, etc. if necessary.  
     *
     */
    public void updateSortableData() {
        
        // Parses a CallNumber from the raw call number and compares it with the stored sortable
        // form, prefix and Dewey number; only when isDifferent reports a mismatch are those three
        // derived fields overwritten, so they otherwise stay as stored.
        CallNumber newCallNumberInfo = new CallNumber(this.callNumber);
        
        if (newCallNumberInfo.isDifferent(this.callNumber, this.sortableCallNumber, this.callNumberPrefix,
                this.deweyNumber)) {
            setDeweyNumber(newCallNumberInfo.getDeweyNumberAsBigDecimal());
            setSortableCallNumber(newCallNumberInfo.getSortableCallNumber());
            this.setCallNumberPrefix(newCallNumberInfo.getCallNumberPrefix());
        }

        String newCopyBarcode = getCopyBarcode();
        // A barcode that StringHelper.isEmpty rejects clears both the displayed and the sortable
        // barcode in the else branch.
        if (!StringHelper.isEmpty(newCopyBarcode)) {
        	try {
        		int theBarcodeType = getBarcodeType();
        		// Barcode type 3, which getBarcodeType gives for collection type 1, uses the "X "
        		// prefix; every other type passes Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED.
        		String thePreferredLanvalixClassicTextbookPrefix = theBarcodeType == 3 ? "X " : Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED;
        		final Barcode newBarcode = new Barcode(newCopyBarcode, theBarcodeType, thePreferredLanvalixClassicTextbookPrefix); 
        		// Both barcode fields are rewritten when no sortable form is stored yet or when
        		// either stored value differs from what Barcode produces, so the displayable form
        		// can replace the text the caller set.
        		if (getSortableCopyBarcode() == null
	                    || !newCopyBarcode.equals(newBarcode.getDisplayable())
	                    || !getSortableCopyBarcode().equals(newBarcode.getSortable())) {
					setCopyBarcode(newBarcode.getDisplayable());
	                setSortableCopyBarcode(newBarcode.getSortable());
	            }
        	} catch (BarcodeValidationException ex) {
        		// On a validation failure the barcode fields keep their values and only an error
        		// is logged; the call-number updates above have already been applied by then.
        		logger.error("Unable to create Barcode object: " + newCopyBarcode + ", " + getBarcodeType());
        	}
        } else {
        	setCopyBarcode(null);
        	setSortableCopyBarcode(null);
        }
    }

    /**
     * Returns the type of barcode, based on type of collection. Unmapped
     * collection types get type 0.
     */
    private int getBarcodeType() {
        // Collection types 0 and 2 map to barcode type 2, 1 maps to 3 and 4 maps to 4; any other
        // value, such as 3 or a negative number, keeps the default 0.
        int retVal = 0;
        switch (getCollectionType()) {
	        case 0:
	        case 2:
	            retVal = 2;
	            break;
	                
	        case 1:
	            retVal = 3;
	
	            break;
	        case 4:
	            retVal = 4;
	            break;
	        default:
	            break;
        }
        return retVal;
    }
}

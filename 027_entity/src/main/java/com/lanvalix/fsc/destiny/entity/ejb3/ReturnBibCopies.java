/*
 * Persistent row for one copy within a return, keyed by a generated returnBibCopyID and linked to
 * a returnID, bibID and copyID. It also holds the copy's barcode, a sortable form of that barcode,
 * a received flag and an int status. Every finder except the primary-key lookup runs a named query
 * filled from a parameter map. The barcode finder first turns the given barcode into its sortable
 * form with BarcodeHelper.buildStateTextbookBarcode, so it can be compared with the stored
 * sortableBarcode. Both barcode setters cut their values to 50 characters before storing them.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Keys come from the HibernateSequenceCache generator on the sReturnBibCopiesID sequence, and
 * dynamicUpdate keeps each UPDATE to the changed columns.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sReturnBibCopiesID") })
@NamedQueries( {
        // The return-and-bib query is ordered by sortable barcode and the copy query by return.
        // The two queries that include copyID or barcode are meant for the single-result find.
        @NamedQuery(name = "ReturnBibCopies.findByReturnIDAndBibID", query = "FROM ReturnBibCopies WHERE returnID = :returnID AND bibID = :bibID ORDER BY SortableBarcode"),
        @NamedQuery(name = "ReturnBibCopies.findByReturnIDAndCopyID", query = "FROM ReturnBibCopies WHERE returnID = :returnID AND copyID = :copyID"),
        @NamedQuery(name = "ReturnBibCopies.findByCopyID", query = "FROM ReturnBibCopies WHERE copyID = :copyID ORDER BY ReturnID"),
        @NamedQuery(name = "ReturnBibCopies.findByReturnIDAndCopyBarcode", query = "FROM ReturnBibCopies WHERE returnID = :returnID AND sortableBarcode = :sortableBarcode"),
        })
@Proxy(lazy=true)
public class ReturnBibCopies extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

    @Id
	@GeneratedValue(generator = "HibernateSequenceCache")
    private Long returnBibCopyID;

	// Together with copyID or sortableBarcode, this is what the single-row finders look up by.
	private Long returnID;

	private Long bibID;

	private Long copyID;

	private String barcode;

	private String sortableBarcode;

	// A primitive that defaults to false. Nothing in this class changes it except its setter.
	private boolean received;

	// Defaults to 0. The setter stores any int without checking its range.
	private int status;

	// Casts the generic lookup result, so the key must belong to a ReturnBibCopies row.
	public static ReturnBibCopies findByPrimaryKey(final Long primaryKey) throws FinderException {
        return (ReturnBibCopies) EJBHelper.findByPK(ReturnBibCopies.class, primaryKey);
	}
	
	/**
	 * Finds a ReturnBibCopies given the returnID and bibID
	 * 
	 * @param returnID
	 * @param bibID
	 * @return Collection
	 */
	public static Collection<ReturnBibCopies> findByReturnIDAndBibID(final Long returnID, final Long bibID) {
	    // The keys returnID and bibID must match the named parameters of the query.
	    final HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("returnID", returnID);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("ReturnBibCopies.findByReturnIDAndBibID", vals);
	}

    /**
     * Finds a ReturnBibCopies given copyID.
     * 
     * @param copyID
     * @return Collection
     */
    public static Collection<ReturnBibCopies> findByCopyID(final Long copyID) {
        // Can return rows from several returns for one copy, ordered by returnID.
        final HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("copyID", copyID);
        return EJBHelper.findAll("ReturnBibCopies.findByCopyID", vals);
    }

    /**
     * Finds a ReturnBibCopies given the returnID and copyID.
     * 
     * @param returnID
     * @param copyID
     * @return ReturnBibCopies
     * @throws FinderException 
     */
    public static ReturnBibCopies findByReturnIDAndCopyID(final Long returnID, final Long copyID) throws FinderException {
        final HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("returnID", returnID);
        vals.put("copyID", copyID);
        // Uses the single-result find, unlike the collection finders, and casts its result.
        return (ReturnBibCopies) EJBHelper.find("ReturnBibCopies.findByReturnIDAndCopyID", vals);
    }

    /**
     * Find a ReturnBibCopies given the returnID and the copy barcode.
     * 
     * @param returnID
     * @param copyBarcode
     * @throws BaseException 
     * @throws FinderException 
     */
    public static ReturnBibCopies findByReturnIDAndCopyBarcode(final Long returnID, final String copyBarcode) throws BaseException, FinderException {
        final HashMap<String, Object> vals = new HashMap<String, Object>(2);
        Barcode bc = null;
        // An invalid barcode comes back as a BaseException that quotes the input and keeps the
        // validation error as its cause, so callers only have to handle the declared exceptions.
        try {
            bc = BarcodeHelper.buildStateTextbookBarcode(copyBarcode);
        } catch (BarcodeValidationException ex) {
            throw new BaseException("Invalid state textbook barcode '" + copyBarcode + "'", ex);
        }
        vals.put("returnID", returnID);
        // The match is made on the sortable form, not the barcode as typed. A row is found only
        // when its stored sortableBarcode equals what getSortable produces for the input.
        vals.put("sortableBarcode", bc.getSortable());
        return (ReturnBibCopies) EJBHelper.find("ReturnBibCopies.findByReturnIDAndCopyBarcode", vals);
    }

	public Long getReturnID() {
		return returnID;
	}

	public void setReturnID(final Long returnID) {
		this.returnID = returnID;
	}

	// Returns the generated returnBibCopyID, which is null before the row is stored.
	public Serializable getPK() {
		return getReturnBibCopyID();
	}

	/**
	 * Gets the bibID property.
	 * 
	 */
	public Long getBibID() {
		return bibID;
	}

	/**
	 * Sets the bibID property.
	 * 
	 */
	public void setBibID(final Long bibID) {
		this.bibID = bibID;
	}

	/**
	 * Gets the copyID property.
	 * 
	 */
	public Long getCopyID() {
		return copyID;
	}

	/**
	 * Sets the copyID property.
	 * 
	 */
	public void setCopyID(final Long copyID) {
		this.copyID = copyID;
	}

	/**
	 * Gets the returnBibCopyID property.
	 * 
	 */
	public Long getReturnBibCopyID() {
		return returnBibCopyID;
	}

	/**
	 * Sets the returnBibCopyID property.
	 * 
	 */
	public void setReturnBibCopyID(final Long returnBibCopyID) {
		this.returnBibCopyID = returnBibCopyID;
	}

	/**
	 * Gets the barcode property.
	 * 
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * Sets the barcode property, truncated to 50 characters.
	 * 
	 */
	public void setBarcode(final String barcode) {
		this.barcode = StringHelper.truncate(barcode, 50, false);
	}

	/**
	 * Gets the sortableBarcode property.
	 * 
	 */
	public String getSortableBarcode() {
		return sortableBarcode;
	}

	/**
	 * Sets the sortableBarcode property, truncated to 50 characters.
	 * 
	 */
	public void setSortableBarcode(final String sortableBarcode) {
		this.sortableBarcode = StringHelper.truncate(sortableBarcode, 50, false);
	}

	/**
	 * Gets the received property.
	 * 
	 */
	public boolean isReceived() {
		return received;
	}

	/**
	 * Sets the received property.
	 * 
	 */
	public void setReceived(final boolean received) {
		this.received = received;
	}

	/**
	 * Gets the status property.
	 * 
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the status property.
	 * 
	 */
	public void setStatus(final int status) {
		// Stored exactly as given, with no check of its range.
		this.status = status;
	}

}

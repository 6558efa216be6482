/*
 * Maps one title line of a return to a row of the ReturnBibs table through Hibernate, keyed by a
 * returnID and a bibID. Each row holds an unbarcoded copy count, a received copy count and
 * received counts split by outcome. Static finders build a parameter map and pass a named query or
 * the primary key to EJBHelper, and lists come back ordered by the sortable title. The setters for
 * descriptive text fields cut values through StringHelper.truncate before storing them, while
 * numeric and ID fields are stored as given. With dynamicUpdate enabled, Hibernate writes only
 * changed columns, and lazy proxying lets references stay unloaded until first use.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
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
 * Main Hibernate Entity class for the ReturnBibs table
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache",
        strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={@Parameter(name="seqName", value="sReturnBibsID")})
@NamedQueries({
        // Both queries sort by the sortable title, so lists are ordered by the value stored
        // through setTitleSortable rather than by the display title.
        @NamedQuery(name = "ReturnBibs.findByReturnID", query = "FROM ReturnBibs WHERE returnID = :returnID ORDER BY TitleSortable"),
        @NamedQuery(name = "ReturnBibs.findByReturnIDAndBibID", query = "FROM ReturnBibs WHERE returnID = :returnID AND bibID = :bibID ORDER BY TitleSortable")
})
@Proxy(lazy=true)
public class ReturnBibs extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;

    // The key is drawn from the sequence named sReturnBibsID through the HibernateSequenceCache
    // generator declared above, so callers need not assign it before saving.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long returnBibID;
    private Long returnID;
    private Long bibID;
    // Stored as a plain int, so a new instance that never had its status set holds 0.
    private int status;
    private Long unbarcodedCopyCount;
    private Long receivedUnbarcodedCopyCount;
    private String title;
    private String titleSortable;
    private String isbn;
    private String publisher;
    private String edition;
    private String stateTextbookID;

    // These received-outcome counters are ints and start at 0 on a new instance, unlike the Long
    // copy counts above, which start null.
    private int receivedPublisher;
    private int receivedStock;
    private int receivedRebind;
    private int receivedRecycle;

    public ReturnBibs() {
    }

    /**
     * Finds the ReturnBibs with the given primary key value.
     *
     * @param primaryKey The primary key of the ReturnBibs to find.
     * @return The ReturnBibs with the given primary key value.
     * @throws FinderException Thrown if the lookup fails.
     */
    public static ReturnBibs findByPrimaryKey(Long primaryKey) throws FinderException {
        return EJBHelper.findByPK(ReturnBibs.class, primaryKey);
    }

    /**
     * @return Collection of ReturnBibs
     */
    public static Collection<ReturnBibs> findByReturnID(Long returnID) {
        // Binds the caller's ID to the :returnID parameter, and EJBHelper.findAll runs the named
        // query for every line of that return in sortable-title order.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("returnID", returnID);

        return EJBHelper.findAll("ReturnBibs.findByReturnID", vals);
    }

    public static ReturnBibs findByReturnIDAndBibID(Long returnID, Long bibID)
            throws FinderException {
        // Both IDs are bound because the named query filters on each, and the single object from
        // EJBHelper.find is cast to ReturnBibs.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("returnID", returnID);
        vals.put("bibID", bibID);

        return (ReturnBibs)EJBHelper.find("ReturnBibs.findByReturnIDAndBibID", vals);
    }


    /**
     * 
     * @return Long
     */
    public Long getReturnID() {
        return returnID;
    }

    /**
     * 
     * @param returnID Long
     */
    public void setReturnID(Long returnID) {
        this.returnID = returnID;
    }

    /**
     * 
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * 
     * @param status int
     */
    public void setStatus(int status) {
        this.status = status;
    }

    // Returns returnBibID as the Serializable key required by the ConsortiumEntity contract.
    public Serializable getPK() {
        return getReturnBibID();
    }

    public Long getReturnBibID() {
        return returnBibID;
    }

    public void setReturnBibID(Long returnBibID) {
        this.returnBibID = returnBibID;
    }

    /**
     * Returns the value of bibID.
     * @return bibID
     */
    public Long getBibID() {
        return bibID;
    }

    /**
     * Sets the value of bibID.
     * @param bibID  The value to assign bibID.
     */
    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public Long getUnbarcodedCopyCount() {
        return unbarcodedCopyCount;
    }

    public void setUnbarcodedCopyCount(Long unbarcodedCopyCount) {
        this.unbarcodedCopyCount = unbarcodedCopyCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Limited to 150 characters, the same figure as TITLE_MAX_LENGTH in ReturnsSpecs. The
        // literal is repeated in setTitleSortable, setPublisher and setEdition, so a change to a
        // column size has to be made in each setter.
        this.title = StringHelper.truncate(title, 150, false);
    }

    public String getTitleSortable() {
        return titleSortable;
    }

    public void setTitleSortable(String titleSortable) {
        this.titleSortable = StringHelper.truncate(titleSortable, 150, false);
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        // ISBN has the shortest limit here, 20 characters, equal to ISBN_MAX_LENGTH.
        this.isbn = StringHelper.truncate(isbn, 20, false);
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = StringHelper.truncate(publisher, 150, false);
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = StringHelper.truncate(edition, 150, false);
    }

    public String getStateTextbookID() {
        return stateTextbookID;
    }

    public void setStateTextbookID(String stateTextbookID) {
        // Unlike the other text setters in this class, this one stores the value without
        // truncation.
        this.stateTextbookID = stateTextbookID;
    }

    public Long getReceivedUnbarcodedCopyCount() {
        return receivedUnbarcodedCopyCount;
    }

    public void setReceivedUnbarcodedCopyCount(Long receivedUnbarcodedCopyCount) {
        this.receivedUnbarcodedCopyCount = receivedUnbarcodedCopyCount;
    }

    public int getReceivedPublisher() {
        return receivedPublisher;
    }

    // Each received-outcome counter is replaced rather than added to, so a caller recording more
    // copies must read the count, add to it and set the total.
    public void setReceivedPublisher(int receivedPublisher) {
        this.receivedPublisher = receivedPublisher;
    }

    public int getReceivedStock() {
        return receivedStock;
    }

    public void setReceivedStock(int receivedStock) {
        this.receivedStock = receivedStock;
    }

    public int getReceivedRebind() {
        return receivedRebind;
    }

    public void setReceivedRebind(int receivedRebind) {
        this.receivedRebind = receivedRebind;
    }

    public int getReceivedRecycle() {
        return receivedRecycle;
    }

    public void setReceivedRecycle(int receivedRecycle) {
        this.receivedRecycle = receivedRecycle;
    }

}
